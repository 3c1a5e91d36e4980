/*
 * Each URI is opened twice: once to read its bounds, and once to decode with a power-of-two sample
 * size. The result is then scaled down so its longer side fits the max size. Results keep the
 * order of the URIs set through setUris, and the execute arguments are not read.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.brinedor.starcamera.application.InstaCameraApplication;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes photos from URIs off the UI thread, no larger than the max size, and reports to the
 * listener on the UI thread. A URI that can't be read gives null in its place.
 */
public class AlbumImageLoader extends AsyncTask<ArrayList, Integer, ArrayList<Bitmap>> {
    public interface Listener {
        void onProgress(int numberOfRenderedPhotos);

        void onProcessed(ArrayList<Bitmap> bitmaps, int count);
    }

    private Listener listener;
    private ArrayList<Uri> uris = new ArrayList<>();
    private int maxSize = ImageSizeHelper.getMaxSize(1);

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setUris(ArrayList<Uri> uris) {
        this.uris = uris;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    protected ArrayList<Bitmap> doInBackground(ArrayList... params) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (Uri uri : uris) {
            // decode returns null on failure instead of throwing, so a bad URI leaves a null at
            // its index and the rest still load.
            bitmaps.add(decode(uri));
            // The count includes failed URIs, so it rises by one for each URI.
            publishProgress(bitmaps.size());
        }
        return bitmaps;
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds pass: with inJustDecodeBounds set, only outWidth and outHeight are filled and
            // no pixels are allocated.
            try (InputStream in = InstaCameraApplication.appContext.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int longest = Math.max(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size while halving again would still keep the longer side at or
            // above maxSize. For example, 3000 px at maxSize 1000: 1500 passes and 750 does not,
            // so the sample size is 2.
            while (longest / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            // Opens a fresh stream, since the bounds pass used up the first one.
            try (InputStream in = InstaCameraApplication.appContext.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            // Power-of-two sampling leaves the photo at most twice too large; scale the rest.
            float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
            // Continuing the 3000 px example: decoded at 1500, a scale of 0.667 gives 1000. A
            // scale of 1 or more leaves the bitmap as decoded.
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            return bitmap;
        } catch (Exception e) {
            Log.e("AlbumImageLoader", "can't read " + uri, e);
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
        if (listener != null) {
            listener.onProcessed(bitmaps, bitmaps.size());
        }
    }
}
