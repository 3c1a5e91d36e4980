/*
 * Adapts AlbumImageLoader to the editor's calls: each method forwards to an inherited one, and the
 * Callback is wrapped in a Listener so loader events reach the editor.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The editor's name for AlbumImageLoader.
 */
public class ImageLoadTask extends AlbumImageLoader {
    public interface Callback {
        void onProgressUpdate(int progress);

        void onImagesLoaded(ArrayList<Bitmap> bitmaps, int count);
    }

    /**
     * The wrapper passes each progress count and the finished list with its count through
     * unchanged, so callback must not be null when an event fires.
     */
    public void setCalbackListener(final Callback callback) {
        setListener(new Listener() {
            @Override
            public void onProgress(int numberOfRenderedPhotos) {
                callback.onProgressUpdate(numberOfRenderedPhotos);
            }

            @Override
            public void onProcessed(ArrayList<Bitmap> bitmaps, int count) {
                callback.onImagesLoaded(bitmaps, count);
            }
        });
    }

    public void addDataWithUri(ArrayList<Uri> uris) {
        setUris(uris);
    }

    public void setLoadObj(ImageLoadOptions options) {
        setMaxSize(options.maxSize);
    }

    public void executeTask(ArrayList... params) {
        execute(params);
    }
}
