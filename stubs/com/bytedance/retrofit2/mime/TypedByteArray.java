// Stand-in for the Retrofit (ttnet) byte-array request body.
package com.bytedance.retrofit2.mime;

public class TypedByteArray implements TypedOutput {
    private final String mimeType;
    private final byte[] bytes;

    public TypedByteArray(String mimeType, byte[] bytes) {
        this.mimeType = mimeType == null ? "application/unknown" : mimeType;
        this.bytes = bytes;
    }

    @Override public String mimeType() { return mimeType; }
    @Override public byte[] bytes() { return bytes; }
}
