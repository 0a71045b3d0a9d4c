/*
 * Contract for a view that can show or hide a play-error overlay.
 */
package com.alvabex.tv.cast.biz.layers.error;

public interface PlayErrorContract {
    interface PlayErrorListener {
        void show();
        void hide();
    }
}
