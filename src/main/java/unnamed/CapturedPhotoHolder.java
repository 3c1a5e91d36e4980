/*
 * Process-wide single holder: the camera stores its list with setBitmaps and the filter screen
 * reads that same list back through getBitmaps, with no copy in between.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Hands the photos the camera took to the filter screen.
 */
public class CapturedPhotoHolder {
    private static final CapturedPhotoHolder instance = new CapturedPhotoHolder();
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();

    public static CapturedPhotoHolder getInstance() {
        return instance;
    }

    public ArrayList<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public void setBitmaps(ArrayList<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }
}
