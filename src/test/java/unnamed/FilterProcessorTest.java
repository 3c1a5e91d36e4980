/*
 * Checks the filter pipeline on a fixed 8×8 gradient photo. Filters are looked up by id in
 * FilterInfoManager, built by FilterFactory and applied by FilterProcessor at a blend level. The
 * tests check that level 0 gives back the input pixels in a new bitmap, level 1 the full effect
 * and level 0.5 their midpoint. They also check that the first table entry copies pixels unchanged
 * and that FilterListProvider lists the same ids in the same order.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brinedor.starcamera.camera.model.FilterInfo;
import com.brinedor.starcamera.camera.model.FilterInfoManager;
import com.sweet.tr.camcorder.makeup.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterProcessorTest {
    /**
     * TestSupport.photo gives pixel (x, y) red x*255/8 and green y*255/8, so row 7 has green 223
     * and red 0, 31, 63 and so on across.
     */
    private final Bitmap photo = TestSupport.photo(8, 8);

    /**
     * Builds a fresh filter for the id on each call, so every result comes from the same untouched
     * photo.
     */
    private Bitmap process(int filterId, float level) {
        FilterInfo info = FilterInfoManager.getInstance().getFilterInfoById(filterId);
        return FilterProcessor.processImage(RuntimeEnvironment.getApplication(), photo,
                FilterFactory.getInstance(RuntimeEnvironment.getApplication()).createFilter(info), level);
    }

    @Test
    public void filterTransformsPixelsAndBlendsThemByLevel() {
        Bitmap full = process(10001, 1f);
        Bitmap half = process(10001, 0.5f);
        Bitmap none = process(10001, 0f);
        assertNotSame(photo, none);
        for (int x = 0; x < 8; x++) {
            int in = photo.getPixel(x, 7);
            int mono = full.getPixel(x, 7);
            assertTrue(Color.red(mono) == Color.green(mono) && Color.green(mono) == Color.blue(mono));
            assertEquals(in, none.getPixel(x, 7));
            // At level 0.5 each channel should sit midway between the input and the full result,
            // within 1 for rounding.
            assertEquals((Color.red(in) + Color.red(mono)) / 2f, Color.red(half.getPixel(x, 7)), 1);
            assertEquals((Color.blue(in) + Color.blue(mono)) / 2f, Color.blue(half.getPixel(x, 7)), 1);
        }
        // The center pixel (4, 4) starts at red 127 and blue 120; full-level filter 10003 must
        // raise the red and lower the blue.
        Bitmap warm = process(10003, 1f);
        assertTrue(Color.red(warm.getPixel(4, 4)) > Color.red(photo.getPixel(4, 4)));
        assertTrue(Color.blue(warm.getPixel(4, 4)) < Color.blue(photo.getPixel(4, 4)));
    }

    @Test
    public void originalGivesTheSamePixelsInANewBitmap() {
        FilterInfo original = FilterInfoManager.getInstance().getFilterInfos().get(0);
        FilterEffect effect = FilterEffectFactory.getInstance(RuntimeEnvironment.getApplication()).createEffect(original);
        Bitmap result = FilterProcessor.processFilter(RuntimeEnvironment.getApplication(), photo, effect, 0.7f);
        assertEquals(10000, original.id);
        assertTrue(effect.isOriginal);
        assertNotSame(photo, result);
        assertTrue(photo.sameAs(result));
    }

    @Test
    public void bothStripsShareTheTableAndAnUnknownIdHasNoFilter() {
        List<FilterItem> items = FilterListProvider.getFilterList();
        List<FilterInfo> infos = FilterInfoManager.getInstance().getFilterInfos();
        assertEquals(infos.size(), items.size());
        for (int i = 0; i < items.size(); i++) {
            assertEquals(infos.get(i).id, items.get(i).id);
        }
        // An id missing from the table yields null, not a default filter.
        assertNull(FilterInfoManager.getInstance().getFilterInfoById(12345));
    }
}
