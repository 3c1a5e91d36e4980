package com.sweet.tr.camcorder.makeup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.brinedor.fotoproedit.activity.ProEditAdjustActivity;
import com.brinedor.starcamera.camera.PhotoAddFilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.CameraImageHolder;
import unnamed.CapturedPhotoHolder;
import unnamed.TemplateManager;

/**
 * Starts a screen on a photo file, as its caller would, and writes the window as a PNG under
 * target/. Run it as the README says; the usual test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLauncher {
    @Test
    public void launch() throws Exception {
        boolean editor = "editor".equals(System.getProperty("screen", "filter"));
        boolean camera = Boolean.getBoolean("camera");
        File photo = new File(System.getProperty("photo"));
        String uri = Uri.fromFile(photo).toString();
        Class<? extends Activity> screen = editor ? ProEditAdjustActivity.class : PhotoAddFilterActivity.class;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (editor && camera) {
            CameraImageHolder.getInstance().setBitmap(BitmapFactory.decodeFile(photo.getPath()));
            intent.putExtra("FromCamera", true).putExtra("ori", Integer.getInteger("ori", 6));
        } else if (editor) {
            intent.putExtra("SelectedImageUri", uri);
        } else if (camera) {
            // The camera takes one photo for each region of the template.
            int template = Integer.getInteger("template", 0);
            int count = TemplateManager.getInstance().getTemplateById(template).regions.size();
            CapturedPhotoHolder.getInstance().setBitmaps(
                    new ArrayList<>(Collections.nCopies(count, BitmapFactory.decodeFile(photo.getPath()))));
            intent.putExtra("TEMPLATE_ID", template);
        } else {
            intent.putExtra("PHOTO_FROM_ALBUM", true)
                    .putStringArrayListExtra("URIS_FROM_ALBUM", new ArrayList<>(Collections.singletonList(uri)));
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Loading and filtering run on worker threads and post back to the paused main looper.
        TestSupport.settle(4000);
        Bitmap shot = TestSupport.capture(activity.getWindow().getDecorView());
        File out = new File("target/screen-" + (editor ? "editor" : "filter") + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("wrote " + out.getAbsolutePath());
    }
}
