/*
 * Static helpers shared by the other classes for default shared preferences, logging, error
 * reports and opening the app's private SQLite database by name. Each call stands alone and keeps
 * no state.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

public class AppUtils {
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A stored serverUrl preference wins, and defaultUrl is returned only when none has been
     * saved.
     */
    public static String getServerUrl(Context context, String defaultUrl) {
        return getPreferences(context).getString("serverUrl", defaultUrl);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static SQLiteDatabase openDatabase(Context context, GameData gameData, String databaseName) {
        return context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
    }

    public static void reportError(int code, Exception e, String message) {
        Log.e("AppUtils", "error " + code + ": " + message, e);
    }

    public static String resolveSetting(String setting) {
        return setting;
    }
}
