/*
 * Stores small sink settings as strings and booleans in one private SharedPreferences file named
 * DLNASink, obtained through Pluto. The typed device-id helpers here and Utils.getDeviceUDN all go
 * through the generic getValue and setValue overloads.
 */
package com.zaltatro.dlna.sink.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pluto.Pluto;

public class PreferenceUtils {
    private static final String KEY_DEVICE_ID = "device_id";
    /**
     * Records whether the stored device id came from a random UUID; it reads false until it is
     * set.
     */
    private static final String KEY_DEVICE_ID_GENERATED_BY_RANDOM_UUID = "npush_id_generated_by_random_uuid";

    public static boolean isDeviceIdGeneratedByRandomUUID(Context context) {
        return getValue(context, KEY_DEVICE_ID_GENERATED_BY_RANDOM_UUID, false);
    }

    public static void setDeviceIdGeneratedByRandomUUID(Context context, boolean generatedByRandomUUID) {
        setValue(context, KEY_DEVICE_ID_GENERATED_BY_RANDOM_UUID, generatedByRandomUUID);
    }

    public static String getDeviceID(Context context) {
        // Returns null when no id has been stored.
        return getValue(context, KEY_DEVICE_ID, null);
    }

    public static void setDeviceID(Context context, String deviceId) {
        setValue(context, KEY_DEVICE_ID, deviceId);
    }


    public static void setValue(Context context, String key, String value) {
        SharedPreferences sp = Pluto.getSharedPreferences(context, "DLNASink", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later getValue in the same process sees the new value before the write finishes.
        editor.apply();
    }

    public static void setValue(Context context, String key, boolean value) {
        SharedPreferences sp = Pluto.getSharedPreferences(context, "DLNASink", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static String getValue(Context context, String key, String defaultValue) {
        SharedPreferences sp = Pluto.getSharedPreferences(context, "DLNASink", Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static boolean getValue(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = Pluto.getSharedPreferences(context, "DLNASink", Context.MODE_PRIVATE);
        // getBoolean throws ClassCastException if the key was stored as a string, so each key must
        // keep a single type.
        return sp.getBoolean(key, defaultValue);
    }
}
