// Stand-in for the player framework's play listener (com.ss.android.videoshop.api.IVideoPlayListener) and its no-op Stub.
package com.ss.android.videoshop.api;

import com.ss.android.videoshop.entity.PlayEntity;
import com.ss.ttvideoengine.utils.Error;

public interface IVideoPlayListener {
    void onEngineInitPlay(VideoStateInquirer videoStateInquirer, PlayEntity playEntity);

    void onPrepared(VideoStateInquirer videoStateInquirer, PlayEntity playEntity);

    void onRenderStart(VideoStateInquirer videoStateInquirer, PlayEntity playEntity);

    void onVideoPlay(VideoStateInquirer videoStateInquirer, PlayEntity playEntity);

    void onVideoPause(VideoStateInquirer videoStateInquirer, PlayEntity playEntity);

    void onVideoCompleted(VideoStateInquirer videoStateInquirer, PlayEntity playEntity);

    void onError(VideoStateInquirer videoStateInquirer, PlayEntity playEntity, Error error);

    class Stub implements IVideoPlayListener {
        @Override
        public void onEngineInitPlay(VideoStateInquirer videoStateInquirer, PlayEntity playEntity) {
        }

        @Override
        public void onPrepared(VideoStateInquirer videoStateInquirer, PlayEntity playEntity) {
        }

        @Override
        public void onRenderStart(VideoStateInquirer videoStateInquirer, PlayEntity playEntity) {
        }

        @Override
        public void onVideoPlay(VideoStateInquirer videoStateInquirer, PlayEntity playEntity) {
        }

        @Override
        public void onVideoPause(VideoStateInquirer videoStateInquirer, PlayEntity playEntity) {
        }

        @Override
        public void onVideoCompleted(VideoStateInquirer videoStateInquirer, PlayEntity playEntity) {
        }

        @Override
        public void onError(VideoStateInquirer videoStateInquirer, PlayEntity playEntity, Error error) {
        }
    }
}
