/*
 * Shows a set of photos inside the polygon regions of a template and lets the user pick a colour
 * filter for them, then saves the composed image. onCreate reads the intent extras. Camera photos
 * come from CapturedPhotoHolder; album photos are loaded by AlbumImageLoader and arrive in
 * processorListener. Either way the photos go through layoutPhotos, which sizes the container and
 * configures the four stacked image layers. preprocessPhotos then makes working copies on a worker
 * thread, and applyFilter filters those copies and shows them on the compose layers. showProgress
 * and hideProgress set and clear the shared processing flag, and applyFilter and the random button
 * do nothing while it is set.
 */
package com.brinedor.starcamera.camera;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.camera.adapter.FilterAdapter;
import com.brinedor.starcamera.camera.model.FilterInfo;
import com.brinedor.starcamera.camera.model.FilterInfoManager;
import com.brinedor.starcamera.commonview.FilterListView;
import com.brinedor.starcamera.main.FullscreenActivity;
import com.sweet.tr.camcorder.makeup.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import unnamed.AlbumImageLoader;
import unnamed.BroadcastActions;
import unnamed.CapturedPhotoHolder;
import unnamed.DeviceUtil;
import unnamed.EventReporter;
import unnamed.FilterFactory;
import unnamed.FilterItem;
import unnamed.FilterListProvider;
import unnamed.FilterProcessor;
import unnamed.ImageFilter;
import unnamed.ImageLayoutInfo;
import unnamed.ImageSizeHelper;
import unnamed.LoadingDialog;
import unnamed.PhotoSaver;
import unnamed.PreferenceUtil;
import unnamed.SettingsManager;
import unnamed.TemplateInfo;
import unnamed.TemplateManager;
import unnamed.TemplateRegion;
import unnamed.ToastUtil;

import wantu.sephiroth.android.library.imagezoom.TRoundImageViewLayout;

public class PhotoAddFilterActivity extends FullscreenActivity {
  /**
   * Unfiltered layer, configured with the same region layout as the other three. It stays visible
   * while onShowPress hides the processed layers.
   */
  private TRoundImageViewLayout originalView;
  /**
   * Processed layer that captureBeautyView draws at 1.5x for the automatic save. It is hidden and
   * shown together with the compose layers.
   */
  private TRoundImageViewLayout beautyView;
  /**
   * Receives the filtered bitmaps first (or the preprocessed ones for the original filter). Its
   * alpha follows the filter seek bar.
   */
  private TRoundImageViewLayout composeView;
  /**
   * Gets the same bitmaps as composeView after a short delay (300 ms, or 700 ms for the original
   * filter). Its alpha also follows the filter seek bar.
   */
  private TRoundImageViewLayout fadeComposeView;
  private FrameLayout imageAreaLayout;
  private FilterListView filterListView;
  private FrameLayout filterImageContainer;
  private FrameLayout filterPanel;
  private Button backButton;
  private Button saveButton;
  private FrameLayout filterCloseLayout;
  private Button filterButton;
  private Button randomButton;
  private ImageView watermarkView;
  private TextView filterNameText;
  private FrameLayout filterSeekLayout;
  private FrameLayout softSeekLayout;
  private SeekBar filterSeekBar;
  private SeekBar softenSeekBar;
  private GestureDetector gestureDetector;
  private View touchView;
  private FrameLayout randomTipLayout;
  private FrameLayout slideTipLayout;
  private RelativeLayout softLevelLayout;
  private TextView levelText;
  private TextView tagText;
  private TemplateInfo templateConfig;
  private AlbumImageLoader imageProcessor;

  /**
   * Source photos. The camera path replaces this list with the holder's list. The album path
   * clears it and adds the single loaded bitmap.
   */
  private ArrayList<Bitmap> originalBitmaps = new ArrayList<>();
  /**
   * Mutable ARGB_8888 copies made by preprocessPhotos on a worker thread. They are the input to
   * every filter run, so the originals are never modified.
   */
  private ArrayList<Bitmap> preprocessedBitmaps = new ArrayList<>();
  /**
   * Cleared and refilled on the UI thread each time a filter run finishes. Both compose layers
   * then show it.
   */
  private ArrayList<Bitmap> filteredBitmaps = new ArrayList<>();
  private ArrayList<Bitmap> spareBitmaps = new ArrayList<>();
  private ArrayList<Bitmap> cachedBitmaps = new ArrayList<>();

  private int templateId;
  private boolean fromAlbum = false;
  /**
   * 10000 means no filter was preselected. preprocessPhotos selects a list item only when the
   * intent passed a different id.
   */
  private int filterInfoId = 10000;
  private int groupInfoId = 100;
  /**
   * Picks the starting soften level in onCreate: 0.6 when enabled, otherwise 0.
   */
  private boolean softenEnabled = true;
  private boolean slimFaceEnabled = true;
  private boolean blurEnabled = false;
  private boolean cornerEnabled = false;
  private int filterId;
  /**
   * Toggled by a tap on the centred list item and used to show or hide the seek rows.
   * hideFilterPanel resets it to false.
   */
  private boolean filterPanelShown = false;
  private String filterName;
  private LoadingDialog progressDialog;
  private boolean watermarkEnabled;
  /**
   * Filter strength in 0..1, taken from seek bar progress / 100. It is used as the alpha of the
   * compose layers and as the fade-in target, and is reported as a percentage.
   */
  private float filterLevel = 1.0f;
  private float softLevel = 0.0f;
  private BroadcastReceiver screenReceiver = null;
  /**
   * True from showProgress until hideProgress. Only applyFilter and the random button check it.
   */
  private boolean processing = false;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_photo_add_filter);
    Intent intent = getIntent();
    // Template 0 is used when the activity was started without an intent.
    templateId = 0;
    if(intent != null) {
      templateId = intent.getIntExtra("TEMPLATE_ID", 0);
      fromAlbum = intent.getBooleanExtra("PHOTO_FROM_ALBUM", false);
      filterInfoId = intent.getIntExtra("FILTERINFO_ID", 10000);
      groupInfoId = intent.getIntExtra("GROUPINFO_ID", 100);
      softenEnabled = intent.getBooleanExtra("SOFTEN_ENABLE", true);
      slimFaceEnabled = intent.getBooleanExtra("SLIMFACE_ENABLE", true);
    }

    if(softenEnabled) {
      softLevel = 0.6f;
    } else {
      softLevel = 0.0f;
    }

    filterNameText = (TextView) findViewById(R.id.tv_filtername);
    filterNameText.setShadowLayer(5, 3, 2, getResources().getColor(R.color.gray_5e));
    filterNameText.setVisibility(View.INVISIBLE);

    softLevelLayout = (RelativeLayout) findViewById(R.id.ly_soft_level);
    levelText = (TextView) findViewById(R.id.tv_soft_level);
    tagText = (TextView) findViewById(R.id.tv_soft_tag);
    softLevelLayout.setVisibility(View.INVISIBLE);

    watermarkEnabled = true;

    filterPanel = (FrameLayout) findViewById(R.id.ly_filter);
    filterImageContainer = (FrameLayout) findViewById(R.id.filterimagecontainer);
    filterPanel.setVisibility(View.INVISIBLE);
    filterListView = (FilterListView) findViewById(R.id.listview_filter);

    imageAreaLayout = (FrameLayout) findViewById(R.id.ly_imgae_area);
    backButton = (Button) findViewById(R.id.btn_back);
    saveButton = (Button) findViewById(R.id.btn_save);
    filterButton = (Button) findViewById(R.id.btn_filter);
    randomButton = (Button) findViewById(R.id.btn_random);
    filterCloseLayout =(FrameLayout) findViewById(R.id.btn_filterclose);
    filterSeekBar = (SeekBar) findViewById(R.id.filter_seekbar);
    softenSeekBar = (SeekBar) findViewById(R.id.sk_soften);
    filterSeekLayout = (FrameLayout) findViewById(R.id.ly_seek_filter);
    softSeekLayout = (FrameLayout) findViewById(R.id.ly_seek_soft);
    filterPanelShown = false;
    touchView = findViewById(R.id.view_touch);
    randomTipLayout = (FrameLayout) findViewById(R.id.layout_tip_random);
    slideTipLayout = (FrameLayout) findViewById(R.id.layout_tip_fliping);
    originalView = (TRoundImageViewLayout) findViewById(R.id.iv_originalView);
    beautyView = (TRoundImageViewLayout) findViewById(R.id.iv_beautyview);
    composeView = (TRoundImageViewLayout) findViewById(R.id.iv_compose);
    fadeComposeView = (TRoundImageViewLayout) findViewById(R.id.iv_fadecompose);
    watermarkView = (ImageView) findViewById(R.id.iv_wm);
    if (!watermarkEnabled) {
      watermarkView.setVisibility(View.INVISIBLE);
    }

    if(fromAlbum) {
      // Album path. The URI strings are parsed and loaded asynchronously, and layout and
      // preprocessing wait for processorListener. If the extra is missing, nothing is loaded.
      List<String> uriStringList = intent.getStringArrayListExtra("URIS_FROM_ALBUM");
      if(uriStringList != null) {
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        for (int i = 0; i < uriStringList.size(); i++) {
          uriList.add(Uri.parse(uriStringList.get(i)));
        }
        processAlbumPhotos(uriList);
      }
    } else {
      // Camera path. This list shares the holder's bitmaps rather than copying them.
      originalBitmaps = CapturedPhotoHolder.getInstance().getBitmaps();
      // The template is looked up by id here because layoutPhotos picks a template by aspect ratio
      // only for album photos.
      templateConfig = TemplateManager.getInstance().getTemplateById(templateId);
      layoutPhotos(originalBitmaps);
      // Deferred with post so preprocessing runs after onCreate returns and after the layout
      // change queued by layoutPhotos. captureView gives null for a view that is still zero-sized.
      originalView.post(new Runnable() {
        @Override
        public void run() {
          preprocessPhotos();
        }
      });
    }

    // Must run in onCreate because it also creates gestureDetector, which the touch listener calls
    // on every event.
    this.bindListeners();

    // The adapter is in place before the posted preprocessPhotos callback calls
    // setItemSelectedById.
    this.initFilterList();
  }

  /**
   * Each list click goes to filterClickListener, which builds the ImageFilter and calls
   * applyFilter.
   */
  private void initFilterList() {
    FilterAdapter filterAdapter = new FilterAdapter(this, FilterListProvider.getFilterList());
    filterListView.setAdapter(filterAdapter);
    filterListView.setCommonListener(filterClickListener);
  }

  /**
   * Shown only while the stored flag is still true, which is its default.
   */
  private void showSlideTip() {
    if(slideTipLayout != null && PreferenceUtil.getBoolean("showSlideTip", true)) {
      slideTipLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Hiding also stores false. Once the tip has been hidden, whether by a touch, a button or
   * onDestroy, it never shows again.
   */
  private void hideSlideTip() {
    if(slideTipLayout != null) {
      slideTipLayout.setVisibility(View.INVISIBLE);
    }

    PreferenceUtil.putBoolean("showSlideTip", false);
  }

  /**
   * Shown only while the stored flag is still true, which is its default.
   */
  private void showRandomTip() {
    if(randomTipLayout != null && PreferenceUtil.getBoolean("showRandomTip", true)) {
      randomTipLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Like hideSlideTip, this stores false so the random tip is not shown again.
   */
  private void hideRandomTip() {
    if(randomTipLayout != null) {
      randomTipLayout.setVisibility(View.INVISIBLE);
    }

    PreferenceUtil.putBoolean("showRandomTip", false);
  }

  protected void registerFilterReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(BroadcastActions.ACTION_UPDATE);
    registerReceiver(screenReceiver, filter);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Registered on every start.
    registerFilterReceiver();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    if(screenReceiver != null) {
      unregisterReceiver(screenReceiver);
    }
    // Calling the hide methods here also saves both tip flags as false.
    hideSlideTip();
    hideRandomTip();
    super.onDestroy();
  }

  /**
   * A dialog is created only when none exists, so nested calls share one dialog. Cancelling it
   * goes through hideProgress, which also clears processing.
   */
  private void showProgress() {
    if(progressDialog == null) {
      Log.v("PhotoAddFilterActivity", "PhotoAddFilterActivity ShowProcessBar");
      processing = true;
      progressDialog = LoadingDialog.show(this, "", true, false, new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
          hideProgress();
        }
      }, false);
    }
  }

  /**
   * processing is always cleared. The dialog is dismissed only while the activity is not
   * finishing, and nulling it makes repeated calls harmless.
   */
  private void hideProgress () {
    Log.v("PhotoAddFilterActivity", "PhotoAddFilterActivity HideProcessBar");
    processing = false;
    if (progressDialog != null && !isFinishing()) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  /**
   * Draws the view at its current size into a new ARGB_8888 bitmap. It returns null when the view
   * has no width or height yet.
   */
  private Bitmap captureView(View view) {
    Bitmap bmp = null;
    int w = view.getWidth();
    int h = view.getHeight();

    if (w > 0 && h > 0) {
      bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      Canvas c = new Canvas(bmp);
      view.draw(c);
    }

    return bmp;
  }

  /**
   * Makes one working copy of each original on a worker thread, with the progress dialog open. For
   * example, 3 originals add 3 mutable copies to preprocessedBitmaps.
   */
  private void preprocessPhotos() {
    this.showProgress();

    final Bitmap originalBitmap = captureView(originalView);

    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          if(originalBitmaps != null) {
            for (Bitmap bmp : originalBitmaps) {
              // Copying keeps the originals untouched. The copy is mutable so later code can draw
              // on it.
              Bitmap bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
              Log.d("PhotoAddFilterActivity", "bmp width:" + bitmap.getWidth() + " height:" + bitmap.getHeight());

              long time = new Date().getTime();
              Log.d("PhotoAddFilterActivity", "operation PreProcess time:" + String.valueOf(time));

              Log.d("PhotoAddFilterActivity", "operation PreProcess spare time:" + String.valueOf((new Date().getTime() - time)));
              preprocessedBitmaps.add(bitmap);
            }

            // After all copies are added, the UI thread closes the dialog and selects the intent's
            // filter in the list.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                hideProgress();

                if (filterInfoId != 10000) {
                  filterListView.setItemSelectedById(filterInfoId);
                }
              }
            });
          }
        } catch (Exception e) {
          // On failure the dialog is still closed, so processing is released.
          e.printStackTrace();
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              hideProgress();
            }
          });
        }
      }
    });

    thread.start();
  }

  /**
   * Shows the unfiltered copies, or filters every copy and fades the results in. The call is
   * ignored while another operation holds the progress dialog, and for a null filter.
   */
  private void applyFilter(final ImageFilter filter, final String name, final boolean updateLabel) {
    try {
      if (filter == null || processing) {
        return;
      }

      filterName = name;
      Log.d("PhotoAddFilterActivity", "start  do filter operation:" + name);

      if (filter.isOriginal) {
        // show the unfiltered photos
        composeView.updateBitmaps(preprocessedBitmaps);

        // The compose layer fades in at once, and the fade layer receives the same bitmaps 700 ms
        // later.
        animateViewSlide(composeView, R.anim.fade_in, false);

        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            fadeComposeView.updateBitmaps(preprocessedBitmaps);
          }
        }, 700);
      } else {
        // Setting processing makes further applyFilter calls return early until this run's
        // hideProgress.
        showProgress();
        Thread thread = new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              // Each copy, one per template region, is filtered on this worker thread; the
              // UI-thread runnable only shows the results. The hideProgress in finally is queued
              // behind it, so the dialog closes after filtering ends.
              final ArrayList<Bitmap> newBitmaps = new ArrayList<>();
              for (Bitmap preprocessed : preprocessedBitmaps) {
                // The copy keeps preprocessedBitmaps unfiltered for the next run. The strength
                // passed is fixed at 1.0, and the seek bar's level is applied as layer alpha
                // instead.
                Bitmap bitmap = preprocessed.copy(Bitmap.Config.ARGB_8888, true);
                newBitmaps.add(FilterProcessor.processImage(PhotoAddFilterActivity.this, bitmap, filter, 1.0f));
              }
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  Log.d("PhotoAddFilterActivity", "finished do filter operation:" + name);

                  filteredBitmaps.clear();
                  filteredBitmaps.addAll(newBitmaps);
                  // Results are shown only when there is one bitmap per template region. For
                  // example, a 4-region template needs 4 filtered bitmaps, and otherwise the views
                  // keep their old images.
                  if (filteredBitmaps.size() == templateConfig.regions.size()) {
                    if (composeView != null) {
                      composeView.updateBitmaps(filteredBitmaps);
                      // Fades the new images in from 0 up to the current filterLevel.
                      fadeInView(composeView, filterLevel);

                      // Runs 300 ms later, matching the fade length, to update the fade layer, the
                      // label and the tips.
                      new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                          if (updateLabel) {
                            filterNameText.setText(name);
                            showFilterName();
                          }

                          fadeComposeView.updateBitmaps(filteredBitmaps);
                          showSlideTip();
                          showRandomTip();
                        }
                      }, 300);
                    }
                  }
                }
              });
            } catch (Exception e) {
              e.printStackTrace();
            } finally {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  hideProgress();
                }
              });
            }
          }
        });

        thread.start();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Nothing is animated when filterLevel is 0 or below.
   */
  private void fadeInView(final View view, float filterLevel) {
    if (view == null || filterLevel <= 0) {
      return;
    }

    // The alpha goes from 0 up to filterLevel over 300 ms.
    AlphaAnimation alphaAnimation = new AlphaAnimation(0, filterLevel);
    alphaAnimation.setDuration(300);
    // Without fill-after, the view goes back to its own alpha when the animation ends. That alpha
    // is set by the filter seek bar.
    alphaAnimation.setFillAfter(false);
    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        Log.e("PhotoAddFilterActivity", "PhotoAddFilterActivity startViewFadeAnimation " + view.toString());
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    view.startAnimation(alphaAnimation);
  }

  AlbumImageLoader.Listener processorListener = new AlbumImageLoader.Listener() {
    @Override
    public void onProgress(int numberOfRenderedPhotos) {
    }

    @Override
    public void onProcessed(final ArrayList<Bitmap> bmps, int flags) {
      Log.i("PhotoAddFilterActivity", "DidProcessed");

      // Only the first bitmap of the result is used.
      final Bitmap bmp = bmps.get(0);

      // A null first bitmap means loading failed, so the user sees a toast and the activity
      // closes.
      if(bmp == null) {
        Toast.makeText(getApplicationContext(), R.string.error_crop_image, Toast.LENGTH_SHORT).show();
        PhotoAddFilterActivity.this.finish();
      } else {
        // The loaded bitmap replaces the contents of originalBitmaps, and the rest mirrors the
        // camera path: layout, then posted preprocessing.
        if(originalBitmaps != null) {
          originalBitmaps.clear();
          originalBitmaps.add(bmp);
        }
        layoutPhotos(originalBitmaps);
        originalView.post(new Runnable() {
          @Override
          public void run() {
            preprocessPhotos();
          }
        });
      }
    }
  };

  /**
   * Chains two animations: the fade in, then a long fade out. The label is made invisible only
   * when the second one ends.
   */
  private void showFilterName() {
    filterNameText.setVisibility(View.VISIBLE);
    Animation animation = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, R.anim.fade);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, R.anim.fade_out_longtime);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {

          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }

          @Override
          public void onAnimationEnd(Animation animation) {
            filterNameText.setVisibility(View.INVISIBLE);
          }
        });

        filterNameText.startAnimation(fadeOutAnimation);
      }
    });

    filterNameText.startAnimation(animation);
  }

  private void bindListeners() {
    this.backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FlurryAgent.logEvent("Filter_btnBackClicked");
        PhotoAddFilterActivity.this.finish();
      }
    });
    this.filterButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FlurryAgent.logEvent("Filter_btnFilterShowClicked");
        showFilterPanel();
        hideRandomTip();
      }
    });

    this.randomButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Ignored while a progress operation is running.
        if(processing) {
          return;
        }
        FlurryAgent.logEvent("Filter_FilterRandomClicked");
        hideRandomTip();
        hideSlideTip();
      }
    });

    this.saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The event is reported before saving, using the last applied filter name and the current
        // level.
        reportFilterEvent();

        hideRandomTip();

        saveAndShare();
      }
    });

    filterCloseLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FlurryAgent.logEvent("Filter_btnHideFilterClicked");
        hideFilterPanel();
      }
    });

    // Every event is passed to gestureDetector and consumed, so touchView receives the whole
    // gesture.
    this.touchView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
          // On release, this restores the three layers that onShowPress hid, which ends the
          // press-to-compare state.
          case MotionEvent.ACTION_UP:
            beautyView.setVisibility(View.VISIBLE);
            composeView.setVisibility(View.VISIBLE);
            fadeComposeView.setVisibility(View.VISIBLE);

            break;
          default:
            break;
        }
        gestureDetector.onTouchEvent(event);
        return true;
      }
    });

    filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.v("PhotoAddFilterActivity", "onProgressChanged\uff1a" + progress);
        try{
          tagText.setText(getString(R.string.effect));
          levelText.setText(String.format("+ %d", progress));
          // For example, progress 75 gives alpha 0.75 on both compose layers and shows the label
          // "+ 75".
          filterLevel= progress / 100f;
          composeView.setAlpha(filterLevel);
          fadeComposeView.setAlpha(filterLevel);
        }catch (Exception e){
          e.printStackTrace();
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        Log.v("PhotoAddFilterActivity", "onStartTrackingTouch");
        if(softLevelLayout != null) {
          softLevelLayout.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        Log.v("PhotoAddFilterActivity", "onStopTrackingTouch:"+seekBar.getProgress());
        if(softLevelLayout != null) {
          softLevelLayout.setVisibility(View.INVISIBLE);
        }

        // Clears the level label once the drag ends.
        tagText.setText("");
        levelText.setText("");
      }
    });

    softenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
          tagText.setText(getString(R.string.soft));
          levelText.setText(String.format("+ %d", progress));
          // For example, progress 60 gives softLevel 0.6.
          softLevel = progress/100.0f;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        if(softLevelLayout != null) {
          softLevelLayout.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        try {
          int progress = seekBar.getProgress();
          // The final position is read again when the drag stops.
          softLevel = progress/100.0f;

          if (softLevelLayout != null)
            softLevelLayout.setVisibility(View.INVISIBLE);

          tagText.setText("");
          levelText.setText("");
        } catch(Exception e) {
          e.printStackTrace();
        }
      }
    });

    gestureDetector = new GestureDetector(this, gestureListener);

  }

  /**
   * Shows both seek rows and scrolls the list to the current item.
   */
  private void showFilterPanel() {
    filterSeekLayout.setVisibility(View.VISIBLE);
    softSeekLayout.setVisibility(View.VISIBLE);
    if(filterListView != null) {
      filterListView.scrolltoCurrentItem();
    }
    // gone is false, so the panel stays visible after sliding in.
    animateViewSlide(filterPanel, R.anim.slider_out_bottom_2, false);
  }

  private void hideFilterPanel() {
    filterSeekLayout.setVisibility(View.INVISIBLE);
    softSeekLayout.setVisibility(View.INVISIBLE);
    filterPanelShown = false;
    // gone is true, so the panel becomes invisible when the slide-out animation ends.
    animateViewSlide(filterPanel, R.anim.slide_in_bottom_2, true);
  }


  /**
   * Sizes the image container to the template's aspect ratio within the screen, scales the region
   * outlines to pixels, and gives all four layers the same layout. Any exception is only printed.
   */
  private void layoutPhotos(ArrayList<Bitmap> bitmaps) {
    try {
      // For album photos, the template is chosen from the first bitmap's width to height ratio,
      // and it replaces any template found earlier.
      if (fromAlbum) {
        Bitmap bmp = bitmaps.get(0);
        float ratio = (float)bmp.getWidth()/(float)bmp.getHeight();

        templateConfig = TemplateManager.getInstance().getTemplateByRatio(ratio);
        Log.e("PhotoAddFilterActivity", "template ratio:"+String.valueOf(ratio));
      }

      // With no template or no bitmaps, nothing is laid out.
      if (templateConfig != null && this.composeView != null && bitmaps != null && bitmaps.size() > 0) {
        float ratio = templateConfig.ratio;

        // The available height is the screen height minus 120 dp. For example, a 1080x1920 screen
        // at density 3 leaves maxh 1560.
        float maxw = this.getResources().getDisplayMetrics().widthPixels;
        float maxh = this.getResources().getDisplayMetrics().heightPixels-DeviceUtil.dip2px(this, 120);
        int imgh = (int) maxh;
        int imgw = (int) (ratio * maxh);

        // Starts height-bound and switches to width-bound when the template is wider than the
        // space. For example, with ratio 1.0 and 1080/1560 ≈ 0.69 the size becomes 1080x1080,
        // while with ratio 0.5 it stays 780x1560.
        if (ratio > maxw / maxh) {
          imgw = (int) maxw;
          imgh = (int) (maxw / ratio);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = imgw;
        layoutParams.height = imgh;

        this.filterImageContainer.setLayoutParams(layoutParams);
        composeView.setBackgroundColor(Color.WHITE);
        originalView.setBackgroundColor(Color.WHITE);
        beautyView.setBackgroundColor(Color.WHITE);
        fadeComposeView.setBackgroundColor(Color.WHITE);

        FrameLayout.LayoutParams watermarkParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        watermarkParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // The scale is relative to a 1920 px width. For example, imgw 1080 gives 0.8 × 0.5625 =
        // 0.45.
        float watermarkscale = 0.8f * ((float) imgw / 1920);
        Bitmap watermarkBitmap = null;
        // the watermark is only sized when its bitmap is available
        if (watermarkBitmap != null) {
          float waterMarkWidth = (float) watermarkBitmap.getWidth() / getResources().getDisplayMetrics().density;
          float waterMarkHeight = (float) watermarkBitmap.getHeight() / getResources().getDisplayMetrics().density;

          watermarkParams.width = (int) (waterMarkWidth * 3 * watermarkscale);
          watermarkParams.height = (int) (waterMarkHeight * 3 * watermarkscale);
          watermarkParams.bottomMargin = DeviceUtil.dip2px(this, 5);
          watermarkParams.rightMargin = DeviceUtil.dip2px(this, 5);
          watermarkView.setLayoutParams(watermarkParams);
        }

        List<List<Point>> pps = new ArrayList<>();
        List<List<PointF>> pfs = new ArrayList<>();
        // Region points are multiplied by the container size. For example, (0.5, 0.25) in a
        // 1080x1080 container becomes (540, 270). The relative points are passed on unchanged.
        for (int k = 0; k < templateConfig.regions.size(); ++k) {
          TemplateRegion ar = templateConfig.regions.get(k);
          List<PointF> ps = ar.points;
          List<Point> p1 = new ArrayList<>();
          for (int i = 0; i < ps.size(); ++i) {
            float x = ps.get(i).x;
            float y = ps.get(i).y;
            float offsetx = x * imgw;
            float offsety = y * imgh;
            p1.add(new Point((int) offsetx, (int) offsety));
          }

          pps.add(p1);
          pfs.add(ar.relativePoints);
        }

        // A single region gets no border, and several regions get 2 dp borders.
        int strokew = templateConfig.regions.size() == 1 ? 0 : DeviceUtil.dip2px(this, 2);
        ImageLayoutInfo imi = new ImageLayoutInfo(pps, pfs, bitmaps, 0, false, true, 0);
        imi.setBorderWidth(strokew);

        // All four layers get the same info object, so their regions line up.
        this.composeView.configByInfo(imi);
        this.originalView.configByInfo(imi);
        this.beautyView.configByInfo(imi);
        this.fadeComposeView.configByInfo(imi);

        // The automatic save happens only for camera photos, and only when the auto-save setting
        // is on, which is its default.
        if (!fromAlbum && SettingsManager.isEnabled(SettingsManager.KEY_AUTO_SAVE, this, true)) {
          saveSnapshotLater();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Waits 1 s on a worker thread, then has the UI thread capture beautyView and saves it. Save
   * errors are only reported to Crashlytics, and nothing is shown to the user.
   */
  private void saveSnapshotLater() {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        try {
          // The capture is wrapped in a FutureTask run on the UI thread, because the view is drawn
          // there. get() blocks this worker until the bitmap is ready.
          FutureTask<Bitmap> capture = new FutureTask<>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
              return captureBeautyView();
            }
          });
          runOnUiThread(capture);
          Bitmap bitmap = capture.get();
          File file = PhotoSaver.saveBitmap(bitmap);
          if (file != null) {
            PhotoSaver.addToGallery(file.getAbsolutePath(), PhotoAddFilterActivity.this);
          }
        } catch (Exception e) {
          Crashlytics.logException(e);
        }
      }
    });

    thread.start();
  }

  /**
   * Captures the whole container on the UI thread, so the saved image includes every visible
   * layer at its current alpha. A null file shows a failure toast.
   */
  private void saveAndShare() {
    showProgress();

    final Bitmap bitmap = captureView(filterImageContainer);
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // Saving happens on the worker thread. A saved file is added to the gallery.
          final File file = PhotoSaver.saveBitmap(bitmap);
          if (file == null) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                ToastUtil.show(PhotoAddFilterActivity.this, R.string.photo_share_save_fail);

                hideProgress();
              }
            });

          } else {
            PhotoSaver.addToGallery(file.getAbsolutePath(), PhotoAddFilterActivity.this);
          }
        } catch (Exception e) {
          e.printStackTrace();
          Crashlytics.logException(e);

          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              hideProgress();
            }
          });
        } finally {
          // Runs on every path. The earlier hideProgress calls are harmless because hideProgress
          // nulls the dialog.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              hideProgress();
            }
          });
        }
      }
    });

    thread.start();
  }

  /**
   * Renders beautyView 1.5 times larger than its on-screen size. It returns null when the view is
   * missing or has no size yet.
   */
  private Bitmap captureBeautyView() {
    Bitmap bmp = null;
    if (beautyView != null) {
      int w = beautyView.getWidth();
      int h = beautyView.getHeight();

      if (w > 0 && h > 0) {
        // The compound assignment truncates to int. For example, a width of 1081 becomes 1621.
        w *= 1.5f;
        h *= 1.5f;
        bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.scale(1.5f, 1.5f);
        // Bitmap filtering and anti-aliasing smooth the upscaled drawing.
        c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        beautyView.draw(c);
      }
    }

    return bmp;
  }

  private void animateViewSlide(final View view, int animId, final boolean gone) {
    animatePairSlide(view, null, animId, gone);
  }

  private void animatePairSlide(final View view, final View view1, int animId, final boolean gone) {
    // Both views are made visible before the animation. The animation itself runs only on the
    // first view.
    view.setVisibility(View.VISIBLE);
    if(view1 != null)
      view1.setVisibility(View.VISIBLE);
    Animation animation = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, animId);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The first view is hidden only when gone is set. The second view, if given, is always
        // hidden at the end.
        if(gone) {
          view.setVisibility(View.INVISIBLE);
        }
        if(view1 != null)
          view1.setVisibility(View.INVISIBLE);
      }
    });

    view.startAnimation(animation);
  }

  private FilterListView.OnFilterClickListener filterClickListener = new FilterListView.OnFilterClickListener() {

    @Override
    public void onFilterClicked(int position, FilterItem item, boolean isCenter) {
      Log.v("PhotoAddFilterActivity", "filterClicked:" + item.name);
      // A tap on the centred item toggles the seek rows instead of applying a filter.
      if(isCenter) {
        filterPanelShown = !filterPanelShown;
        filterSeekLayout.setVisibility(filterPanelShown ? View.VISIBLE : View.INVISIBLE);
        // The soften row is offered only when there is exactly one photo.
        if(originalBitmaps != null && originalBitmaps.size() == 1) {
          softSeekLayout.setVisibility(filterPanelShown ? View.VISIBLE : View.INVISIBLE);
        }
      } else {
        try {
          filterId = item.id;
          FilterInfo filterInfo = FilterInfoManager.getInstance().getFilterInfoById(filterId);

          // An id with no FilterInfo is ignored.
          if (filterInfo != null) {
            ImageFilter filter = FilterFactory.getInstance(PhotoAddFilterActivity.this).createFilter(filterInfo);
            String name = item.name;
            // Uses the Chinese names for simplified or traditional Chinese locales, and the list
            // item's name otherwise.
            if (DeviceUtil.isSimplifiedChinese()) {
              name = filterInfo.name_cn;
            } else if (DeviceUtil.isTraditionalChinese()) {
              name = filterInfo.name_tw;
            }

            applyFilter(filter, name, true);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  };

  private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {


    @Override
    public boolean onDown(MotionEvent e) {
      // Any touch-down dismisses both tips for good.
      hideRandomTip();
      hideSlideTip();
      return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
      Log.v("PhotoAddFilterActivity", "onShowPress");
      // Holding a press hides the processed layers, so originalView shows until ACTION_UP restores
      // them.
      beautyView.setVisibility(View.INVISIBLE);
      fadeComposeView.setVisibility(View.INVISIBLE);
      composeView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      Log.v("PhotoAddFilterActivity", "onSingleTapUp");
      return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // A fling counts only when its horizontal travel is more than 50 px greater than its
      // vertical travel. For example, dx = -200 and dy = 30 gives 170, and the leftward 200 px
      // selects the next filter with true.
      final float distanceleft = e1.getX() - e2.getX();
      final float distanceright = e2.getX() - e1.getX();

      // a mostly horizontal fling switches to the next or previous filter
      if (Math.abs(e2.getX() - e1.getX()) - Math.abs(e2.getY() - e1.getY()) > 50) {
        if (Math.abs(velocityX) > 0)
        {
          if (distanceleft > 50) {
            filterListView.nextOneSelected(true);
            Log.v("PhotoAddFilterActivity", "ScreenSliderRight");
          }
          else if (distanceright > 50) {
            filterListView.nextOneSelected(false);
            Log.v("PhotoAddFilterActivity", "ScreenSliderLeft");
          }
        }
      }

      return false;
    }
  };


  /**
   * The loaded result is delivered to processorListener. The maximum size comes from
   * ImageSizeHelper.
   */
  private void processAlbumPhotos(ArrayList<Uri> uriList) {
    try {
      imageProcessor = new AlbumImageLoader();
      imageProcessor.setListener(processorListener);
      imageProcessor.setUris(uriList);
      imageProcessor.setMaxSize(ImageSizeHelper.getMaxSize(1));
      imageProcessor.execute(new ArrayList[]{uriList});
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  // report

  private void reportFilterEvent() {
    Map<String, String> properties = new HashMap<>();

    properties.put("filtername", filterName);
    // The level is sent as an integer percentage. For example, 0.75 becomes "75". filterName is
    // null until a filter has been applied.
    properties.put("filterLevel", String.valueOf((int)(filterLevel * 100)));
    properties.put("blurenable", String.valueOf(blurEnabled));
    properties.put("cornerenable", String.valueOf(cornerEnabled));

    EventReporter.logFilterEvent(properties);
  }

  // handle back

  public boolean popFragmentIfAny() {
    boolean result = false;
    try {
      FragmentManager manager = this.getSupportFragmentManager();
      if (manager.getBackStackEntryCount() > 0) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        manager.popBackStack();
        ft.commitAllowingStateLoss();
        result = true;
      }
    } catch(Throwable t) {
    }
    return result;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = true;
    // Only the first back event is handled, by popping a fragment or else leaving. Repeated back
    // events are consumed without doing anything.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      if (!this.popFragmentIfAny()) {
        this.exitWithTransition();
      }
    } else {
      result = super.onKeyDown(keyCode, event);
    }

    return result;
  }

  public void exitWithTransition() {
    this.finish();

    // Called after finish so that leaving uses the slide-right animations.
    this.overridePendingTransition(android.R.anim.slide_in_left,
            android.R.anim.slide_out_right);

    System.gc();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }
}
