package unnamed;

/**
 * An item of the filter screen's strip.
 */
public class FilterItem {
    public final int id;
    public final String name;

    public FilterItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
