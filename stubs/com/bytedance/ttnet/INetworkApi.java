// Stand-in for ttnet's generic network API (a Retrofit service): POST with a body, done with java.net.
package com.bytedance.ttnet;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.List;
import java.util.Map;

public interface INetworkApi {
    Call<String> postBody(int maxLength, String path, Map<String, String> query, TypedOutput body, List<Header> headers);

    /** The service ProxyRetrofitUtils creates. */
    final class Http implements INetworkApi {
        private final String baseUrl;

        public Http(String baseUrl) { this.baseUrl = baseUrl; }

        @Override
        public Call<String> postBody(int maxLength, String path, Map<String, String> query, TypedOutput body,
                                     List<Header> headers) {
            // This stub ignores maxLength and reads the whole answer, while ttnet uses it to cap
            // the response length.
            StringBuilder url = new StringBuilder(baseUrl);
            if (path != null && !path.isEmpty()) {
                if (url.charAt(url.length() - 1) == '/' && path.startsWith("/")) url.setLength(url.length() - 1);
                url.append(path);
            }
            String q = SsResponse.query(query);
            if (!q.isEmpty()) url.append(url.indexOf("?") < 0 ? '?' : '&').append(q);
            return () -> SsResponse.exchange("POST", url.toString(), headers, body == null ? null : body.bytes());
        }
    }
}
