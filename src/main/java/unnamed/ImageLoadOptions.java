package unnamed;

/**
 * How large ImageLoadTask may decode a photo.
 */
public class ImageLoadOptions {
    final int maxSize;

    private ImageLoadOptions(int maxSize) {
        this.maxSize = maxSize;
    }

    public static ImageLoadOptions create(int level) {
        return new ImageLoadOptions(ImageSizeHelper.getMaxSize(level));
    }
}
