package unnamed;

// Receives the share target picked in a ShareScrollView, e.g. "SHARE_FB".
public interface ShareActionCallback {
    void onShareAction(String type, Object data);
}
