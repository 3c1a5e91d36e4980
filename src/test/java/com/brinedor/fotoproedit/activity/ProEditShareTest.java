/*
 * Tests the share panel and the rating prompt of ProEditAdjustActivity. start() opens the screen
 * with a W x H test photo, save() clicks save and waits for the share panel, and install()
 * registers package names with Robolectric's package manager so share targets count as present.
 * Share controls are found either by view id or by tag inside share_scroll_view, and each one must
 * send the saved JPEG or start nothing. The rating tests drive the prompt through the
 * SavePhotoTimes and showfivestaralerttime default preferences.
 */
package com.brinedor.fotoproedit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sweet.tr.camcorder.makeup.R;
import com.sweet.tr.camcorder.makeup.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProEditShareTest {
    /**
     * Size of the photo that start() loads; assertPicture expects the shared JPEG to keep exactly
     * this size.
     */
    private static final int W = 120, H = 90;
    private static final String FB = "com.facebook.katana", IG = "com.instagram.android",
            LINE = "jp.naver.line.android", TW = "com.twitter.android", WB = "com.sina.weibo",
            MM = "com.tencent.mm";
    // a share button id or row item tag, then the package (and class) its intent aims at
    private static final Object[] TARGETS = {
            R.id.btn_share_fb, FB, R.id.btn_share_instagram, IG, R.id.btn_share_line, LINE,
            R.id.btn_share_twitter, TW, R.id.btn_share_weibo, WB,
            "SHARE_FB", FB, "SHARE_QQ", "com.tencent.mobileqq", "SHARE_WECHAT", MM,
            "SHARE_TIMELINE", MM + "/com.tencent.mm.ui.tools.ShareToTimeLineUI", "SHARE_SINA", WB,
            "SHARE_TWITTER", TW, "SHARE_TUMBLR", "com.tumblr", "SHARE_TALK", "com.kakao.talk",
            "SHARE_LINE", LINE, "SHARE_INSTAGRAM", IG};
    /**
     * Both messenger controls, by button id and by row tag, must lead to the same send for result.
     */
    private static final Object[] MESSENGER = {R.id.btn_share_fb_message, "SHARE_FB_MESSAGE"};
    /**
     * Star views in order, so index n - 1 stands for a rating of n stars.
     */
    private static final int[] STARS = {R.id.dialog_five_star_0, R.id.dialog_five_star_1,
            R.id.dialog_five_star_2, R.id.dialog_five_star_3, R.id.dialog_five_star_4};

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Test
    public void sharesSendTheSavedPictureToInstalledApps() throws Exception {
        // Only the part before "/" is a package name; the timeline entry also names a target
        // class.
        for (int i = 1; i < TARGETS.length; i += 2) {
            install(((String) TARGETS[i]).split("/")[0]);
        }
        start();
        save();
        for (int i = 0; i < TARGETS.length; i += 2) {
            int shown = ShadowDialog.getShownDialogs().size();
            view(TARGETS[i]).performClick();
            Intent sent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            // Rebuilds the target as package or package/class so it can be compared directly with
            // the TARGETS entry.
            String aim = sent.getPackage() + (sent.getComponent() == null ? "" : "/" + sent.getComponent().getClassName());
            assertEquals(TARGETS[i + 1], aim);
            assertPicture(sent);
            // Every share click must also have shown one new dialog that is already closed again.
            assertClosed(shown);
        }
    }

    @Test
    public void sharesStartNothingWhenTheAppIsMissing() throws Exception {
        start();
        save();
        for (int i = 0; i < TARGETS.length; i += 2) {
            int shown = ShadowDialog.getShownDialogs().size();
            view(TARGETS[i]).performClick();
            // With no package installed, a click still shows and closes its dialog but starts no
            // activity.
            assertNull(shadowOf(app).getNextStartedActivity());
            assertClosed(shown);
        }
    }

    @Test
    public void messengerGetsTheSavedFile() throws Exception {
        start();
        save();
        // The list is taken right after the single save, so the messenger intent must point at
        // that one file.
        File[] saved = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        for (Object key : MESSENGER) {
            view(key).performClick();
            ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
            // The messenger send uses startActivityForResult with this request code, unlike the
            // other targets.
            assertEquals(30013, sent.requestCode);
            assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
            assertEquals("com.facebook.orca", sent.intent.getPackage());
            assertArrayEquals(saved, new File[]{assertPicture(sent.intent)});
        }
    }

    @Test
    public void noShareBeforeASave() throws Exception {
        // Even with every target installed, clicks before any save must start nothing and show no
        // dialog.
        for (int i = 1; i < TARGETS.length; i += 2) {
            install(((String) TARGETS[i]).split("/")[0]);
        }
        start();
        int shown = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < TARGETS.length; i += 2) {
            view(TARGETS[i]).performClick();
        }
        for (Object key : MESSENGER) {
            view(key).performClick();
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void thirdSaveBringsTheRatingDialog() throws Exception {
        start();
        for (int i = 1; i <= 3; i++) {
            save();
            // Waits 1100 ms after each save so a delayed rating dialog has time to appear; only
            // the third save may show one.
            TestSupport.settle(1100);
            assertEquals(i == 3, rating() != null);
        }
    }

    @Test
    public void fiveStarsOpenTheStoreAndStopThePrompts() throws Exception {
        // A stored count of 2 makes the next save the third one, which brings up the prompt.
        prefs().edit().putInt("SavePhotoTimes", 2).commit();
        start();
        save();
        TestSupport.waitFor(() -> rating() != null);
        Dialog dialog = rating();
        // Five stars must close the dialog, open the store page for this package, and stop later
        // saves from prompting.
        dialog.findViewById(STARS[4]).performClick();
        assertFalse(dialog.isShowing());
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        activity.findViewById(R.id.btn_save).performClick();
        TestSupport.settle(1500);
        assertNull(rating());
    }

    @Test
    public void fewerStarsOpenASecondDialogWhoseOkResetsTheCount() throws Exception {
        start();
        for (int n = 1; n <= 4; n++) {
            // Each round restores the count to 2 and removes showfivestaralerttime so that the
            // prompt appears again for the next star count.
            prefs().edit().putInt("SavePhotoTimes", 2).remove("showfivestaralerttime").commit();
            activity.findViewById(R.id.btn_save).performClick();
            TestSupport.waitFor(() -> rating() != null);
            Dialog first = rating();
            first.findViewById(STARS[n - 1]).performClick();
            Dialog second = rating();
            assertNotSame(first, second);
            assertFalse(first.isShowing());
            for (int s = 0; s < 5; s++) {
                Drawable star = ((ImageView) second.findViewById(STARS[s])).getDrawable();
                // The second dialog must show exactly the first n stars filled with icon_star_f,
                // for example two filled and three empty after tapping the second star.
                assertEquals(s < n, star != null && shadowOf(star).getCreatedFromResId() == R.drawable.icon_star_f);
            }
            second.findViewById(R.id.btn_ok).performClick();
            assertFalse(second.isShowing());
            // OK on the second dialog must reset SavePhotoTimes to 0 without opening the store.
            assertEquals(0, prefs().getInt("SavePhotoTimes", -1));
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    private void start() throws Exception {
        Intent intent = new Intent(app, ProEditAdjustActivity.class)
                .putExtra("SelectedImageUri", TestSupport.photoUri(TestSupport.photo(W, H)));
        activity = Robolectric.buildActivity(ProEditAdjustActivity.class, intent).setup().get();
        ViewGroup gl = activity.findViewById(R.id.gl_container);
        TestSupport.waitFor(() -> gl.getChildCount() > 0);
    }

    private void save() {
        activity.findViewById(R.id.btn_save).performClick();
        View share = activity.findViewById(R.id.layout_share);
        TestSupport.waitFor(() -> share.getVisibility() == View.VISIBLE);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Integer keys are view ids; any other key is looked up as a tag inside the share scroll view.
     */
    private View view(Object key) {
        return key instanceof Integer ? activity.findViewById((Integer) key)
                : activity.findViewById(R.id.share_scroll_view).findViewWithTag(key);
    }

    /**
     * Reads the file named by the stream URI's path, checks its size, and compares four corner
     * pixels with a freshly generated test photo; shifts 0, 8 and 16 take the blue, green and red
     * bytes, each allowed to differ by 12.
     */
    private static File assertPicture(Intent sent) throws Exception {
        assertEquals("image/jpeg", sent.getType());
        File file = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        Bitmap got = TestSupport.readJpeg(file);
        Bitmap want = TestSupport.photo(W, H);
        assertEquals(W, got.getWidth());
        assertEquals(H, got.getHeight());
        for (int[] p : new int[][]{{5, 5}, {W - 5, 5}, {5, H - 5}, {W - 5, H - 5}}) {
            int a = got.getPixel(p[0], p[1]), b = want.getPixel(p[0], p[1]);
            for (int shift = 0; shift < 24; shift += 8) {
                assertEquals(b >> shift & 255, a >> shift & 255, 12);
            }
        }
        return file;
    }

    /**
     * Exactly one new dialog must have been shown since shownBefore, and the latest one must no
     * longer be showing.
     */
    private static void assertClosed(int shownBefore) {
        assertEquals(shownBefore + 1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Treats the latest dialog as the rating prompt only while it is showing and contains the
     * first star view; otherwise it returns null.
     */
    private static Dialog rating() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(STARS[0]) != null ? d : null;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }
}
