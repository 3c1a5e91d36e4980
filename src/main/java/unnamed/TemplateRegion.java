package unnamed;

import android.graphics.PointF;

import java.util.List;

/**
 * One photo area of a template: a polygon whose corners are fractions (0..1) of the picture's
 * width and height.
 */
public class TemplateRegion {
    public List<PointF> points;
    // The same corners; the layout passes them on unchanged.
    public List<PointF> relativePoints;

    public TemplateRegion(List<PointF> points) {
        this.points = points;
        this.relativePoints = points;
    }
}
