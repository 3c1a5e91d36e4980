/*
 * Each public method fixes a target package, and for one of them an activity class, then calls
 * share. share checks that the package is installed, saves the bitmap with PhotoSaver under the
 * tag as its file name, builds an ACTION_SEND intent for image/jpeg and starts it. Methods without
 * a title parameter pass null, so those targets get no subject or title extras. The outcome always
 * arrives through ShareCallback; nothing is returned.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;

// Shares a picture to another app with an ACTION_SEND intent aimed at that app's package.
public class ShareUtil {

    private static final String TAG = "ShareUtil";

    /**
     * Each package name is used both for the installed check and to aim the intent, so a wrong
     * name is reported as not installed.
     */
    private static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    private static final String PACKAGE_INSTAGRAM = "com.instagram.android";
    private static final String PACKAGE_LINE = "jp.naver.line.android";
    private static final String PACKAGE_TWITTER = "com.twitter.android";
    private static final String PACKAGE_SINA_WEIBO = "com.sina.weibo";
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    private static final String PACKAGE_WECHAT = "com.tencent.mm";
    /**
     * The activity class inside the chat app's package that shareToMoments targets; the plain chat
     * share uses the package alone.
     */
    private static final String CLASS_WECHAT_TIMELINE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private static final String PACKAGE_TUMBLR = "com.tumblr";
    private static final String PACKAGE_KAKAOTALK = "com.kakao.talk";

    // success: the share intent was started; installed: the target app is on the device.
    public interface ShareCallback {
        void onShareComplete(boolean success, boolean installed);
    }

    public static void shareToFacebook(Activity activity, Bitmap bitmap, String tag, String text, String title, ShareCallback callback) {
        share(activity, bitmap, tag, text, title, PACKAGE_FACEBOOK, null, callback);
    }

    public static void shareToInstagram(Activity activity, Bitmap bitmap, String tag, String text, String title, ShareCallback callback) {
        share(activity, bitmap, tag, text, title, PACKAGE_INSTAGRAM, null, callback);
    }

    public static void shareToLine(Activity activity, Bitmap bitmap, String tag, String text, ShareCallback callback) {
        share(activity, bitmap, tag, text, null, PACKAGE_LINE, null, callback);
    }

    public static void shareToTwitter(Activity activity, Bitmap bitmap, String tag, String text, String title, ShareCallback callback) {
        share(activity, bitmap, tag, text, title, PACKAGE_TWITTER, null, callback);
    }

    public static void shareToSinaWeibo(Activity activity, Bitmap bitmap, String tag, String text, String title, ShareCallback callback) {
        share(activity, bitmap, tag, text, title, PACKAGE_SINA_WEIBO, null, callback);
    }

    public static void shareToQQ(Activity activity, Bitmap bitmap, String tag, String text, ShareCallback callback) {
        share(activity, bitmap, tag, text, null, PACKAGE_QQ, null, callback);
    }

    public static void shareToWechat(Activity activity, Bitmap bitmap, String tag, String text, ShareCallback callback) {
        share(activity, bitmap, tag, text, null, PACKAGE_WECHAT, null, callback);
    }

    /**
     * Same package as shareToWechat; only the component class differs, so the two reach different
     * screens of one app.
     */
    public static void shareToMoments(Activity activity, Bitmap bitmap, String tag, String text, ShareCallback callback) {
        share(activity, bitmap, tag, text, null, PACKAGE_WECHAT, CLASS_WECHAT_TIMELINE, callback);
    }

    public static void shareToTumblr(Activity activity, Bitmap bitmap, String tag, String text, String title, ShareCallback callback) {
        share(activity, bitmap, tag, text, title, PACKAGE_TUMBLR, null, callback);
    }

    public static void shareToKakaoTalk(Activity activity, Bitmap bitmap, String tag, String text, ShareCallback callback) {
        share(activity, bitmap, tag, text, null, PACKAGE_KAKAOTALK, null, callback);
    }

    /**
     * Checks the target is installed, writes the picture under the tag's name and sends it.
     * className, when not null, picks one activity of the package (WeChat Moments). The callback
     * always comes: (false, false) when not installed, (false, true) when writing or starting
     * fails, (true, true) once the intent was started.
     */
    private static void share(Activity activity, Bitmap bitmap, String tag, String text, String title,
            String packageName, String className, ShareCallback callback) {
        try {
            // Only the exception matters here: getPackageInfo throws NameNotFoundException when
            // the package is absent, and flags 0 ask for no extra data.
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            callback.onShareComplete(false, false);
            return;
        }
        // The tag plus .jpg becomes the file name in the pictures folder, so sharing again with
        // the same tag overwrites the earlier file.
        File file = PhotoSaver.saveBitmap(bitmap, tag);
        if (file == null) {
            callback.onShareComplete(false, true);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Limits resolution to activities of that one app.
        intent.setPackage(packageName);
        if (className != null) {
            // Names the exact activity, which takes precedence over the package-wide match.
            intent.setComponent(new ComponentName(packageName, className));
        }
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Text and title are optional; a null value skips the extra instead of sending an empty
        // one.
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (title != null) {
            // Both keys carry the title, one as subject and one as title, so a receiver that reads
            // either one sees it.
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            // e.g. ActivityNotFoundException, or FileUriExposedException for the file:// URI.
            Log.e(TAG, "Could not share to " + packageName, e);
            callback.onShareComplete(false, true);
            return;
        }
        // Reached only when startActivity returned; it means the intent was started, not that the
        // user finished posting.
        callback.onShareComplete(true, true);
    }
}
