package unnamed;

/**
 * The longest side, in pixels, that a loaded photo may have at each size level.
 */
public class ImageSizeHelper {
    public static int getMaxSize(int level) {
        return level <= 0 ? 960 : 1600;
    }
}
