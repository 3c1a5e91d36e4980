package unnamed;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Sends the filter screen's filter event to analytics.
 */
public class EventReporter {
    public static void logFilterEvent(Map<String, String> properties) {
        FlurryAgent.logEvent("Filter_Saved", properties);
    }
}
