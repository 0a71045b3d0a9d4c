/*
 * Predicate deciding whether a command is accepted for the given scene string.
 */
package com.bytedance.ott.common.command2;

public interface EventFilter {
    boolean accept(Command command, String scene);
}
