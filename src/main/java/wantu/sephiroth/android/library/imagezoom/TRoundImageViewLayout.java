/*
 * configByInfo turns each polygon into a closed Path and its bounding box and records the outer
 * edges of the whole layout. updateBitmaps swaps in the photos and triggers a redraw. onDraw fills
 * region i with bitmap i, clipped to its path, then strokes the polygon edges that do not lie on
 * the outer frame. Until configByInfo runs, nothing is drawn, because paths and info are still
 * empty.
 */
package wantu.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLayoutInfo;

/**
 * Draws photos into the polygon regions of an ImageLayoutInfo, each centre-cropped to its
 * region, with white borders between regions.
 */
public class TRoundImageViewLayout extends View {
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /**
     * paths and bounds are parallel lists indexed by region, filled together in configByInfo.
     */
    private final List<Path> paths = new ArrayList<>();
    private final List<RectF> bounds = new ArrayList<>();
    private ImageLayoutInfo info;
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    // outer edges of the whole layout; region edges lying on them get no border
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;

    public TRoundImageViewLayout(Context context) {
        this(context, null);
    }

    public TRoundImageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void configByInfo(ImageLayoutInfo info) {
        this.info = info;
        paths.clear();
        bounds.clear();
        // The extremes start at the opposite int limits, so the first point of any polygon
        // replaces them.
        minX = Integer.MAX_VALUE;
        minY = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        maxY = Integer.MIN_VALUE;
        for (List<Point> polygon : info.points) {
            Path path = new Path();
            RectF rect = new RectF();
            for (int i = 0; i < polygon.size(); i++) {
                Point p = polygon.get(i);
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                    // The first corner seeds the box, and union grows it by each later corner: a
                    // square (0,0),(100,0),(100,100),(0,100) ends as 0,0,100,100.
                    rect.set(p.x, p.y, p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                    rect.union(p.x, p.y);
                }
                minX = Math.min(minX, p.x);
                minY = Math.min(minY, p.y);
                maxX = Math.max(maxX, p.x);
                maxY = Math.max(maxY, p.y);
            }
            // close adds the edge from the last corner back to the first, so the clip covers the
            // full polygon.
            path.close();
            paths.add(path);
            bounds.add(rect);
        }
        updateBitmaps(info.bitmaps);
    }

    public void updateBitmaps(ArrayList<Bitmap> bitmaps) {
        // A copy, because callers refill their lists for the next filter while this view should
        // keep showing the current one.
        this.bitmaps = new ArrayList<>(bitmaps);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Regions without a bitmap stay empty, and extra bitmaps are ignored.
        int count = Math.min(paths.size(), bitmaps.size());
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = bitmaps.get(i);
            RectF rect = bounds.get(i);
            // centre-crop: scale to cover the region's bounds, centred on them
            float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(rect.centerX() - bitmap.getWidth() * scale / 2,
                    rect.centerY() - bitmap.getHeight() * scale / 2);
            // save and restore keep each clip to one region; without them the clips would
            // intersect and later regions would vanish.
            canvas.save();
            canvas.clipPath(paths.get(i));
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
            canvas.restore();
        }

        // A stroke width of 0 would still draw hairlines, so no border is drawn at all then.
        if (info != null && info.getBorderWidth() > 0) {
            borderPaint.setStrokeWidth(info.getBorderWidth());
            for (List<Point> polygon : info.points) {
                for (int i = 0; i < polygon.size(); i++) {
                    Point p = polygon.get(i);
                    Point q = polygon.get((i + 1) % polygon.size());
                    // An edge is skipped only when it is vertical on the leftmost or rightmost x,
                    // or horizontal on the top or bottom y; a shared inner edge is stroked once
                    // for each polygon that has it.
                    boolean outerX = p.x == q.x && (p.x == minX || p.x == maxX);
                    boolean outerY = p.y == q.y && (p.y == minY || p.y == maxY);
                    if (!outerX && !outerY) {
                        canvas.drawLine(p.x, p.y, q.x, q.y, borderPaint);
                    }
                }
            }
        }
    }
}
