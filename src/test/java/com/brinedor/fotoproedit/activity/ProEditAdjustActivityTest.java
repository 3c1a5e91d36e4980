/*
 * Robolectric tests that drive ProEditAdjustActivity through its launch intents and view clicks,
 * then judge it by pixels: the rendered picture is captured from gl_container and the saved JPEG
 * is read back from the app's pictures folder. open() waits until the rendering child is laid out,
 * shown() captures it, and save() empties the folder, clicks save and waits for the share panel,
 * so it can expect exactly one new file. Pixel checks allow small per-channel tolerances because
 * scaling and JPEG encoding blur values. The CameraImageHolder singleton is shared between tests,
 * so it is released after each one.
 */
package com.brinedor.fotoproedit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sweet.tr.camcorder.makeup.R;
import com.sweet.tr.camcorder.makeup.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;

import unnamed.CameraImageHolder;

@RunWith(RobolectricTestRunner.class)
public class ProEditAdjustActivityTest {
    /**
     * A fresh 64x48 landscape test bitmap for each test instance; most tests load it through a
     * file URI, and the camera test hands it over through CameraImageHolder.
     */
    private final Bitmap photo = TestSupport.photo(64, 48);

    /**
     * Runs after every test so a bitmap placed in the singleton holder cannot leak into the next
     * test's launch.
     */
    @After
    public void releaseCameraPhoto() {
        CameraImageHolder.getInstance().release();
    }

    @Test
    public void opensPhotoFileAndFillsStripWithEachFiltersThumbnail() throws Exception {
        Activity a = open(fromFile(photo));
        Bitmap shown = shown(a);
        assertTrue(shown.getWidth() > shown.getHeight());
        assertLooksLike(photo, shown);
        // Thumbnails fill in asynchronously; the wait ends only once items 1 to 5 each hold a
        // bitmap object other than item 0's.
        TestSupport.waitFor(() -> {
            for (int i = 1; i < 6; i++) {
                if (thumb(a, i) == thumb(a, 0)) {
                    return false;
                }
            }
            return true;
        });
        String[] names = {"OR", "Mono", "Sepia", "Warm", "Cool", "Vivid"};
        for (int i = 0; i < 6; i++) {
            assertEquals(names[i], ((TextView) item(a, i).getChildAt(1)).getText().toString());
        }
        // Each thumbnail is sampled at the same point (40, 10) and split into 0..255 red, green
        // and blue values, so every filter is compared with the unfiltered item 0.
        int[] p = rgb(thumb(a, 0).getPixel(40, 10));
        int[] mono = rgb(thumb(a, 1).getPixel(40, 10));
        int[] sepia = rgb(thumb(a, 2).getPixel(40, 10));
        int[] warm = rgb(thumb(a, 3).getPixel(40, 10));
        int[] cool = rgb(thumb(a, 4).getPixel(40, 10));
        int[] vivid = rgb(thumb(a, 5).getPixel(40, 10));
        // Mono must nearly remove colour: for example, if item 0 were (200, 100, 50) with a spread
        // of 150, Mono's spread would have to stay under 50.
        assertTrue(spread(mono) < spread(p) / 3);
        assertTrue(sepia[1] > p[1] + 40);
        assertTrue(warm[0] > p[0] + 10 && warm[2] < p[2] - 10);
        assertTrue(cool[0] < p[0] - 10 && cool[2] > p[2] + 10);
        assertTrue(spread(vivid) > spread(p) + 20);
    }

    @Test
    public void cameraPhotoIsTurnedByOri() {
        // Each pair is an ori extra value and the clockwise turn in degrees expected for it; for
        // example, ori 1 must show the 64x48 photo turned 270 degrees, so it comes out taller than
        // wide.
        int[][] cases = {{1, 270}, {3, 90}, {6, 0}, {8, 180}};
        for (int[] c : cases) {
            CameraImageHolder.getInstance().setBitmap(photo);
            Bitmap shown = shown(open(intent().putExtra("FromCamera", true).putExtra("ori", c[0])));
            // A turn of 90 or 270 must swap the orientation, while 0 or 180 keeps it landscape.
            assertEquals(c[1] % 180 != 0, shown.getHeight() > shown.getWidth());
            assertLooksLike(turn(photo, c[1], 1), shown);
        }
    }

    @Test
    public void brokenUriShowsErrorAndCloses() {
        Activity a = Robolectric.buildActivity(ProEditAdjustActivity.class,
                intent().putExtra("SelectedImageUri", "file:///no/such/photo.png")).setup().get();
        // The error path finishes the activity later, so the test waits for isFinishing before
        // reading the toast.
        TestSupport.waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.error_crop_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedFilterAndItsStrengthChangeThePicture() throws Exception {
        Activity a = open(fromFile(photo));
        Bitmap plain = shown(a);
        // Item 2 is Sepia; picking it changes the picture asynchronously, hence the wait.
        item(a, 2).performClick();
        TestSupport.waitFor(() -> !shown(a).sameAs(plain));
        Bitmap at70 = shown(a);
        SeekBar bar = a.findViewById(R.id.filter_seekbar);
        // A freshly picked filter starts below full strength; sliding to the right end raises
        // progress to 100.
        slide(bar, 1);
        TestSupport.waitFor(() -> !shown(a).sameAs(at70));
        int[] p = rgb(at(plain, .9f, .1f));
        int[] s70 = rgb(at(at70, .9f, .1f));
        int[] s100 = rgb(at(shown(a), .9f, .1f));
        for (int c = 0; c < 3; c++) {
            // The 70% result must be a linear blend of plain and full strength: with plain 100 and
            // full 200 in a channel, the 70% value must be 170 give or take 3.
            assertEquals(p[c] + (s100[c] - p[c]) * .7, s70[c], 3);
        }
        assertTrue(Math.abs(s100[1] - p[1]) > 50);
        // Sliding back to 0 must give back the unfiltered picture exactly, not just approximately.
        slide(bar, 0);
        TestSupport.waitFor(() -> shown(a).sameAs(plain));
    }

    @Test
    public void filterDoneMakesTheShownPictureTheBase() throws Exception {
        Activity a = open(fromFile(photo));
        Bitmap plain = shown(a);
        item(a, 2).performClick();
        TestSupport.waitFor(() -> !shown(a).sameAs(plain));
        Bitmap sepia = shown(a);
        // Done fixes Sepia as the new base, so afterwards item 0 must show the sepia picture
        // instead of the original, and Mono is applied on top of sepia.
        a.findViewById(R.id.btn_filter_done).performClick();
        item(a, 1).performClick();
        TestSupport.waitFor(() -> !shown(a).sameAs(sepia));
        item(a, 0).performClick();
        assertTrue(shown(a).sameAs(sepia));
        a.findViewById(R.id.btn_filter_done).performClick();
        assertLooksLike(sepia, jpeg(save(a)));
    }

    @Test
    public void eachCommittedAdjustmentChangesSavedPixelsInItsOwnWayAndCloseRestores() throws Exception {
        // A mutable copy with a dark 16x16 square (x 32..47, y 16..31, grey 40) gives the sharpen
        // case an edge to test; the other cases sample outside it.
        Bitmap src = photo.copy(Bitmap.Config.ARGB_8888, true);
        for (int y = 16; y < 32; y++) {
            for (int x = 32; x < 48; x++) {
                src.setPixel(x, y, Color.rgb(40, 40, 40));
            }
        }
        String uri = TestSupport.photoUri(src);
        // Each row holds an adjustment button id, the slider end to drag to, and a check of the
        // saved picture against src; the formulas work on 0..1 channel values, so brightness takes
        // 0.5 to about 0.81, shadow lifts 0 to 0.5 and leaves 1 alone, and highlight takes 1 to
        // 0.5.
        Object[][] cases = {
                {R.id.btn_brightness, 1, each(x -> Math.pow(x, .3))},
                {R.id.btn_balance, 1, mapped(v -> new double[]{v[0] * 1.5, v[1], v[2] / 1.5})},
                {R.id.btn_comtrait, 1, each(x -> (x - .5) * 1.5 + .5)},
                {R.id.btn_saturation, 0, mapped(v -> {
                    // Saturation is checked at the slider's left end, where each channel must
                    // become the weighted luma of the input.
                    double l = .299 * v[0] + .587 * v[1] + .114 * v[2];
                    return new double[]{l, l, l};
                })},
                {R.id.btn_colotemp, 1, mapped(v -> new double[]{v[0] * .595, v[1] * .728, v[2]})},
                {R.id.btn_shadow, 1, each(x -> x + .5 * (1 - x) * (1 - x))},
                {R.id.btn_hightlight, 1, each(x -> x - .5 * x * x)},
                {R.id.btn_sharpen, 1, (BiConsumer<Bitmap, Bitmap>) (in, out) -> {
                    // Sharpen must leave flat areas (inside the square and far from it) within 8,
                    // but on the edge it must brighten the outside column x 31 by more than 15 and
                    // darken the inside column x 32 below 25.
                    assertNear(in.getPixel(40, 24), out.getPixel(40, 24), 8);
                    assertNear(in.getPixel(8, 40), out.getPixel(8, 40), 8);
                    for (int c = 0; c < 3; c++) {
                        assertTrue(rgb(out.getPixel(31, 24))[c] > rgb(in.getPixel(31, 24))[c] + 15);
                        assertTrue(rgb(out.getPixel(32, 24))[c] < 40 - 15);
                    }
                }},
        };
        // Each case reopens the activity; it first checks that close throws the preview change
        // away, then repeats the adjustment and commits it with btn_complet before saving.
        for (Object[] c : cases) {
            Activity a = open(intent().putExtra("SelectedImageUri", uri));
            a.findViewById(R.id.btn_adjust).performClick();
            Bitmap plain = shown(a);
            SeekBar bar = a.findViewById(R.id.adjust_seekbar);
            a.findViewById((int) c[0]).performClick();
            slide(bar, (int) c[1]);
            assertFalse(shown(a).sameAs(plain));
            a.findViewById(R.id.btn_close).performClick();
            assertTrue(shown(a).sameAs(plain));
            a.findViewById((int) c[0]).performClick();
            slide(bar, (int) c[1]);
            a.findViewById(R.id.btn_complet).performClick();
            @SuppressWarnings("unchecked")
            BiConsumer<Bitmap, Bitmap> check = (BiConsumer<Bitmap, Bitmap>) c[2];
            check.accept(src, jpeg(save(a)));
        }
    }

    @Test
    public void largePhotoIsLoadedNoLargerThanTheMaxSize() throws Exception {
        // A 3300x40 photo must be scaled to width 1600, which keeps the ratio at 40 * 1600 / 3300,
        // about 19.4, accepted as 19 plus or minus 1.
        Bitmap jpeg = jpeg(save(open(fromFile(TestSupport.photo(3300, 40)))));
        assertEquals(1600, jpeg.getWidth());
        assertEquals(19, jpeg.getHeight(), 1);
    }

    @Test
    public void rotateItemOpensRotatePanelWhoseTurnsDoneSaves() throws Exception {
        Activity a = open(fromFile(photo));
        openRotatePanel(a);
        // The rotate panel replaces the adjustment slider, which becomes INVISIBLE rather than
        // GONE.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ly_rotate).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.adjust_seekbar).getVisibility());
        // Each button acts on the current result: a right turn gives 90 degrees, flip_h mirrors
        // that, and flip_v on top adds up to a plain 270-degree turn.
        a.findViewById(R.id.btn_rotate_right).performClick();
        assertLooksLike(turn(photo, 90, 1), shown(a));
        a.findViewById(R.id.btn_flip_h).performClick();
        assertLooksLike(turn(turn(photo, 90, 1), 0, -1), shown(a));
        a.findViewById(R.id.btn_flip_v).performClick();
        assertLooksLike(turn(photo, 270, 1), shown(a));
        a.findViewById(R.id.btn_complet).performClick();
        assertLooksLike(turn(photo, 270, 1), jpeg(save(a)));
    }

    @Test
    public void closeOnRotatePanelDropsTheTurnFromShownSavedAndThumbnails() throws Exception {
        Activity a = open(fromFile(photo));
        openRotatePanel(a);
        a.findViewById(R.id.btn_rotate_right).performClick();
        // Close must undo the pending turn both times, so neither the shown nor the saved picture
        // keeps it.
        a.findViewById(R.id.btn_close).performClick();
        assertLooksLike(photo, shown(a));
        openRotatePanel(a);
        a.findViewById(R.id.btn_rotate_right).performClick();
        assertLooksLike(turn(photo, 90, 1), shown(a));
        a.findViewById(R.id.btn_close).performClick();
        assertLooksLike(photo, jpeg(save(a)));
        Bitmap t = thumb(a, 0);
        // The check relies on the test photo's red channel rising from left to right; a thumbnail
        // still turned by 90 degrees would not show the right-hand corner far redder than the
        // left.
        assertTrue(rgb(t.getPixel(t.getWidth() - 2, 1))[0] > rgb(t.getPixel(1, 1))[0] + 100);
    }

    @Test
    public void saveWritesJpegOfShownPictureAndOpensSharePanel() throws Exception {
        Activity a = open(fromFile(photo));
        Bitmap plain = shown(a);
        item(a, 2).performClick();
        TestSupport.waitFor(() -> !shown(a).sameAs(plain));
        Bitmap shown = shown(a);
        File file = save(a);
        // The saved path must also have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        Bitmap jpeg = jpeg(file);
        // The saved JPEG keeps the photo's 64x48 size and matches the filtered picture on screen.
        assertEquals(64, jpeg.getWidth());
        assertEquals(48, jpeg.getHeight());
        assertLooksLike(jpeg, shown);
    }

    @Test
    public void backClosesSharePanelThenAdjustPanelThenScreen() throws Exception {
        Activity a = open(fromFile(photo));
        View share = a.findViewById(R.id.layout_share);
        View adjust = a.findViewById(R.id.ly_seek_adjust);
        save(a);
        // Each back press closes one layer: first the share panel, then the adjustment panel, and
        // only then the activity itself.
        a.onBackPressed();
        TestSupport.waitFor(() -> share.getVisibility() != View.VISIBLE);
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btn_adjust).performClick();
        a.findViewById(R.id.btn_brightness).performClick();
        assertEquals(View.VISIBLE, adjust.getVisibility());
        a.onBackPressed();
        TestSupport.waitFor(() -> adjust.getVisibility() != View.VISIBLE);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), ProEditAdjustActivity.class);
    }

    /**
     * Writes the bitmap out through TestSupport and passes its URI in the SelectedImageUri extra.
     */
    private static Intent fromFile(Bitmap b) throws Exception {
        return intent().putExtra("SelectedImageUri", TestSupport.photoUri(b));
    }

    /**
     * setup() alone is not enough; the test also waits until gl_container has a child with a
     * non-zero width, so captures are not taken before the picture is laid out.
     */
    private static Activity open(Intent intent) {
        Activity a = Robolectric.buildActivity(ProEditAdjustActivity.class, intent).setup().get();
        ViewGroup gl = a.findViewById(R.id.gl_container);
        TestSupport.waitFor(() -> gl.getChildCount() > 0 && gl.getChildAt(0).getWidth() > 0);
        return a;
    }

    private static void openRotatePanel(Activity a) {
        a.findViewById(R.id.btn_adjust).performClick();
        a.findViewById(R.id.btn_rotate).performClick();
    }

    private static Bitmap shown(Activity a) {
        return TestSupport.capture(a.findViewById(R.id.gl_container));
    }

    /**
     * The pictures folder is emptied first so that, once the share panel is visible, the only file
     * in it must be the new save.
     */
    private static File save(Activity a) {
        File dir = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        for (File f : dir.listFiles()) {
            f.delete();
        }
        a.findViewById(R.id.btn_save).performClick();
        View share = a.findViewById(R.id.layout_share);
        TestSupport.waitFor(() -> share.getVisibility() == View.VISIBLE);
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    private static Bitmap jpeg(File file) throws Exception {
        assertTrue(file.getName().endsWith(".jpg"));
        return TestSupport.readJpeg(file);
    }

    /**
     * The strip's first child holds the items; each item's child 0 is the thumbnail ImageView and
     * child 1 the name TextView.
     */
    private static ViewGroup item(Activity a, int i) {
        ViewGroup strip = a.findViewById(R.id.filter_list_view);
        return (ViewGroup) ((ViewGroup) strip.getChildAt(0)).getChildAt(i);
    }

    private static Bitmap thumb(Activity a, int i) {
        return ((BitmapDrawable) ((ImageView) item(a, i).getChildAt(0)).getDrawable()).getBitmap();
    }

    /**
     * A touch at end times the width lands on the left edge for 0 or the right edge for 1; down,
     * move and up share one timestamp, and progress must end at end * 100.
     */
    private static void slide(SeekBar bar, int end) {
        long t = SystemClock.uptimeMillis();
        float x = end * bar.getWidth();
        float y = bar.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        assertEquals(end * 100, bar.getProgress());
    }

    /**
     * Builds the expected picture by rotating first and then scaling x by scaleX, so -1 mirrors
     * the already turned picture horizontally.
     */
    private static Bitmap turn(Bitmap b, float degrees, float scaleX) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        m.postScale(scaleX, 1);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    /**
     * Wraps a per-channel curve as a mapping that applies the same function to red, green and
     * blue.
     */
    private static BiConsumer<Bitmap, Bitmap> each(UnaryOperator<Double> f) {
        return mapped(v -> new double[]{f.apply(v[0]), f.apply(v[1]), f.apply(v[2])});
    }

    /**
     * Samples (8, 40) and (56, 8), both away from the dark square, maps the normalised input
     * colour through f, clamps the result to 0..255 and allows 8 per channel in the saved output.
     */
    private static BiConsumer<Bitmap, Bitmap> mapped(UnaryOperator<double[]> f) {
        return (in, out) -> {
            for (int[] p : new int[][]{{8, 40}, {56, 8}}) {
                int[] v = rgb(in.getPixel(p[0], p[1]));
                double[] e = f.apply(new double[]{v[0] / 255.0, v[1] / 255.0, v[2] / 255.0});
                int[] o = rgb(out.getPixel(p[0], p[1]));
                for (int c = 0; c < 3; c++) {
                    assertEquals(Math.max(0, Math.min(255, e[c] * 255)), o[c], 8);
                }
            }
        };
    }

    /**
     * Compares a 5x5 grid at fractions of about .1, .3, .5, .7 and .9 of each side, so the two
     * bitmaps may differ in size; each channel may differ by up to 12.
     */
    private static void assertLooksLike(Bitmap expected, Bitmap shown) {
        for (float fy = .1f; fy < 1; fy += .2f) {
            for (float fx = .1f; fx < 1; fx += .2f) {
                assertNear(at(expected, fx, fy), at(shown, fx, fy), 12);
            }
        }
    }

    private static void assertNear(int expected, int actual, int tolerance) {
        int[] e = rgb(expected);
        int[] o = rgb(actual);
        for (int c = 0; c < 3; c++) {
            assertEquals(e[c], o[c], tolerance);
        }
    }

    /**
     * Fractions map to pixel indices by truncation, for example .9 of 48 gives row 43.
     */
    private static int at(Bitmap b, float fx, float fy) {
        return b.getPixel((int) (fx * b.getWidth()), (int) (fy * b.getHeight()));
    }

    private static int[] rgb(int color) {
        return new int[]{Color.red(color), Color.green(color), Color.blue(color)};
    }

    /**
     * Largest minus smallest channel; 0 means grey, and saturated colours give large values.
     */
    private static int spread(int[] v) {
        return Math.max(v[0], Math.max(v[1], v[2])) - Math.min(v[0], Math.min(v[1], v[2]));
    }
}
