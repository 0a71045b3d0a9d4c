/*
 * Callback interface that receives an integer cloud state from the code that notifies it.
 */
package com.alvabex.tv.cast.biz.cloud;

public interface CloudStateListener {

    void onCloudState(int state);
}
