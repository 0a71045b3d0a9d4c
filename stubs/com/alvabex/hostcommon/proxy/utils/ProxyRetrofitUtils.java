// Stand-in for the host's Retrofit factory: creates the one service the plug-in asks for (INetworkApi) over
// java.net against the given base URL.
package com.alvabex.hostcommon.proxy.utils;

import com.bytedance.ttnet.INetworkApi;

public class ProxyRetrofitUtils {
    public static <T> T createSsService(String baseUrl, Class<T> service) {
        if (service != INetworkApi.class) throw new UnsupportedOperationException(service.getName());
        return service.cast(new INetworkApi.Http(baseUrl));
    }
}
