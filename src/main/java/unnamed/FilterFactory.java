package unnamed;

import android.content.Context;

import com.brinedor.starcamera.camera.model.FilterInfo;

/**
 * Makes the filter of a FilterInfo for the filter screen.
 */
public class FilterFactory {
    private static FilterFactory instance;

    public static synchronized FilterFactory getInstance(Context context) {
        if (instance == null) {
            instance = new FilterFactory();
        }
        return instance;
    }

    public ImageFilter createFilter(FilterInfo filterInfo) {
        return new ImageFilter(filterInfo);
    }
}
