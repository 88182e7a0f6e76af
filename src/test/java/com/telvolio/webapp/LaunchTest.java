/*
 * Exercises the launch sequence end to end against a local ApiServer that serves JSON files from a
 * temporary data folder: the splash countdown and routing, MainActivity's splash overlay, ad
 * fetching, storing, showing and clicking, the video download, the filter host list and the cache
 * clear. setUp resets the static GlobalState flags and the launcher time, marks storage mounted,
 * writes the ad and filter replies, and points AppConfig's two URLs at the server. Each test then
 * chooses a reply with server.setAd and moves time with Host.run. tearDown ends every activity
 * built through start, so its timers and hooks do not reach the next test.
 */
package com.telvolio.webapp;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.SplashActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.common.GlobalState;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.dialog.PrivacyDialog;
import com.telvolio.webapp.service.CacheClearService;
import com.telvolio.webapp.service.UpdateFilterIpService;
import com.telvolio.webapp.service.VideoDownloadService;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.PrefsUtils;
import com.telvolio.webapp.video.TexureviewVideo;
import com.telvolio.webapp.views.GuideViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch jobs, run from the launcher or MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * A fresh folder per test, deleted afterwards, holds the files the server reads.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Controllers built through start, so tearDown can end them; activities built directly with
     * Robolectric are not listed here.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private Application app;
    private AppConfig config;
    private ApiServer server;
    private File data;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Tests change fields of this config object directly, before starting the activity that
        // reads them.
        config = AppConfig.getInstance(app);
        // Static state is reset so that one test's dismissed splash or loaded page does not count
        // in the next.
        GlobalState.splashDismissed = false;
        GlobalState.pageLoaded = false;
        SplashActivity.launcherTime = 0;
        // a phone's storage: the ad is shown from the external cache while it is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The per-directory state is set as well; splashOverlayEndsWhenItsStoredAdCannotBeRead
        // later unmounts only this directory.
        ShadowEnvironment.setExternalStorageState(app.getExternalCacheDir(), Environment.MEDIA_MOUNTED);
        data = tmp.newFolder("data");
        File files = new File(data, "files");
        files.mkdirs();
        // The PNG bytes are read from a path relative to the working directory, so the tests
        // expect to run from the project root.
        byte[] png = Files.readAllBytes(new File("stubs/server/data/files/splash_ad.png").toPath());
        Files.write(new File(files, "a.png").toPath(), png);
        Files.write(new File(files, "b.png").toPath(), png);
        // Replies are written with single quotes and turned into JSON by write. ad_a waits 1500 ms
        // and ad_b 1000 ms; ad_a's longer delay is what holds the at-once splash past its 1 s
        // count.
        write("ad_a.json", "{'code':1,'type':1,'datas':{'ad_url':'{base}/files/landing_a','is_video':0,"
                + "'ad_delay_time':1500,'ad_pic':'{base}/files/a.png','ad_name':'ad_a','old_name':''}}");
        write("ad_b.json", "{'code':1,'type':1,'datas':{'ad_url':'{base}/files/landing_b','is_video':0,"
                + "'ad_delay_time':1000,'ad_pic':'{base}/files/b.png','ad_name':'ad_b','old_name':''}}");
        // Eight bytes opening an MP4 ftyp box; the video test checks the stored file is exactly
        // these 8 bytes long.
        Files.write(new File(files, "v.mp4").toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        write("ad_v.json", "{'code':1,'type':1,'datas':{'ad_url':'','is_video':1,"
                + "'ad_delay_time':1000,'ad_pic':'{base}/files/v.mp4','ad_name':'ad_v','old_name':''}}");
        // The type 2 reply, whose click is reported to every cli_call URL; here ad_delay_time is a
        // string rather than a number.
        write("three.json", "{'code':1,'type':2,'datas':{'ad_url':'{base}/files/landing_3','ad_pic':'{base}/files/a.png',"
                + "'ad_delay_time':'1000','cli_call':['{base}/files/click1','{base}/files/click2']}}");
        // Version 7 with three entries; hosts() later expects only a.example and c.example, the
        // two with operator 1.
        write("filter.json", "{'code':1,'datas':{'vno':'7','list':[{'hots':'a.example','operator':1,'match':0},"
                + "{'hots':'b.example','operator':0,'match':0},{'hots':'c.example','operator':1,'match':1}]}}");
        // The port is read back from the server rather than fixed, and used to build the base URL
        // below.
        server = ApiServer.start(0, data);
        String base = "http://127.0.0.1:" + server.getPort() + "/index.php?g=port&a=get&m=";
        // Only these two endpoints are pointed at the server; other config URLs keep their values.
        config.adUrl = base + "adv";
        config.filterIpUrl = base + "unionadvblock";
    }

    @After
    public void tearDown() {
        // Ending each started activity stops its countdowns and hooks; one the test already
        // finished or destroyed may throw, and that is ignored.
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        try {
            // serverDownSplashStillReachesMain stops the server itself, so this second stop may
            // throw.
            server.stop();
        } catch (RuntimeException ignored) {
            // stopped by the test
        }
    }

    private void write(String name, String json) throws Exception {
        // Every single quote becomes a double quote, so JSON written here cannot hold a literal
        // apostrophe.
        Files.write(new File(data, name).toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    private <T extends Activity> T start(Class<T> c) {
        // setup runs create, start, post-create, resume and visible, so the activity's timers are
        // already scheduled when it returns.
        ActivityController<T> controller = Robolectric.buildActivity(c).setup();
        started.add(controller);
        return controller.get();
    }

    private Fragment splashOf(Activity main) {
        // Idling first lets a pending fragment removal apply, so null here means the splash
        // fragment is gone.
        ShadowLooper.idleMainLooper();
        return main.getFragmentManager().findFragmentByTag("splashFragment");
    }

    private void firstRunDone() {
        // Storing the current version code under isfirst marks the first run as done, as the
        // splash does after its first run.
        PrefsUtils.put(app, "isfirst", AppUtils.getVersionCode(app));
    }

    /** Runs the service an activity started, as the system would. */
    private Service runService(Intent intent) throws Exception {
        Class<? extends Service> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        // startCommand(0, 1) delivers the intent with no flags and start id 1, as a first start.
        return Robolectric.buildService(c, intent).create().startCommand(0, 1).get();
    }

    private Intent startedService(Class<?> c) {
        Intent intent;
        // Each call consumes one recorded start, so starts of other services before the match are
        // dropped, and a later call for the same class finds only later starts.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(c.getName())) {
                return intent;
            }
        }
        return null;
    }

    private void waitFor(String pref) throws Exception {
        // Polls up to 50 times 100 ms, about 5 s, and returns without failing if the preference
        // stays empty; the caller's assertion then reports it.
        for (int i = 0; i < 50 && "".equals(PrefsUtils.get(app, pref, "")); i++) {
            Host.run(100);
        }
    }

    @Test
    public void splashCountsDownAndSkipOpensMain() throws Exception {
        // Wall-clock time is measured because the countdown runs on a timer that Host.run lets run
        // in real time.
        long t0 = System.currentTimeMillis();
        SplashActivity splash = start(SplashActivity.class);
        TextView skip = (TextView) splash.findViewById(R.id.btnSkip);
        List<String> shown = new ArrayList<>();
        Intent next = null;
        // Polls until the splash starts an activity or 8 s pass; if 8 s pass, next stays null and
        // the later getComponent call fails.
        while (next == null && System.currentTimeMillis() - t0 < 8000) {
            Host.run(100);
            // A hidden skip button is recorded as "-", so the sequence ends with "-" once the
            // button is gone.
            String text = skip.getVisibility() == View.VISIBLE ? skip.getText().toString() : "-";
            // Only changes are recorded, so each label appears once however many 100 ms steps it
            // stays.
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text)) {
                shown.add(text);
            }
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals("[3s 跳过, 2s 跳过, 1s 跳过, -]", shown.toString());
        assertTrue("3 s", System.currentTimeMillis() - t0 >= 3000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(R.anim.fade_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertEquals(AppUtils.getVersionCode(app), PrefsUtils.get(app, "isfirst", 0));

        // the next start: skip opens the main screen at once
        SplashActivity again = start(SplashActivity.class);
        Host.run(300);
        again.findViewById(R.id.btnSkip).performClick();
        Host.run(300);
        next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Host.run(3000);
        // Three more seconds without a second start: the skip must also cancel the countdown's own
        // routing.
        assertNull("routed once", shadowOf(again).getNextStartedActivity());

        // back during the count: no main screen later
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back during the count, then the whole teardown; after 3.5 s, longer than the count,
        // nothing has been started.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        Host.run(3500);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void splashOverlayWaitsForPageThenPostsCheckUp() throws Exception {
        firstRunDone();
        config.privacyStatementEnabled = true;
        MainActivity main = start(MainActivity.class);
        WebView web = Host.findWebView(main.getWindow().getDecorView());
        // The page loads 1.5 s into the 3 s count, so the overlay must stay until the count ends.
        Host.run(1500);
        Host.pageLoads(web);
        assertNotNull("a page before the countdown's end does not end it", splashOf(main));
        String skip = ((TextView) splashOf(main).getView().findViewById(R.id.btnSkip)).getText().toString();
        assertTrue(skip, skip.matches("[1-3]s 跳过"));
        // 2.5 s more passes the count's end: the overlay removes itself, sets splashDismissed and
        // posts checkUp, which shows the privacy dialog because privacyStatementEnabled is on.
        Host.run(2500);
        assertNull(splashOf(main));
        assertTrue(GlobalState.splashDismissed);
        assertTrue("checkUp asked for the privacy statement", ShadowDialog.getLatestDialog() instanceof PrivacyDialog);

        // no page at all: the splash ends after splashTimeout
        GlobalState.splashDismissed = false;
        GlobalState.pageLoaded = false;
        // splashDuration is a string and splashTimeout a number; with both at 1 and no page
        // loaded, the overlay is still there at 1.2 s and gone by 2.7 s.
        config.splashDuration = "1";
        config.splashTimeout = 1;
        MainActivity second = start(MainActivity.class);
        Host.run(1200);
        assertNotNull(splashOf(second));
        Host.run(1500);
        assertNull(splashOf(second));

        // the screen closed during the count: the splash does not go on after it
        GlobalState.splashDismissed = false;
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        Host.run(500);
        // Destroyed at 0.5 s, then 3 s pass: splashDismissed stays false, so the destroyed
        // screen's timer posted nothing.
        closed.pause().stop().destroy();
        Host.run(3000);
        assertFalse(GlobalState.splashDismissed);
    }

    @Test
    public void splashOverlayEndsWhenItsStoredAdCannotBeRead() throws Exception {
        firstRunDone();
        config.adEnabled = true;
        config.splashDuration = "1";
        server.setAd("ad_a.json");
        // a stored ad that does not deserialize: the ad is fetched again
        PrefsUtils.put(app, "advObject", "not an ad");
        MainActivity main = start(MainActivity.class);
        Host.pageLoads(Host.findWebView(main.getWindow().getDecorView()));
        Host.run(3500);
        assertNull(splashOf(main));
        // advName is set once the ad's file has been stored.
        waitFor("advName");

        // its file is stored, but the storage is not mounted
        ShadowEnvironment.setExternalStorageState(app.getExternalCacheDir(), Environment.MEDIA_UNMOUNTED);
        GlobalState.splashDismissed = false;
        MainActivity second = start(MainActivity.class);
        Host.run(1000);
        Host.pageLoads(Host.findWebView(second.getWindow().getDecorView()));
        Host.run(3000);
        assertNull(splashOf(second));
    }

    @Test
    public void guidePagesOnFirstRunThenSkipped() throws Exception {
        config.guideEnabled = true;
        SplashActivity splash = start(SplashActivity.class);
        GuideViewPager pager = (GuideViewPager) splash.findViewById(R.id.page);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        touch(pager);
        Host.run(300);
        assertNull("a touch on the first page goes on", shadowOf(splash).getNextStartedActivity());
        // Jumps to the last of the three pages without animation; a touch there routes to
        // MainActivity and marks the first run done.
        pager.setCurrentItem(2, false);
        touch(pager);
        Host.run(300);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppUtils.getVersionCode(app), PrefsUtils.get(app, "isfirst", 0));

        SplashActivity again = start(SplashActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.page).getVisibility());
        Host.run(3500);
        // Without the guide, the 3 s count routes within 3.5 s.
        assertNotNull(shadowOf(again).getNextStartedActivity());
    }

    private static void touch(View view) {
        // Down and up 50 ms apart at the same point make a tap rather than a drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void splashAdStoredThenShownAndTapped() throws Exception {
        firstRunDone();
        config.adEnabled = true;
        config.splashDuration = "1";
        server.setAd("ad_a.json");
        MainActivity main = start(MainActivity.class);
        // The ad description is stored first under advObject; its image is downloaded later and
        // its path stored under advName.
        waitFor("advObject");
        Host.pageLoads(Host.findWebView(main.getWindow().getDecorView()));
        Host.run(3500);
        assertNull(splashOf(main));
        waitFor("advName");
        File fileA = new File((String) PrefsUtils.get(app, "advName", ""));
        // The stored name follows ad_name: ad_a gives ad_a.png, and later ad_b gives ad_b.png.
        assertEquals("ad_a.png", fileA.getName());
        assertTrue(fileA.length() > 0);

        // the next start shows it
        SplashActivity splash = start(SplashActivity.class);
        // At 1.5 s the 1 s count is over and ad_a's 1.5 s delay is not, so the ad is up and
        // nothing has been started.
        Host.run(1500);
        View ad = splash.findViewById(R.id.ivAdvertisement);
        assertEquals("after the 1 s count", View.VISIBLE, ad.getVisibility());
        assertNull("shown for its delay", shadowOf(splash).getNextStartedActivity());
        // A tap opens WebActivity on the ad's ad_url.
        ad.performClick();
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/files/landing_a"));

        // ad at once (splashLogoMode "0"): shown from the start, for its 1.5 s over the 1 s count, then the main screen
        config.splashLogoMode = "0";
        SplashActivity atOnce = start(SplashActivity.class);
        Host.run(300);
        assertEquals(View.VISIBLE, atOnce.findViewById(R.id.ivAdvertisement).getVisibility());
        assertEquals(View.VISIBLE, atOnce.findViewById(R.id.btnSkip).getVisibility());
        assertNull(shadowOf(atOnce).getNextStartedActivity());
        // 1.8 s in all covers the ad's 1.5 s delay, after which the splash routes to MainActivity.
        Host.run(1500);
        assertEquals(MainActivity.class.getName(), shadowOf(atOnce).getNextStartedActivity().getComponent().getClassName());
        // Restored so the later splashes show the count before the ad.
        config.splashLogoMode = "1";

        // the server changes to a second ad: it replaces the first one's file
        server.setAd("ad_b.json");
        // A launcher start picks up the changed reply before the main screen is built.
        start(SplashActivity.class);
        Host.run(500);
        GlobalState.splashDismissed = false;
        GlobalState.pageLoaded = false;
        MainActivity second = start(MainActivity.class);
        Host.run(1000);
        Host.pageLoads(Host.findWebView(second.getWindow().getDecorView()));
        Host.run(3000);
        waitFor("advName");
        assertEquals("ad_b.png", new File((String) PrefsUtils.get(app, "advName", "")).getName());
        // Storing ad_b's file deletes ad_a's, so only one ad file is kept.
        assertFalse("the first ad's file is deleted", fileA.exists());
    }

    @Test
    public void videoAdDownloadedThenPlayedToItsEndOrSkipped() throws Exception {
        firstRunDone();
        config.adEnabled = true;
        config.splashDuration = "1";
        server.setAd("ad_v.json");
        MainActivity main = start(MainActivity.class);
        waitFor("advObject");
        Host.pageLoads(Host.findWebView(main.getWindow().getDecorView()));
        // 2.5 s lets the overlay end and the video download service be requested.
        Host.run(2500);
        // Robolectric does not run a started service by itself, so it is built and started here
        // from the recorded intent.
        Service download = runService(startedService(VideoDownloadService.class));
        // Waits for the download to stop the service: 5000 sleeps of at least 1 ms each.
        for (int i = 0; i < 5000 && !shadowOf(download).isStoppedBySelf(); i++) {
            Thread.sleep(1);
        }
        String path = (String) PrefsUtils.get(app, "advName", "");
        // The path is stored before the service stops itself, so it is readable once the wait
        // ends; length 8 matches the bytes served.
        assertTrue("stored before the service stops: " + path, path.endsWith("adv_video.mp4") && new File(path).length() == 8);

        // the phone's player: a 2-second video
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        SplashActivity splash = start(SplashActivity.class);
        Host.run(1500);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.video).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // 2.5 s more passes the 2 s video's end, which is what routes to MainActivity.
        Host.run(2500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("the video's end", MainActivity.class.getName(), next.getComponent().getClassName());

        SplashActivity skipped = start(SplashActivity.class);
        Host.run(1500);
        // Skip during the video routes once; the video's later end must not route again.
        skipped.findViewById(R.id.btnSkip).performClick();
        Host.run(2500);
        assertNotNull(shadowOf(skipped).getNextStartedActivity());
        assertNull("routed once", shadowOf(skipped).getNextStartedActivity());

        // the main screen's splash plays it too, and pauses it with the screen
        GlobalState.splashDismissed = false;
        // Built directly and added to started so that tearDown ends it.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(mc);
        Host.run(2000);
        // After 2 s the overlay plays the video in its own TexureviewVideo, which is read here.
        TexureviewVideo video = (TexureviewVideo) splashOf(mc.get()).getView().findViewById(R.id.video);
        assertTrue(video.isPlaying());
        // Pausing and resuming the controller must pause and restart the video.
        mc.pause();
        assertFalse(video.isPlaying());
        mc.resume();
        assertTrue(video.isPlaying());
    }

    @Test
    public void thirdPartyAdClickReportedToEachUrl() throws Exception {
        firstRunDone();
        config.adEnabled = true;
        config.splashDuration = "1";
        // the launcher: an own ad was stored, then the server gives a third-party ad, so the own one goes
        server.setAd("ad_a.json");
        start(SplashActivity.class);
        // The first launcher start stores ad_a's description under advObject.
        waitFor("advObject");
        server.setAd("three.json");
        start(SplashActivity.class);
        // After the reply changes to three.json, a second start must clear advObject; polls up to
        // 3 s.
        for (int i = 0; i < 30 && !"".equals(PrefsUtils.get(app, "advObject", "")); i++) {
            Host.run(100);
        }
        SplashActivity launcher = start(SplashActivity.class);
        Host.run(2000);
        // The launcher shows neither the third-party ad nor the old own ad.
        assertEquals("no stale own ad", View.GONE, launcher.findViewById(R.id.ivAdvertisement).getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = start(MainActivity.class);
        Fragment splash = splashOf(main);
        View ad = splash.getView().findViewById(R.id.ivAdvertisement);
        // Polls up to 3 s for the overlay's ad image to show.
        for (int i = 0; i < 30 && ad.getVisibility() != View.VISIBLE; i++) {
            Host.run(100);
        }
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The click opens ad_url and requests each cli_call URL; after 1 s the server has recorded
        // both and the overlay has gone.
        ad.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/files/landing_3"));
        Host.run(1000);
        List<String> requests = server.requests();
        assertTrue(requests.toString(), requests.contains("/files/click1"));
        assertTrue(requests.toString(), requests.contains("/files/click2"));
        assertNull(splashOf(main));

        // an ad without a delay does not hold the splash up
        write("three_bare.json", "{'code':1,'type':2,'datas':{'ad_url':'{base}/files/landing_3','ad_pic':'{base}/files/a.png'}}");
        server.setAd("three_bare.json");
        GlobalState.splashDismissed = false;
        GlobalState.pageLoaded = false;
        MainActivity second = start(MainActivity.class);
        Host.run(1000);
        Host.pageLoads(Host.findWebView(second.getWindow().getDecorView()));
        Host.run(2000);
        assertNull(splashOf(second));
    }

    @Test
    public void filterListStoredAndVnoSaved() throws Exception {
        start(SplashActivity.class);
        // The splash starts the filter update with the stored version, which is 0 before any
        // update.
        Intent intent = startedService(UpdateFilterIpService.class);
        assertEquals("0", intent.getStringExtra("vno"));
        runService(intent);
        waitFor("filter_vno");
        assertEquals("7", PrefsUtils.get(app, "filter_vno", ""));
        // Only operator 1 entries are stored, in the server's order: a.example then c.example;
        // b.example with operator 0 is left out.
        assertEquals("a.example,c.example", hosts());

        // the same version again: nothing new
        start(SplashActivity.class);
        intent = startedService(UpdateFilterIpService.class);
        assertEquals("7", intent.getStringExtra("vno"));
        // The reply again carries version 7, and no rows are added twice.
        runService(intent);
        Host.run(500);
        assertEquals("a.example,c.example", hosts());
        // The second request the server recorded must carry the stored version.
        assertTrue(server.requests().toString(), server.requests().get(1).contains("vno=7"));

        // a newer version: its entries are added and its vno saved
        write("filter.json", "{'code':1,'datas':{'vno':'8','list':[{'hots':'d.example','operator':1,'match':0}]}}");
        // The same intent, still carrying vno 7, is run after the reply changes; the version 8
        // entry is appended and 8 is saved.
        runService(intent);
        for (int i = 0; i < 30 && !"8".equals(PrefsUtils.get(app, "filter_vno", "")); i++) {
            Host.run(100);
        }
        assertEquals("8", PrefsUtils.get(app, "filter_vno", ""));
        assertEquals("a.example,c.example,d.example", hosts());
    }

    private String hosts() {
        // Reads the app's ip.db directly and read-only; every row must have OPERATOR 1, and the
        // HOTS values are joined with commas in _id order.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ip.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT HOTS, OPERATOR FROM IP_MODEL ORDER BY _id", null);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            assertEquals(1, c.getInt(1));
            out.append(out.length() == 0 ? "" : ",").append(c.getString(0));
        }
        c.close();
        db.close();
        return out.toString();
    }

    @Test
    public void cacheClearedAtLaunchWhenEnabled() throws Exception {
        File cached = new File(app.getCacheDir(), "web/page.bin");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1});
        start(SplashActivity.class);
        // With cacheClearEnabled off, the clear service is never started.
        assertNull("off in the shipped config", startedService(CacheClearService.class));

        config.cacheClearEnabled = true;
        start(SplashActivity.class);
        runService(startedService(CacheClearService.class));
        Host.run(500);
        // The cached file is gone, but the cache folder itself is kept.
        assertFalse(cached.exists());
        assertTrue(app.getCacheDir().exists());
    }

    @Test
    public void serverDownSplashStillReachesMain() throws Exception {
        firstRunDone();
        config.adEnabled = true;
        // With the server stopped, every fetch fails; the splash must still route after its 3 s
        // count and the overlay still end after the page loads.
        server.stop();
        SplashActivity splash = start(SplashActivity.class);
        Host.run(3500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = start(MainActivity.class);
        Host.run(1000);
        Host.pageLoads(Host.findWebView(main.getWindow().getDecorView()));
        Host.run(3000);
        assertNull(splashOf(main));
    }
}
