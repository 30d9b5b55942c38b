/*
 * Reads and writes string values in the private "NEWS_SAMADHAN" preferences file. Both methods
 * name the same file, so a value saved by one is seen by the other.
 */
package com.news.sanskardhanitoday.BackgroundService;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveSession {

    public static String LoadPreferences(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NEWS_SAMADHAN", Context.MODE_PRIVATE);
        // A missing key yields "", which callers treat as "not set".
        return sharedPreferences.getString(key, "");
    }

    public static void SavePreferences(Context context, String key, String value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("NEWS_SAMADHAN", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            // commit writes synchronously, so a LoadPreferences right after sees the new value.
            editor.commit();

        } catch (Throwable e) {
        }
    }

}
