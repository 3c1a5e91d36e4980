/*
 * Typed get and put wrappers over the default SharedPreferences of the application context; each
 * call looks the preferences up again, so no instance is kept here.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brinedor.starcamera.application.InstaCameraApplication;

/**
 * Values kept across runs in the app's default SharedPreferences.
 */
public class SharedPrefHelper {
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(InstaCameraApplication.appContext);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
