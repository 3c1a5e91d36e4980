/*
 * Tests PhotoAddFilterActivity for both of its sources: album URIs passed in the intent, and
 * camera bitmaps placed in the CapturedPhotoHolder singleton along with a template id. open()
 * waits for the loading dialog raised by this launch to close, after which the tests capture
 * filterimagecontainer and the layered image views and check colours with small heuristics:
 * showsPhoto checks two corners, grey checks for a lack of colour. Filters are picked by tapping
 * strip items, flinging, or the FILTERINFO_ID extra, and saves are read back as JPEGs from the
 * app's pictures folder.
 */
package com.brinedor.starcamera.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sweet.tr.camcorder.makeup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.CapturedPhotoHolder;
import unnamed.SettingsManager;

import static com.sweet.tr.camcorder.makeup.TestSupport.capture;
import static com.sweet.tr.camcorder.makeup.TestSupport.photo;
import static com.sweet.tr.camcorder.makeup.TestSupport.photoUri;
import static com.sweet.tr.camcorder.makeup.TestSupport.readJpeg;
import static com.sweet.tr.camcorder.makeup.TestSupport.settle;
import static com.sweet.tr.camcorder.makeup.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhotoAddFilterActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private Intent album(String uri) {
        // An album launch carries a one-element URI list together with the PHOTO_FROM_ALBUM flag.
        return new Intent(app, PhotoAddFilterActivity.class).putExtra("PHOTO_FROM_ALBUM", true)
                .putStringArrayListExtra("URIS_FROM_ALBUM", new ArrayList<>(List.of(uri)));
    }

    private Intent tallAlbum() throws Exception {
        // A portrait 90x160 test photo, used by most tests as the default input.
        return album(photoUri(photo(90, 160)));
    }

    private Intent camera(int template, Bitmap... photos) {
        // Camera photos do not travel in the intent: they are stored in the holder singleton
        // before the launch, and only the template id goes in the extra.
        CapturedPhotoHolder.getInstance().setBitmaps(new ArrayList<>(Arrays.asList(photos)));
        return new Intent(app, PhotoAddFilterActivity.class).putExtra("TEMPLATE_ID", template);
    }

    // Opens the screen and waits until its photos are prepared (the loading dialog is gone).
    private ActivityController<PhotoAddFilterActivity> open(Intent intent) {
        // Remembering the earlier latest dialog keeps a dialog from a previous open in the same
        // test from counting as this launch's loading dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        ActivityController<PhotoAddFilterActivity> c = Robolectric.buildActivity(PhotoAddFilterActivity.class, intent).setup();
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && !d.isShowing();
        });
        return c;
    }

    /**
     * The strip's first child holds the filter items, so item 1 is the second filter in the strip.
     */
    private static void tap(PhotoAddFilterActivity a, int item) {
        ViewGroup strip = a.findViewById(R.id.listview_filter);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(item).performClick();
    }

    private static int px(Bitmap b, float fx, float fy) {
        return b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
    }

    /**
     * Each channel must lie strictly within 20 of the target, so (40, 40, 130) is near (25, 25,
     * 120) but (45, 25, 120) is not.
     */
    private static boolean near(int c, int r, int g, int b) {
        return Math.abs(Color.red(c) - r) < 20 && Math.abs(Color.green(c) - g) < 20 && Math.abs(Color.blue(c) - b) < 20;
    }

    // The test photo, upright and whole: dark red and green at top left, both bright at bottom right.
    private static boolean showsPhoto(Bitmap b) {
        return near(px(b, .1f, .1f), 25, 25, 120) && near(px(b, .9f, .9f), 230, 230, 120);
    }

    // Bottom left of the test photo is (25, 230, 120); grey only once a Mono filter shows.
    private static boolean grey(Bitmap b) {
        // Only the bottom-left sample is used, where the unfiltered photo has a channel spread of
        // 230 - 25 = 205, far from the grey limit of 12.
        int c = px(b, .1f, .9f);
        int r = Color.red(c), g = Color.green(c), bl = Color.blue(c);
        return Math.max(r, Math.max(g, bl)) - Math.min(r, Math.min(g, bl)) < 12;
    }

    private static Bitmap solid(int colour) {
        Bitmap b = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }

    private File[] pictures() {
        return app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
    }

    @Test
    public void albumPhotoIsShownWholeInItsOwnRatio() throws Exception {
        for (Bitmap photo : new Bitmap[]{photo(90, 160), photo(160, 90)}) {
            View box = open(album(photoUri(photo))).get().findViewById(R.id.filterimagecontainer);
            // The container must take the photo's own ratio, portrait or landscape, within 0.01,
            // and still show the photo whole.
            assertEquals((float) photo.getWidth() / photo.getHeight(), (float) box.getWidth() / box.getHeight(), 0.01f);
            assertTrue(showsPhoto(capture(box)));
        }
    }

    @Test
    public void cameraPhotosFillTheTemplateRegions() {
        // Auto save is turned off so the test can later check that no picture file gets written.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SettingsManager.KEY_AUTO_SAVE, false).commit();
        PhotoAddFilterActivity a = open(camera(5, solid(Color.RED), solid(Color.BLUE))).get();
        View box = a.findViewById(R.id.filterimagecontainer);
        // Template 5 gives a 1.5 ratio with the first photo in the left half and the second in the
        // right.
        assertEquals(1.5f, (float) box.getWidth() / box.getHeight(), 0.01f);
        Bitmap shot = capture(box);
        assertTrue(near(px(shot, .25f, .5f), 255, 0, 0));
        assertTrue(near(px(shot, .75f, .5f), 0, 0, 255));
        settle(1300);
        assertEquals(0, pictures().length);
        tap(a, 1);
        waitFor(() -> {
            Bitmap s = capture(box);
            // The second check crops the right half, so the filter must reach both template
            // regions and not only the first.
            return grey(s) && grey(Bitmap.createBitmap(s, s.getWidth() / 2, 0, s.getWidth() / 2, s.getHeight()));
        });
    }

    @Test
    public void filterWithNoPreparedPhotoKeepsTheScreen() {
        // With no camera bitmaps at all, tapping a filter must leave the screen open and show no
        // loading dialog.
        PhotoAddFilterActivity a = open(camera(0)).get();
        tap(a, 1);
        settle(500);
        assertFalse(a.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cameraOpenSavesASnapshotOfThePhoto() throws Exception {
        // The snapshot is drawn 1 s after onCreate, so the screen must be laid out by then: warm up.
        open(tallAlbum());
        PhotoAddFilterActivity a = open(camera(0, photo(60, 80))).get();
        waitFor(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        Bitmap snap = readJpeg(new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next()));
        View beauty = a.findViewById(R.id.iv_beautyview);
        // The automatic snapshot is 1.5 times the size of iv_beautyview and shows the photo
        // upright.
        assertEquals(beauty.getWidth() * 3 / 2, snap.getWidth());
        assertEquals(beauty.getHeight() * 3 / 2, snap.getHeight());
        assertTrue(showsPhoto(snap));
    }

    @Test
    public void unreadablePhotoShowsErrorAndCloses() {
        PhotoAddFilterActivity a = Robolectric.buildActivity(PhotoAddFilterActivity.class,
                album("file:///no/such/photo.png")).setup().get();
        // Loading fails asynchronously, so the test waits for the activity to finish before
        // reading the toast.
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.error_crop_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAFilterChangesThePicture() throws Exception {
        PhotoAddFilterActivity a = open(tallAlbum()).get();
        View box = a.findViewById(R.id.filterimagecontainer);
        View top = a.findViewById(R.id.iv_compose);
        tap(a, 1);
        // A filter must reach both the container and the iv_compose layer; tapping item 0 then
        // restores the photo in both.
        waitFor(() -> grey(capture(box)) && grey(capture(top)));
        tap(a, 0);
        waitFor(() -> showsPhoto(capture(box)) && showsPhoto(capture(top)));
    }

    @Test
    public void flingSelectsTheNextFilter() throws Exception {
        PhotoAddFilterActivity a = open(tallAlbum()).get();
        View touch = a.findViewById(R.id.view_touch);
        long t = SystemClock.uptimeMillis();
        // A fast leftward drag from x 180 to 40 on view_touch must select the next filter, which
        // turns the picture grey.
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 180, 100, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 110, 102, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 40, 104, 0));
        waitFor(() -> grey(capture(a.findViewById(R.id.filterimagecontainer))));
    }

    @Test
    public void filterFromIntentIsApplied() throws Exception {
        PhotoAddFilterActivity a = open(tallAlbum().putExtra("FILTERINFO_ID", 10001)).get();
        waitFor(() -> grey(capture(a.findViewById(R.id.filterimagecontainer))));
    }

    @Test
    public void sliderBlendsTheFilterLayers() throws Exception {
        PhotoAddFilterActivity a = open(tallAlbum()).get();
        View box = a.findViewById(R.id.filterimagecontainer);
        tap(a, 1);
        waitFor(() -> grey(capture(box)));
        ((SeekBar) a.findViewById(R.id.filter_seekbar)).setProgress(50);
        // Progress 50 gives both the iv_compose and iv_fadecompose layers an alpha of 0.5, so the
        // blended picture is no longer grey.
        assertEquals(0.5f, a.findViewById(R.id.iv_compose).getAlpha(), 0.001f);
        assertEquals(0.5f, a.findViewById(R.id.iv_fadecompose).getAlpha(), 0.001f);
        assertFalse(grey(capture(box)));
    }

    @Test
    public void saveWritesTheShownPictureAsJpeg() throws Exception {
        PhotoAddFilterActivity a = open(tallAlbum()).get();
        View box = a.findViewById(R.id.filterimagecontainer);
        tap(a, 1);
        waitFor(() -> grey(capture(box)));
        a.findViewById(R.id.btn_save).performClick();
        // The dialog shown by the save click is taken at once, and the file is read only after
        // that dialog closes.
        Dialog d = ShadowDialog.getLatestDialog();
        waitFor(() -> !d.isShowing());
        File[] files = pictures();
        assertEquals(1, files.length);
        Bitmap saved = readJpeg(files[0]);
        // The saved JPEG has the container's pixel size and keeps the filter applied.
        assertEquals(box.getWidth(), saved.getWidth());
        assertEquals(box.getHeight(), saved.getHeight());
        assertTrue(grey(saved));
    }

    @Test
    public void tipsShowAfterFirstFilterOnlyUntilSeen() throws Exception {
        ActivityController<PhotoAddFilterActivity> c = open(tallAlbum());
        View random = c.get().findViewById(R.id.layout_tip_random);
        View slide = c.get().findViewById(R.id.layout_tip_fliping);
        tap(c.get(), 1);
        waitFor(() -> random.isShown() && slide.isShown());
        // After the screen is torn down both tips are INVISIBLE, and a second launch must not show
        // them again, so having seen them persists between launches.
        c.pause().stop().destroy();
        assertEquals(View.INVISIBLE, random.getVisibility());
        assertEquals(View.INVISIBLE, slide.getVisibility());

        PhotoAddFilterActivity b = open(tallAlbum()).get();
        tap(b, 1);
        // The test waits for the filter to reach iv_fadecompose so that the tips are checked only
        // after the filter has actually been applied.
        waitFor(() -> grey(capture(b.findViewById(R.id.iv_fadecompose))));
        assertEquals(View.INVISIBLE, b.findViewById(R.id.layout_tip_random).getVisibility());
        assertEquals(View.INVISIBLE, b.findViewById(R.id.layout_tip_fliping).getVisibility());
    }

    @Test
    public void filterNameFollowsTheChineseLocales() throws Exception {
        // The default locale is changed for each launch and always restored in finally, so later
        // tests keep the original locale.
        Locale locale = Locale.getDefault();
        try {
            for (Locale l : new Locale[]{Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.US}) {
                Locale.setDefault(l);
                PhotoAddFilterActivity a = open(tallAlbum()).get();
                TextView label = a.findViewById(R.id.tv_filtername);
                tap(a, 2);
                waitFor(() -> label.getText().length() > 0);
                // Item 2's label must use the simplified or traditional Chinese name under those
                // locales and "Sepia" under US English.
                assertEquals(l == Locale.US ? "Sepia" : l == Locale.TRADITIONAL_CHINESE ? "懷舊" : "怀旧",
                        label.getText().toString());
            }
        } finally {
            Locale.setDefault(locale);
        }
    }
}
