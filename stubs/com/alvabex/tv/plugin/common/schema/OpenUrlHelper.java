// Stand-in for the old host's schema router: opens a URL with whatever activity handles it.
package com.alvabex.tv.plugin.common.schema;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class OpenUrlHelper {
    public static boolean handleOpenUrl(Context context, String url) {
        System.out.println("[OpenUrl] " + url);
        if (context == null || url == null || url.isEmpty()) return false;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
