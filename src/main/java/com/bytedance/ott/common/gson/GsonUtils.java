package com.bytedance.ott.common.gson;

import com.google.gson.Gson;

/**
 * The plain Gson of GsonHolder (org.json adapters, no exclusion strategy) under the name the
 * bytecast and cloud command code use.
 */
public final class GsonUtils {
    public static final Gson instance = GsonHolder.instance;

    private GsonUtils() {
    }
}
