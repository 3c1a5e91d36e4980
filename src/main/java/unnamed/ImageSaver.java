/*
 * Forwards to PhotoSaver: saveToFile writes a timestamp-named JPEG, or returns null on failure,
 * and scanFile hands the path to the media scanner.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * The editor's name for PhotoSaver.
 */
public class ImageSaver extends PhotoSaver {
    public static File saveToFile(Bitmap bitmap) {
        return saveBitmap(bitmap);
    }

    public static void scanFile(String path, Context context) {
        addToGallery(path, context);
    }
}
