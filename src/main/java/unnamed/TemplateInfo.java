package unnamed;

import java.util.List;

/**
 * A picture layout: its width / height ratio and the regions the photos fill.
 */
public class TemplateInfo {
    public int id;
    public float ratio;
    public List<TemplateRegion> regions;

    public TemplateInfo(int id, float ratio, List<TemplateRegion> regions) {
        this.id = id;
        this.ratio = ratio;
        this.regions = regions;
    }
}
