/*
 * Static logging front end that filters messages by a global level, prefixes each tag, and passes
 * the result to one pluggable ILogger. With no logger set, a message that passes the level check
 * has its tag built and is then dropped.
 */
package javax.jmdns.logger;

import android.text.TextUtils;

public class JmdnsLogger {
    private static final String PREFIX_TAG = "JMDNS";
    private static final String SEPARATOR = "-";

    /**
     * The default is INFO, so verbose and debug output is dropped until setLogLevel lowers the
     * level; values are compared against the android.util.Log priorities, which rise from VERBOSE
     * to ERROR.
     */
    private static int LOG_LEVEL = android.util.Log.INFO;

    private static ILogger mLogger = null;
    /**
     * An empty business id adds no extra segment to the tag.
     */
    private static String mBusinessId = "";

    public static void setLogLevel(int level) {
        LOG_LEVEL = level;
    }

    public static void setLogger(ILogger logger) {
        mLogger = logger;
    }

    public static void setBusinessId(String businessId) {
        mBusinessId = businessId;
    }

    /**
     * With business id "abc" and tag "Net" the result is "JMDNS-abc-Net"; with an empty id it is
     * "JMDNS-Net"; with a null or empty tag it ends at the separator, as in "JMDNS-".
     */
    private static String prefix(String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append(PREFIX_TAG).append(SEPARATOR);
        if (!TextUtils.isEmpty(mBusinessId)) {
            sb.append(mBusinessId).append(SEPARATOR);
        }
        if (!TextUtils.isEmpty(tag)) {
            sb.append(tag);
        }
        return sb.toString();
    }

    public static void verbose(String tag, String msg) {
        // A message passes only when its method's priority is at least LOG_LEVEL; for example,
        // level WARN lets the warn and error methods through and stops the rest.
        if (LOG_LEVEL > android.util.Log.VERBOSE)
            return;
        tag = prefix(tag);
        if (mLogger != null) {
            mLogger.verbose(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (LOG_LEVEL > android.util.Log.DEBUG)
            return;
        tag = prefix(tag);
        if (mLogger != null) {
            mLogger.debug(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (LOG_LEVEL > android.util.Log.INFO)
            return;
        tag = prefix(tag);
        if (mLogger != null) {
            mLogger.info(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (LOG_LEVEL > android.util.Log.WARN)
            return;
        tag = prefix(tag);
        if (mLogger != null) {
            mLogger.warn(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable e) {
        if (LOG_LEVEL > android.util.Log.WARN)
            return;
        tag = prefix(tag);
        if (mLogger != null) {
            mLogger.warn(tag, msg, e);
        }
    }

    public static void error(String tag, String msg) {
        // Error messages pass at any level up to ERROR, so only a level above ERROR, such as
        // Log.ASSERT, silences all output.
        if (LOG_LEVEL > android.util.Log.ERROR)
            return;
        tag = prefix(tag);
        if (mLogger != null) {
            mLogger.error(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable e) {
        if (LOG_LEVEL > android.util.Log.ERROR)
            return;
        tag = prefix(tag);
        if (mLogger != null) {
            mLogger.error(tag, msg, e);
        }
    }
}
