package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the built-in template table and looks templates up by id or by picture ratio.
 */
public class TemplateManager {
    private static final TemplateManager INSTANCE = new TemplateManager();

    private final List<TemplateInfo> templates = new ArrayList<>();

    private TemplateManager() {
        // single photo, one per common ratio
        templates.add(template(0, 3f / 4f, rect(0, 0, 1, 1)));
        templates.add(template(1, 1f, rect(0, 0, 1, 1)));
        templates.add(template(2, 4f / 3f, rect(0, 0, 1, 1)));
        templates.add(template(3, 9f / 16f, rect(0, 0, 1, 1)));
        templates.add(template(4, 16f / 9f, rect(0, 0, 1, 1)));
        // two 3:4 photos side by side
        templates.add(template(5, 3f / 2f, rect(0, 0, 0.5f, 1), rect(0.5f, 0, 1, 1)));
        // two 4:3 photos one above the other
        templates.add(template(6, 2f / 3f, rect(0, 0, 1, 0.5f), rect(0, 0.5f, 1, 1)));
    }

    public static TemplateManager getInstance() {
        return INSTANCE;
    }

    /** Returns null for an unknown id. */
    public TemplateInfo getTemplateById(int id) {
        for (TemplateInfo template : templates) {
            if (template.id == id) {
                return template;
            }
        }
        return null;
    }

    /** Returns the single-photo template whose ratio is nearest to the given one. */
    public TemplateInfo getTemplateByRatio(float ratio) {
        TemplateInfo best = null;
        for (TemplateInfo template : templates) {
            if (template.regions.size() == 1
                    && (best == null || Math.abs(template.ratio - ratio) < Math.abs(best.ratio - ratio))) {
                best = template;
            }
        }
        return best;
    }

    private static TemplateInfo template(int id, float ratio, TemplateRegion... regions) {
        return new TemplateInfo(id, ratio, Arrays.asList(regions));
    }

    // A rectangle's four corners, clockwise from top left.
    private static TemplateRegion rect(float left, float top, float right, float bottom) {
        return new TemplateRegion(Arrays.asList(
                new PointF(left, top),
                new PointF(right, top),
                new PointF(right, bottom),
                new PointF(left, bottom)));
    }
}
