// Stand-in for the old host's QR code loader. It encodes nothing: the view gets the URL as its description.
package com.alvabex.tv.plugin.tvbase.common.utils;

import android.widget.ImageView;

public class AsyncQrCodeLoader {
    public static void load(ImageView view, String url, int width, int height) {
        System.out.println("[QrCode] " + url);
        if (view != null) view.setContentDescription(url);
    }
}
