/*
 * Tests MainActivity's JavaScript bridge the way a page uses it. Each call runs on a separate
 * thread, the main looper is drained, and the last script the browser was asked to evaluate is
 * compared with the expected callback. Shadowed system services (connectivity, audio, sensors,
 * location, contacts, storage) are set up first, so each bridge method has something to read or
 * change. setUp runs before every test to get the bridge from the tab's browser. js and clearJs
 * work as a pair: clearJs plants the marker script none, so a later js that still returns none
 * proves nothing was posted.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.dialog.PrivacyDialog;
import com.telvolio.webapp.eventbus.WebFragmentHook;
import com.telvolio.webapp.service.DownloadFileExcutorService;
import com.telvolio.webapp.utils.NetBroadcastReceiver;
import com.telvolio.webapp.common.GlobalState;
import com.telvolio.webapp.config.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import server.ApiServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The JavaScript bridge: a page calls the methods of the bridge object the app
 * registered on the tab's browser, and the answer is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeDeviceTest {

    /**
     * Kept so tests can pause and resume the activity and so tearDown can stop and destroy it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Application app;
    private WebView web;
    private Bridge bridge;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup takes the activity through create, start, resume and becoming visible. The looper
        // is then idled so that work posted during start-up has run before the browser is searched
        // for.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        web = Host.findWebView(activity.getWindow().getDecorView());
        // The bridge is fetched by the name it was registered under on the browser. A wrong name
        // leaves it null, and every test here fails in setUp.
        bridge = (Bridge) shadowOf(web).getJavascriptInterface("local_telvolio_obj");
        assertNotNull(bridge);
    }

    @After
    public void tearDown() {
        // Ends the activity's lifecycle, so each test starts from a fresh activity built in setUp.
        controller.pause().stop().destroy();
    }

    /** Runs what the bridge posted and answers the last script posted to the page. */
    private String js() {
        ShadowLooper.idleMainLooper();
        // String.valueOf turns a missing script into the text null rather than throwing.
        return String.valueOf(shadowOf(web).getLastEvaluatedJavascript());
    }

    private void clearJs() {
        ShadowLooper.idleMainLooper();
        // Evaluates the dummy script none. Since js reports only the last script, any callback
        // posted after this replaces it.
        web.evaluateJavascript("none", null);
    }

    /** Calls the bridge on a thread of its own, as the page's JavaBridge thread does. */
    private static void fromPage(Runnable call) throws Exception {
        // A one-element array lets the lambda hand back a throwable, because a lambda cannot
        // assign a local variable.
        Throwable[] thrown = new Throwable[1];
        Thread page = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        page.start();
        // Joining before idling makes sure every post the call made to the main thread is already
        // queued when the looper is drained.
        page.join();
        ShadowLooper.idleMainLooper();
        if (thrown[0] != null) {
            // A failure on the other thread would otherwise be lost. Rethrowing it here fails the
            // test with the original cause attached.
            throw new AssertionError("thrown on the page's thread", thrown[0]);
        }
    }

    @Test
    public void vibrationAndSound() throws Exception {
        fromPage(() -> bridge.vibrator());
        ShadowLooper.idleMainLooper();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The bridge vibrates with a fixed pattern of alternating off and on times, 100, 400, 100
        // and 400 ms.
        assertArrayEquals(new long[]{100, 400, 100, 400}, shadowOf(vibrator).getPattern());
        fromPage(() -> bridge.msgRing()); // no notification sound on this phone: nothing to play, no crash
    }

    @Test
    public void network() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made the active one, so the state reads true and the type
        // reads wifi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        fromPage(() -> bridge.netWorkState("onNet"));
        assertEquals("javascript:onNet(true)", js());
        fromPage(() -> bridge.getNetType("onType"));
        assertEquals("javascript:onType('wifi')", js());
        // With no Wi-Fi connection info set, the SSID comes back empty. The SSID callback wraps
        // its argument in double quotes and ends with a semicolon, unlike the other callbacks.
        fromPage(() -> bridge.getWifiSSID("onSsid"));
        assertEquals("javascript:onSsid(\"\");", js());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home 5G");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        fromPage(() -> bridge.getWifiSSID("onSsid"));
        assertEquals("javascript:onSsid(\"Home 5G\");", js());

        // Two listener callbacks are registered one after the other, and the script that follows
        // the broadcast names the second one.
        fromPage(() -> bridge.openNetListen("onFirst"));
        fromPage(() -> bridge.openNetListen("onChange"));
        ShadowLooper.idleMainLooper();
        // Clearing the active network and broadcasting the change makes the listener report the
        // not-connected text asserted below.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("javascript:onChange('未连接')", js());
        fromPage(() -> bridge.netWorkState("onNet"));
        assertEquals("javascript:onNet(false)", js());

        fromPage(() -> bridge.closeNetListen());
        ShadowLooper.idleMainLooper();
        // After closing, none of the registered receivers may be a NetBroadcastReceiver.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.getBroadcastReceiver() instanceof NetBroadcastReceiver);
        }
        // With the listener closed and an empty callback name, neither the broadcast nor the state
        // query posts a script, so the marker stays.
        clearJs();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        fromPage(() -> bridge.netWorkState(""));
        assertEquals("none", js());
    }

    @Test
    public void volumeAndAudio() throws Exception {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int maxSystem = am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        fromPage(() -> bridge.setVolume("0.5"));
        // Half of the maximum is taken with integer division. A maximum of 7 gives 3, which
        // getVolume then reports as 3 / 7 in a float string.
        assertEquals(maxSystem / 2, am.getStreamVolume(AudioManager.STREAM_SYSTEM));
        fromPage(() -> bridge.getVolume("onVol"));
        assertEquals("javascript:onVol('" + (float) (maxSystem / 2) / maxSystem + "')", js());
        // A value that is not a number leaves the volume unchanged.
        fromPage(() -> bridge.setVolume("loud"));
        assertEquals(maxSystem / 2, am.getStreamVolume(AudioManager.STREAM_SYSTEM));

        int maxMusic = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        fromPage(() -> bridge.setMusicVolume("1"));
        assertEquals(maxMusic, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        fromPage(() -> bridge.getMusicVolume("onMusic"));
        assertEquals("javascript:onMusic('1.0')", js());
        // The out-of-range value -1 leaves the music volume at its maximum.
        fromPage(() -> bridge.setMusicVolume("-1"));
        assertEquals(maxMusic, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        // With audioBackstage set to 1, pausing the activity requests no audio focus. With 0,
        // pausing does request it.
        fromPage(() -> bridge.audioBackstage("1"));
        controller.pause();
        assertNull(shadowOf(am).getLastAudioFocusRequest());
        controller.resume();
        fromPage(() -> bridge.audioBackstage("0"));
        controller.pause();
        assertNotNull(shadowOf(am).getLastAudioFocusRequest());
        controller.resume();
    }

    @Test
    public void motionSensors() throws Exception {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // Both sensors are added to the shadow manager before starting, so the bridge has sensors
        // to register with.
        shadow.addSensor(acc);
        shadow.addSensor(gyro);

        fromPage(() -> bridge.StartAccelerate("onShake"));
        ShadowLooper.idleMainLooper();
        clearJs();
        // A reading of 1, 2, 9 leaves the marker in place, while 25, 2, 9 posts the shake
        // callback.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{1, 2, 9}).build());
        assertEquals("none", js());
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{25, 2, 9}).build());
        assertEquals("javascript:onShake()", js());
        fromPage(() -> bridge.StopAccelerate());
        ShadowLooper.idleMainLooper();
        // Stopping must unregister every listener.
        assertTrue(shadow.getListeners().isEmpty());

        fromPage(() -> bridge.StartGyro("onGyro"));
        ShadowLooper.idleMainLooper();
        // The event goes only to the gyroscope's listeners. Each value is passed as a float
        // string, so -1 arrives as -1.0.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[]{0.5f, -1, 2}).build(), gyro);
        assertEquals("javascript:onGyro('0.5','-1.0','2.0')", js());
        fromPage(() -> bridge.StopGyro());
        ShadowLooper.idleMainLooper();
        assertTrue(shadow.getListeners().isEmpty());
        fromPage(() -> bridge.StartGyro(""));
        ShadowLooper.idleMainLooper();
        // An empty callback name registers nothing.
        assertTrue(shadow.getListeners().isEmpty());
    }

    @Test
    public void location() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled, so a location request has a provider to use.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fromPage(() -> bridge.getLocation("1", "onPlace"));
        ShadowLooper.idleMainLooper();
        // The first permission asked for must be fine location. The test grants what was asked and
        // feeds the result back as the system would.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(WebFragmentHook.REQUEST_LOCATION, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Mode 1 answers one fix only: the first fix reaches the callback, and the next one leaves
        // the marker.
        assertEquals("{latitude:31.5,longitude:121.25}", fix(lm, 31.5, 121.25, "onPlace"));
        assertEquals("none", fix(lm, 10, 20, "onPlace"));

        // In repeating mode the first answer is the last known position. That is the fix at 10, 20
        // fed above, even though it reached no callback.
        fromPage(() -> bridge.getLocation("many", "onEvery"));
        // Waits up to ten short host runs for the repeating callback to appear.
        for (int i = 0; i < 10 && !js().startsWith("javascript:onEvery"); i++) {
            Host.run(100);
        }
        assertTrue(js().contains("\"latitude\":10")); // the last known position at once
        assertEquals("{latitude:-33.75,longitude:151}", fix(lm, -33.75, 151, "onEvery"));
        assertEquals("{latitude:5,longitude:6}", fix(lm, 5, 6, "onEvery"));
        // Mode -1 with an empty callback stops the updates, so a later fix reaches no callback.
        fromPage(() -> bridge.getLocation("-1", ""));
        assertEquals("none", fix(lm, 1, 2, "onEvery"));
    }

    /** Feeds a fix; answers what reached the callback (latitude and longitude) or "none". */
    private String fix(LocationManager lm, double latitude, double longitude, String callback) throws Exception {
        // Drains pending work and plants the marker, so only what this fix causes is read.
        ShadowLooper.idleMainLooper();
        clearJs();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The looper clock moves on 2.1 s before the fix is stamped with the current and elapsed
        // times, so each fix is later than the one before.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        // Polls up to ten host runs while the marker is still there.
        for (int i = 0; i < 10 && js().equals("none"); i++) {
            Host.run(100);
        }
        String script = js();
        if (script.equals("none")) {
            return script;
        }
        assertTrue(script, script.startsWith("javascript:" + callback + "('{"));
        // The JSON between the first and last braces is parsed and rebuilt as a short string. As
        // the expected strings show, whole numbers such as 151 come back without a fraction.
        JSONObject json = new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1));
        return "{latitude:" + json.get("latitude") + ",longitude:" + json.get("longitude") + "}";
    }

    @Test
    public void pullToRefresh() throws Exception {
        SmartRefreshLayout layout = (SmartRefreshLayout) activity.findViewById(R.id.refreshLayout);
        // A first argument of 0 turns pulling off, 1 turns it on, and an empty value also leaves
        // it on.
        fromPage(() -> bridge.downRefresh("0", "0"));
        assertFalse(pulls(layout));
        fromPage(() -> bridge.downRefresh("1", "0"));
        assertTrue(pulls(layout));
        fromPage(() -> bridge.downRefresh("", "0"));
        assertTrue(pulls(layout));
    }

    private static boolean pulls(SmartRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        // A press at y 10 followed by a move to y 400 within 50 ms is a downward drag. If the
        // layout intercepts the move, it has taken the drag as a pull.
        layout.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        return layout.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
    }

    @Test
    public void windows() throws Exception {
        String url = "file:///android_asset/web/page2.html";
        // Opening a window shows the page in a new browser, which is then the one found under the
        // decor view. Its own bridge is used from then on.
        fromPage(() -> bridge.createWindows(url));
        ShadowLooper.idleMainLooper();
        WebView top = Host.findWebView(activity.getWindow().getDecorView());
        assertEquals(url, shadowOf(top).getLastLoadedUrl());
        Bridge topBridge = (Bridge) shadowOf(top).getJavascriptInterface("local_telvolio_obj");
        fromPage(() -> topBridge.createWindows("file:///android_asset/web/index.html"));
        ShadowLooper.idleMainLooper();
        // Two windows opened means two entries on the current fragment's child back stack.
        assertEquals(2, activity.getCurrentFragment().getChildFragmentManager().getBackStackEntryCount());

        fromPage(() -> topBridge.closeTopWindow());
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getCurrentFragment().getChildFragmentManager().getBackStackEntryCount());
        // Closing with refresh pops the last window too, leaving the stack empty.
        fromPage(() -> topBridge.closeTopWindowRefresh());
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.getCurrentFragment().getChildFragmentManager().getBackStackEntryCount());
        // Closing with nothing open and opening an empty URL both change nothing.
        fromPage(() -> topBridge.closeTopWindow());
        fromPage(() -> bridge.createWindows(""));
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.getCurrentFragment().getChildFragmentManager().getBackStackEntryCount());

        // The flag lives on the shared AppConfig instance, so it is restored in finally for later
        // tests. While it is off, opening a window does nothing.
        AppConfig.getInstance(activity).newWindowEnabled = false;
        try {
            fromPage(() -> bridge.createWindows(url));
            ShadowLooper.idleMainLooper();
            assertEquals(0, activity.getCurrentFragment().getChildFragmentManager().getBackStackEntryCount());
        } finally {
            AppConfig.getInstance(activity).newWindowEnabled = true;
        }
    }

    @Test
    public void images() throws Exception {
        fromPage(() -> bridge.readImageUrl("http://a/1.png"));
        fromPage(() -> bridge.readImageUrl("http://a/2.png"));
        // The browser reports the tapped element as the second collected image, so the viewer
        // opens at index 1 with the collected list in order.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://a/2.png"));
        fromPage(() -> bridge.openImage(""));
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getBundleExtra("bundle").getInt("index"));
        assertEquals("http://a/1.png", intent.getBundleExtra("bundle").getStringArrayList("list_image").get(0));

        fromPage(() -> bridge.showImages(new String[]{"http://a/3.png", "http://a/4.png"}, new String[]{"three", "four"}, "3"));
        ShadowLooper.idleMainLooper();
        intent = shadowOf(app).getNextStartedActivity();
        // Orientation 3 is passed on as given, while the unknown value 9 falls back to 1.
        assertEquals("3", intent.getBundleExtra("bundle").getString("orientation"));
        assertEquals("four", intent.getBundleExtra("bundle").getStringArrayList("image_titles").get(1));
        fromPage(() -> bridge.showImages(new String[]{"http://a/3.png", "http://a/4.png"}, new String[]{"three", "four"}, "9"));
        ShadowLooper.idleMainLooper();
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals("1", intent.getBundleExtra("bundle").getString("orientation"));
        // Following the intent starts the viewer. Moving to page 1 must show the second title and
        // the counter 2/2.
        Activity gallery = Host.follow(intent);
        ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertEquals("four", ((TextView) gallery.findViewById(R.id.imageTitle)).getText().toString());
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.imageIndex)).getText().toString());

        // A tap on a link rather than an image, and an empty image list, both start no activity.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://a/"));
        fromPage(() -> bridge.openImage(""));
        fromPage(() -> bridge.showImages(new String[0], new String[0], "1"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadFromScript() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Drains the services the app started by itself, so the next service read comes from the
        // bridge.
        while (shadowOf(app).getNextStartedService() != null) {
            // the services started with the app
        }
        // The three-argument form starts the download service with both URLs, select 1, type 1 and
        // the callback name.
        fromPage(() -> bridge.downloadFile("[\"http://127.0.0.1:8089/a.txt\",\"http://127.0.0.1:8089/b.txt\"]", "onDone", "1"));
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadFileExcutorService.class.getName(), service.getComponent().getClassName());
        assertEquals(2, service.getStringArrayListExtra("urls").size());
        assertEquals(1, service.getIntExtra("select", -1));
        assertEquals(1, service.getIntExtra("type", -1));
        assertEquals("onDone", service.getStringExtra("callback"));

        // Giving a folder uses the four-argument form, which is type 2.
        fromPage(() -> bridge.downloadFile("[\"http://127.0.0.1:8089/files/click_track.html\"]", "Docs", "onSaved", "0"));
        ShadowLooper.idleMainLooper();
        service = shadowOf(app).getNextStartedService();
        assertEquals(2, service.getIntExtra("type", -1));
        // The server starts only now because the service is run by hand here; Robolectric only
        // records a started service and does not run it.
        ApiServer server = ApiServer.start(8089);
        try {
            Robolectric.buildService(DownloadFileExcutorService.class, service).create().startCommand(0, 1);
            // Waits up to 30 host runs for the save callback, which reports 1 and the path
            // relative to external storage.
            for (int i = 0; i < 30 && !js().startsWith("javascript:onSaved"); i++) {
                Host.run(100);
            }
        } finally {
            server.stop();
        }
        assertEquals("javascript:onSaved('1','Docs/click_track.html')", js());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Docs/click_track.html").length() > 0);

        // A select value that is not a number, and an empty callback, both start no service.
        fromPage(() -> bridge.downloadFile("[\"http://127.0.0.1:8089/c.txt\"]", "onDone", "yes"));
        fromPage(() -> bridge.downloadFile("[\"http://127.0.0.1:8089/c.txt\"]", "Docs", "", "0"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());

        // The blob is saved in a folder named after the package in external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), activity.getPackageName());
        fromPage(() -> bridge.getBase64FromBlobData("data:text/plain;base64,aGVsbG8="));
        ShadowLooper.idleMainLooper();
        File[] saved = null;
        // The file is awaited in real time: up to 40 checks 50 ms apart, 2 s in all, until it
        // holds at least 5 bytes.
        for (int i = 0; i < 40 && (saved == null || saved.length == 0 || saved[0].length() < 5); i++) {
            Thread.sleep(50);
            saved = dir.listFiles();
        }
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".txt"));
        // The saved bytes must read back in UTF-8 as the asserted text, under a name ending in
        // .txt.
        assertEquals("hello", new String(Files.readAllBytes(saved[0].toPath()), "UTF-8"));
    }

    @Test
    public void contacts() throws Exception {
        // The provider below is installed under the contacts authority, so the bridge's queries
        // and inserts reach it.
        Contacts provider = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        fromPage(() -> bridge.getAllContact("onAll"));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_CONTACTS, asked[0]);
        // Code 10122 with a refusal makes the app show a dialog whose message contains the
        // asserted text. Activities started meanwhile are then drained.
        activity.onRequestPermissionsResult(10122, asked, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        TextView denied = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(denied.getText().toString().contains("读取联系人"));
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the system's permission screen
        }

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);

        fromPage(() -> bridge.addContact("Ann", "555-0101", "onAdded"));
        ShadowLooper.idleMainLooper();
        // Adding with a callback answers 1. Adding without a callback still saves, so the provider
        // holds a name and number pair for both contacts.
        assertEquals("javascript:onAdded('1')", js());
        fromPage(() -> bridge.addContact("Bob", "555-0202"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Ann", "555-0101", "Bob", "555-0202"), provider.saved);

        fromPage(() -> bridge.getAllContact("onAll"));
        // All contacts come back as a JSON array of name and number objects, in insertion order.
        assertEquals("javascript:onAll('[{\"name\":\"Ann\",\"number\":\"555-0101\"},"
                + "{\"name\":\"Bob\",\"number\":\"555-0202\"}]')", js());

        fromPage(() -> bridge.getSingleContacts("onPick"));
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker's result names contact 2 by URI, which the provider maps to the second saved
        // pair.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "2")));
        assertEquals("javascript:onPick('{\"name\":\"Bob\",\"number\":\"555-0202\"}')", js());

        clearJs();
        fromPage(() -> bridge.getSingleContacts(""));
        fromPage(() -> bridge.getAllContact(""));
        fromPage(() -> bridge.addContact("", "555"));
        ShadowLooper.idleMainLooper();
        // With empty callbacks no picker starts and no script is posted. An empty name adds
        // nothing, so the list keeps its four entries.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("none", js());
        assertEquals(4, provider.saved.size());
    }

    /** The phone's contacts as the host would serve them: one phone number per contact. */
    public static class Contacts extends ContentProvider {
        /**
         * Flat list of alternating names and numbers: contact n owns indexes 2n - 2 and 2n - 1.
         */
        final List<String> saved = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Rows are built for the caller's projection, so each row's length must match it. That
            // is two columns for all phones or for one contact, and one column for a single
            // contact's number.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < saved.size(); i += 2) {
                // Ids start at 1, so the pair at index 2 is contact 2.
                String id = String.valueOf(i / 2 + 1);
                boolean one = uri.getPathSegments().size() > 1 && uri.getLastPathSegment().equals(id);
                // On the phone table, no selection arguments list every name and number, while an
                // id argument returns only that contact's number. Any other URI whose last segment
                // equals the id returns the id and the name.
                if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && (args == null || args[0].equals(id))) {
                    cursor.addRow(args == null ? new Object[]{saved.get(i), saved.get(i + 1)} : new Object[]{saved.get(i + 1)});
                } else if (one) {
                    cursor.addRow(new Object[]{id, saved.get(i)});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only values that carry a MIME type are recorded, one DATA1 value each. The test
            // expects one name value and then one number value per contact.
            if (values.containsKey(ContactsContract.Data.MIMETYPE)) {
                saved.add(values.getAsString(ContactsContract.Data.DATA1));
            }
            // Every insert answers the same child id 1, whatever the table.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void videoPlayerAndPrivacy() throws Exception {
        // With activity checking on, the player cannot be resolved, yet the call must still return
        // without an exception reaching the test.
        shadowOf(app).checkActivities(true);
        fromPage(() -> bridge.openVideo("http://v/1.mp4", "One"));
        ShadowLooper.idleMainLooper();
        shadowOf(app).checkActivities(false);
        fromPage(() -> bridge.openVideo("http://v/1.mp4", "One"));
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://v/1.mp4", intent.getStringExtra("url"));
        assertEquals("One", intent.getStringExtra("title"));
        // While a player is open, a second request starts nothing. After the player's result
        // returns, the next request starts one.
        fromPage(() -> bridge.openVideo("http://v/2.mp4", ""));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        fromPage(() -> bridge.openVideo("http://v/2.mp4", ""));
        ShadowLooper.idleMainLooper();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://v/2.mp4", intent.getStringExtra("url"));
        // An empty title is replaced by the app title from AppConfig.
        assertEquals(AppConfig.getInstance(activity).getTitle(), intent.getStringExtra("title"));
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);

        fromPage(() -> bridge.openPrivacyStatement());
        ShadowLooper.idleMainLooper();
        // The privacy statement is off here, so no privacy dialog appears.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        AppConfig.getInstance(activity).privacyStatementEnabled = true;
        try {
            fromPage(() -> bridge.openPrivacyStatement());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Tapping the right clause opens WebActivity on the URL from the string resource.
            dialog.findViewById(R.id.privacy_clause_right).performClick();
            intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(activity.getString(R.string.privacy_statement_clause_url_right), intent.getStringExtra("url"));
        } finally {
            // Restored on the shared config for later tests.
            AppConfig.getInstance(activity).privacyStatementEnabled = false;
        }
    }
}
