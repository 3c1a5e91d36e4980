package unnamed;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures the time between start and end of a tag and sends it to analytics.
 */
public class TimingTracker {
    private static final Map<String, Long> starts = new HashMap<>();

    public static synchronized void start(String tag) {
        starts.put(tag, System.currentTimeMillis());
    }

    public static synchronized void end(String tag) {
        Long start = starts.remove(tag);
        if (start != null) {
            Map<String, String> params = new HashMap<>();
            params.put("ms", String.valueOf(System.currentTimeMillis() - start));
            FlurryAgent.logEvent("Timing_" + tag, params);
        }
    }
}
