/*
 * Logging contract that takes an int type and a message, where DEFAULT refers to the single
 * Default instance.
 */
package com.bytedance.ott.cloud.common.api;

public interface CloudLogger {
    void log(final int type, final String message);

    final class Default {
        final static Default INSTANCE = new Default();

        /**
         * The private constructor keeps INSTANCE as the only Default object, and that object has
         * no members of its own.
         */
        private Default() {
        }
    }

    Default DEFAULT = Default.INSTANCE;
}
