package com.zaltatro.cast.common.api;

/**
 * Loads a native library for the SDK; true when it is loaded.
 */
public interface ILibraryLoader {
    boolean loadLibrary(String libName);
}
