// Stand-in for the host's network helper: a GET done with java.net.
package com.alvabex.hostcommon.proxy.common.network;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NetworkUtilsCompat {
    /** maxLength and addCommonParams are the host's options; this stand-in adds no common parameters. */
    public static SsResponse<String> executeGet2(int maxLength, String url, boolean addCommonParams,
                                                 Map<String, String> headers) throws Exception {
        List<Header> list = new ArrayList<>();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) list.add(new Header(e.getKey(), e.getValue()));
        }
        return SsResponse.exchange("GET", url, list, null);
    }
}
