/*
 * Converts dip to pixels and classifies the default locale; any zh locale that fails the
 * simplified test counts as traditional.
 */
package unnamed;

import android.content.Context;

import java.util.Locale;

/**
 * Screen density and locale helpers.
 */
public class DeviceUtil {
    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dip at density 1.5 gives 4.5 + 0.5,
        // so 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isSimplifiedChinese() {
        Locale locale = Locale.getDefault();
        return "zh".equals(locale.getLanguage()) && ("CN".equals(locale.getCountry()) || "Hans".equals(locale.getScript()));
    }

    public static boolean isTraditionalChinese() {
        Locale locale = Locale.getDefault();
        return "zh".equals(locale.getLanguage()) && !isSimplifiedChinese();
    }
}
