package unnamed;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends an event with an action and a label to analytics.
 */
public class EventLogger {
    public static void logEvent(String event, String action, String label) {
        Map<String, String> params = new HashMap<>();
        params.put(action, label);
        FlurryAgent.logEvent(event, params);
    }
}
