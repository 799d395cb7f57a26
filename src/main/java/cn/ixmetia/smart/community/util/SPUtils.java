/*
 * Writes a string under a key in the app-private preferences file share_data; apply() saves in the
 * background, so put returns before the write reaches disk.
 */
package cn.ixmetia.smart.community.util;

import android.content.Context;

/**
 * Keeps values in the app's shared preferences.
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
