/*
 * Runs the launch screen: it shows first-run guide pages, or a splash countdown with an optional
 * image or video ad, and then opens the main screen. A Timer sends the seconds left to the handler
 * once a second. The handler updates the skip button, may show the ad partway through, and routes
 * onward when the count reaches 0. A first run is found by comparing the app's version code with
 * the one stored under "isfirst", and that value is written when the first run ends. For a video
 * ad, playback progress supplies the ticks instead of the Timer, and playback ends in
 * onCompletion.
 */
package com.telvolio.webapp.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.os.EnvironmentCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.service.CacheClearService;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.service.UpdateFilterIpService;
import com.telvolio.webapp.transition.ActivityTransition;
import com.telvolio.webapp.utils.ActivityHelper;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.JsonUtils;
import com.telvolio.webapp.utils.LogUtils;
import com.telvolio.webapp.utils.MainHandler;
import com.telvolio.webapp.utils.PrefsUtils;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.video.TexureviewVideo;
import com.telvolio.webapp.video.VideoListener;
import com.telvolio.webapp.views.GuideViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动/广告页面
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener, GuideViewPager.LastPagerListener,VideoListener {

    private TextView mBtnSkip;
    private GuideViewPager mViewPager;
    /**
     * Names of drawable resources for the guide pages; showGuide turns them into resource ids.
     */
    private List<String> guideImageUrls;
    /**
     * Resource ids that the guide adapter reads, filled by showGuide.
     */
    private List<Integer> guideImageIds = new ArrayList<>();
    /**
     * The countdown Timer; startCountdown replaces it each time, so an old one must be cancelled
     * first.
     */
    private Timer timerCount;
    private AppConfig mConfig;
    private boolean guide_enable;
    /**
     * The version code saved at the end of the last first run, or 0 if none has been saved.
     */
    private int versionCode;
    private boolean ad_enable;
    /**
     * Splash time left, in milliseconds; it is static, so it keeps its value between instances in
     * the same process.
     */
    public static long launcherTime;
    /**
     * The ad deserialized from preferences; it stays null when no ad is stored or reading fails.
     */
    private AdveMode adveMode;
    private ImageView ivAdvertisement;
    /**
     * Set once a video ad is set up; it stops tick 0 from routing and makes skip stop the video.
     */
    private boolean isVideo = false;
    /**
     * True only when onPause paused a playing video, so onResume restarts only that video.
     */
    private boolean videoPaused;
    private TexureviewVideo videoView;
    /**
     * Starts as the configured splash mode; the handler may change it to "2" when it starts a
     * second countdown for the ad.
     */
    private String ad_policy;
    /**
     * Ad delay in milliseconds: 0 when no ad is stored, and -1 for a video ad so the handler's
     * mid-count trigger never fires.
     */
    private long ad_delay_time;


    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity; Timer
     * ticks and video progress reach the UI through it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 接收Timer线程发送的倒计时秒数
            int timer = msg.what;

            LogUtils.debug("time:   "+timer);


            // In mode "0" the ad appears when the count reaches the ad delay; for example,
            // launcherTime 5000 and delay 3000 send 5, 4, 3, and the ad shows on 3. A delay of -1
            // or 0 fails the check below.
            if (AppConfig.getInstance(SplashActivity.this).splashLogoMode.equals("0")){
                if (timer == ad_delay_time / 1000){
                    if (ad_delay_time>0){
                        showAdvert();
                    }
                }
            }


            if (timer == 0) {
                mBtnSkip.setVisibility(View.GONE);
            }

            // With ads on, the button appears during the count only in modes "0" and "2"; in mode
            // "1" it stays as it was until the ad shows.
            if (timer > 0) {
                if (ad_enable){
                    // 机制0，开启广告后立即修改UI
                    if (ad_policy.equals("0") || ad_policy.equals("2")){
                        mBtnSkip.setVisibility(View.VISIBLE);
                    }
                }else {
                    // 未开启广告功能时立即修改UI
                    mBtnSkip.setVisibility(View.VISIBLE);
                }
            }
            // The label is refreshed on every tick, including 0, even when the button is hidden.
            mBtnSkip.setText(timer + "s 跳过");

            // 当倒计时结束时
            if (timer == 0 && !isVideo) {

                // Tick 0 marks the end of the count. A playing video ad ends in onCompletion
                // instead.
                if (timerCount != null) {
                    timerCount.cancel();
                }

                // 机制1，下载广告后显示并等待启动页时长
                if (adveMode != null && ad_enable && ad_policy.equals("1") && AppUtils.getVersionCode(SplashActivity.this) == versionCode) {

                    // Switching to "2" stops the next tick 0 from taking this branch again, so the
                    // second countdown ends in routing. "2" also keeps the skip button visible on
                    // each tick.
                    ad_policy = "2";

                    showAdvert();
                    // The countdown restarts from the ad's delay time on a new Timer. The old
                    // Timer was already cancelled above. A video's progress supplies the ticks.
                    if (!isVideo) {
                        launcherTime = adveMode.getDatas().getAd_delay_time();
                        startCountdown();
                    }
                } else {

                    if (mConfig.routeAfterAd) {
                        routeAfterSplash(0);
                    } else {
                        launchMain();
                    }
                }
            }

        }

        ;
    };

    /**
     * A video setup error ends the splash the same way the countdown does.
     */
    @Override
    public void initError() {
        if (timerCount != null) {
            timerCount.cancel();
        }
        if (mConfig.routeAfterAd) {
            routeAfterSplash(0);
        } else {
            launchMain();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSkip:
                if (!isVideo){
                    if (timerCount != null) {
                        timerCount.cancel();
                    }
                }else{
                    videoView.stop();
                }
                mBtnSkip.setVisibility(View.GONE);
                // Nulling the handler makes later Timer ticks and video progress drop their
                // messages, and makes onCompletion return without routing a second time.
                handler = null;
                if (mConfig.routeAfterAd) {
                    routeAfterSplash(0);
                } else {
                    launchMain();
                }
                break;

            case R.id.ivAdvertisement:
                if (null != adveMode) {
                    String ad_url = adveMode.getDatas().getAd_url();
                    // An ad with no link ignores the tap, and the countdown keeps running.
                    if (TextUtils.isEmpty(ad_url)) {
                        return;
                    }
                    if (timerCount != null) {
                        timerCount.cancel();
                    }
                    //跳转到web页
                    Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                    // The ad's link goes to the web screen under the "url" key, and the splash
                    // closes without opening the main screen itself.
                    Bundle bundle = new Bundle();
                    bundle.putString("url", ad_url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only video ads end here. Image ads end on tick 0 in the handler.
        if (adveMode.getDatas().getIs_video() == 1){
            if (timerCount != null) {
                timerCount.cancel();
            }
            if (mConfig.routeAfterAd) {
                // A null handler means skip has already routed away.
                if (handler == null) {
                    return;
                }
                routeAfterSplash(0);
            } else {
                launchMain();
            }
        }

    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Only logs the error; nothing here stops the video or routes away.
     */
    @Override
    public void onError(MediaPlayer mp, int what, int extra) {
        LogUtils.error("video error");
    }

    /**
     * The skip button appears only once the video is ready, and playback starts at once.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mBtnSkip.setVisibility(View.VISIBLE);
        videoView.start();
    }

    /**
     * Each progress value is sent as a tick; because isVideo is set, tick 0 does not route here,
     * and onCompletion routes instead.
     */
    @Override
    public void onProgress(int time) {
        if (handler != null){
            handler.sendEmptyMessage(time);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mConfig = AppConfig.getInstance(getApplicationContext());
        setContentView(R.layout.activity_splash);
        new ActivityHelper(SplashActivity.this, true);

        mBtnSkip = (TextView) findViewById(R.id.btnSkip);
        mBtnSkip.getBackground().setAlpha(100);  //0~255透明度值
        mBtnSkip.setOnClickListener(this);

        // Defaults to 0, so a fresh install never matches the app's version and takes the
        // first-run path.
        versionCode = (int) PrefsUtils.get(SplashActivity.this, "isfirst", 0);
        ad_enable = mConfig.adEnabled;
        guide_enable = mConfig.guideEnabled;
        ad_policy = mConfig.splashLogoMode;

        ivAdvertisement = (ImageView) findViewById(R.id.ivAdvertisement);

        // This is a first run of the current version, including after an update;
        // routeAfterSplash(1) shows guides or starts the first-run countdown.
        if (AppUtils.getVersionCode(this) != versionCode) {
            // 第一次启动
            routeAfterSplash(1);
        } else if (AppUtils.getVersionCode(this) == versionCode) {
            loadAdConfig();
            if (ad_enable && ad_policy.equals("0")){
                showAdvert();
            }
            // The countdown is skipped only when a video ad is already playing. In that case
            // video progress supplies the ticks.
            if (!isVideo) {

                 // Only with ads off and no splash time does the main screen open at once. With
                 // ads on and launcherTime 0, the countdown sends 0 on its first run and routes
                 // right away.
                 if (launcherTime <= 0 && !ad_enable) {
                        launchMain();
                }else {
                        startCountdown();
                }
            }
        }

        // The download runs whatever branch was taken above, so a new ad can be ready for a later
        // launch.
        if (ad_enable && AppUtils.getNetworkType(this) != 0) {
            startAdDownload();
        }

        if (!AppUtils.isServiceRunning(this, UpdateFilterIpService.class)) {
            // The stored filter version, "0" if none, is passed so the service can tell what it
            // already has.
            String versionNo = (String) PrefsUtils.get(this, "filter_vno", "0");
            Intent intent = new Intent(this, UpdateFilterIpService.class);
            intent.putExtra("vno", versionNo);
            startService(intent);
        }
        if (!AppUtils.isServiceRunning(this, CacheClearService.class) && mConfig.cacheClearEnabled) {
            startService(new Intent(this, CacheClearService.class));
        }

    }

    /**
     * 显示引导页
     */
    public void showGuide() {
        // The guide takes over the screen, so any ad view and the skip button are hidden first.
        mViewPager = (GuideViewPager) findViewById(R.id.page);
        if (null != videoView && videoView.getVisibility() == View.VISIBLE) {
            videoView.setVisibility(View.GONE);
        }
        if (ivAdvertisement.getVisibility() == View.VISIBLE) {
            ivAdvertisement.setVisibility(View.GONE);
        }
        mBtnSkip.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);

        for (String url : guideImageUrls) {
            int rid = ResourceUtils.getDrawableId(SplashActivity.this, url);
            guideImageIds.add(rid);
        }
        GuidePagerAdapter adapter = new GuidePagerAdapter();
        mViewPager.setAdapter(adapter);
        mViewPager.setLastPagerListener(this);
        // The offscreen limit equals the page count, so every guide page is kept in memory once
        // created.
        mViewPager.setOffscreenPageLimit(guideImageIds.size());

    }

    /**
     * The firstRun parameter is 1 for the first run of this version and 0 otherwise.
     */
    private void routeAfterSplash(int firstRun) {

        // Guide pages belong to the first run of a version only.
        if (guide_enable && firstRun == 1) {
            // Guide names come from config; if they are absent or empty, the first run falls back
            // to the countdown in finishFirstRun.
            if (mConfig.guideImages != null) {
                guideImageUrls = mConfig.guideImages.getItem();
            }
            if (guideImageUrls != null && (guideImageUrls != null && !guideImageUrls.isEmpty())) {
                showGuide();
            } else {
                finishFirstRun();
            }
        } else {
            // Called with 0, routeAfterSplash always ends in launchMain.
            if (firstRun == 1) {
                finishFirstRun();
            } else {
                launchMain();
            }
        }
    }

    private void showAdvert() {
        if (!ad_enable || adveMode == null) {
            return;
        }

        // advName holds the stored ad file path; if it is empty, the ad view and skip button are
        // shown with no content.
        if (!TextUtils.isEmpty((String)PrefsUtils.get(SplashActivity.this, "advName", ""))) {
            String advname = (String) PrefsUtils.get(this, "advName", "");
            String state = EnvironmentCompat.getStorageState(getExternalCacheDir());
            // If external storage is not mounted, nothing is shown and isVideo stays false.
            if(Environment.MEDIA_MOUNTED.equals(state)) {
                if (adveMode.getDatas().getIs_video() == 1){
                    isVideo = true;
                    videoView = (TexureviewVideo) findViewById(R.id.video);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setUrl(advname);
                    // Registering this activity as listener lets onPrepared start playback and
                    // onProgress drive the ticks.
                    videoView.setListener(SplashActivity.this);
                }else {
                    ivAdvertisement.setVisibility(View.VISIBLE);
                    try {
                        File fileImg = new File(advname);
                        // A missing file leaves the ad view visible but empty, with no click
                        // handler and the skip button unchanged.
                        if(!fileImg.exists()){
                            return;
                        }
                        RequestBuilder<Drawable> request = Glide.with(SplashActivity.this).load(fileImg);
                        request.apply(new RequestOptions().fitCenter());
                        request.into(ivAdvertisement);
                        ivAdvertisement.setOnClickListener(this);
                        mBtnSkip.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            ivAdvertisement.setVisibility(View.VISIBLE);
            mBtnSkip.setVisibility(View.VISIBLE);

        }
    }

    private void launchMain() {
        int delay = 0;
        // The 200 ms delay applies only once the countdown has used up all its time; a skip
        // partway through still has time left and opens the main screen at once.
        if (launcherTime < 1) {
            delay = 200;
        }

        MainHandler.get().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                SplashActivity.this.finish();
                // The transition is applied after finish, so it covers the exit of this screen.
                new ActivityTransition().applyTransition(mConfig.transitionStyle, SplashActivity.this);
            }
        }, delay);
    }

    private void finishFirstRun() {

        // Loads the ad and splash time, but no ad is shown here; in mode "0" the handler may still
        // show it partway through the count.
        loadAdConfig();

        if (ad_enable) {
            if (AppConfig.getInstance(this).splashLogoMode.equals("0")){
                mBtnSkip.setVisibility(View.VISIBLE);
            }
        }
        startCountdown();
        // The field versionCode keeps its old value, so the mode "1" check at tick 0 still fails
        // and no second countdown starts on this first run.
        PrefsUtils.put(SplashActivity.this, "isfirst", AppUtils.getVersionCode(this));
    }

    /**
     * The network and ad flag are checked again so the method can be called on its own.
     */
    private void startAdDownload() {
        if (AppUtils.getNetworkType(this) != 0 && ad_enable) {
            DownloadAdveService.start(this);
        }
    }

    /**
     * 开始倒计时秒数
     */
    private void startCountdown() {
        timerCount = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                int timer = 0;
                // launcherTime is in ms. For example, 3000 sends 3, 2 and 1 on successive seconds
                // and then 0, the end of the count; less than a second left also ends it. 0 is
                // resent every second until the handler cancels the timer.
                if (SplashActivity.launcherTime >= 1000) {
                    timer = (int) (launcherTime / 1000);
                    launcherTime = launcherTime - 1000;
                } else {
                    launcherTime = 0;
                }
                if (handler != null) {
                    handler.sendEmptyMessage(timer);
                }
            }
        };

        // The first tick runs at once, then one runs each second on the Timer's own thread, which
        // is why results go through the handler.
        timerCount.schedule(task, 0, 1000);
    }

    private void loadAdConfig() {
        String launcherTimeStr = mConfig.splashDuration;
        if (!TextUtils.isEmpty(launcherTimeStr)) {
            try {
                // splashDuration is in seconds, for example "3" gives 3000 ms; a negative value is
                // ignored and text that is not a number is only logged, so launcherTime keeps its
                // old value.
                int time = Integer.parseInt(launcherTimeStr) * 1000;
                if (time >= 0) {
                    SplashActivity.launcherTime = time;
                }

            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }

        if (ad_enable) {
            try {
                String advObject = (String) PrefsUtils.get(this, "advObject", "");
                if(!TextUtils.isEmpty(advObject)) {
                    // On an IOException the ad from any earlier load stays as it was, and
                    // ad_delay_time is not updated.
                    this.adveMode = (AdveMode) JsonUtils.deserialize(advObject);
                    ad_delay_time = this.adveMode.getDatas().getAd_delay_time();
                }else{
                    ad_delay_time = 0;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (this.adveMode != null){

                if(this.adveMode.getDatas().getIs_video() == 0){
                    if (AppConfig.getInstance(this).splashLogoMode.equals("0")) {
                        // In mode "0" an image ad stretches the splash to cover its delay; for
                        // example, splash 3000 and delay 5000 give 5000.
                        launcherTime = launcherTime < ad_delay_time?ad_delay_time:launcherTime;
                    }
                }else {
                    if (this.adveMode.getDatas().getIs_video() == 1){
                        // A video has no delayed appearance, so -1 turns off the handler's
                        // mid-count showAdvert.
                        ad_delay_time = -1;
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left during the count (back): the timer would still route to the main screen.
        if (timerCount != null) {
            timerCount.cancel();
        }
        timerCount = null;
        // The list is nulled after clearing, so the guide adapter must not be used after this.
        guideImageIds.clear();
        guideImageIds = null;
    }

    /**
     * 引导页适配器
     */
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideImageIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(SplashActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The resource id is passed to Glide as a plain model object and loaded into a new
            // page view that fills the container.
            RequestBuilder<Drawable> request = Glide.with(SplashActivity.this).load((Object) guideImageIds.get(position));
            request.apply(new RequestOptions().fitCenter());
            request.into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Reaching the last page finishes the guide, saving the current version so later launches skip
     * it. The guide path does not save it through finishFirstRun.
     */
    @Override
    public void onTouchLast() {
        if (mViewPager.getCurrentItem() + 1 == mViewPager.getAdapter().getCount()) {
            PrefsUtils.put(SplashActivity.this, "isfirst", AppUtils.getVersionCode(SplashActivity.this));
            launchMain();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isVideo){
            // Only a playing video is paused; a stopped or finished one is left alone.
            if (videoView.isPlaying()){
                videoView.pause();
                videoPaused = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPaused) {
            videoPaused = false;
            videoView.start();
        }
    }
}
