/*
 * Copies the bundled media renderer description, service descriptions and icons from the app's
 * assets into its private files directory. DLNASinkImpl calls init before building each
 * SinkDevice, so the copy repeats on every start.
 */
package com.zaltatro.dlna.sink.impl;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileManager {

    /**
     * Each asset is copied on its own, so one that fails to open or write is skipped silently and
     * the rest are still copied.
     */
    public static void init(Context context) {
        FileManager.copyAsset(context, "MediaRendererDevice/MediaRenderer.xml");
        FileManager.copyAsset(context, "MediaRendererDevice/service/AVTransport.xml");
        FileManager.copyAsset(context, "MediaRendererDevice/service/ConnectionManager.xml");
        FileManager.copyAsset(context, "MediaRendererDevice/service/RenderingControl.xml");
        FileManager.copyAsset(context, "MediaRendererDevice/icons/icon.png");
        FileManager.copyAsset(context, "MediaRendererDevice/icons/icon.gif");
    }

    private static void copyAsset(Context context, String filename) {
        String fileFullPath = context.getFilesDir().getAbsolutePath() + "/" + filename;
        File tempFile = new File(fileFullPath);
        try {
            InputStream in = context.getAssets().open(filename);
            // openFileOutput takes a bare name, so only the last path segment is used and every
            // asset lands flat in the files directory. For example,
            // MediaRendererDevice/service/AVTransport.xml becomes AVTransport.xml there, replacing
            // any earlier copy.
            FileOutputStream out = context.openFileOutput(tempFile.getName(), Context.MODE_PRIVATE);
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read reports no more bytes, writing only the count
            // actually read on each pass.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            fileFullPath = context.getFilesDir().getAbsolutePath() + "/" + tempFile.getName();
            tempFile = new File(fileFullPath);
            InputStream is = new FileInputStream(tempFile);
            String file;
            file = tempFile.getName() + " InputStream.read=" + is.available();
            is.close();
        } catch (IOException ignore) {
        }
    }

}
