package com.ss.cast.sink;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.ss.cast.sink";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "internal";
    public static final long VERSION_CODE = 2L;
    public static final String SINK_VERSION_NAME = "2.1.7.1005-tdx";
    public static final String VERSION_NAME = "2.1.7.1005-tdx";

    public static final String gitInfo = "1.6decb5e";
    public static final String releaseTime = "20230210-111525";
}
