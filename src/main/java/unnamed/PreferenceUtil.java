package unnamed;

/**
 * The filter screen's name for SharedPrefHelper.
 */
public class PreferenceUtil extends SharedPrefHelper {
}
