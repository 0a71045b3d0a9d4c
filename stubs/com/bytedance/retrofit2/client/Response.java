// Stand-in for the Retrofit (ttnet) raw HTTP response: URL, status and reason.
package com.bytedance.retrofit2.client;

public class Response {
    private final String url;
    private final int status;
    private final String reason;

    public Response(String url, int status, String reason) {
        this.url = url;
        this.status = status;
        this.reason = reason;
    }

    public String getUrl() { return url; }
    public int getStatus() { return status; }
    public String getReason() { return reason; }
}
