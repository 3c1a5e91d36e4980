package unnamed;

import android.graphics.Bitmap;

/**
 * Receives the adjusted picture when AdjustGLSurfaceView.saveImage() is called.
 */
public interface AdjustOperateDelegate {
    void didSaveImage(Bitmap bitmap);
}
