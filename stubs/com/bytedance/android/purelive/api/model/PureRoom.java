// Stand-in for the live SDK's room (com.bytedance.android.purelive.api.model.PureRoom): id, anchor and stream.
package com.bytedance.android.purelive.api.model;

import com.bytedance.android.livesdkapi.depend.model.live.StreamUrl;

public class PureRoom {
    private final long id;
    private final String anchorId;
    private final StreamUrl streamUrl;

    private PureRoom(long id, String anchorId, StreamUrl streamUrl) {
        this.id = id;
        this.anchorId = anchorId;
        this.streamUrl = streamUrl;
    }

    public long getId() {
        return id;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public StreamUrl getStreamUrl() {
        return streamUrl;
    }

    public static class Builder {
        private long id;
        private String anchorId;
        private StreamUrl streamUrl;

        public Builder id(long id) {
            this.id = id;
            return this;
        }

        public Builder anchorId(String anchorId) {
            this.anchorId = anchorId;
            return this;
        }

        public Builder streamUrl(StreamUrl streamUrl) {
            this.streamUrl = streamUrl;
            return this;
        }

        public PureRoom build() {
            return new PureRoom(id, anchorId, streamUrl);
        }
    }
}
