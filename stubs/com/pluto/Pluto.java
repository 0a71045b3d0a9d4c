// Stands in for the host's Pluto preferences library (com.pluto.Pluto): hands out the platform's
// SharedPreferences for a file name.
package com.pluto;

import android.content.Context;
import android.content.SharedPreferences;

public final class Pluto {
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
