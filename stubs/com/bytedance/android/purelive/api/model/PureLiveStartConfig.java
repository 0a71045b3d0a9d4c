// Stand-in for the live SDK's start settings (com.bytedance.android.purelive.api.model.PureLiveStartConfig).
package com.bytedance.android.purelive.api.model;

public class PureLiveStartConfig {
    private final PureMessageConfig messageConfig;
    private final PlayConfig playConfig;

    private PureLiveStartConfig(PureMessageConfig messageConfig, PlayConfig playConfig) {
        this.messageConfig = messageConfig;
        this.playConfig = playConfig;
    }

    public PureMessageConfig getMessageConfig() {
        return messageConfig;
    }

    public PlayConfig getPlayConfig() {
        return playConfig;
    }

    public static class Builder {
        private PureMessageConfig messageConfig;
        private PlayConfig playConfig;

        public Builder messageConfig(PureMessageConfig messageConfig) {
            this.messageConfig = messageConfig;
            return this;
        }

        public Builder playConfig(PlayConfig playConfig) {
            this.playConfig = playConfig;
            return this;
        }

        public PureLiveStartConfig build() {
            return new PureLiveStartConfig(messageConfig, playConfig);
        }
    }
}
