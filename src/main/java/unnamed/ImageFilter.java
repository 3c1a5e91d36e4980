package unnamed;

import android.graphics.ColorMatrix;

import com.brinedor.starcamera.camera.model.FilterInfo;

/**
 * A filter ready to run on pixels: the colour matrix of a FilterInfo. The original has none.
 */
public class ImageFilter {
    public final boolean isOriginal;
    final ColorMatrix matrix;

    public ImageFilter(FilterInfo filterInfo) {
        this.matrix = filterInfo.matrix;
        this.isOriginal = matrix == null;
    }
}
