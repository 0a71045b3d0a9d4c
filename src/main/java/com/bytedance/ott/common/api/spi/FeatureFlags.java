/*
 * Describes a feature switch by its label, debug mode, enabled state and supported state.
 */
package com.bytedance.ott.common.api.spi;

public interface FeatureFlags {
    String getLabel();

    boolean isDebug();

    boolean isEnabled();

    boolean isSupported();

    /**
     * A flag that is off in every respect: not enabled, not supported, not debug, and with an
     * empty label.
     */
    class Disabled implements FeatureFlags {
        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public boolean isSupported() {
            return false;
        }

        @Override
        public String getLabel() {
            return "";
        }

        @Override
        public boolean isDebug() {
            return false;
        }
    }
}
