/*
 * Set through ICastSink.setBrowseDataListener, this supplies browse data on request.
 */
package com.zaltatro.cast.common.api;

public interface IBrowseDataListener {
    String getBrowseData();
}
