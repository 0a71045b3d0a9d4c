// Stand-in for the Retrofit (ttnet) request body.
package com.bytedance.retrofit2.mime;

public interface TypedOutput {
    String mimeType();

    byte[] bytes();
}
