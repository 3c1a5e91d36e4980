package unnamed;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * What a TRoundImageViewLayout draws: one polygon per region in view pixels, the bitmaps that
 * fill them (bitmap i in region i) and the border width between regions.
 */
public class ImageLayoutInfo {
    public final List<List<Point>> points;
    public final ArrayList<Bitmap> bitmaps;
    private int borderWidth;

    /**
     * relativePoints and the last four arguments are accepted for the caller but not used in
     * drawing.
     */
    public ImageLayoutInfo(List<List<Point>> points, List<List<PointF>> relativePoints,
            ArrayList<Bitmap> bitmaps, int unusedInt1, boolean unusedFlag1, boolean unusedFlag2,
            int unusedInt2) {
        this.points = points;
        this.bitmaps = bitmaps;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public int getBorderWidth() {
        return borderWidth;
    }
}
