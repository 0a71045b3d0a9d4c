/*
 * Sending contract that takes an int sender type and a message string, where DEFAULT refers to the
 * single Default instance.
 */
package com.bytedance.ott.cloud.common.sender;

public interface Sender {
    void send(final int senderType, String message);

    final class Default {
        final static Default INSTANCE = new Default();

        /**
         * The private constructor keeps INSTANCE as the only Default object, and that object
         * declares no members.
         */
        private Default() {
        }
    }

    Default DEFAULT = Default.INSTANCE;
}
