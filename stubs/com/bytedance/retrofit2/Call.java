// Stand-in for the Retrofit (ttnet) Call: a request run by execute().
package com.bytedance.retrofit2;

import java.io.IOException;

public interface Call<T> {
    SsResponse<T> execute() throws IOException;
}
