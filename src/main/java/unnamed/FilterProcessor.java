package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Runs a filter on a bitmap's pixels and blends the result with the input by level: 0 gives the
 * input and 1 the full filter. It always returns a new bitmap; the original filter copies the
 * input.
 */
public class FilterProcessor {
    public static Bitmap processImage(Context context, Bitmap bitmap, ImageFilter filter, float level) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (!filter.isOriginal) {
            float[] m = filter.matrix.getArray();
            for (int i = 0; i < pixels.length; i++) {
                int color = pixels[i];
                int a = color >>> 24;
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                int fr = channel(m, 0, r, g, b, a);
                int fg = channel(m, 5, r, g, b, a);
                int fb = channel(m, 10, r, g, b, a);
                int fa = channel(m, 15, r, g, b, a);
                pixels[i] = blend(a, fa, level) << 24 | blend(r, fr, level) << 16
                        | blend(g, fg, level) << 8 | blend(b, fb, level);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    public static Bitmap processFilter(Context context, Bitmap bitmap, FilterEffect effect, float level) {
        return processImage(context, bitmap, effect, level);
    }

    // One row of the 4x5 colour matrix, clamped to 0..255.
    private static int channel(float[] m, int row, int r, int g, int b, int a) {
        float value = m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 3] * a + m[row + 4];
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    private static int blend(int from, int to, float level) {
        return Math.round(from + (to - from) * level);
    }
}
