/*
 * Keeps string settings in one private SharedPreferences file opened through BaseApp's context, so
 * it works only once the application has been created.
 */
package com.belbevik.phonetoken.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belbevik.phonetoken.base.BaseApp;

/**
 * Settings kept in SharedPreferences. An unset key reads as "".
 */
public class SpUtils {
    private static final String FILE_NAME = "phonetoken";

    private static SharedPreferences getSp() {
        return BaseApp.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getSpMessage(String key) {
        return getSp().getString(key, "");
    }

    public static void SaveSpMessage(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // following getSpMessage already sees the value.
        getSp().edit().putString(key, value).apply();
    }
}
