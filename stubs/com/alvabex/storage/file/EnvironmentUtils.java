// Stand-in for the host's storage helper: the cache directory path (external if present), ending in "/".
package com.alvabex.storage.file;

import android.content.Context;

import java.io.File;

public class EnvironmentUtils {
    public static String getSDCardCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) dir = context.getCacheDir();
        return dir.getAbsolutePath() + File.separator;
    }
}
