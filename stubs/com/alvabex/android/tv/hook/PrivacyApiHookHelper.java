// Stands in for the host's privacy-API guard (com.alvabex.android.tv.hook.PrivacyApiHookHelper):
// the user's privacy consent is taken as given, and there is nothing to upload.
package com.alvabex.android.tv.hook;

public final class PrivacyApiHookHelper {
    public static boolean isPrivacyOk() {
        return true;
    }

    public static void uploadException() {
    }
}
