package unnamed;

/**
 * The editor's name for DeviceUtil.
 */
public class DensityUtil extends DeviceUtil {
}
