/*
 * Runs the app's launch screen as a full-screen, non-cancelable dialog that plays a splash, may
 * show an ad (an own ad from a cached or downloaded object, a third-party ad, or a bundled local
 * image), may show guide pages, and then closes. initViews, called from onCreateView, registers on
 * EventBus, reads the splash duration and first-launch state, and either starts the ad download or
 * calls decideFirstLaunch; ad events that arrive in onSplashEvent also lead into
 * decideFirstLaunch, then decideAdDisplay, then showAdImage. One Handler reruns countdownRunnable
 * once a second, and adState tells it whether the ad is still to come (0) or already shown or
 * skipped (1). When the count reaches zero it shows the guides, closes, or waits for the page to
 * load under a skip timer. Dismissal in this class happens only in finishSplash, which cancels the
 * timers, posts follow-up events and dismisses the dialog.
 */
package com.telvolio.webapp.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.os.EnvironmentCompat;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.common.GlobalState;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.GuideImages;
import com.telvolio.webapp.modes.Threeparty;
import com.telvolio.webapp.service.CacheClearService;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.service.UpdateFilterIpService;
import com.telvolio.webapp.transition.ActivityTransition;
import com.telvolio.webapp.utils.AdTask;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.JsonUtils;
import com.telvolio.webapp.utils.PrefsUtils;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.video.TexureviewVideo;
import com.telvolio.webapp.video.VideoListener;
import com.telvolio.webapp.views.GuideViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashFragment extends DialogFragment implements View.OnClickListener, GuideViewPager.LastPagerListener, VideoListener {
    /**
     * Ad source: 0 until an event or fallback picks one, 1 for an own or local ad (AdveMode), 2
     * for a third-party ad (Threeparty); onClick, decideAdDisplay and countdownRunnable branch on
     * it.
     */
    private int adType = 0;

    /**
     * Value carried by the "bslAd" event; finishSplash posts "downloadAd" only when this is 1 and
     * adType is 1.
     */
    private int adFlag = 0;
    private View splashView;
    private TextView skipButton;
    private ImageView adImageView;
    private GuideViewPager guideViewPager;
    private TexureviewVideo adVideoView;
    private TexureviewVideo splashVideoView;

    private AppConfig config;
    private Context context;
    /**
     * Version code last stored under "isfirst"; initViews compares it with the running version to
     * set firstInstall.
     */
    private int savedVersionCode;

    private List<String> guideImages;
    /**
     * Drawable ids of the guide pages, appended by showGuidePages and read by SplashPagerAdapter
     * for page count and content.
     */
    private List<Integer> pageResIds = new ArrayList<>();
    private AdveMode advertisement;
    /**
     * Set only by showAdImage for a cached video ad; it makes skip stop the video and lets onPause
     * pause it.
     */
    private boolean isVideoAd = false;
    /**
     * Marks that onPause paused a playing ad video, so onResume restarts only a video it paused
     * itself.
     */
    private boolean videoPaused;

    /**
     * Remaining countdown in milliseconds; it starts at splashDuration seconds times 1000, can be
     * replaced by an ad delay, and drops by 1000 on each tick.
     */
    private long countdownMillis;
    /**
     * The ad's own delay; it becomes the countdown when a third-party ad is shown after the splash
     * has used up its time.
     */
    private long adDelayMillis;
    /**
     * The longer of countdownMillis and adDelayMillis, e.g. a 3000 ms splash with a 5000 ms ad
     * delay gives 5000.
     */
    private long showDelayMillis;
    /**
     * Skip timer from startSkipTimer; null until first started, which onProgress checks so it
     * starts only one.
     */
    private Timer adTimer;
    /**
     * Set once the countdown is over but the page was not yet loaded; a later "dismiss" event
     * closes the splash only when this is true.
     */
    private boolean canDismiss = false;
    /**
     * True when the stored "isfirst" version differs from the current version code, i.e. first
     * launch of this version.
     */
    private boolean firstInstall = false;
    /**
     * Time of the last accepted finish from the guide pages, used for a 2-second debounce.
     */
    private long lastClickTime;
    /**
     * 0 while the ad is still to be shown when the countdown reaches zero; 1 once the ad is shown
     * or skipped, so reaching zero ends the splash.
     */
    private int adState;

    private AdTask adTask;
    private Threeparty threeParty;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no saved state and the splash disabled, the window styling below is skipped; after
        // a restore it is applied regardless.
        if (savedInstanceState == null) {
            if (config.splashEnabled) {
            } else {
                return;
            }
        }

        Window window = getDialog().getWindow();
        // From Android P on, content may extend into the display cutout along the short edges.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
        // From Lollipop on, the translucent flags are cleared and the layout is drawn full screen
        // behind transparent status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        // Skip stops the countdown, then stops the video ad or cancels adTask and hides the image
        // and button; guides follow only when both guideEveryLaunch and guideEnabled are set, else
        // the splash closes.
        switch (view.getId()) {
            case R.id.btnSkip:
                handler.removeCallbacks(countdownRunnable);
                if (isVideoAd) {
                    adVideoView.stop();
                } else {
                    if (adTask != null) {
                        adTask.cancel();
                    }
                    adImageView.setVisibility(View.GONE);
                    skipButton.setVisibility(View.GONE);
                }
                if (config.guideEveryLaunch) {
                    if (config.guideEnabled) {
                        showGuidePages();
                    } else {
                        finishSplash();
                    }
                } else {
                    finishSplash();
                }
                break;
            case R.id.ivAdvertisement:
            case R.id.video:
                // An own ad with an empty ad_url ignores the tap and leaves the splash up;
                // otherwise WebActivity opens with that url and the splash closes.
                if (adType == 1) {
                    if (advertisement != null) {
                        String ad_url = advertisement.getDatas().getAd_url();
                        if (TextUtils.isEmpty(ad_url)) {
                            return;
                        }
                        Intent adIntent = new Intent(context, WebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", ad_url);
                        adIntent.putExtras(bundle);
                        startActivity(adIntent);
                        finishSplash();
                    }
                }
                // A third-party ad first posts a "clickAd" event carrying its model, then opens
                // its url the same way.
                if (adType == 2) {
                    if (threeParty != null) {
                        EventBusMessage message = new EventBusMessage();
                        message.event = "clickAd";
                        message.setModel(threeParty);
                        EventBus.getDefault().post(message);

                        Intent adIntent = new Intent(context, WebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", threeParty.getAd_url());
                        adIntent.putExtras(bundle);
                        startActivity(adIntent);
                        finishSplash();
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen style without a title; setCancelable(false) below keeps the back key from
        // dismissing the splash.
        setStyle(STYLE_NO_TITLE, R.style.DialogFullScreen);
        context = getActivity();
        setCancelable(false);
        config = AppConfig.getInstance(getActivity());

        // 第一次安装或者覆盖安装时存储第一次启动标识
        if (TextUtils.isEmpty((String) PrefsUtils.get(getActivity(), "FirstInstall", ""))) {
            // "FirstInstall" goes from empty to "1" on the first run and from "1" to "0" on the
            // next; any other value stays as it is.
            PrefsUtils.put(getActivity(), "FirstInstall", "1");
        } else if ("1".equals(PrefsUtils.get(getActivity(), "FirstInstall", ""))) {
            PrefsUtils.put(getActivity(), "FirstInstall", "0");
        }

        // The filter service is started with the stored "filter_vno" (default "0") only when it is
        // not already running.
        if (!AppUtils.isServiceRunning(getActivity(), UpdateFilterIpService.class)) {
            String filterV = (String) PrefsUtils.get(getActivity(), "filter_vno", "0");
            Intent intent = new Intent(getActivity(), UpdateFilterIpService.class);
            intent.putExtra("vno", filterV);
            getActivity().startService(intent);
        }

        // Cache clearing starts only when enabled in the config and not already running.
        if (!AppUtils.isServiceRunning(getActivity(), CacheClearService.class) && config.cacheClearEnabled) {
            Intent intent = new Intent(getActivity(), CacheClearService.class);
            getActivity().startService(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A nonzero dialogAnimation is mapped to a window animation style before the view is
        // inflated.
        if (config.dialogAnimation != 0) {
            ActivityTransition transition = new ActivityTransition();
            int animationStyle = transition.getAnimationStyle(config.dialogAnimation);
            getDialog().getWindow().getAttributes().windowAnimations = animationStyle;
        }

        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        // initViews registers for events and starts the whole splash flow, so the views must exist
        // first.
        initViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adTask != null) {
            adTask.cancel();
        }
        if (adTimer != null) {
            adTimer.cancel();
        }
        handler.removeCallbacks(countdownRunnable);

        // Matches the register call in initViews.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a playing video ad is paused; image ads keep counting down while the fragment is
        // paused.
        if (isVideoAd && adVideoView.isPlaying()) {
            adVideoView.pause();
            videoPaused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPaused) {
            videoPaused = false;
            adVideoView.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onError(MediaPlayer mediaPlayer, int what, int extra) {
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (config.showSkipButton) {
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setText(context.getResources().getString(R.string.splash_skip_text));
        }
        // The video plays once prepared; in logo mode "1" the splash background is cleared so the
        // video shows.
        adVideoView.start();
        if (config.splashLogoMode.equals("1")) {
            clearSplashBackground();
        }
    }

    @Override
    public void onProgress(int secondsLeft) {
        // Only the final progress value, 0, acts: guides when guideEveryLaunch and guideEnabled
        // are both set, else close if the page has loaded, otherwise allow a later "dismiss" and
        // start the skip timer once.
        if (secondsLeft == 0) {
            if (config.guideEveryLaunch) {
                if (config.guideEnabled) {
                    adVideoView.stop();
                    showGuidePages();
                } else {
                    if (GlobalState.pageLoaded) {
                        finishSplash();
                    } else {
                        canDismiss = true;
                        if (adTimer == null) {
                            startSkipTimer();
                        }
                    }
                }
            } else {
                if (GlobalState.pageLoaded) {
                    finishSplash();
                } else {
                    canDismiss = true;
                    if (adTimer == null) {
                        startSkipTimer();
                    }
                }
            }
        }
    }

    /**
     * Delivered on the main thread. A message names a single event, so at most one of the branches
     * below runs per message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSplashEvent(EventBusMessage message) {
        // An own ad: its flag and model are kept, then the first-launch routing picks guides or
        // the ad.
        if (!TextUtils.isEmpty(message.event) && message.event.equals("bslAd")) {
            adType = 1;
            adFlag = message.value;
            advertisement = (AdveMode) message.getModel();

            decideFirstLaunch();
        }
        if (!TextUtils.isEmpty(message.event) && message.event.equals("threeAd")) {
            adType = 2;
            threeParty = (Threeparty) message.getModel();

            decideFirstLaunch();
        }
        // On an ad error the current version is still stored on first launch, so the next start
        // does not count as first.
        if (!TextUtils.isEmpty(message.event) && message.event.equals("adError")) {
            if (firstInstall) {
                PrefsUtils.put(context, "isfirst", AppUtils.getVersionCode(context));
            }

            // Falls back to the bundled local image when enabled and found; otherwise adState 1
            // skips the ad and the countdown just runs out.
            if (config.localAdEnabled && ResourceUtils.getDrawableId(context, config.localAdImage) > 0) {
                adType = 1;
                decideFirstLaunch();
            } else {
                adState = 1;
                handler.postDelayed(countdownRunnable, 0);
            }
        }
        if (!TextUtils.isEmpty(message.event) && message.event.equals("dismiss")) {
            // A "dismiss" before the countdown ends is ignored; canDismiss is set only after it
            // ends.
            if (canDismiss) {
                finishSplash();
            }
        }
    }

    @Override
    public void onTouchLast() {
        // getCurrentItem is zero-based, so with 3 pages only index 2 gives 3, equal to the count.
        int currentItem = guideViewPager.getCurrentItem() + 1;
        if (currentItem == guideViewPager.getAdapter().getCount()) {
            // A second touch within 2000 ms of an accepted one is ignored, so finishSplash runs
            // once per burst.
            if (System.currentTimeMillis() - lastClickTime > 2000) {
                lastClickTime = System.currentTimeMillis();
                finishSplash();
            }
        }
    }

    /**
     * Bound to the looper of the thread that builds the fragment; countdownRunnable and the skip
     * timer's callback run there.
     */
    Handler handler = new Handler();
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // At zero with adState 0 the deferred ad starts now: an own ad through showAdImage
            // with adDelayMillis, a third-party picture loaded here with the countdown reset to
            // adDelayMillis, e.g. a 3 s splash then a 5 s ad.
            if (countdownMillis <= 0) {
                if (adState == 0) {
                    if (adType == 1) {
                        showAdImage(adDelayMillis);
                    } else if (adType == 2) {
                        adImageView.setVisibility(View.VISIBLE);
                        RequestBuilder<Drawable> request = Glide.with(context)
                                .load(threeParty.getAd_pic())
                                .apply(new RequestOptions().fitCenter());
                        request.into(adImageView);
                        adState = 1;
                        countdownMillis = adDelayMillis;
                        handler.postDelayed(countdownRunnable, 0);
                    }
                } else {
                    if (config.guideEnabled) {
                        if (config.guideEveryLaunch || firstInstall) {
                            showGuidePages();
                            // 如果是视频为splash,则关闭
                            if (config.splashMediaType == 1) {
                                adImageView.setVisibility(View.GONE);
                            } else if (config.splashMediaType == 2) {
                                splashVideoView.stop();
                                splashVideoView.setVisibility(View.GONE);
                            }
                        } else {
                            // Without guides the splash closes if the page has loaded; otherwise
                            // it waits for a "dismiss" event or the skip timer, whichever comes
                            // first.
                            if (GlobalState.pageLoaded) {
                                finishSplash();
                            } else {
                                canDismiss = true;
                                if (config.showSkipButton) {
                                    skipButton.setText(context.getResources().getString(R.string.splash_skip_text));
                                }
                                startSkipTimer();
                            }
                        }
                    } else {
                        if (GlobalState.pageLoaded) {
                            finishSplash();
                        } else {
                            canDismiss = true;
                            if (config.showSkipButton) {
                                skipButton.setText(context.getResources().getString(R.string.splash_skip_text));
                            }

                            startSkipTimer();
                        }
                    }
                }
            } else {
                // The skip button is visible only while the ad phase is on (adState 1); before
                // that it stays hidden.
                if (adState == 1) {
                    if (adType == 2 && config.splashLogoMode.equals("1")) {
                        clearSplashBackground();
                    }
                    if (config.showSkipButton) {
                        skipButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    skipButton.setVisibility(View.GONE);
                }
                if (config.showSkipButton) {
                    // Label shows whole seconds rounded, e.g. 2500 ms gives "3s"; a 5000 ms count
                    // shows 5s to 1s, and the zero branch runs about five seconds after the first
                    // tick.
                    skipButton.setText(Math.round(countdownMillis / 1000.0) + "s" + context.getResources().getString(R.string.splash_skip_text));
                }
                countdownMillis -= 1000;
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 判断是韦首次启动，显示不同页面
     */
    private void decideFirstLaunch() {
        // On first launch the version is stored first, so the guides appear only once per version
        // unless guideEveryLaunch is set.
        if (firstInstall) {
            // 存储启动flag值
            PrefsUtils.put(context, "isfirst", AppUtils.getVersionCode(context));
            // A third-party ad goes straight to the ad even on first launch; guides then come
            // after the countdown.
            if (adType == 2) {
                decideAdDisplay();
            } else {
                if (config.guideEnabled) {
                    GuideImages guideobj = config.guideImages;
                    if (guideobj != null) {
                        guideImages = guideobj.getItem();
                    }
                    // A missing or empty guide list falls through to the ad; a non-empty list
                    // shows the guides and no countdown is started.
                    if (guideImages == null || (guideImages != null && guideImages.isEmpty())) {
                        decideAdDisplay();
                    } else {
                        if (config.splashLogoMode.equals("1")) {
                            clearSplashBackground();
                        }
                        showGuidePages();
                    }
                } else {
                    decideAdDisplay();
                }
            }
        } else {
            decideAdDisplay();
        }
    }

    private void decideAdDisplay() {
        // With ads disabled, adState 1 makes the countdown run the splash duration and then close
        // or show guides.
        if (config.adEnabled) {
            if (adType == 1) {
                if (advertisement != null) {
                    // An own ad keeps the splash up for the longer of the splash duration and the
                    // ad's delay.
                    adDelayMillis = advertisement.getDatas().getAd_delay_time();
                    showDelayMillis = countdownMillis < adDelayMillis ? adDelayMillis : countdownMillis;
                } else {
                    // Without an ad object the bundled image, when enabled and found, uses the
                    // splash duration; otherwise the ad is skipped.
                    if (config.localAdEnabled && ResourceUtils.getDrawableId(context, config.localAdImage) > 0) {
                        showDelayMillis = countdownMillis;
                    } else {
                        adState = 1;
                        handler.postDelayed(countdownRunnable, 0);
                        return;
                    }
                }
                // Logo mode "0" shows the ad at once; any other mode sets adState 0 so the splash
                // runs its own time before the ad.
                if (config.splashLogoMode.equals("0")) {
                    showAdImage(showDelayMillis);
                } else {
                    adState = 0;
                    handler.postDelayed(countdownRunnable, 0);
                }
            } else if (adType == 2) {
                if (threeParty != null) {
                    // A delay that is missing or not numeric counts as 0: the ad does not hold the
                    // splash up.
                    try {
                        adDelayMillis = Integer.parseInt(threeParty.getAd_delay_time());
                    } catch (NumberFormatException e) {
                        adDelayMillis = 0;
                    }
                    // Logo mode "0" loads the picture now and counts the longer time, e.g. a 3000
                    // ms splash and a delay of "5000" give 5000.
                    if (config.splashLogoMode.equals("0")) {
                        adImageView.setVisibility(View.VISIBLE);
                        RequestBuilder<Drawable> request = Glide.with(context)
                                .load(threeParty.getAd_pic())
                                .apply(new RequestOptions().fitCenter());
                        request.into(adImageView);

                        showDelayMillis = countdownMillis < adDelayMillis ? adDelayMillis : countdownMillis;
                        adState = 1;

                        countdownMillis = showDelayMillis;
                        handler.postDelayed(countdownRunnable, 0);
                    } else {
                        adState = 0;
                        handler.postDelayed(countdownRunnable, 0);
                    }
                }
            }
        } else {
            adState = 1;
            handler.postDelayed(countdownRunnable, 0);
        }
    }

    private void showAdImage(long delayMillis) {
        // Ads disabled here closes the splash at once, skipping any guides.
        if (!config.adEnabled) {
            finishSplash();
        } else {
            // "advName" holds the path of the downloaded ad file; it is read only when external
            // cache storage is mounted.
            if (!TextUtils.isEmpty((String) PrefsUtils.get(context, "advName", ""))) {
                String fileUrl = (String) PrefsUtils.get(context, "advName", "");
                String state = EnvironmentCompat.getStorageState(context.getExternalCacheDir());
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // For a video ad the countdown is not restarted; the video callbacks
                    // onPrepared, onProgress and initError drive the rest.
                    if (advertisement.getDatas().getIs_video() == 1) {
                        isVideoAd = true;
                        adVideoView.setVisibility(View.VISIBLE);
                        adVideoView.setUrl(fileUrl);
                        adVideoView.setListener(this);
                    } else {
                        adImageView.setVisibility(View.VISIBLE);
                        try {
                            File adImgFile = new File(fileUrl);
                            // A missing file skips the ad without resetting countdownMillis, so
                            // when called at zero from countdownRunnable the splash ends on the
                            // next run.
                            if (!adImgFile.exists()) {
                                adState = 1;
                                handler.postDelayed(countdownRunnable, 0);
                            } else {
                                // The countdown is set to the ad delay and started before the
                                // image load is requested.
                                adState = 1;
                                countdownMillis = delayMillis;
                                handler.postDelayed(countdownRunnable, 0);
                                RequestBuilder<Drawable> request = Glide.with(SplashFragment.this)
                                        .load(adImgFile)
                                        .apply(new RequestOptions().fitCenter());
                                request.into(adImageView);
                                if (config.splashLogoMode.equals("1")) {
                                    clearSplashBackground();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The file cannot be read: as for a missing file, the countdown goes on.
                    adState = 1;
                    handler.postDelayed(countdownRunnable, 0);
                }
            } else {
                // With no downloaded ad the bundled drawable named by localAdImage is shown for
                // the given delay.
                if (config.localAdEnabled && ResourceUtils.getDrawableId(context, config.localAdImage) > 0) {
                    adState = 1;
                    countdownMillis = delayMillis;
                    handler.postDelayed(countdownRunnable, 0);
                    adImageView.setVisibility(View.VISIBLE);
                    RequestBuilder<Drawable> request = Glide.with(SplashFragment.this)
                            .load((ResourceUtils.getDrawableId(context, config.localAdImage)))
                            .apply(new RequestOptions().fitCenter());
                    request.into(adImageView);
                    if (config.splashLogoMode.equals("1")) {
                        clearSplashBackground();
                    }
                } else {
                    // With neither a file nor a local image, the empty image view is shown and the
                    // countdown still runs for the given delay.
                    adImageView.setVisibility(View.VISIBLE);
                    adState = 1;
                    countdownMillis = delayMillis;
                    handler.postDelayed(countdownRunnable, 0);
                }
            }
        }
    }

    private void startAdDownload() {
        // Network type 0 or ads disabled means continuing at once with whatever ad object was
        // cached. Otherwise the next step is left to the event DownloadAdveService.start posts.
        if (AppUtils.getNetworkType(context) == 0 || !config.adEnabled) {
            adType = 1;
            decideFirstLaunch();
        } else {
            DownloadAdveService.start(getActivity());
        }
    }

    private void clearSplashBackground() {
        // Posts to a new Handler on the calling thread; 800 ms later the splash view's background
        // becomes transparent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                splashView.setBackgroundResource(android.R.color.transparent);
            }
        }, 800);
    }

    private void startSkipTimer() {
        // java.util.Timer runs the task on its own background thread; finishSplash touches the
        // dialog and the fragment manager, so it is handed to the main thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishSplash();
                    }
                });
            }
        };
        adTimer = new Timer();
        // A negative timeout falls back to 10 seconds; 0 fires at once; e.g. 5 gives 5000 ms. Each
        // call replaces adTimer with a new timer.
        int timeoutSeconds = config.splashTimeout < 0 ? 10 : config.splashTimeout;
        adTimer.schedule(task, timeoutSeconds * 1000);
    }

    private void showGuidePages() {
        GuideImages guideobj = config.guideImages;
        if (guideobj != null) {
            guideImages = guideobj.getItem();
        }
        // No guide images means there is nothing to page through, so the splash closes.
        if (guideImages == null || (guideImages != null && guideImages.isEmpty())) {
            finishSplash();
            return;
        }
        if (adVideoView != null && adVideoView.getVisibility() == View.VISIBLE) {
            adVideoView.setVisibility(View.GONE);
        }
        // Ad image, video and skip button are hidden so only the pager is visible.
        if (adImageView.getVisibility() == View.VISIBLE) {
            adImageView.setVisibility(View.GONE);
        }
        skipButton.setVisibility(View.GONE);
        guideViewPager.setVisibility(View.VISIBLE);

        // Each configured name is resolved to a drawable id in list order, which is the page
        // order.
        for (String photoPath : guideImages) {
            int resId = ResourceUtils.getDrawableId(context, photoPath);
            pageResIds.add(resId);
        }

        SplashPagerAdapter splashPagerAdapter = new SplashPagerAdapter();
        guideViewPager.setAdapter(splashPagerAdapter);
        guideViewPager.setLastPagerListener(this);
        // The offscreen limit equals the page count, so every page stays instantiated while
        // swiping.
        guideViewPager.setOffscreenPageLimit(pageResIds.size());
    }

    private void finishSplash() {
        if (adTimer != null) {
            adTimer.cancel();
        }
        // Stops both the skip timer and any pending countdown tick so nothing reruns finishSplash
        // later.
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
        }

        // Set before the events are posted, so subscribers see the splash as gone.
        GlobalState.splashDismissed = true;

        // "downloadAd" is posted only for an own ad whose event carried value == 1.
        if (adType == 1 && adFlag == 1) {
            EventBusMessage message = new EventBusMessage();
            message.event = "downloadAd";

            EventBus.getDefault().post(message);
        }

        EventBusMessage message = new EventBusMessage();
        // "checkUp" carries firstInstall under the key "first".
        message.event = "checkUp";
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("first", firstInstall);
        message.setMapData(dataMap);

        EventBus.getDefault().post(message);
        // Allows dismissal even after the activity's state is saved, where a plain dismiss would
        // throw.
        dismissAllowingStateLoss();
    }

    private void initViews(View view) {
        // Registered here and unregistered in onDestroy; ad events can arrive only after the views
        // exist.
        EventBus.getDefault().register(this);

        splashView = view.findViewById(R.id.splashView);
        skipButton = (TextView) view.findViewById(R.id.btnSkip);
        // Background alpha 100 of 255 makes the skip button semi-transparent.
        skipButton.getBackground().setAlpha(100);
        skipButton.setOnClickListener(this);
        adImageView = (ImageView) view.findViewById(R.id.ivAdvertisement);
        adImageView.setOnClickListener(this);
        guideViewPager = (GuideViewPager) view.findViewById(R.id.page);
        adVideoView = (TexureviewVideo) view.findViewById(R.id.video);
        adVideoView.setOnClickListener(this);
        splashVideoView = (TexureviewVideo) view.findViewById(R.id.splashVideo);

        // splashDuration holds whole seconds as text, e.g. "3" gives 3000; a non-numeric value
        // throws here.
        countdownMillis = Integer.parseInt(config.splashDuration) * 1000;

        savedVersionCode = (int) PrefsUtils.get(context, "isfirst", 0);
        // A missing "isfirst" reads as 0, which differs from any real version code, so a fresh
        // install counts as first.
        firstInstall = AppUtils.getVersionCode(context) != savedVersionCode;

        if (config.splashEnabled) {
            if (config.adEnabled) {
                // The cached ad object is loaded before the download starts so the offline or
                // disabled path has it; a read failure leaves advertisement null.
                try {
                    String advObject = (String) PrefsUtils.get(context, "advObject", "");
                    if (!TextUtils.isEmpty(advObject)) {
                        advertisement = (AdveMode) JsonUtils.deserialize(advObject);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                startAdDownload();
            } else {
                decideFirstLaunch();
            }
        } else {
            // With the splash disabled, the dialog is not shown and the flow goes straight to
            // guides or closes.
            if (firstInstall) {
                PrefsUtils.put(context, "isfirst", AppUtils.getVersionCode(context));
                if (config.guideEnabled) {
                    showGuidePages();
                } else {
                    setShowsDialog(false);
                    finishSplash();
                }
            } else {
                // On later launches guides show only when both guideEnabled and guideEveryLaunch
                // are set.
                if (config.guideEnabled && config.guideEveryLaunch) {
                    showGuidePages();
                } else {
                    setShowsDialog(false);
                    finishSplash();
                }
            }
        }
    }

    @Override
    public void initError() {
        // A video that fails to start routes the same way as the skip button.
        if (config.guideEveryLaunch) {
            if (config.guideEnabled) {
                showGuidePages();
            } else {
                finishSplash();
            }
        } else {
            finishSplash();
        }
    }

    /**
     * Builds guide pages from pageResIds: each page is a new image view added to the pager and
     * filled by Glide.
     */
    class SplashPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageResIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the ImageViews themselves, so the key object and the view are the same.
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            RequestBuilder<Drawable> request = Glide.with(context)
                    .load((Object) pageResIds.get(position))
                    .apply(new RequestOptions().fitCenter());
            request.into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view from the pager when it is dropped.
            container.removeView((View) object);
        }
    }
}
