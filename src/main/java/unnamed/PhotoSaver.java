package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import com.brinedor.starcamera.application.InstaCameraApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes pictures as JPEG files into the app's pictures folder and makes them known to the
 * media store.
 */
public class PhotoSaver {
    public static File saveBitmap(Bitmap bitmap) {
        return saveBitmap(bitmap, "IMG_" + System.currentTimeMillis());
    }

    /**
     * Returns the file, or null when the picture can't be written.
     */
    public static File saveBitmap(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return null;
        }
        File dir = InstaCameraApplication.appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return null;
        }
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return file;
            }
        } catch (Exception e) {
            Log.e("PhotoSaver", "can't write " + file, e);
        }
        return null;
    }

    public static void addToGallery(String path, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/jpeg"}, null);
    }
}
