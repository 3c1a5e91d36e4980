package unnamed;

import com.brinedor.starcamera.camera.model.FilterInfo;
import com.brinedor.starcamera.camera.model.FilterInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter screen's strip, made from FilterInfoManager's table so that its ids are the ones
 * the manager knows.
 */
public class FilterListProvider {
    public static List<FilterItem> getFilterList() {
        List<FilterItem> items = new ArrayList<>();
        for (FilterInfo filterInfo : FilterInfoManager.getInstance().getFilterInfos()) {
            items.add(new FilterItem(filterInfo.id, filterInfo.name));
        }
        return items;
    }
}
