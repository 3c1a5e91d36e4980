/*
 * Reads boolean settings from the default SharedPreferences of the given context, returning
 * defValue when the key was never stored.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's on/off settings.
 */
public class SettingsManager {
    public static final String KEY_AUTO_SAVE = "auto_save";

    public static boolean isEnabled(String key, Context context, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }
}
