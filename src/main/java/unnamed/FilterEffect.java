package unnamed;

import com.brinedor.starcamera.camera.model.FilterInfo;

/**
 * The editor's name for an ImageFilter.
 */
public class FilterEffect extends ImageFilter {
    public FilterEffect(FilterInfo filterInfo) {
        super(filterInfo);
    }
}
