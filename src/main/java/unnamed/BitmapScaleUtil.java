package unnamed;

import android.graphics.Bitmap;

/**
 * Scales a bitmap to a given size, for thumbnails.
 */
public class BitmapScaleUtil {
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
