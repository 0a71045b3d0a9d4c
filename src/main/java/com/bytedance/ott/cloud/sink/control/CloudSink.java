package com.bytedance.ott.cloud.sink.control;

import com.bytedance.ott.cloud.common.api.CloudLink;

/**
 * Marker type that adds no members to CloudLink.
 */
public interface CloudSink extends CloudLink {

}
