package unnamed;

import android.graphics.Bitmap;

/**
 * Hands the photo the camera took to the editor, which releases it when it closes.
 */
public class CameraImageHolder {
    private static final CameraImageHolder instance = new CameraImageHolder();
    private Bitmap bitmap;

    public static CameraImageHolder getInstance() {
        return instance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void release() {
        bitmap = null;
    }
}
