// Stand-in for the old host's QR code loader: draws the text as a QR code (ZXing) of the asked size into the view,
// which also gets the text as its description.
package com.alvabex.tv.plugin.tvbase.common.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class AsyncQrCodeLoader {
    public static void load(ImageView view, String url, int width, int height) {
        if (view == null) return;
        view.setContentDescription(url);
        try {
            BitMatrix m = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height);
            Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
            view.setImageBitmap(bitmap);
        } catch (WriterException e) {
            view.setImageBitmap(null);
        }
    }
}
