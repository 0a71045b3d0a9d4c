// Stand-in for the video engine's error (com.ss.ttvideoengine.utils.Error).
package com.ss.ttvideoengine.utils;

public class Error {
    public final int code;
    public final int internalCode;
    public final String description;

    public Error(int code, int internalCode, String description) {
        this.code = code;
        this.internalCode = internalCode;
        this.description = description;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", internalCode=" + internalCode + ", description=" + description + "}";
    }
}
