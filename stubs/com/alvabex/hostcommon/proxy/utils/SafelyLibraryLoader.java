// Stand-in for the host's SafelyLibraryLoader: finds a plug-in's native library in the directory the example host
// sets (setLibraryDir), or loads it by name from the system path.
package com.alvabex.hostcommon.proxy.utils;

import java.io.File;

public class SafelyLibraryLoader {
    private static String libraryDir;

    public static void setLibraryDir(String dir) { libraryDir = dir; }

    /** The library's file path, or "" when the directory is unset or holds no such library. */
    public static String obtainLibraryPath(String pluginPackage, String libName) {
        if (libraryDir == null) return "";
        File file = new File(libraryDir, "lib" + libName + ".so");
        return file.isFile() ? file.getAbsolutePath() : "";
    }

    public static boolean loadLibrary(String pluginPackage, String libName) {
        try {
            System.loadLibrary(libName);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
