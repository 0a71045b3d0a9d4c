/*
 * Sink contract for JMDNS log output, with one method per severity and optional throwable variants
 * for warnings and errors.
 */
package javax.jmdns.logger;

public interface ILogger {

    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);

    void warn(String tag, String msg, Throwable e);

    void error(String tag, String msg);

    void error(String tag, String msg, Throwable e);
}
