/*
 * Runs a photo editing screen: it loads one image from the shared camera holder or from a URI,
 * shows it in an OpenGL view fitted to the screen, and lets the user apply a filter at a chosen
 * strength or change brightness, balance, contrast and similar values with a slider. Confirmed
 * edits replace baseBitmap, and a chain of worker threads redraws the filter thumbnails from it
 * one at a time through a weak handler. Saving renders through the GL view and comes back in
 * didSaveImage, which writes and scans the file and opens the share panel. Workers pass results
 * back with runOnUiThread or the handler.
 */
package com.brinedor.fotoproedit.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.flurry.android.FlurryAgent;
import com.brinedor.fotoproedit.activity.adjust.AdjustButtomItemView;
import com.brinedor.fotoproedit.activity.adjust.AdjustGLSurfaceView;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.camera.model.FilterInfo;
import com.brinedor.starcamera.camera.model.FilterInfoManager;
import com.brinedor.starcamera.main.FullscreenActivity;
import com.wantu.view.ShareScrollView;
import com.wantu.view.TFilterListScrollView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import unnamed.AdjustOperateDelegate;
import unnamed.BitmapScaleUtil;
import unnamed.CameraImageHolder;
import unnamed.DensityUtil;
import unnamed.EventLogger;
import unnamed.FilterEffect;
import unnamed.FilterEffectFactory;
import unnamed.FilterProcessor;
import unnamed.ImageLoadOptions;
import unnamed.ImageLoadTask;
import unnamed.ImageSaver;
import unnamed.MarketHelper;
import unnamed.ProcessingDialog;
import unnamed.ShareActionCallback;
import unnamed.ShareUtil;
import unnamed.SharedPrefHelper;
import unnamed.StarRatingDialog;
import unnamed.TimingTracker;

/**
 * Acts as its own filter list listener (filterSelected), as the GL view's delegate (didSaveImage,
 * called once the view has rendered after saveImage) and as the share panel callback
 * (onShareAction). Three bitmap fields form a pipeline. srcBitmap is the unedited load. baseBitmap
 * is what filters are applied to. filteredBitmap is the current result, and rotation and flips
 * start from it.
 */
public class ProEditAdjustActivity extends FullscreenActivity
        implements TFilterListScrollView.FilterSelectListener, AdjustOperateDelegate, ShareActionCallback {
    /**
     * Intent extra keys read in onCreate. A camera image also carries its EXIF orientation in an
     * int extra named "ori", read there with EXIF_ORIENTATION_90 as its default.
     */
    public static String EXTRA_IMAGE_URI = "SelectedImageUri";
    public static String EXTRA_FROM_CAMERA = "FromCamera";
    public static String EXTRA_FILTER_ID = "SelectedFilterId";
    public static String EXTRA_FILTER_LEVEL = "SelectedFilterLevel";
    /**
     * Unedited image after loading and EXIF rotation. It is the original handed to the GL view and
     * the picture the preview image view shows while the container is pressed.
     */
    private Bitmap srcBitmap;
    /**
     * Image that filters are applied to. It starts as a mutable copy of srcBitmap. It becomes
     * filteredBitmap when a filter is confirmed or a save starts, and it becomes the rendered GL
     * image when an adjustment is completed.
     */
    private Bitmap baseBitmap;
    /**
     * Result of the current filter on baseBitmap, or baseBitmap itself for the original effect.
     * Rotation and flips read it and replace it with their result.
     */
    private Bitmap filteredBitmap;
    /**
     * Mutable copy of the image last written by a save. Every share path except Messenger needs it
     * non-null.
     */
    private Bitmap savedBitmap;
    private Uri savedImageUri;
    /**
     * One of the KEY_ strings, taken from the tag of the tapped adjust button. The code compares
     * it with == against the KEY_ fields. That works because setupAdjustItems stores those very
     * String objects as the tags, and String.toString returns the same object.
     */
    private String selectedAdjustKey;
    private AdjustGLSurfaceView glSurfaceView;
    /**
     * Slider value of the selected adjustment when its panel opened. The close button applies it
     * again to undo the change, and didSaveImage applies it after a completed adjustment.
     */
    private int originalAdjustValue;
    private FrameLayout btnPre;
    private FrameLayout btnSave;
    private FrameLayout btnClose;
    private FrameLayout btnComplete;
    private FrameLayout btnRotateRight;
    private TextView txtFilterProgress;
    private ImageButton btnShareFb;
    private ImageButton btnShareInstagram;
    private ImageButton btnShareLine;
    private ImageButton btnShareTwitter;
    private ImageButton btnShareFbMessage;
    private ImageButton btnShareWeibo;
    private ShareScrollView shareScrollView;
    private ProcessingDialog processingDialog;
    private FrameLayout btnFlipH;
    private FrameLayout btnFlipV;
    private TextView adjustFunText;
    private ImageView previewImageView;
    private ImageButton btnFilter;
    private ImageButton btnAdjust;
    private FrameLayout lyFilter;
    private FrameLayout lyAdjust;
    private TFilterListScrollView filterListView;
    /**
     * Id of the filter in effect, matched against FilterInfo.id. 10000 is the default onCreate
     * takes when the intent has no id, and confirming or saving sets it back to 10000.
     */
    private int filterId;
    /**
     * Small copy of baseBitmap that each filter thumbnail is made from. setupFilterList makes it
     * 50 dp square, and loadFilterThumbnails replaces it with a 40 dp square.
     */
    private Bitmap thumbnailBitmap;
    private SeekBar filterSeekBar;
    private SeekBar adjustSeekBar;
    private FrameLayout lySeekAdjust;
    private FrameLayout lySeekFilter;
    private LinearLayout lyRotate;
    private FrameLayout layoutShare;
    private FrameLayout bottomShareContainer;
    private FrameLayout lyShareTips;
    private FrameLayout btnCloseShare;
    private FrameLayout btnFilterDone;
    private ImageView ivFilterDone;
    private TextView txtProgress;
    ImageLoadTask imageLoadTask;
    private AdjustButtomItemView btnBrightness;
    private AdjustButtomItemView btnBalance;
    private AdjustButtomItemView btnSharpen;
    private AdjustButtomItemView btnContrast;
    private AdjustButtomItemView btnSaturation;
    private AdjustButtomItemView btnShadow;
    private AdjustButtomItemView btnColorTemp;
    private AdjustButtomItemView btnHighlight;
    private AdjustButtomItemView btnRotate;
    /**
     * Slider position from 0 to 100 for each KEY_ string, kept so that reopening an adjustment
     * puts its slider back where it was. KEY_ROTATE has no entry, so the rotate button must stay
     * out of the map lookup in adjustItemClickListener.
     */
    private HashMap<String, Integer> adjustValues;
    private FrameLayout glContainer;
    private String logTag = "ProEditAdjustActivity";
    private final int EXIF_ORIENTATION_90;
    private final int EXIF_ORIENTATION_180;
    private final int EXIF_ORIENTATION_NORMAL;
    private final int EXIF_ORIENTATION_270;
    /**
     * EXIF orientation of a camera image. applyExifRotation picks a fixed rotation from it.
     */
    private int exifOrientation;
    private String KEY_BRIGHTNESS;
    private String KEY_BALANCE;
    private String KEY_CONTRAST;
    private String KEY_SHARPNESS;
    private String KEY_SATURATION;
    private String KEY_HIGHLIGHT;
    private String KEY_SHADOW;
    private String KEY_COLOR_TEMP;
    private String KEY_CORNER;
    private String KEY_EXPOSURE;
    private String KEY_ROTATE;
    /**
     * True while the filter tab is shown. While it holds, applyAdjustValue does nothing, so the
     * adjust slider can't change the GL view from the filter tab.
     */
    private boolean isFilterTab;
    /**
     * Set before saveImage() so the next saved bitmap is written out and shared. Only the save
     * button sets it, which separates a real save from the complete button of the adjust panel,
     * which also calls saveImage.
     */
    private boolean pendingSave;
    // false once the base image changed and the filter thumbnails must be redrawn
    private boolean thumbnailsUpToDate;
    private ArrayList<FilterInfo> filterInfos;
    /**
     * Filter strength from 0 to 1, the filter bar position divided by 100 (70 gives 0.7). Both the
     * full image and every thumbnail are filtered at this strength.
     */
    private float filterLevel;
    /**
     * Position in filterInfos whose id matched filterId when setupFilterList ran. It preselects
     * that list entry and names the filter in the confirm and save analytics events.
     */
    private int selectedFilterIndex;
    private View.OnClickListener rotateFlipClickListener;
    private View.OnClickListener saveClickListener;
    private View.OnClickListener shareClickListener;
    private View.OnClickListener closeCompleteClickListener;
    private View.OnClickListener adjustItemClickListener;
    private View.OnClickListener tabClickListener;
    ImageLoadTask.Callback imageLoadCallback;
    private SeekBar.OnSeekBarChangeListener filterSeekListener;
    private SeekBar.OnSeekBarChangeListener adjustSeekListener;
    /**
     * Next list position that loadNextFilterThumbnail fills. Position 0 holds the unfiltered
     * thumbnail, so chains start at 1.
     */
    int filterIndex;
    /**
     * Counts the thumbnail chains started by loadFilterThumbnails; only the latest one places
     * thumbnails and goes on.
     */
    int thumbnailChain;
    /**
     * Receives filtered thumbnails from worker threads. It is built in the constructor, on the
     * main thread where the activity is created, so its messages are handled there.
     */
    WeakActivityHandler handler;
    private AlertDialog rateDialog;

    /**
     * Fills the fields and builds every listener before onCreate runs. The listeners read views
     * only when they fire, which is after onCreate has looked those views up. exifOrientation
     * starts as EXIF_ORIENTATION_90, the same default onCreate uses.
     */
    public ProEditAdjustActivity() {
        EXIF_ORIENTATION_90 = 6;
        EXIF_ORIENTATION_180 = 3;
        EXIF_ORIENTATION_NORMAL = 1;
        EXIF_ORIENTATION_270 = 8;
        exifOrientation = EXIF_ORIENTATION_90;
        KEY_BRIGHTNESS = "adjust_brightness";
        KEY_BALANCE = "adjust_balance";
        KEY_CONTRAST = "adjust_constrait";
        KEY_SHARPNESS = "adjust_Sharpness";
        KEY_SATURATION = "adjust_saturation";
        KEY_HIGHLIGHT = "adjust_highlight";
        KEY_SHADOW = "adjust_sshadow";
        KEY_COLOR_TEMP = "adjust_colortemp";
        KEY_CORNER = "adjust_corner";
        KEY_EXPOSURE = "adjust_exposure";
        KEY_ROTATE = "adjust_rotate";
        isFilterTab = true;
        pendingSave = false;
        thumbnailsUpToDate = false;
        filterInfos = new ArrayList<>();
        filterLevel = 0.7F;
        selectedFilterIndex = 0;
        // Rotates filteredBitmap by 90 degrees or mirrors it, then shows the result. The new
        // bitmap replaces filteredBitmap but not baseBitmap. The rotate panel's close button can
        // therefore go back to baseBitmap, while its complete button renders the rotated view and
        // makes that the base in didSaveImage.
        rotateFlipClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap bitmap = null;
                switch (view.getId()) {
                    case com.sweet.tr.camcorder.makeup.R.id.btn_rotate_right:
                        bitmap = ProEditAdjustActivity.this.rotateBitmap(ProEditAdjustActivity.this.filteredBitmap, 90.0F);
                        break;
                    case com.sweet.tr.camcorder.makeup.R.id.btn_flip_h:
                        bitmap = ProEditAdjustActivity.this.flipBitmap(ProEditAdjustActivity.this.filteredBitmap, 0);
                        break;
                    case com.sweet.tr.camcorder.makeup.R.id.btn_flip_v:
                        bitmap = ProEditAdjustActivity.this.flipBitmap(ProEditAdjustActivity.this.filteredBitmap, 1);
                        break;
                    default:
                        break;
                }
                // An unknown view id leaves bitmap null, and then nothing changes on screen.
                if (bitmap != null && bitmap != ProEditAdjustActivity.this.baseBitmap) {
                    ProEditAdjustActivity.this.filteredBitmap = bitmap;
                    ProEditAdjustActivity.this.glSurfaceView.updateOriImage(bitmap);
                }
            }
        };
        // Starts a real save. The GL view renders its image and hands it to didSaveImage, which
        // sees pendingSave, writes the file and opens the share panel. Meanwhile the current
        // filter result is committed as the new base. The filter controls go back to their
        // defaults: bar hidden at 70, strength 0.7, filterId 10000, no list selection. The
        // thumbnails are then redrawn from the new base.
        saveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProEditAdjustActivity.this.pendingSave = true;
                ProEditAdjustActivity.this.glSurfaceView.saveImage();
                ProEditAdjustActivity.this.logFilterSaved();
                ProEditAdjustActivity.this.logEvent("Saved_Photo");
                if (ProEditAdjustActivity.this.filteredBitmap != null) {
                    ProEditAdjustActivity.this.baseBitmap = ProEditAdjustActivity.this.filteredBitmap;
                }
                ProEditAdjustActivity.this.lySeekFilter.setVisibility(View.INVISIBLE);
                ProEditAdjustActivity.this.filterSeekBar.setProgress(70);
                ProEditAdjustActivity.this.filterLevel = 0.7F;
                ProEditAdjustActivity.this.filterId = 10000;
                ProEditAdjustActivity.this.filterListView.cancelSelected();
                ProEditAdjustActivity.this.loadFilterThumbnails();
                // Counts saves in shared preferences. showRatingDialog reads the count a second
                // later, and its cancel and OK buttons reset it to 0.
                SharedPrefHelper.putInt("SavePhotoTimes", SharedPrefHelper.getInt("SavePhotoTimes", 0) + 1);
                // The Handler is created inside a click callback, on the main thread, so the
                // rating prompt runs there one second after the save started.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProEditAdjustActivity.this.showRatingDialog();
                    }
                }, 1000L);
            }
        };
        // Sends savedBitmap to the app that matches the tapped button. Messenger takes the saved
        // file URI instead. Both are set only in didSaveImage, so until a save has finished these
        // buttons do nothing.
        shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case com.sweet.tr.camcorder.makeup.R.id.btn_share_instagram:
                        if (ProEditAdjustActivity.this.savedBitmap != null) {
                            ProEditAdjustActivity.this.shareInstagram(ProEditAdjustActivity.this.savedBitmap);
                        }
                        break;
                    case com.sweet.tr.camcorder.makeup.R.id.btn_share_line:
                        if (ProEditAdjustActivity.this.savedBitmap != null) {
                            ProEditAdjustActivity.this.shareLine(ProEditAdjustActivity.this.savedBitmap);
                        }
                        break;
                    case com.sweet.tr.camcorder.makeup.R.id.btn_share_twitter:
                        if (ProEditAdjustActivity.this.savedBitmap != null) {
                            ProEditAdjustActivity.this.shareTwitter(ProEditAdjustActivity.this.savedBitmap);
                        }
                        break;
                    case com.sweet.tr.camcorder.makeup.R.id.btn_share_fb:
                        if (ProEditAdjustActivity.this.savedBitmap != null) {
                            ProEditAdjustActivity.this.shareFacebook(ProEditAdjustActivity.this.savedBitmap);
                        }
                        break;
                    case com.sweet.tr.camcorder.makeup.R.id.btn_share_fb_message:
                        if (ProEditAdjustActivity.this.savedImageUri != null) {
                            ProEditAdjustActivity.this.shareFacebookMessenger(ProEditAdjustActivity.this.savedImageUri);
                        }
                        break;
                    case com.sweet.tr.camcorder.makeup.R.id.btn_share_weibo:
                        if (ProEditAdjustActivity.this.savedBitmap != null) {
                            ProEditAdjustActivity.this.shareWeibo(ProEditAdjustActivity.this.savedBitmap);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The close button cancels the open adjustment and the complete button commits it. Either
        // way the slider panel then slides away. Completing asks the GL view to render the
        // adjusted image. The image arrives in didSaveImage with pendingSave false and becomes
        // both baseBitmap and filteredBitmap there.
        closeCompleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case com.sweet.tr.camcorder.makeup.R.id.btn_close:
                        // Rotation and flips change filteredBitmap directly, so cancelling them
                        // makes filteredBitmap baseBitmap again and shows it. Other sliders are
                        // undone by applying the value saved when the panel opened.
                        if (ProEditAdjustActivity.this.selectedAdjustKey == ProEditAdjustActivity.this.KEY_ROTATE) {
                            ProEditAdjustActivity.this.filteredBitmap = ProEditAdjustActivity.this.baseBitmap;
                            ProEditAdjustActivity.this.glSurfaceView.updateOriImage(ProEditAdjustActivity.this.baseBitmap);
                            break;
                        }
                        ProEditAdjustActivity.this.applyAdjustValue(ProEditAdjustActivity.this.originalAdjustValue);
                        break;
                    case com.sweet.tr.camcorder.makeup.R.id.btn_complet:
                        ProEditAdjustActivity.this.glSurfaceView.saveImage();
                        break;
                    default:
                        break;
                }
                ProEditAdjustActivity.this.toggleAdjustPanel(false);
            }
        };
        // Opens the panel for the tapped adjustment and starts its timing. Rotation shows the
        // rotate and flip buttons in place of the slider. Any other key reads its stored value,
        // keeps it in originalAdjustValue for undo and moves the slider there. When that changes
        // the position, adjustSeekListener fires and applies the same value again.
        adjustItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProEditAdjustActivity.this.selectedAdjustKey = view.getTag().toString();
                ProEditAdjustActivity.this.logTimingStart(ProEditAdjustActivity.this.selectedAdjustKey);
                // The view is cast to AdjustButtomItemView, so this listener must only be set on
                // those buttons.
                ProEditAdjustActivity.this.adjustFunText.setText(((AdjustButtomItemView) view).getText());
                if (ProEditAdjustActivity.this.selectedAdjustKey == ProEditAdjustActivity.this.KEY_ROTATE) {
                    ProEditAdjustActivity.this.lyRotate.setVisibility(View.VISIBLE);
                    ProEditAdjustActivity.this.adjustSeekBar.setVisibility(View.INVISIBLE);
                } else {
                    ProEditAdjustActivity.this.lyRotate.setVisibility(View.INVISIBLE);
                    ProEditAdjustActivity.this.adjustSeekBar.setVisibility(View.VISIBLE);
                    // Unboxing the map value needs an entry for the key. setupAdjustItems gives
                    // one to each button other than rotate.
                    int value = ProEditAdjustActivity.this.adjustValues.get(ProEditAdjustActivity.this.selectedAdjustKey);
                    ProEditAdjustActivity.this.originalAdjustValue = value;
                    ProEditAdjustActivity.this.adjustSeekBar.setProgress(value);
                }
                ProEditAdjustActivity.this.toggleAdjustPanel(true);
            }
        };
        // Switches between the filter and adjust tabs, and a tap on the tab already shown does
        // nothing. Going back to filters redraws the thumbnails only when thumbnailsUpToDate is
        // false, which didSaveImage sets after an adjustment is completed. Going to adjust marks
        // the thumbnails current and hides the filter strength bar.
        tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case com.sweet.tr.camcorder.makeup.R.id.btn_filter:
                        if (!ProEditAdjustActivity.this.isFilterTab) {
                            ProEditAdjustActivity.this.showFilterPanel(true);
                            ProEditAdjustActivity.this.showAdjustPanel(false);
                            ProEditAdjustActivity.this.isFilterTab = true;
                            ProEditAdjustActivity.this.btnFilter.setSelected(true);
                            ProEditAdjustActivity.this.btnAdjust.setSelected(false);
                            ProEditAdjustActivity.this.filterIndex = 1;
                            if (!ProEditAdjustActivity.this.thumbnailsUpToDate) {
                                ProEditAdjustActivity.this.thumbnailsUpToDate = true;
                                ProEditAdjustActivity.this.loadFilterThumbnails();
                            }
                        }
                        break;
                    case com.sweet.tr.camcorder.makeup.R.id.btn_adjust:
                        if (ProEditAdjustActivity.this.isFilterTab) {
                            ProEditAdjustActivity.this.thumbnailsUpToDate = true;
                            ProEditAdjustActivity.this.showFilterPanel(false);
                            ProEditAdjustActivity.this.showAdjustPanel(true);
                            ProEditAdjustActivity.this.lySeekFilter.setVisibility(View.INVISIBLE);
                            ProEditAdjustActivity.this.isFilterTab = false;
                            ProEditAdjustActivity.this.btnFilter.setSelected(false);
                            ProEditAdjustActivity.this.btnAdjust.setSelected(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Receives the result of loadImages and uses only the first bitmap. A null bitmap
        // dismisses the dialog, shows an error toast and closes the screen. Otherwise the bitmap
        // becomes srcBitmap, and a mutable ARGB_8888 copy becomes baseBitmap, so filters work on a
        // separate copy. showImage then builds the editor.
        imageLoadCallback = new ImageLoadTask.Callback() {
            @Override
            public void onProgressUpdate(int progress) {}

            @Override
            public void onImagesLoaded(ArrayList<Bitmap> list, int count) {
                Bitmap bitmap = list.get(0);
                if (bitmap == null) {
                    ProEditAdjustActivity.this.dismissProcessingDialog();
                    Toast.makeText(ProEditAdjustActivity.this.getApplicationContext(),
                            com.sweet.tr.camcorder.makeup.R.string.error_crop_image, Toast.LENGTH_SHORT).show();
                    ProEditAdjustActivity.this.finish();
                } else {
                    ProEditAdjustActivity.this.srcBitmap = bitmap;
                    ProEditAdjustActivity.this.baseBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (ProEditAdjustActivity.this.srcBitmap != null) {
                        ProEditAdjustActivity.this.dismissProcessingDialog();
                        ProEditAdjustActivity.this.showImage();
                    }
                }
            }
        };
        // While the thumb is dragged, only the number above it follows the finger. The filter is
        // applied once, when the finger lifts, because applyFilterById processes the whole base
        // image again on a worker thread. Example: releasing at 45 sets filterLevel to 0.45 and
        // filters the base at that strength.
        filterSeekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                ProEditAdjustActivity.this.updateFilterProgressText(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                ProEditAdjustActivity.this.txtFilterProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                int progress = bar.getProgress();
                ProEditAdjustActivity.this.filterLevel = progress / 100.0F;
                ProEditAdjustActivity.this.applyFilterById();
                ProEditAdjustActivity.this.txtFilterProgress.setVisibility(View.INVISIBLE);
            }
        };
        // Unlike the filter bar, each progress change applies the adjustment at once, since
        // applyAdjustValue only sets a parameter on the GL view. The number label shows only while
        // the thumb is held.
        adjustSeekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                ProEditAdjustActivity.this.txtProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                ProEditAdjustActivity.this.txtProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                ProEditAdjustActivity.this.updateAdjustValueText(progress);
                ProEditAdjustActivity.this.applyAdjustValue(progress);
            }
        };
        filterIndex = 1;
        handler = new WeakActivityHandler(this);
        rateDialog = null;
    }

    /**
     * Reads the intent, finds the views, wires their listeners and then starts loading the image.
     * When the intent has neither a camera image nor a URI, nothing loads and glSurfaceView stays
     * null. The null checks in applyAdjustValue, onPause and onResume cover that case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.sweet.tr.camcorder.makeup.R.layout.activity_proedit_adjust);
        Intent intent = getIntent();
        boolean fromCamera;
        String imageUriString;
        if (intent != null) {
            // Missing extras fall back to EXIF_ORIENTATION_90, filter id 10000 and strength 0.7.
            this.exifOrientation = intent.getIntExtra("ori", EXIF_ORIENTATION_90);
            this.filterId = intent.getIntExtra(EXTRA_FILTER_ID, 10000);
            this.filterLevel = intent.getFloatExtra(EXTRA_FILTER_LEVEL, 0.7F);
            fromCamera = intent.getBooleanExtra(EXTRA_FROM_CAMERA, false);
            imageUriString = intent.getStringExtra(EXTRA_IMAGE_URI);
        } else {
            fromCamera = false;
            imageUriString = null;
        }
        this.btnBalance = (AdjustButtomItemView) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_balance);
        this.btnBrightness = (AdjustButtomItemView) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_brightness);
        this.btnSharpen = (AdjustButtomItemView) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_sharpen);
        this.btnSaturation = (AdjustButtomItemView) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_saturation);
        this.btnContrast = (AdjustButtomItemView) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_comtrait);
        this.btnHighlight = (AdjustButtomItemView) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_hightlight);
        this.btnColorTemp = (AdjustButtomItemView) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_colotemp);
        this.btnShadow = (AdjustButtomItemView) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_shadow);
        this.btnRotate = (AdjustButtomItemView) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_rotate);
        this.adjustSeekBar = (SeekBar) findViewById(com.sweet.tr.camcorder.makeup.R.id.adjust_seekbar);
        this.filterSeekBar = (SeekBar) findViewById(com.sweet.tr.camcorder.makeup.R.id.filter_seekbar);
        this.lySeekAdjust = (FrameLayout) findViewById(com.sweet.tr.camcorder.makeup.R.id.ly_seek_adjust);
        this.lySeekFilter = (FrameLayout) findViewById(com.sweet.tr.camcorder.makeup.R.id.ly_seek_filter);
        this.lyRotate = (LinearLayout) findViewById(com.sweet.tr.camcorder.makeup.R.id.ly_rotate);
        this.btnPre = (FrameLayout) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_pre);
        this.btnSave = (FrameLayout) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_save);
        this.btnClose = (FrameLayout) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_close);
        this.btnComplete = (FrameLayout) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_complet);
        this.btnRotateRight = (FrameLayout) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_rotate_right);
        this.btnFlipH = (FrameLayout) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_flip_h);
        this.btnFlipV = (FrameLayout) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_flip_v);
        this.btnFilterDone = (FrameLayout) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_filter_done);
        this.ivFilterDone = (ImageView) findViewById(com.sweet.tr.camcorder.makeup.R.id.iv_filter_done);
        this.txtProgress = (TextView) findViewById(com.sweet.tr.camcorder.makeup.R.id.txt_progress);
        this.txtFilterProgress = (TextView) findViewById(com.sweet.tr.camcorder.makeup.R.id.txt_filter_progress);
        this.btnShareFb = (ImageButton) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_share_fb);
        this.btnShareInstagram = (ImageButton) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_share_instagram);
        this.btnShareLine = (ImageButton) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_share_line);
        this.btnShareTwitter = (ImageButton) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_share_twitter);
        this.btnShareFbMessage = (ImageButton) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_share_fb_message);
        this.btnShareWeibo = (ImageButton) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_share_weibo);
        this.shareScrollView = (ShareScrollView) findViewById(com.sweet.tr.camcorder.makeup.R.id.share_scroll_view);
        // Taps inside the share scroll view come back through onShareAction.
        this.shareScrollView.setCallback(this);
        this.adjustFunText = (TextView) findViewById(com.sweet.tr.camcorder.makeup.R.id.tv_adjust_fun);
        this.layoutShare = (FrameLayout) findViewById(com.sweet.tr.camcorder.makeup.R.id.layout_share);
        this.bottomShareContainer = (FrameLayout) findViewById(com.sweet.tr.camcorder.makeup.R.id.bottom_share_container);
        this.btnCloseShare = (FrameLayout) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_close_share);
        this.lyShareTips = (FrameLayout) findViewById(com.sweet.tr.camcorder.makeup.R.id.ly_share_tips);
        this.glContainer = (FrameLayout) findViewById(com.sweet.tr.camcorder.makeup.R.id.gl_container);
        // bindListeners and setupAdjustItems use the views assigned above, so these calls must
        // stay after those lookups. setupAdjustItems also reads filterLevel, so it must run after
        // the intent is read.
        bindListeners();
        setupAdjustItems();
        this.btnFilter = (ImageButton) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_filter);
        this.btnAdjust = (ImageButton) findViewById(com.sweet.tr.camcorder.makeup.R.id.btn_adjust);
        this.btnFilter.setOnClickListener(this.tabClickListener);
        this.btnAdjust.setOnClickListener(this.tabClickListener);
        this.btnFilter.setSelected(true);
        this.lyAdjust = (FrameLayout) findViewById(com.sweet.tr.camcorder.makeup.R.id.ly_adjust);
        this.lyFilter = (FrameLayout) findViewById(com.sweet.tr.camcorder.makeup.R.id.ly_filter);
        // The list must be found before loading starts. Both load paths end in showImage, and
        // setupFilterList fills this list there.
        this.filterListView = (TFilterListScrollView) findViewById(com.sweet.tr.camcorder.makeup.R.id.filter_list_view);
        // A camera image is read from CameraImageHolder on a worker thread, and a URI goes through
        // ImageLoadTask. When both are given, the camera image is used.
        if (fromCamera) {
            loadImageAsync();
        } else if (imageUriString != null) {
            ArrayList<Uri> list = new ArrayList<>();
            list.add(Uri.parse(imageUriString));
            loadImages(list);
        }
        // Posted so that it runs after the first layout, when btnFilter has a measured width.
        this.btnFilter.post(new Runnable() {
            @Override
            public void run() {
                ProEditAdjustActivity.this.adjustFilterButtonMargins();
            }
        });
    }

    /**
     * Spaces the two tab buttons evenly. The width left beside the buttons is split into three
     * equal gaps: left of btnFilter, between the buttons, and right of btnAdjust. Example: a 1080
     * px screen and 200 px buttons give (1080 - 400) / 3 = 226 px per gap. It takes btnAdjust to
     * be as wide as btnFilter.
     */
    private void adjustFilterButtonMargins() {
        int margin = (getResources().getDisplayMetrics().widthPixels - this.btnFilter.getWidth() * 2) / 3;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.btnFilter.getLayoutParams();
        params.leftMargin = margin;
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        this.btnFilter.requestLayout();
        FrameLayout.LayoutParams adjustParams = (FrameLayout.LayoutParams) this.btnAdjust.getLayoutParams();
        adjustParams.rightMargin = margin;
        adjustParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        this.btnAdjust.requestLayout();
    }

    /**
     * Wires each button of the screen to its listener. On the GL container, ACTION_DOWN shows the
     * unedited preview over the GL image. Move keeps it showing, and up, cancel or any other
     * action hides it again. Returning true keeps the rest of the gesture coming to this listener.
     */
    private void bindListeners() {
        this.glContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // show the unedited image while the preview is pressed
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (ProEditAdjustActivity.this.previewImageView != null) {
                            ProEditAdjustActivity.this.previewImageView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        if (ProEditAdjustActivity.this.previewImageView != null) {
                            ProEditAdjustActivity.this.previewImageView.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
                return true;
            }
        });
        this.btnClose.setOnClickListener(this.closeCompleteClickListener);
        this.btnComplete.setOnClickListener(this.closeCompleteClickListener);
        // The back arrow goes through onBackPressed, so an open share or slider panel closes
        // before the screen does.
        this.btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProEditAdjustActivity.this.onBackPressed();
            }
        });
        this.btnSave.setOnClickListener(this.saveClickListener);
        this.btnRotateRight.setOnClickListener(this.rotateFlipClickListener);
        this.btnFlipH.setOnClickListener(this.rotateFlipClickListener);
        this.btnFlipV.setOnClickListener(this.rotateFlipClickListener);
        this.btnFilterDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProEditAdjustActivity.this.onFilterDone();
            }
        });
        // Both the close button and a tap on the share overlay itself hide the share panel.
        this.btnCloseShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProEditAdjustActivity.this.toggleSharePanel(false);
            }
        });
        this.layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProEditAdjustActivity.this.toggleSharePanel(false);
            }
        });
        this.btnShareFb.setOnClickListener(this.shareClickListener);
        this.btnShareInstagram.setOnClickListener(this.shareClickListener);
        this.btnShareFbMessage.setOnClickListener(this.shareClickListener);
        this.btnShareLine.setOnClickListener(this.shareClickListener);
        this.btnShareTwitter.setOnClickListener(this.shareClickListener);
        this.btnShareWeibo.setOnClickListener(this.shareClickListener);
    }

    /**
     * Confirms the chosen filter. filteredBitmap becomes the base, so the next filter starts from
     * the filtered image and effects stack. The strength bar, filterLevel and filterId go back to
     * their defaults, the list selection is cleared, and the thumbnails are redrawn from the new
     * base.
     */
    private void onFilterDone() {
        logFilterSelected();
        this.baseBitmap = this.filteredBitmap;
        this.glSurfaceView.updateOriImage(this.baseBitmap);
        this.lySeekFilter.setVisibility(View.INVISIBLE);
        this.filterSeekBar.setProgress(70);
        this.filterLevel = 0.7F;
        this.filterId = 10000;
        this.filterListView.cancelSelected();
        loadFilterThumbnails();
    }

    /**
     * Reads the camera image off the main thread, rotates it by the EXIF orientation and makes a
     * mutable ARGB_8888 copy as the base. It then shows the editor on the UI thread. A missing or
     * recycled bitmap closes the screen. Both paths dismiss the processing dialog on the UI
     * thread.
     */
    private void loadImageAsync() {
        showProcessingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProEditAdjustActivity.this.srcBitmap = CameraImageHolder.getInstance().getBitmap();
                if (ProEditAdjustActivity.this.srcBitmap != null && !ProEditAdjustActivity.this.srcBitmap.isRecycled()) {
                    ProEditAdjustActivity.this.applyExifRotation();
                    ProEditAdjustActivity.this.baseBitmap = ProEditAdjustActivity.this.srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    ProEditAdjustActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProEditAdjustActivity.this.showImage();
                            ProEditAdjustActivity.this.dismissProcessingDialog();
                        }
                    });
                } else {
                    ProEditAdjustActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProEditAdjustActivity.this.dismissProcessingDialog();
                            ProEditAdjustActivity.this.finish();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Rotates srcBitmap by a fixed angle chosen from exifOrientation. EXIF_ORIENTATION_NORMAL
     * gives 270 degrees, EXIF_ORIENTATION_180 gives 90, EXIF_ORIENTATION_90 gives 0 and
     * EXIF_ORIENTATION_270 gives 180. Any other value leaves the bitmap as it is. If createBitmap
     * throws, the exception is printed and srcBitmap keeps the unrotated image.
     */
    private void applyExifRotation() {
        try {
            Matrix matrix = new Matrix();
            if (this.exifOrientation == EXIF_ORIENTATION_NORMAL) {
                matrix.postRotate(270.0F);
                this.srcBitmap = Bitmap.createBitmap(this.srcBitmap, 0, 0, this.srcBitmap.getWidth(), this.srcBitmap.getHeight(), matrix, true);
            } else if (this.exifOrientation == EXIF_ORIENTATION_180) {
                matrix.postRotate(90.0F);
                this.srcBitmap = Bitmap.createBitmap(this.srcBitmap, 0, 0, this.srcBitmap.getWidth(), this.srcBitmap.getHeight(), matrix, true);
            } else if (this.exifOrientation == EXIF_ORIENTATION_90) {
                matrix.postRotate(0.0F);
                this.srcBitmap = Bitmap.createBitmap(this.srcBitmap, 0, 0, this.srcBitmap.getWidth(), this.srcBitmap.getHeight(), matrix, true);
            } else if (this.exifOrientation == EXIF_ORIENTATION_270) {
                matrix.postRotate(180.0F);
                this.srcBitmap = Bitmap.createBitmap(this.srcBitmap, 0, 0, this.srcBitmap.getWidth(), this.srcBitmap.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the filter list, giving each entry the same plain 50 dp thumbnail of baseBitmap and
     * noting the position whose id equals filterId. With no match it stays 0, and if ids repeat,
     * the last match wins. It then starts the thumbnail chain, which replaces positions 1 onward
     * with filtered versions, and marks the matching entry selected. showImage calls it once
     * baseBitmap exists.
     */
    private void setupFilterList() {
        this.filterInfos = FilterInfoManager.getInstance().getFilterInfos();
        this.thumbnailBitmap = BitmapScaleUtil.scaleBitmap(this.baseBitmap, DensityUtil.dip2px(this, 50.0F), DensityUtil.dip2px(this, 50.0F));
        Iterator<FilterInfo> it = this.filterInfos.iterator();
        this.selectedFilterIndex = 0;
        int position = 0;
        while (it.hasNext()) {
            FilterInfo filterInfo = it.next();
            if (this.filterId == filterInfo.id) {
                this.selectedFilterIndex = position;
            }
            position++;
            this.filterListView.addFilterItem(this.thumbnailBitmap, filterInfo.name);
        }
        this.filterListView.setCallback(this);
        // On the first showImage, filterIndex is still 1 and thumbnailChain still 0 from the
        // constructor, so this begins the first chain, whose results the handler accepts.
        loadNextFilterThumbnail();
        this.filterListView.setItemSelected(this.selectedFilterIndex, true);
    }

    /**
     * Gives each adjustment its starting slider value, wires and tags the buttons and sets up both
     * seek bars. Most keys start at 50, the middle of each mapping in applyAdjustValue (contrast,
     * saturation and gamma 1.0, sharpness 0). Shadow and highlight start at 0. Each button's tag
     * is the very KEY_ string object, which the == comparisons elsewhere depend on.
     */
    private void setupAdjustItems() {
        this.adjustValues = new HashMap<>();
        this.adjustValues.put(this.KEY_BRIGHTNESS, 50);
        this.adjustValues.put(this.KEY_BALANCE, 50);
        this.adjustValues.put(this.KEY_CONTRAST, 50);
        this.adjustValues.put(this.KEY_SHARPNESS, 50);
        this.adjustValues.put(this.KEY_EXPOSURE, 50);
        this.adjustValues.put(this.KEY_SATURATION, 50);
        this.adjustValues.put(this.KEY_COLOR_TEMP, 50);
        this.adjustValues.put(this.KEY_SHADOW, 0);
        this.adjustValues.put(this.KEY_HIGHLIGHT, 0);
        this.adjustValues.put(this.KEY_CORNER, 50);
        this.btnBalance.setOnClickListener(this.adjustItemClickListener);
        this.btnSharpen.setOnClickListener(this.adjustItemClickListener);
        this.btnBrightness.setOnClickListener(this.adjustItemClickListener);
        this.btnContrast.setOnClickListener(this.adjustItemClickListener);
        this.btnSaturation.setOnClickListener(this.adjustItemClickListener);
        this.btnColorTemp.setOnClickListener(this.adjustItemClickListener);
        this.btnShadow.setOnClickListener(this.adjustItemClickListener);
        this.btnHighlight.setOnClickListener(this.adjustItemClickListener);
        this.btnRotate.setOnClickListener(this.adjustItemClickListener);
        this.btnSharpen.setTag(this.KEY_SHARPNESS);
        this.btnBalance.setTag(this.KEY_BALANCE);
        this.btnBrightness.setTag(this.KEY_BRIGHTNESS);
        this.btnContrast.setTag(this.KEY_CONTRAST);
        this.btnSaturation.setTag(this.KEY_SATURATION);
        this.btnColorTemp.setTag(this.KEY_COLOR_TEMP);
        this.btnShadow.setTag(this.KEY_SHADOW);
        this.btnHighlight.setTag(this.KEY_HIGHLIGHT);
        this.btnRotate.setTag(this.KEY_ROTATE);
        this.btnBrightness.setSelected(false);
        this.btnSaturation.setSelected(false);
        this.btnContrast.setSelected(false);
        this.btnSharpen.setSelected(false);
        this.btnColorTemp.setSelected(false);
        this.btnShadow.setSelected(false);
        this.btnHighlight.setSelected(false);
        this.btnBalance.setSelected(false);
        this.btnRotate.setSelected(false);
        this.btnSharpen.setData(com.sweet.tr.camcorder.makeup.R.drawable.gr_color_sharpen, com.sweet.tr.camcorder.makeup.R.string.adjust_sharpen);
        this.btnContrast.setData(com.sweet.tr.camcorder.makeup.R.drawable.gr_color_contrast, com.sweet.tr.camcorder.makeup.R.string.adjust_contrast);
        this.btnBalance.setData(com.sweet.tr.camcorder.makeup.R.drawable.gr_color_wb, com.sweet.tr.camcorder.makeup.R.string.adjust_whiteblance);
        this.btnSaturation.setData(com.sweet.tr.camcorder.makeup.R.drawable.gr_color_saturation, com.sweet.tr.camcorder.makeup.R.string.adjust_saturation);
        this.btnBrightness.setData(com.sweet.tr.camcorder.makeup.R.drawable.gr_color_gamma, com.sweet.tr.camcorder.makeup.R.string.adjust_gamma);
        this.btnColorTemp.setData(com.sweet.tr.camcorder.makeup.R.drawable.gr_color_temperature, com.sweet.tr.camcorder.makeup.R.string.adjust_colortemp);
        this.btnShadow.setData(com.sweet.tr.camcorder.makeup.R.drawable.gr_color_shadow, com.sweet.tr.camcorder.makeup.R.string.adjust_shadow);
        this.btnHighlight.setData(com.sweet.tr.camcorder.makeup.R.drawable.gr_color_highlight, com.sweet.tr.camcorder.makeup.R.string.adjust_highlight);
        this.btnRotate.setData(com.sweet.tr.camcorder.makeup.R.drawable.gr_color_rotate, com.sweet.tr.camcorder.makeup.R.string.adjust_rotate);
        // Both bars run from 0 to 100. The listeners are attached after the first setProgress
        // calls, so setting up fires neither of them.
        this.adjustSeekBar.setMax(100);
        this.adjustSeekBar.setProgress(50);
        updateAdjustValueText(50);
        this.adjustSeekBar.setOnSeekBarChangeListener(this.adjustSeekListener);
        this.filterSeekBar.setMax(100);
        // onCreate has already read filterLevel from the intent by now, so the bar starts at the
        // requested strength (0.7 gives 70).
        this.filterSeekBar.setProgress((int) (this.filterLevel * 100.0F));
        this.filterSeekBar.setOnSeekBarChangeListener(this.filterSeekListener);
    }

    /**
     * Shows the filter panel with a 300 ms fade from transparent, or hides it at once without
     * animation.
     */
    private void showFilterPanel(boolean show) {
        if (show) {
            ObjectAnimator toggleAnim = ObjectAnimator.ofFloat(this.lyFilter, "alpha", 0.0F, 1.0F);
            toggleAnim.setDuration(300L);
            toggleAnim.start();
            this.lyFilter.setVisibility(View.VISIBLE);
        } else {
            this.lyFilter.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does the same for the adjust button row as showFilterPanel does for the filter panel.
     */
    private void showAdjustPanel(boolean show) {
        if (show) {
            ObjectAnimator toggleAnim = ObjectAnimator.ofFloat(this.lyAdjust, "alpha", 0.0F, 1.0F);
            toggleAnim.setDuration(300L);
            toggleAnim.start();
            this.lyAdjust.setVisibility(View.VISIBLE);
        } else {
            this.lyAdjust.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Slides the slider panel in or out, and hides the back and save buttons while it is open. Any
     * running animation is cleared first. setFillAfter keeps the panel at the end position of each
     * animation. On hide, the end listener clears the animation and sets the panel invisible, so
     * onBackPressed sees it as closed.
     */
    private void toggleAdjustPanel(boolean show) {
        this.lySeekAdjust.clearAnimation();
        if (show) {
            Animation translateAnim = AnimationUtils.loadAnimation(this, com.sweet.tr.camcorder.makeup.R.anim.slide_out_bottom);
            translateAnim.setFillAfter(true);
            this.lySeekAdjust.startAnimation(translateAnim);
            this.lySeekAdjust.setVisibility(View.VISIBLE);
            this.btnPre.setVisibility(View.INVISIBLE);
            this.btnSave.setVisibility(View.INVISIBLE);
        } else {
            this.btnPre.setVisibility(View.VISIBLE);
            this.btnSave.setVisibility(View.VISIBLE);
            Animation translateAnim = AnimationUtils.loadAnimation(this, com.sweet.tr.camcorder.makeup.R.anim.slide_in_bottom);
            translateAnim.setFillAfter(true);
            translateAnim.setInterpolator(new LinearInterpolator());
            translateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    ProEditAdjustActivity.this.lySeekAdjust.clearAnimation();
                    ProEditAdjustActivity.this.lySeekAdjust.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            this.lySeekAdjust.startAnimation(translateAnim);
        }
    }

    /**
     * To show, the share overlay fades in over 300 ms while the bottom share row plays
     * slide_out_bottom. When that ends, the tips fade in for 300 ms, stay for 1500 ms, fade out
     * for 300 ms and are then made invisible. To hide, the overlay fades out and becomes invisible
     * at the end, and the row plays slide_in_bottom and is set invisible when that ends. The tips
     * are hidden at once.
     */
    private void toggleSharePanel(boolean show) {
        if (show) {
            this.layoutShare.clearAnimation();
            this.layoutShare.setVisibility(View.VISIBLE);
            ObjectAnimator aniShareLayout = ObjectAnimator.ofFloat(this.layoutShare, "alpha", 0.0F, 1.0F);
            aniShareLayout.setDuration(300L);
            aniShareLayout.start();
            this.bottomShareContainer.setVisibility(View.VISIBLE);
            Animation translateAnim = AnimationUtils.loadAnimation(this, com.sweet.tr.camcorder.makeup.R.anim.slide_out_bottom);
            translateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // fade the share tips in, keep them for a moment, then fade them out
                    ObjectAnimator tipsFadeIn = ObjectAnimator.ofFloat(ProEditAdjustActivity.this.lyShareTips, "alpha", 0.0F, 1.0F);
                    tipsFadeIn.setDuration(300L);
                    tipsFadeIn.start();
                    tipsFadeIn.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {}

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            ObjectAnimator tipsFadeOut = ObjectAnimator.ofFloat(ProEditAdjustActivity.this.lyShareTips, "alpha", 1.0F, 0.0F);
                            tipsFadeOut.setDuration(300L);
                            tipsFadeOut.setStartDelay(1500L);
                            tipsFadeOut.start();
                            tipsFadeOut.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {}

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    ProEditAdjustActivity.this.lyShareTips.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {}

                                @Override
                                public void onAnimationRepeat(Animator animator) {}
                            });
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {}

                        @Override
                        public void onAnimationRepeat(Animator animator) {}
                    });
                    ProEditAdjustActivity.this.lyShareTips.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            this.bottomShareContainer.startAnimation(translateAnim);
        } else {
            this.layoutShare.clearAnimation();
            ObjectAnimator aniShareLayout = ObjectAnimator.ofFloat(this.layoutShare, "alpha", 1.0F, 0.0F);
            aniShareLayout.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {
                    ProEditAdjustActivity.this.layoutShare.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}
            });
            aniShareLayout.setDuration(300L);
            aniShareLayout.start();
            this.bottomShareContainer.clearAnimation();
            Animation translateAnim = AnimationUtils.loadAnimation(this, com.sweet.tr.camcorder.makeup.R.anim.slide_in_bottom);
            translateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    ProEditAdjustActivity.this.bottomShareContainer.clearAnimation();
                    ProEditAdjustActivity.this.bottomShareContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            this.bottomShareContainer.startAnimation(translateAnim);
            this.lyShareTips.clearAnimation();
            this.lyShareTips.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up filterId and applies its effect. An id with no FilterInfo changes nothing on
     * screen.
     */
    private void applyFilterById() {
        FilterInfo filterInfo = FilterInfoManager.getInstance().getFilterInfoById(this.filterId);
        if (filterInfo != null) {
            applyFilterEffect(FilterEffectFactory.getInstance(this).createEffect(filterInfo), filterInfo.name);
        }
    }

    /**
     * Applies a filter effect to baseBitmap at filterLevel, and a null effect does nothing.
     * Effects other than the original run on a worker thread on a mutable copy of baseBitmap. The
     * base therefore stays unfiltered and can be filtered again at another strength. The result
     * reaches the GL view on the UI thread.
     */
    private void applyFilterEffect(final FilterEffect effect, String filterName) {
        if (effect != null) {
            try {
                Log.d("LYH", "start  do filter operation:" + filterName);
                // The original effect just shows baseBitmap without a worker thread, and
                // filteredBitmap becomes baseBitmap, so rotate and flip start from it.
                if (effect.isOriginal) {
                    this.filteredBitmap = this.baseBitmap;
                    this.glSurfaceView.updateOriImage(this.baseBitmap);
                } else {
                    // The dialog stays up until the worker's finally block dismisses it. That
                    // block runs also when processing throws and the catch returns.
                    showProcessingDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap tmpBitmap = ProEditAdjustActivity.this.baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                ProEditAdjustActivity.this.filteredBitmap = FilterProcessor.processFilter(ProEditAdjustActivity.this,
                                        tmpBitmap, effect, ProEditAdjustActivity.this.filterLevel);
                                ProEditAdjustActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProEditAdjustActivity.this.glSurfaceView.updateOriImage(ProEditAdjustActivity.this.filteredBitmap);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            } finally {
                                ProEditAdjustActivity.this.dismissProcessingDialog();
                            }
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the given URIs with ImageLoadTask, and the result arrives in imageLoadCallback.
     * onCreate passes a single URI. If setting up the task throws, the exception is printed and
     * the callback is not reached from here.
     */
    private void loadImages(ArrayList<Uri> sourceUris) {
        try {
            this.imageLoadTask = new ImageLoadTask();
            this.imageLoadTask.setCalbackListener(this.imageLoadCallback);
            this.imageLoadTask.addDataWithUri(sourceUris);
            this.imageLoadTask.setLoadObj(ImageLoadOptions.create(1));
            this.imageLoadTask.executeTask(new ArrayList[]{sourceUris});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the editor for the loaded image. It sizes the GL container to the fitted size,
     * creates the GL view on srcBitmap, adds the preview image on the first call, fills the filter
     * list and applies the filter from the intent. Example: on a 1080 px wide screen a 1000 px
     * image gets a 40 px left margin. Vertically it is centered in the height left after 184 dp,
     * then moved down by 44 dp.
     */
    private void showImage() {
        Point size = computeFitSize();
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.width = size.x;
        params.height = size.y;
        // The margins alone place the container.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.leftMargin = (screenWidth - size.x) / 2;
        params.topMargin = (screenHeight - DensityUtil.dip2px(this, 184.0F) - size.y) / 2 + DensityUtil.dip2px(this, 44.0F);
        this.glContainer.setLayoutParams(params);
        // A new GL view is made on each call, while the preview image view is reused. The GL view
        // reports rendered images through didSaveImage.
        this.glSurfaceView = new AdjustGLSurfaceView(this);
        this.glSurfaceView.setBackgroundColor(16777215);
        this.glSurfaceView.setOriImage(this.srcBitmap);
        this.glSurfaceView.setOperateDelegate(this);
        this.glContainer.addView(this.glSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        if (this.previewImageView == null) {
            this.previewImageView = new ImageView(this);
            this.previewImageView.setScaleType(ImageView.ScaleType.FIT_START);
            this.glContainer.addView(this.previewImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        this.previewImageView.setImageBitmap(this.srcBitmap);
        this.previewImageView.setVisibility(View.INVISIBLE);
        // Picks the white done icon when the image comes within 60 dp of the screen width and
        // within 214 dp of its height, and the dark one otherwise.
        if (size.x >= screenWidth - DensityUtil.dip2px(this, 60.0F) && size.y >= screenHeight - DensityUtil.dip2px(this, 214.0F)) {
            this.ivFilterDone.setImageResource(com.sweet.tr.camcorder.makeup.R.drawable.gr_filter_done_white);
        } else {
            this.ivFilterDone.setImageResource(com.sweet.tr.camcorder.makeup.R.drawable.gr_filter_done_dark);
        }
        // Must come after the GL view is created, since applyFilterById draws through
        // glSurfaceView.
        setupFilterList();
        applyFilterById();
    }

    /**
     * Scales srcBitmap to the largest size, at the same aspect ratio, that fits an area 16 dp
     * narrower and 184 dp shorter than the screen. The divisor comes from the width unless the
     * image is relatively taller than the area; then it comes from the height. Example with a 1000
     * x 1400 px area: 3000 x 4000 has aspect 0.75, above 0.714, so a ratio of 3 gives 1000 x 1333.
     * 2000 x 4000 has 0.5, so 4000 / 1400 = 2.857 gives 700 x 1400.
     */
    private Point computeFitSize() {
        float screenWidth = getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(this, 16.0F);
        float screenHeight = getResources().getDisplayMetrics().heightPixels - DensityUtil.dip2px(this, 184.0F);
        float bitmapWidth = this.srcBitmap.getWidth();
        float bitmapHeight = this.srcBitmap.getHeight();
        float ratio = bitmapWidth / screenWidth;
        if (bitmapWidth / bitmapHeight < screenWidth / screenHeight) {
            ratio = bitmapHeight / screenHeight;
        }
        return new Point((int) (bitmapWidth / ratio), (int) (bitmapHeight / ratio));
    }

    /**
     * Stores progress under selectedAdjustKey and turns it into the GL parameter for that key. At
     * progress 0, 50 and 100: balance 0.7, 1.0, 1.5; brightness gamma 3.0, 1.0, 0.3, falling as
     * the slider rises; saturation 0, 1, 2; sharpness -1, 0, 1; contrast 0.5, 1.0, 1.5; shadow 0,
     * 0.5, 1; highlight 1, 0.5, 0, inverted; colour temperature 1000, 6600, 40000. It does nothing
     * on the filter tab or before the GL view exists.
     */
    private void applyAdjustValue(int progress) {
        if (this.glSurfaceView != null && !this.isFilterTab) {
            this.adjustValues.put(this.selectedAdjustKey, progress);
            float value;
            if (this.selectedAdjustKey == this.KEY_EXPOSURE) {
                if (progress > 50) {
                    value = (progress - 50) / 50.0F * 0.5F + 1.0F;
                } else {
                    value = 0.7F + progress / 50.0F * 0.3F;
                }
                Log.e(this.logTag, "exposure:" + value);
            }
            if (this.selectedAdjustKey == this.KEY_BALANCE) {
                // The curve breaks at 50: it covers 0.3 over the lower 50 steps and 0.5 over the
                // upper 50. Example: 25 gives 0.7 + 0.5 * 0.3 = 0.85, and 75 gives 1.0 + 0.5 * 0.5
                // = 1.25.
                if (progress > 50) {
                    value = (progress - 50) / 50.0F * 0.5F + 1.0F;
                } else {
                    value = 0.7F + progress / 50.0F * 0.3F;
                }
                Log.e(this.logTag, "balance:" + value);
                this.glSurfaceView.setWhiteblance(value);
            }
            if (this.selectedAdjustKey == this.KEY_BRIGHTNESS) {
                // Example: 25 gives 3.0 - 0.5 * 2.0 = 2.0, and 75 gives 1.0 - 0.5 * 0.7 = 0.65.
                // Exactly 50 takes the second branch and gives 1.0.
                if (progress < 50) {
                    value = 3.0F - progress / 50.0F * 2.0F;
                } else {
                    value = 1.0F - (progress - 50) / 50.0F * 0.7F;
                }
                Log.e(this.logTag, "brightness:" + value);
                this.glSurfaceView.setGamma(value);
            }
            if (this.selectedAdjustKey == this.KEY_SATURATION) {
                value = 0.0F + progress / 100.0F * 2.0F;
                Log.e(this.logTag, "saturation:" + value);
                this.glSurfaceView.setSaturation(value);
            }
            if (this.selectedAdjustKey == this.KEY_SHARPNESS) {
                value = -1.0F + progress / 100.0F * 2.0F;
                Log.e(this.logTag, "sharpeness:" + value);
                this.glSurfaceView.setSharpness(value);
            }
            if (this.selectedAdjustKey == this.KEY_CONTRAST) {
                value = progress / 100.0F * 1.0F + 0.5F;
                Log.e(this.logTag, "constait:" + value);
                this.glSurfaceView.setContrast(value);
            }
            if (this.selectedAdjustKey == this.KEY_SHADOW) {
                value = progress / 100.0F;
                Log.e(this.logTag, "Shadow:" + value);
                this.glSurfaceView.setShadow(value);
            }
            if (this.selectedAdjustKey == this.KEY_HIGHLIGHT) {
                // Example: the starting value 0 gives 1.0, and 30 gives 0.7.
                value = (100 - progress) / 100.0F;
                Log.e(this.logTag, "Highlight:" + value);
                this.glSurfaceView.setHighlight(value);
            }
            if (this.selectedAdjustKey == this.KEY_COLOR_TEMP) {
                // Example: 75 gives 0.5 * 33400 + 6600 = 23300, and 25 gives 1000 + 0.5 * 5600 =
                // 3800.
                if (progress > 50) {
                    value = (progress - 50) / 50.0F * 33400.0F + 6600.0F;
                } else {
                    value = 1000.0F + progress / 50.0F * 5600.0F;
                }
                Log.e(this.logTag, "Colortemprature:" + value);
                this.glSurfaceView.setColortemprature(value);
            }
            if (this.selectedAdjustKey == this.KEY_CORNER) {
            }
        }
    }

    /**
     * Returns a new filtered bitmap of src rotated by degree. createBitmap sizes the result to the
     * rotated bounds, so for 90 degrees width and height swap.
     */
    private Bitmap rotateBitmap(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        int height = src.getHeight();
        int width = src.getWidth();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
    }

    /**
     * Mirrors src with a scale matrix. Type 0 negates x for a left-right mirror, and type 1
     * negates y for a top-bottom mirror. createBitmap moves the mirrored bounds back to the
     * origin, so the result keeps src's size. Any other type returns null, which
     * rotateFlipClickListener skips.
     */
    private Bitmap flipBitmap(Bitmap src, int flipType) {
        Bitmap bitmap = null;
        float[] flipArray;
        switch (flipType) {
            case 0:
                flipArray = new float[]{-1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F};
                break;
            case 1:
                flipArray = new float[]{1.0F, 0.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 1.0F};
                break;
            default:
                flipArray = null;
                break;
        }
        if (flipArray != null) {
            Matrix matrix = new Matrix();
            matrix.setValues(flipArray);
            bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Shows at most one processing dialog at a time. While one is up, further calls do nothing, so
     * overlapping operations share it and the first dismiss hides it for all of them. The cancel
     * listener clears the field, so a later call can show a new dialog.
     */
    private void showProcessingDialog() {
        String message = InstaCameraApplication.context.getResources().getString(com.sweet.tr.camcorder.makeup.R.string.processing_tip);
        if (this.processingDialog == null) {
            this.processingDialog = ProcessingDialog.show(this, message, true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ProEditAdjustActivity.this.dismissProcessingDialog();
                }
            }, false);
        }
    }

    /**
     * Clearing the field lets showProcessingDialog create a new dialog next time. A call with no
     * dialog showing does nothing.
     */
    private void dismissProcessingDialog() {
        if (this.processingDialog != null) {
            this.processingDialog.dismiss();
            this.processingDialog = null;
        }
    }

    /**
     * Releases the shared camera image holder that loadImageAsync read from, and dismisses a
     * dialog still showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraImageHolder.getInstance().release();
        dismissProcessingDialog();
    }

    /**
     * The GL view follows the activity lifecycle. It stays null until an image has loaded, hence
     * the check.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.glSurfaceView != null) {
            this.glSurfaceView.onPause();
        }
    }

    /**
     * Resumes the GL view paused in onPause, with the same null check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.onPageView();
        if (this.glSurfaceView != null) {
            this.glSurfaceView.onResume();
        }
    }

    /**
     * Receives the image the GL view rendered and moves all work to the UI thread. A null,
     * recycled or srcBitmap result is ignored. With pendingSave set, this is a real save: a copy
     * is kept for sharing, the image is written to a file, and on success a worker scans the file
     * before the share panel opens. Otherwise the adjust panel's complete button started the
     * render, and the image becomes both the base and the filtered image.
     */
    @Override
    public void didSaveImage(final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null && !bitmap.isRecycled() && bitmap != ProEditAdjustActivity.this.srcBitmap) {
                    if (ProEditAdjustActivity.this.pendingSave) {
                        ProEditAdjustActivity.this.pendingSave = false;
                        ProEditAdjustActivity.this.savedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        ProEditAdjustActivity.this.showProcessingDialog();
                        // The file is written on the UI thread. A null file means the write
                        // failed, so a toast is shown. savedImageUri keeps its earlier value while
                        // savedBitmap already holds the new copy.
                        final File file = ImageSaver.saveToFile(bitmap);
                        if (file == null) {
                            ProEditAdjustActivity.this.dismissProcessingDialog();
                            Toast.makeText(ProEditAdjustActivity.this,
                                    com.sweet.tr.camcorder.makeup.R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                        } else {
                            // The URI is stored before the scan starts, so Messenger sharing can
                            // use it once the panel opens.
                            ProEditAdjustActivity.this.savedImageUri = Uri.fromFile(file);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageSaver.scanFile(file.getAbsolutePath(), ProEditAdjustActivity.this);
                                    ProEditAdjustActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProEditAdjustActivity.this.dismissProcessingDialog();
                                            Log.v("LYH", " ----- save image succeed.");
                                            ProEditAdjustActivity.this.toggleSharePanel(true);
                                        }
                                    });
                                }
                            }).start();
                        }
                    } else {
                        // The base changed, so the thumbnails are marked stale and redrawn when
                        // the filter tab opens again. The GL parameter for the key is then set
                        // from originalAdjustValue, and applyAdjustValue also writes that value
                        // back into adjustValues.
                        ProEditAdjustActivity.this.thumbnailsUpToDate = false;
                        ProEditAdjustActivity.this.baseBitmap = bitmap;
                        ProEditAdjustActivity.this.filteredBitmap = bitmap;
                        ProEditAdjustActivity.this.glSurfaceView.updateOriImage(bitmap);
                        ProEditAdjustActivity.this.applyAdjustValue(ProEditAdjustActivity.this.originalAdjustValue);
                        ProEditAdjustActivity.this.logTimingEnd(ProEditAdjustActivity.this.selectedAdjustKey);
                    }
                }
            }
        });
    }

    /**
     * Closes the topmost layer first: an open share panel, then an open slider panel. It leaves
     * the screen only when neither is showing. Closing the slider panel this way keeps the current
     * adjustment on screen, because unlike the close button it does not apply originalAdjustValue.
     */
    @Override
    public void onBackPressed() {
        dismissProcessingDialog();
        if (this.layoutShare.getVisibility() == View.VISIBLE) {
            toggleSharePanel(false);
        } else if (this.lySeekAdjust.getVisibility() == View.VISIBLE) {
            toggleAdjustPanel(false);
        } else {
            finish();
        }
    }

    /**
     * Shows the slider position counted from 50: 70 gives "20", 30 gives "-20" and 50 gives "0".
     * Highlight and shadow instead show the raw value from 0 to 100. The label follows the thumb,
     * with its left margin at 18 dp plus the measured width of filterSeekBar less 3 dp, scaled by
     * progress / 100.
     */
    private void updateAdjustValueText(int progress) {
        String text = "";
        if (progress > 50) {
            text = String.valueOf(progress - 50);
        } else if (progress < 50) {
            text = "-" + String.valueOf(50 - progress);
        } else if (progress == 50) {
            text = "0";
        }
        String shownText = this.selectedAdjustKey == this.KEY_HIGHLIGHT || this.selectedAdjustKey == this.KEY_SHADOW
                ? String.valueOf(progress) : text;
        this.txtProgress.setText(shownText);
        ((FrameLayout.LayoutParams) this.txtProgress.getLayoutParams()).leftMargin = DensityUtil.dip2px(this, 18.0F)
                + (int) ((this.filterSeekBar.getWidth() - DensityUtil.dip2px(this, 3.0F)) * progress / 100.0F);
        this.txtProgress.requestLayout();
        Log.d("LYH", "adjust bar width:" + this.adjustSeekBar.getWidth());
    }

    /**
     * Shows the raw strength and moves the label to 16 dp plus (bar width - 33 dp) * progress /
     * 100. Example with 1 dp = 3 px, a 900 px bar and progress 50: 48 + (900 - 99) * 0.5 = 448 px.
     */
    private void updateFilterProgressText(int progress) {
        this.txtFilterProgress.setText(String.valueOf(progress));
        ((FrameLayout.LayoutParams) this.txtFilterProgress.getLayoutParams()).leftMargin = DensityUtil.dip2px(this, 16.0F)
                + (int) ((this.filterSeekBar.getWidth() - DensityUtil.dip2px(this, 33.0F)) * progress / 100.0F);
        this.txtFilterProgress.requestLayout();
    }

    /**
     * Called by the filter list with the tapped position and name, after logging the tap. Tapping
     * the filter already in effect toggles the strength bar without applying anything again. A
     * different filter shows the bar, records its id and applies it. The entry named "OR", in any
     * case, never shows the bar. A position outside filterInfos throws inside the try, and the
     * exception is only printed.
     */
    @Override
    public void filterSelected(int index, String filterName) {
        Log.v("LYH", " ------ filterSelected:" + filterName);
        logFilterClick(filterName);
        try {
            FilterInfo filter = this.filterInfos.get(index);
            if (this.filterId == filter.id) {
                if (this.lySeekFilter.getVisibility() != View.VISIBLE && !filterName.equalsIgnoreCase("OR")) {
                    this.lySeekFilter.setVisibility(View.VISIBLE);
                } else {
                    this.lySeekFilter.setVisibility(View.INVISIBLE);
                }
            } else {
                if (filterName.equalsIgnoreCase("OR")) {
                    this.lySeekFilter.setVisibility(View.INVISIBLE);
                } else {
                    this.lySeekFilter.setVisibility(View.VISIBLE);
                }
                this.filterId = filter.id;
                applyFilterById();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFilterThumbnails() {
        // Restarts the chain at position 1. Position 0 gets the plain 40 dp thumbnail of the new
        // base. A chain still running from before is dropped.
        this.filterIndex = 1;
        this.thumbnailChain++;
        // Made from the current baseBitmap, so the new thumbnails show each filter on top of the
        // committed edits.
        this.thumbnailBitmap = BitmapScaleUtil.scaleBitmap(this.baseBitmap, DensityUtil.dip2px(this, 40.0F), DensityUtil.dip2px(this, 40.0F));
        this.filterListView.placeFilterItem(this.thumbnailBitmap, 0);
        loadNextFilterThumbnail();
    }

    /**
     * Filters the thumbnail for the filter at filterIndex on a worker thread and sends it to the
     * handler, tagged with the chain number read now. The handler places it and calls this again,
     * so thumbnails are made one at a time in list order. Past the end, it dismisses the
     * processing dialog. Example with four filters: positions 1, 2 and 3 are made, then the call
     * at 4 ends the chain. With no thumbnailBitmap, nothing starts.
     */
    private void loadNextFilterThumbnail() {
        if (this.filterIndex >= this.filterInfos.size()) {
            dismissProcessingDialog();
        } else {
            final FilterInfo filterInfo = this.filterInfos.get(this.filterIndex);
            final int chain = this.thumbnailChain;
            if (this.thumbnailBitmap != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each filter works on its own copy, so thumbnailBitmap stays unfiltered
                        // for the next one. filterLevel is read when the worker runs, so a
                        // strength change shows in the thumbnails made after it.
                        Bitmap filterThumb = ProEditAdjustActivity.this.thumbnailBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        FilterEffect effect = FilterEffectFactory.getInstance(ProEditAdjustActivity.this).createEffect(filterInfo);
                        Bitmap filteredThumb = FilterProcessor.processFilter(ProEditAdjustActivity.this, filterThumb, effect,
                                ProEditAdjustActivity.this.filterLevel);
                        // Message.obtain puts the chain number in what and the thumbnail in obj,
                        // and handleMessage reads them back from those fields.
                        Message msg = Message.obtain(ProEditAdjustActivity.this.handler, chain, filteredThumb);
                        ProEditAdjustActivity.this.handler.sendMessage(msg);
                    }
                }).start();
            }
        }
    }

    /**
     * Maps a share type string from the share scroll view, compared case-insensitively, to its
     * share method. Each target needs savedBitmap, or savedImageUri for Messenger, so nothing
     * happens before a save has finished. A null or unknown type is ignored.
     */
    @Override
    public void onShareAction(String type, Object data) {
        if (type != null) {
            if (type.equalsIgnoreCase("SHARE_FB")) {
                if (this.savedBitmap != null) {
                    shareFacebook(this.savedBitmap);
                }
            } else if (type.equalsIgnoreCase("SHARE_FB_MESSAGE")) {
                if (this.savedImageUri != null) {
                    shareFacebookMessenger(this.savedImageUri);
                }
            } else if (type.equalsIgnoreCase("SHARE_QQ")) {
                if (this.savedBitmap != null) {
                    shareQq(this.savedBitmap);
                }
            } else if (type.equalsIgnoreCase("SHARE_WECHAT")) {
                if (this.savedBitmap != null) {
                    shareWechat(this.savedBitmap);
                }
            } else if (type.equalsIgnoreCase("SHARE_TIMELINE")) {
                if (this.savedBitmap != null) {
                    shareMoments(this.savedBitmap);
                }
            } else if (type.equalsIgnoreCase("SHARE_SINA")) {
                if (this.savedBitmap != null) {
                    shareWeibo(this.savedBitmap);
                }
            } else if (type.equalsIgnoreCase("SHARE_TWITTER")) {
                if (this.savedBitmap != null) {
                    shareTwitter(this.savedBitmap);
                }
            } else if (type.equalsIgnoreCase("SHARE_TUMBLR")) {
                if (this.savedBitmap != null) {
                    shareTumblr(this.savedBitmap);
                }
            } else if (type.equalsIgnoreCase("SHARE_TALK")) {
                if (this.savedBitmap != null) {
                    shareKakaoTalk(this.savedBitmap);
                }
            } else if (type.equalsIgnoreCase("SHARE_LINE")) {
                if (this.savedBitmap != null) {
                    shareLine(this.savedBitmap);
                }
            } else if (type.equalsIgnoreCase("SHARE_INSTAGRAM") && this.savedBitmap != null) {
                shareInstagram(this.savedBitmap);
            }
        }
    }

    /**
     * Puts a thumbnail at filterIndex and then advances it, so the next loadNextFilterThumbnail
     * call handles the following filter.
     */
    private void placeFilterThumbnail(Bitmap thumb) {
        this.filterListView.placeFilterItem(thumb, this.filterIndex++);
    }

    /**
     * Each share helper gets the saved bitmap and a sync tag. The processing dialog shown first is
     * dismissed in the callback, whatever success and installed report.
     */
    private void shareLine(Bitmap cropBitmap) {
        showProcessingDialog();
        logEvent("PhotoSharebyLine");
        ShareUtil.shareToLine(this, cropBitmap, "sync_line", null, new ShareUtil.ShareCallback() {
            @Override
            public void onShareComplete(boolean success, boolean installed) {
                ProEditAdjustActivity.this.dismissProcessingDialog();
            }
        });
    }

    /**
     * Follows shareLine's pattern, and also passes the app name as text.
     */
    private void shareTwitter(Bitmap cropBitmap) {
        showProcessingDialog();
        logEvent("PhotoSharebytwitter");
        ShareUtil.shareToTwitter(this, cropBitmap, "sync_twitter", null,
                getResources().getString(com.sweet.tr.camcorder.makeup.R.string.app_name), new ShareUtil.ShareCallback() {
            @Override
            public void onShareComplete(boolean success, boolean installed) {
                ProEditAdjustActivity.this.dismissProcessingDialog();
            }
        });
    }

    /**
     * Follows shareLine's pattern, and also passes the app name as text.
     */
    private void shareWeibo(Bitmap cropBitmap) {
        showProcessingDialog();
        logEvent("PhotoSharebySinaweibo");
        ShareUtil.shareToSinaWeibo(this, cropBitmap, "sync_sina", null,
                getResources().getString(com.sweet.tr.camcorder.makeup.R.string.app_name), new ShareUtil.ShareCallback() {
            @Override
            public void onShareComplete(boolean success, boolean installed) {
                ProEditAdjustActivity.this.dismissProcessingDialog();
            }
        });
    }

    private void shareQq(Bitmap cropBitmap) {
        showProcessingDialog();
        logEvent("PhotoSharebyQQ");
        ShareUtil.shareToQQ(this, cropBitmap, "sync_qq", null, new ShareUtil.ShareCallback() {
            @Override
            public void onShareComplete(boolean success, boolean installed) {
                ProEditAdjustActivity.this.dismissProcessingDialog();
            }
        });
    }

    private void shareMoments(Bitmap cropBitmap) {
        showProcessingDialog();
        logEvent("PhotoSharebyMonent");
        ShareUtil.shareToMoments(this, cropBitmap, "sync_moment", null, new ShareUtil.ShareCallback() {
            @Override
            public void onShareComplete(boolean success, boolean installed) {
                ProEditAdjustActivity.this.dismissProcessingDialog();
            }
        });
    }

    private void shareWechat(Bitmap cropBitmap) {
        showProcessingDialog();
        logEvent("PhotoSharebyWechat");
        ShareUtil.shareToWechat(this, cropBitmap, "sync_wechat", null, new ShareUtil.ShareCallback() {
            @Override
            public void onShareComplete(boolean success, boolean installed) {
                ProEditAdjustActivity.this.dismissProcessingDialog();
            }
        });
    }

    /**
     * Passes the app name for both text arguments.
     */
    private void shareInstagram(Bitmap cropBitmap) {
        showProcessingDialog();
        String message = getResources().getString(com.sweet.tr.camcorder.makeup.R.string.app_name);
        logEvent("PhotoSharebyInstagram");
        ShareUtil.shareToInstagram(this, cropBitmap, "sync_instagram", message, message, new ShareUtil.ShareCallback() {
            @Override
            public void onShareComplete(boolean success, boolean installed) {
                ProEditAdjustActivity.this.dismissProcessingDialog();
            }
        });
    }

    private void shareFacebook(Bitmap cropBitmap) {
        showProcessingDialog();
        String message = getResources().getString(com.sweet.tr.camcorder.makeup.R.string.app_name);
        logEvent("PhotoSharebyFacebook");
        ShareUtil.shareToFacebook(this, cropBitmap, "sync_facebook", null, message, new ShareUtil.ShareCallback() {
            @Override
            public void onShareComplete(boolean success, boolean installed) {
                ProEditAdjustActivity.this.dismissProcessingDialog();
            }
        });
    }

    /**
     * Messenger gets the saved file URI with the image/jpeg type instead of a bitmap. No
     * processing dialog is shown, and the event is logged even when the URI is null.
     */
    private void shareFacebookMessenger(Uri cropImageUri) {
        if (cropImageUri != null) {
            MessengerUtils.shareToMessenger(this, 30013, ShareToMessengerParams.newBuilder(cropImageUri, "image/jpeg").build());
        }
        logEvent("PhotoSharebyFacebookMessage");
    }

    /**
     * Passes the app name for both text arguments, like shareInstagram.
     */
    private void shareTumblr(Bitmap cropBitmap) {
        showProcessingDialog();
        String message = getResources().getString(com.sweet.tr.camcorder.makeup.R.string.app_name);
        logEvent("PhotoSharebyTumblr");
        ShareUtil.shareToTumblr(this, cropBitmap, "sync_tumblr", message, message, new ShareUtil.ShareCallback() {
            @Override
            public void onShareComplete(boolean success, boolean installed) {
                ProEditAdjustActivity.this.dismissProcessingDialog();
            }
        });
    }

    private void shareKakaoTalk(Bitmap cropBitmap) {
        showProcessingDialog();
        String message = getResources().getString(com.sweet.tr.camcorder.makeup.R.string.app_name);
        logEvent("PhotoSharebyKakaoTalk");
        ShareUtil.shareToKakaoTalk(this, cropBitmap, "sync_kakaotalk", message, new ShareUtil.ShareCallback() {
            @Override
            public void onShareComplete(boolean success, boolean installed) {
                ProEditAdjustActivity.this.dismissProcessingDialog();
            }
        });
    }

    // asks for a five-star rating once enough photos were saved
    private void showRatingDialog() {
        int savePhotoCount = SharedPrefHelper.getInt("SavePhotoTimes", 0);
        // The prompt is skipped once hasRateInSaveShareView1 is true, which happens after a store
        // page was opened from it. It is also skipped when the default language is zh.
        if (!SharedPrefHelper.getBoolean("hasRateInSaveShareView1", false) && Locale.getDefault().getLanguage().compareTo("zh") != 0) {
            long showStarTime = SharedPrefHelper.getLong("showfivestaralerttime", 0L);
            long elapsed = System.currentTimeMillis() - showStarTime;
            // Needs at least 3 saves since the counter was last reset, and a week (6.048E8 ms)
            // since cancel or OK was pressed. A stored time of 0 means neither was pressed.
            if (savePhotoCount >= 3 && (showStarTime == 0L || elapsed > 6.048E8)) {
                // Handles a tapped star, where which is compared with the star view ids. Five
                // stars opens the app's store page at once and sets the flag that stops later
                // prompts. Fewer stars opens a second dialog with that many stars filled. Its OK
                // button resets the counter and the timer, and its fifth star also opens the store
                // page. An unmatched id counts as 0 stars.
                DialogInterface.OnClickListener starClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        int starCount;
                        switch (which) {
                            case com.sweet.tr.camcorder.makeup.R.id.dialog_five_star_0:
                                starCount = 1;
                                break;
                            case com.sweet.tr.camcorder.makeup.R.id.dialog_five_star_1:
                                starCount = 2;
                                break;
                            case com.sweet.tr.camcorder.makeup.R.id.dialog_five_star_2:
                                starCount = 3;
                                break;
                            case com.sweet.tr.camcorder.makeup.R.id.dialog_five_star_3:
                                starCount = 4;
                                break;
                            case com.sweet.tr.camcorder.makeup.R.id.dialog_five_star_4:
                                starCount = 5;
                                break;
                            default:
                                starCount = 0;
                                break;
                        }
                        if (starCount != 5) {
                            final int stars = starCount;
                            new StarRatingDialog.Builder(ProEditAdjustActivity.this)
                                    .setLayout(com.sweet.tr.camcorder.makeup.R.layout.dialog_five_star2).setViewBinder(new StarRatingDialog.ViewBinder() {
                                @Override
                                public void bindView(View view) {
                                    int[] starIds = {com.sweet.tr.camcorder.makeup.R.id.dialog_five_star_0,
                                            com.sweet.tr.camcorder.makeup.R.id.dialog_five_star_1,
                                            com.sweet.tr.camcorder.makeup.R.id.dialog_five_star_2,
                                            com.sweet.tr.camcorder.makeup.R.id.dialog_five_star_3,
                                            com.sweet.tr.camcorder.makeup.R.id.dialog_five_star_4};
                                    // Fills the first stars positions with the full star icon. 0
                                    // stars fills none.
                                    for (int index = 0; index < stars; index++) {
                                        ((ImageView) view.findViewById(starIds[index]))
                                                .setImageResource(com.sweet.tr.camcorder.makeup.R.drawable.icon_star_f);
                                    }
                                }
                            }).setClickListener(com.sweet.tr.camcorder.makeup.R.id.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface okDialog, int okWhich) {
                                    try {
                                        okDialog.dismiss();
                                        // Like cancel in the first dialog, OK restarts both the
                                        // save count and the one-week wait.
                                        SharedPrefHelper.putInt("SavePhotoTimes", 0);
                                        SharedPrefHelper.putLong("showfivestaralerttime", System.currentTimeMillis());
                                        EventLogger.logEvent("FiveStarClick", "CLICK_BUTTON",
                                                String.format("%d STAR", stars));
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                    }
                                }
                            }).setClickListener(com.sweet.tr.camcorder.makeup.R.id.dialog_five_star_4,
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface rateDialog, int rateWhich) {
                                    rateDialog.dismiss();
                                    MarketHelper.openMarket(InstaCameraApplication.getInstance().getApplicationContext(),
                                            InstaCameraApplication.getInstance().getApplicationContext().getPackageName());
                                    SharedPrefHelper.putBoolean("hasRateInSaveShareView1", true);
                                    EventLogger.logEvent("FiveStarClick", "CLICK_BUTTON", "OK");
                                }
                            }).setCancelable(true).create().show();
                        } else {
                            MarketHelper.openMarket(InstaCameraApplication.getInstance().getApplicationContext(),
                                    InstaCameraApplication.getInstance().getApplicationContext().getPackageName());
                            SharedPrefHelper.putBoolean("hasRateInSaveShareView1", true);
                            EventLogger.logEvent("FiveStarClick", "CLICK_BUTTON", "OK");
                        }
                    }
                };
                // Builds the first dialog. Cancel resets the save count and starts the one-week
                // wait, and each of the five stars goes to starClickListener. A failure to build
                // or show the dialog is reported to Crashlytics.
                try {
                    new StarRatingDialog.Builder(this).setLayout(com.sweet.tr.camcorder.makeup.R.layout.dialog_five_star)
                            .setClickListener(com.sweet.tr.camcorder.makeup.R.id.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SharedPrefHelper.putInt("SavePhotoTimes", 0);
                            SharedPrefHelper.putLong("showfivestaralerttime", System.currentTimeMillis());
                            EventLogger.logEvent("FiveStarClick", "CLICK_BUTTON", "CANCEL");
                        }
                    }).setClickListener(com.sweet.tr.camcorder.makeup.R.id.dialog_five_star_0, starClickListener)
                            .setClickListener(com.sweet.tr.camcorder.makeup.R.id.dialog_five_star_1, starClickListener)
                            .setClickListener(com.sweet.tr.camcorder.makeup.R.id.dialog_five_star_2, starClickListener)
                            .setClickListener(com.sweet.tr.camcorder.makeup.R.id.dialog_five_star_3, starClickListener)
                            .setClickListener(com.sweet.tr.camcorder.makeup.R.id.dialog_five_star_4, starClickListener).create().show();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * An adjustment's timing runs from opening its panel to the completed render in didSaveImage,
     * keyed by the adjust key.
     */
    private void logTimingStart(String tag) {
        TimingTracker.start(tag);
    }

    private void logTimingEnd(String tag) {
        TimingTracker.end(tag);
    }

    /**
     * Reports a tapped filter to Flurry and Answers. Analytics failures are printed, not thrown.
     */
    private void logFilterClick(String filterName) {
        try {
            HashMap<String, String> flurryParams = new HashMap<>();
            flurryParams.put("Filter", filterName);
            FlurryAgent.logEvent("Filter_Click", flurryParams);
            Log.v(this.logTag, "Filter_Click" + filterName);
            Answers.getInstance().logCustom(new CustomEvent("Filter_Click").putCustomAttribute("Filter", filterName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the filter at selectedFilterIndex when a filter is confirmed. It checks first that
     * the index lies within filterInfos.
     */
    private void logFilterSelected() {
        try {
            if (this.selectedFilterIndex >= 0 && this.selectedFilterIndex < this.filterInfos.size()) {
                String filterName = this.filterInfos.get(this.selectedFilterIndex).name;
                HashMap<String, String> flurryParams = new HashMap<>();
                flurryParams.put("Filter", filterName);
                FlurryAgent.logEvent("Filter_Selected", flurryParams);
                Log.v(this.logTag, "Filter_Selected" + filterName);
                Answers.getInstance().logCustom(new CustomEvent("Filter_Selected").putCustomAttribute("Filter", filterName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like logFilterSelected but for saves. The index must be above 0, so the entry at
     * position 0 is not reported.
     */
    private void logFilterSaved() {
        try {
            if (this.selectedFilterIndex > 0 && this.selectedFilterIndex < this.filterInfos.size()) {
                String filterName = this.filterInfos.get(this.selectedFilterIndex).name;
                HashMap<String, String> flurryParams = new HashMap<>();
                flurryParams.put("Filter", filterName);
                FlurryAgent.logEvent("Filter_Saved", flurryParams);
                Log.v(this.logTag, "Filter_Saved" + filterName);
                Answers.getInstance().logCustom(new CustomEvent("Filter_Saved").putCustomAttribute("Filter", filterName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a plain event to both analytics services and ignores any exception they throw.
     */
    private void logEvent(String event) {
        try {
            FlurryAgent.logEvent(event);
            Answers.getInstance().logCustom(new CustomEvent(event));
        } catch (Exception e) {
        }
    }

    // delivers filtered thumbnails from the worker thread without leaking the activity
    static class WeakActivityHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while worker threads still hold messages
         * for it. Messages that arrive after that are dropped.
         */
        private WeakReference<ProEditAdjustActivity> activityRef;

        public WeakActivityHandler(ProEditAdjustActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ProEditAdjustActivity activity = this.activityRef.get();
            if (activity != null && msg != null) {
                final Bitmap bitmap = (Bitmap) msg.obj;
                final int chain = msg.what;
                // A null thumbnail is not placed and no further load starts, so the chain stops at
                // that position.
                if (bitmap != null) {
                    activity.glContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            // Placing comes before loading the next thumbnail because the next
                            // load reads the filterIndex that placeFilterThumbnail advanced. A
                            // thumbnail of a replaced chain is dropped, and that chain ends.
                            if (chain == activity.thumbnailChain) {
                                activity.placeFilterThumbnail(bitmap);
                                activity.loadNextFilterThumbnail();
                            }
                        }
                    });
                }
            }
        }
    }
}
