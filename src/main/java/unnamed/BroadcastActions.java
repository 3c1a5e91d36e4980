package unnamed;

/**
 * Broadcast actions of the app.
 */
public class BroadcastActions {
    public static final String ACTION_UPDATE = "com.sweet.tr.camcorder.makeup.ACTION_UPDATE";
}
