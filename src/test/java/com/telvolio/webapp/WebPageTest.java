/*
 * Robolectric tests that drive MainActivity's web tab once per browser type ("0" and "1"). Each
 * pass builds a fresh activity through main(), which first destroys the previous one and writes
 * the browser type into AppConfig. The tests then call the clients, listeners and JavaScript
 * bridge that the app registered on the WebView, reaching them through Robolectric shadows. They
 * idle the main looper or call Host.run so that posted work finishes before they assert. The tests
 * share the AppConfig and GlobalState fields, which some of them restore in finally blocks, the
 * current activity controller, which closeMain destroys, and FileProvider's static root cache,
 * which is cleared before every test.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.telvolio.webapp.utils.CacheDirUtils;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import com.telvolio.webapp.dialog.UploadDialog;
import com.telvolio.webapp.fragment.LoadingDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.X5OpenFileActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.common.GlobalState;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.config.PartConfig;
import com.telvolio.webapp.uiconfig.PartItem;
import com.telvolio.webapp.service.DownloadFileExcutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import server.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A tab's page through both browsers, new windows, downloads and page prompts. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * The browser types each test loops over: "0" gives a WebView that is itself a LocalBrowser,
     * and "1" gives a WebView with an X5Browser one or two parents above it, as
     * tabPageLoadsInBothBrowsers asserts.
     */
    private static final String[] BROWSERS = {"0", "1"};

    /**
     * Holds the controller of the activity that main built last, so the next main call and
     * closeMain can take it through pause, stop and destroy; only one MainActivity from these
     * tests is alive at a time.
     */
    private ActivityController<MainActivity> current;

    /** The app's one MainActivity, built with the given browser (the one before is destroyed). */
    private MainActivity main(String browserType) {
        // On the first main call of a test this is null and there is nothing to tear down.
        if (current != null) {
            current.pause().stop().destroy();
        }
        // Written before the activity is built so that its setup sees the chosen type; the value
        // stays on the AppConfig instance for later calls too.
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).browserType = browserType;
        // setup() takes the activity through create, start, resume and visible, so its views,
        // including the WebView, exist when this returns.
        current = Robolectric.buildActivity(MainActivity.class).setup();
        return current.get();
    }

    /** FileProvider keeps its roots in a static cache; each test has its own external-storage dir. */
    @Before
    public void freshFileProviderRoots() throws Exception {
        // FileProvider's private static sCache is read by reflection and cleared, so the next
        // FileProvider lookup reads its roots again instead of reusing roots cached for an earlier
        // test's external-storage directory.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * JUnit makes a new test instance for every test method, so current is null here unless the
     * test called main.
     */
    @After
    public void closeMain() {
        if (current != null) {
            current.pause().stop().destroy();
        }
    }

    /**
     * Searches the whole window, so after a new window has been pushed this returns the top page's
     * WebView, not the tab's first one; newWindowPushesAndCloses depends on that.
     */
    private static WebView web(MainActivity a) {
        return Host.findWebView(a.getWindow().getDecorView());
    }

    private static Bridge bridge(WebView web) {
        // Looks up the object the app registered under the JavaScript name "local_telvolio_obj";
        // the cast fails if something else was registered under that name.
        return (Bridge) shadowOf(web).getJavascriptInterface("local_telvolio_obj");
    }

    private static String lastJs(WebView web) {
        // The looper is idled first so that any script the app posted to the main thread has been
        // evaluated before the last script is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** Records WebView.setWebContentsDebuggingEnabled, which Robolectric's WebView ignores. */
    @Implements(WebView.class)
    public static class DebuggingShadow extends ShadowWebView {
        /**
         * Static because it is set from a static shadow method; it starts false and is never
         * reset, so it holds the last value that any activity in this run passed.
         */
        static boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    /** The tab's page loads in the chosen browser, title, bridge, appFinishiLoad, error page and retry. */
    @Test
    @Config(shadows = DebuggingShadow.class)
    public void tabPageLoadsInBothBrowsers() throws Exception {
        for (String type : BROWSERS) {
            MainActivity a = main(type);
            WebView web = web(a);
            // a release (not debuggable) build: no remote debugging, no plain-http content in secure pages
            assertFalse(type, DebuggingShadow.debugging);
            assertEquals(type, WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
            // Type "0" must give a LocalBrowser directly, while type "1" only needs an X5Browser
            // as the WebView's parent or grandparent.
            assertTrue(type, "0".equals(type) ? web instanceof LocalBrowser : web.getParent() instanceof X5Browser
                    || web.getParent().getParent() instanceof X5Browser);
            // The first load of a new activity must be the bundled index page; the later error and
            // refresh checks reuse this URL.
            String url = shadowOf(web).getLastLoadedUrl();
            assertEquals("file:///android_asset/web/index.html", url);
            assertNotNull(shadowOf(web).getJavascriptInterface("webToNavite"));
            // The chrome client is called directly with progress 40, and the progress bar must
            // become visible showing that same value.
            shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
            ProgressBar progress = (ProgressBar) a.findViewById(R.id.webProgress);
            assertTrue(type, progress.isShown());
            assertEquals(type, 40, progress.getProgress());
            Host.pageLoads(web);
            assertEquals("Home", ((TextView) a.findViewById(R.id.navTitle)).getText().toString());
            // The bridge's injectOk answers the page with a script, which must be a call to
            // appFinishiLoad.
            bridge(web).injectOk();
            assertTrue(type, lastJs(web).startsWith("javascript:appFinishiLoad("));

            // a failed load shows the error page; retry loads it again and the page comes back
            shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
            // The failed load also gets onPageFinished, the same order a real failing load
            // produces, and only after that are the retry view and the hidden WebView checked.
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            View retry = a.findViewById(R.id.reload);
            assertTrue(type, retry != null && retry.isShown());
            assertFalse(type, web.isShown());
            // Clicking retry must start a new load; once Host.pageLoads finishes it, the error
            // view is hidden and the WebView is visible again.
            retry.performClick();
            Host.pageLoads(web);
            assertFalse(type, retry.isShown());
            assertTrue(type, web.isShown());

            // pull-to-refresh reloads the page shown; the page's end finishes the refresh, so it pulls again
            for (String shown : new String[]{"file:///android_asset/web/page2.html", "http://127.0.0.1:8089/x"}) {
                shadowOf(web).pushEntryToHistory(shown); // the page navigated by itself
                // The reload count is taken before the pull, so for type "1" the check only needs
                // to see it rise by exactly one.
                int reloads = shadowOf(web).getReloadInvocations();
                pull(web);
                // Type "0" refreshes by loading the shown URL again, so the last loaded URL must
                // become the pushed entry; type "1" refreshes by calling reload().
                assertTrue(type, "0".equals(type) ? shown.equals(shadowOf(web).getLastLoadedUrl())
                        : shadowOf(web).getReloadInvocations() == reloads + 1);
                // Finishing the page ends the refresh, so the next pass of the loop can start a
                // new pull.
                Host.pageLoads(web);
            }
        }
        // refused when disabled
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).refreshEnable = false;
        // Each pass builds a new activity after refreshEnable is set to false; a pull must then
        // leave the index as the last load and cause no reload at all.
        for (String type : BROWSERS) {
            WebView web = web(main(type));
            shadowOf(web).pushEntryToHistory("file:///android_asset/web/page2.html");
            pull(web);
            assertEquals(type, "file:///android_asset/web/index.html", shadowOf(web).getLastLoadedUrl());
            assertEquals(type, 0, shadowOf(web).getReloadInvocations());
        }
    }

    /** A finger pulls the page down on its refresh layout. */
    private static void pull(WebView web) {
        // Climbs the parent chain from the WebView up to the SmartRefreshLayout; if there is none,
        // the walk reaches null and the loop throws.
        View layout = web;
        while (!(layout instanceof SmartRefreshLayout)) {
            layout = (View) layout.getParent();
        }
        // Every event uses the same time as both downTime and eventTime.
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y value, with x fixed at 50: the finger goes down at y 10,
        // moves to 60 and then to 400, and lifts at 400, a 390-pixel downward drag.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}};
        for (int[] m : moves) {
            // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState, in that
            // order.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
        }
        // Lets the refresh that the release started run, including any reload it posts.
        ShadowLooper.idleMainLooper();
    }

    /** The per-URL style (partConfig) of a matching page sets the nav title; other pages keep their own. */
    @Test
    public void partConfigStylesMatchingPage() throws Exception {
        // The config instance whose partConfig is replaced below; the original is put back in the
        // finally block.
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        PartItem part = new PartItem();
        // Each pair is a private PartItem field name and the value set into it by reflection: the
        // pattern only matches page2.html, and the item sets the title and its color.
        for (String[] f : new String[][]{{"urlPattern", "*/web/page2.html"}, {"title", "Part Two"}, {"titleColor", "#FF0000"}}) {
            java.lang.reflect.Field field = PartItem.class.getDeclaredField(f[0]);
            field.setAccessible(true);
            field.set(part, f[1]);
        }
        // Kept so the finally block can restore it; otherwise the later tests would see the single
        // test item.
        PartConfig saved = config.partConfig;
        config.partConfig = new PartConfig();
        config.partConfig.items.add(part);
        try {
            for (String type : BROWSERS) {
                MainActivity a = main(type);
                WebView web = web(a);
                Host.pageLoads(web);
                TextView title = (TextView) a.findViewById(R.id.navTitle);
                assertEquals(type, "Home", title.getText().toString());
                web.loadUrl("file:///android_asset/web/page2.html");
                Host.pageLoads(web);
                // The extra idle lets the title change that follows the page finishing be applied
                // before the title is read.
                ShadowLooper.idleMainLooper();
                assertEquals(type, "Part Two", title.getText().toString());
                // The color string "#FF0000" must show as the opaque ARGB value 0xFFFF0000.
                assertEquals(type, 0xFFFF0000, title.getCurrentTextColor());
            }
        } finally {
            config.partConfig = saved;
        }
    }

    /** A load that passes its time limit asks to reload (load_fail_*), and the answer reloads. */
    @Test
    public void slowLoadAsksToReload() throws Exception {
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        // A small limit, so that the 2500 passed to Host.run below goes past it.
        config.loadTimeout70 = "1";
        GlobalState.splashDismissed = true; // the hint waits for the splash to be gone
        // Load style "1" is the one that must show a LoadingDialog, as asserted below.
        config.loadingStyle = "1";
        try {
            MainActivity a = main("0");
            WebView web = web(a);
            Host.pageLoads(web);
            // the next page shows the LoadingDialog (loadingStyle 1) and never finishes
            web.loadUrl("file:///android_asset/web/page2.html");
            // onPageStarted is called directly and onPageFinished never is, so this load stays
            // unfinished until the limit runs out.
            shadowOf(web).getWebViewClient().onPageStarted(web, "file:///android_asset/web/page2.html", null);
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof LoadingDialog && loading.isShowing());
            // Advances time past the limit; the dialog shown afterwards must be the load-failure
            // prompt.
            Host.run(2500);
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d != null && d.isShowing());
            // If the dialog has no dialog_message view, null is compared, so the assertion fails
            // cleanly instead of throwing.
            TextView message = (TextView) d.findViewById(R.id.dialog_message);
            assertEquals(a.getString(R.string.load_fail_hint), message == null ? null : message.getText().toString());
        } finally {
            // Restores the splash flag and the loading style so that the later tests start without
            // the hint and the dialog.
            GlobalState.splashDismissed = false;
            config.loadingStyle = "0";
        }
    }

    /** A tapped link opens a stacked page in the tab; closing it pops it; closing with reload reloads below. */
    @Test
    public void newWindowPushesAndCloses() throws Exception {
        for (String type : BROWSERS) {
            // Set before main on every pass so that each new activity allows new windows.
            AppConfig.getInstance(RuntimeEnvironment.getApplication()).newWindowEnabled = true;
            MainActivity a = main(type);
            WebView web = web(a);
            Host.pageLoads(web);
            // A new window from the bridge must push exactly one entry onto the child back stack
            // of the current tab's fragment.
            bridge(web).createWindows("http://127.0.0.1:8089/files/ad_landing.html");
            ShadowLooper.idleMainLooper();
            assertEquals(type, 1, a.getCurrentFragment().getChildFragmentManager().getBackStackEntryCount());
            // web(a) now returns the new top page, which must be a different WebView loading the
            // requested URL.
            WebView top = web(a);
            assertNotSame(type, web, top);
            assertEquals(type, "http://127.0.0.1:8089/files/ad_landing.html", shadowOf(top).getLastLoadedUrl());
            // Closing is called through the top page's own bridge; afterwards the first WebView is
            // shown again and has not been reloaded.
            bridge(top).closeTopWindow();
            ShadowLooper.idleMainLooper();
            assertEquals(type, 0, a.getCurrentFragment().getChildFragmentManager().getBackStackEntryCount());
            assertSame(type, web, web(a));
            assertEquals(type, 0, shadowOf(web).getReloadInvocations());

            bridge(web).createWindows("http://127.0.0.1:8089/files/ad_landing.html");
            ShadowLooper.idleMainLooper();
            // The refresh variant of closing must pop the window and reload the page below it
            // exactly once.
            bridge(web(a)).closeTopWindowRefresh();
            ShadowLooper.idleMainLooper();
            assertSame(type, web, web(a));
            assertEquals(type, 1, shadowOf(web).getReloadInvocations());

            bridge(web).createWindows("http://127.0.0.1:8089/files/click_track.html");
            ShadowLooper.idleMainLooper();
            // The back button must also close a stacked window and bring the first WebView back.
            a.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertSame(type, web, web(a));
        }
        // a new window opens in the current tab only, also after the other tab has been visited
        MainActivity a = main("0");
        // Tab 1 is visited first so that its fragment exists; then the new window, opened from tab
        // 0, must go onto tab 0's fragment only.
        a.mTabHost.setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        Fragment other = a.getCurrentFragment();
        a.mTabHost.setCurrentTab(0);
        ShadowLooper.idleMainLooper();
        Host.pageLoads(web(a));
        bridge(web(a)).createWindows("http://127.0.0.1:8089/files/ad_landing.html");
        ShadowLooper.idleMainLooper();
        assertEquals(1, a.getCurrentFragment().getChildFragmentManager().getBackStackEntryCount());
        // After switching back, the current fragment must be tab 0's and not the one kept from tab
        // 1, and tab 1's back stack stays empty.
        assertNotSame(other, a.getCurrentFragment());
        assertEquals(0, other.getChildFragmentManager().getBackStackEntryCount());
    }

    /** A page's file (DownloadListener of both browsers, or the bridge) lands in its folder, offers to
     *  open it, and answers the page's own callback (also for a long name without a dot); a missing file answers 0. */
    @Test
    public void downloadFromPageAnswersItsCallback() throws Exception {
        // A temporary directory that ApiServer serves; its files folder holds the three files the
        // page downloads.
        File data = Files.createTempDirectory("t5srv").toFile();
        new File(data, "files").mkdirs();
        Files.write(new File(data, "files/report.txt").toPath(), "hello".getBytes());
        Files.write(new File(data, "files/pic.png").toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        String longName = "monthly-report-without-extension-0123456789"; // over 40 characters, no dot
        Files.write(new File(data, "files/" + longName).toPath(), "long".getBytes());
        ApiServer server = ApiServer.start(0, data); // a free port
        // Uses the port the server actually bound, because it was started on a free port.
        String base = "http://127.0.0.1:" + server.getPort() + "/files/";
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Storage permissions are granted up front so the download is not stopped by a
            // permission request.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            AppConfig.getInstance(app).downloadEnabled = true;
            AppConfig.getInstance(app).openFileAfterDownload = true;
            // Because the flag is already set, the app's daily-count script is not sent, so lastJs
            // below returns the download callbacks.
            GlobalState.appNumberReported = true; // its script (todayOpenAppNumber) already went to the page
            // The expected place of the downloaded report: a folder named after the package in
            // external storage.
            File saved = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/report.txt");
            for (String type : BROWSERS) {
                // Deleted before each pass so that reading it afterwards proves this pass wrote
                // it.
                saved.delete();
                AppConfig.getInstance(app).openFileMode = type; // 1: documents in X5OpenFileActivity
                MainActivity a = main(type);
                WebView web = web(a);
                Host.pageLoads(web);
                // Arguments are URL, user agent, content disposition, MIME type and length; 5 is
                // the byte length of "hello".
                shadowOf(web).getDownloadListener().onDownloadStart(base + "report.txt",
                        "UA", "attachment", "text/plain", 5);
                runService(app);
                assertEquals(type, "hello", new String(Files.readAllBytes(saved.toPath())));
                Dialog open = ShadowDialog.getLatestDialog();
                assertTrue(type, open != null && open.isShowing());
                button(DialogInterface.BUTTON_POSITIVE).performClick(); // "open the file?"
                ShadowLooper.idleMainLooper();
                // Confirming the dialog must start an activity: for type "1" the app's reader
                // screen with the file's path in the "file" extra, for type "0" the viewer
                // directly.
                Intent opened = shadowOf(a).getNextStartedActivity();
                if ("1".equals(type)) {
                    assertEquals(X5OpenFileActivity.class.getName(), opened.getComponent().getClassName());
                    assertEquals(saved.getPath(), opened.getStringExtra("file"));
                    // the SDK's TbsReaderView is gone (44286): the reader hands the file to the system viewer
                    opened = shadowOf(Host.follow(opened)).getNextStartedActivity();
                }
                // Whichever screen gets the file, the last intent must be a plain ACTION_VIEW
                // typed text/plain, taken from the file's MIME type.
                assertEquals(type, Intent.ACTION_VIEW, opened.getAction());
                assertEquals(type, "text/plain", opened.getType());

                // The bridge's downloadFile takes the URLs as a JSON array string and the page
                // callback's name; the answer comes back as a call to that callback.
                bridge(web).downloadFile("[\"" + base + "pic.png\"]", "onPic", "0");
                runService(app);
                String js = lastJs(web);
                // A successful download answers the callback with '1' followed by the saved path.
                assertTrue(type + js, js.startsWith("javascript:onPic('1','") && js.endsWith("pic.png')"));
                // The path is cut out between ",'" and the final "')": for
                // "javascript:onPic('1','/d/pic.png')", indexOf(",'")+2 points at "/d" and
                // length-2 drops "')"; the path may be absolute or relative to external storage.
                assertTrue(type, new File(js.substring(js.indexOf(",'") + 2, js.length() - 2)).isFile()
                        || new File(Environment.getExternalStorageDirectory(), js.substring(js.indexOf(",'") + 2, js.length() - 2)).isFile());

                bridge(web).downloadFile("[\"" + base + longName + "\"]", "onLong", "0");
                runService(app);
                // The name has more than 40 characters and no dot, and it must still download and
                // answer '1'.
                assertTrue(type, lastJs(web).startsWith("javascript:onLong('1','"));

                bridge(web).downloadFile("[\"" + base + "missing.txt\"]", "onMissing", "0");
                runService(app);
                // A file the server doesn't have must answer '0' with an empty path, in exactly
                // this form.
                assertEquals(type, "javascript:onMissing('0','')", lastJs(web));
            }
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop();
        }
    }

    /** Alert and confirm answer the page once; the geolocation prompt asks for location and then grants;
     *  a microphone request is granted after RECORD_AUDIO; a video goes full screen and back. */
    @Test
    public void pagePromptsAnswerThePage() throws Exception {
        for (String type : BROWSERS) {
            MainActivity a = main(type);
            WebView web = web(a);
            Host.pageLoads(web);
            WebChromeClient chrome = shadowOf(web).getWebChromeClient();
            // One list collects the answers of every JsResult made by jsResult in this pass.
            final List<Boolean> answers = new ArrayList<>();
            chrome.onJsAlert(web, "u", "Hello", jsResult(answers));
            button(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Exactly one true: the alert's OK confirmed its result once and answered nothing
            // else.
            assertEquals(type, Arrays.asList(true), answers);
            JsResult confirm = jsResult(answers);
            chrome.onJsConfirm(web, "u", "Sure?", confirm);
            button(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(type, shadowOf(confirm).wasCancelled()); // Robolectric's JsResult records cancel()
            JsResult dismissed = jsResult(answers);
            chrome.onJsConfirm(web, "u", "Sure?", dismissed);
            // Cancelling the dialog without pressing any button must still cancel the page's
            // confirm.
            ShadowDialog.getLatestDialog().cancel(); // back or a touch outside
            ShadowLooper.idleMainLooper();
            assertTrue(type, shadowOf(dismissed).wasCancelled());

            // Location is denied first, so granting the page's prompt has to ask for the
            // permission before it answers.
            shadowOf(a.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            final List<String> geo = new ArrayList<>();
            chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1", new GeolocationPermissions.Callback() {
                @Override
                public void invoke(String origin, boolean allow, boolean retain) {
                    geo.add(origin + allow);
                }
            });
            button(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(type, 0, geo.size()); // not before the location permission
            ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            // The location request must use request code 131; grant below answers with the same
            // code.
            assertEquals(type, 131, asked.requestCode);
            grant(a, 131, Manifest.permission.ACCESS_FINE_LOCATION);
            assertEquals(type, Arrays.asList("http://127.0.0.1true"), geo);

            View video = new View(a);
            // Showing a custom view must put the given view on screen and request landscape
            // orientation.
            chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
                @Override
                public void onCustomViewHidden() {
                }
            });
            assertTrue(type, video.isShown());
            assertEquals(type, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
            // Hiding must detach that view and show the WebView again.
            chrome.onHideCustomView();
            assertNull(type, video.getParent());
            assertTrue(type, web.isShown());

            // The activity is finishing, so no dialog is shown, yet the confirm must be cancelled
            // at once instead of staying open.
            a.finish(); // no dialog now, but the page's confirm is still answered
            JsResult late = jsResult(answers);
            chrome.onJsConfirm(web, "u", "Sure?", late);
            assertTrue(type, shadowOf(late).wasCancelled());
        }
        // the microphone (LocalBrowser only: X5 has no PermissionRequest)
        MainActivity a = main("0");
        final List<String> granted = new ArrayList<>();
        // Records the resources it is granted; deny adds the marker "denied".
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("http://127.0.0.1"); }
            public String[] getResources() { return new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { granted.addAll(Arrays.asList(resources)); }
            public void deny() { granted.add("denied"); }
        };
        shadowOf(web(a)).getWebChromeClient().onPermissionRequest(request);
        // The microphone request must use request code 0.
        assertEquals(0, shadowOf(a).getLastRequestedPermission().requestCode);
        // Answering with PERMISSION_DENIED must call deny() on the page's request.
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("denied"), granted); // refused: denied, not left waiting
        a = main("0"); // a new screen: the first still counts its request as open
        shadowOf(web(a)).getWebChromeClient().onPermissionRequest(request);
        // On the new activity, granting RECORD_AUDIO must grant exactly the audio-capture resource
        // the page asked for.
        grant(a, 0, Manifest.permission.RECORD_AUDIO);
        assertEquals(Arrays.asList("denied", PermissionRequest.RESOURCE_AUDIO_CAPTURE), granted);
    }

    /** A button of the latest dialog (support or framework AlertDialog). */
    private static View button(int which) {
        // The latest dialog may be a support or a framework AlertDialog; any other kind of dialog
        // makes the cast throw.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which);
    }

    private static void grant(MainActivity a, int code, String permission) {
        // The permission is granted on the application first, so a check made by the activity
        // while handling the result sees it as granted; then posted work runs.
        shadowOf(a.getApplication()).grantPermissions(permission);
        a.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
    }

    /** A JsResult whose answers (true = confirm) are recorded. */
    private static JsResult jsResult(final List<Boolean> answers) throws Exception {
        // JsResult's nested ResultReceiver interface is hidden from apps, so it is loaded by name
        // and implemented with a dynamic proxy.
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object r = Proxy.newProxyInstance(receiver.getClassLoader(), new Class[]{receiver}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Only onJsResultComplete is recorded, with the result's getResult(): true after
                // confirm and false after cancel.
                if (method.getName().equals("onJsResultComplete")) {
                    answers.add(((JsResult) args[0]).getResult());
                }
                // null is enough here because the methods handled return void.
                return null;
            }
        });
        // The JsResult constructor that takes the receiver is not public, so it is made accessible
        // before use.
        Constructor<JsResult> c = JsResult.class.getDeclaredConstructor(receiver);
        c.setAccessible(true);
        return c.newInstance(r);
    }

    /** <input type=file> opens the system picker (uploadMode 0) and the chosen file reaches the page;
     *  a cancel answers null; with uploadMode 1 the app's own picker shows. */
    @Test
    public void fileUploadReachesThePage() throws Exception {
        // Camera and storage permissions are granted so the choosers open without asking for any
        // permission.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The file the system picker "returns"; only its name is checked, through the URI's last
        // path segment.
        File chosen = File.createTempFile("notes", ".txt");
        for (String type : BROWSERS) {
            AppConfig.getInstance(app).uploadMode = 0;
            MainActivity a = main(type);
            WebView web = web(a);
            Host.pageLoads(web);
            WebChromeClient chrome = shadowOf(web).getWebChromeClient();
            final List<Object> values = new ArrayList<>();
            // Records null for a cancelled chooser and a list of URIs otherwise, so the position
            // in values tells which chooser answered.
            ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] uris) {
                    values.add(uris == null ? null : Arrays.asList(uris));
                }
            };
            chrome.onShowFileChooser(web, callback, params("*/*"));
            // The system picker must have been started for a result; its intent is used to deliver
            // the chosen file.
            ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
            assertNotNull(type, picker);
            shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
            ShadowLooper.idleMainLooper();
            assertEquals(type, 1, values.size());
            assertEquals(type, chosen.getName(), ((List<Uri>) values.get(0)).get(0).getLastPathSegment());

            // the "*/*" chooser offered the camera; a photo taken then is not sent when this next chooser is cancelled
            Uri camera = "0".equals(type) ? a.getWebFragment().getLocalBrowser().getLocalBrowserChromeClient().cameraUri
                    : a.getWebFragment().getX5Browser().getX5BrowserChromeClient().cameraUri;
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, 1), "png", new File(camera.getPath()));
            chrome.onShowFileChooser(web, callback, params("image/*"));
            picker = shadowOf(a).getNextStartedActivityForResult();
            shadowOf(a).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
            ShadowLooper.idleMainLooper();
            assertEquals(type, 2, values.size());
            assertNull(type, values.get(1));

            // uploadMode 1: the app's picker; with compressImage the photo reaches the page as its compressed copy
            AppConfig.getInstance(app).uploadMode = 1;
            // A 64 by 64 PNG that the app's picker returns and compressImage shrinks.
            File photo = File.createTempFile("photo", ".png");
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 64, 1), "png", photo);
            chrome.onShowFileChooser(web, callback, params("image/*"));
            ShadowLooper.idleMainLooper();
            ArrayList<View> item = new ArrayList<>();
            // Finds the picker item by its visible label text in the dialog's views.
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(item, "选择图片", View.FIND_VIEWS_WITH_TEXT);
            item.get(0).performClick();
            Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
            // Host.follow starts the activity the intent names; that activity then gets the photo
            // as its own result.
            Activity filePicker = Host.follow(pick);
            shadowOf(filePicker).receiveResult(shadowOf(filePicker).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            // The file picker's result code and intent are handed back to MainActivity as the
            // result of the pick it started.
            shadowOf(a).receiveResult(pick, shadowOf(filePicker).getResultCode(), shadowOf(filePicker).getResultIntent());
            ShadowLooper.idleMainLooper();
            String sent = ((List<Uri>) values.get(2)).get(0).getLastPathSegment();
            // The page must get a compressed copy named compress_ followed by digits and .jpg, not
            // the original PNG.
            assertTrue(type + sent, sent.matches("compress_\\d+\\.jpg"));
            // That copy must exist in the app's cache directory and must not be empty.
            assertTrue(type, new File(CacheDirUtils.getCacheDir(), sent).length() > 0);

            chrome.onShowFileChooser(web, callback, params("image/*"));
            ShadowLooper.idleMainLooper();
            Dialog picker1 = ShadowDialog.getLatestDialog();
            // With uploadMode 1 the chooser must show the app's UploadDialog.
            assertTrue(type, picker1 instanceof UploadDialog && picker1.isShowing());
            picker1.cancel();
            ShadowLooper.idleMainLooper();
            // Cancelling the UploadDialog must answer the page with null as the fourth value.
            assertEquals(type, 4, values.size());
            assertNull(type, values.get(3));
        }
    }

    /**
     * File chooser parameters with a single accept type and MODE_OPEN; capture is off and the
     * title and file name hint are null.
     */
    private static WebChromeClient.FileChooserParams params(final String accept) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{accept}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /** A long press on an image offers save/QR/share, "save" writes it to the gallery; on a link, copy
     *  puts it on the clipboard and "open" starts the browser. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longPressOffersImageAndLinkActions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppConfig config = AppConfig.getInstance(app);
        // Long presses are turned on, with all four menu actions enabled.
        config.longClickDisable = false;
        config.saveImageEnable = config.copyUrlEnable = config.openBrowserEnable = config.qrCodeEnable = true;
        String target = "http://127.0.0.1:8089/files/ad_landing.html?qr=1";
        // A QR image file that encodes target, made by BridgeShareTest.qr and passed to the scan
        // step as a file URI.
        String qrImage = Uri.fromFile(BridgeShareTest.qr(target)).toString();
        // An image embedded as a data URI, so saving it needs no server.
        String png = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAIklEQVR42mOQ63gKR/+RAC5xhkGogRhFyOKDUcNoPAwKDQDziUQfWjn7jwAAAABJRU5ErkJggg==";
        for (String type : BROWSERS) {
            MainActivity a = main(type);
            WebView web = web(a);
            Host.pageLoads(web);
            // The hit test is set to an image so that the long press offers the image actions.
            shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, png));
            // The listener must consume the long press, and the menu must include the QR action.
            assertTrue(type, shadowOf(web).getOnLongClickListener().onLongClick(web));
            Dialog menu = ShadowDialog.getLatestDialog();
            assertTrue(type, menu.isShowing() && menu.findViewById(R.id.qrCode).isShown());
            menu.findViewById(R.id.saveImage).performClick();
            ShadowLooper.idleMainLooper();
            // Saving the image must end with this exact toast text.
            assertEquals(type, "已保存到手机相册!", ShadowToast.getTextOfLatestToast());

            // "read QR code": the image is decoded, the scan screen answers, and the code's link opens
            WebScreensTest.readQr(a, web, qrImage);
            // After the scan, the WebView must load the link that the QR code encodes.
            assertEquals(type, target, shadowOf(web).getLastLoadedUrl());

            String link = "http://127.0.0.1:8089/files/ad_landing.html";
            // An anchor hit test, so the long press offers the link actions.
            shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
            shadowOf(web).getOnLongClickListener().onLongClick(web);
            menu = ShadowDialog.getLatestDialog();
            menu.findViewById(R.id.copyUrl).performClick();
            ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copy must put the link on the clipboard as the text of its first item.
            assertEquals(type, link, clip.getPrimaryClip().getItemAt(0).getText().toString());
            // The menu is opened again by a new long press before choosing open.
            shadowOf(web).getOnLongClickListener().onLongClick(web);
            ShadowDialog.getLatestDialog().findViewById(R.id.openBrowser).performClick();
            // Open must start an ACTION_VIEW intent whose data is the link.
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(type, Intent.ACTION_VIEW, view.getAction());
            assertEquals(type, link, view.getDataString());
        }
    }

    /** Runs the one download service the page's action started. */
    private static void runService(Application app) throws Exception {
        // Takes every service started since the last call and keeps the DownloadFileExcutorService
        // one, failing if there is more than one.
        Intent intent = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (DownloadFileExcutorService.class.getName().equals(next.getComponent().getClassName())) {
                assertNull("one download service per download", intent);
                intent = next;
            }
        }
        assertNotNull(intent);
        // Creates the service with that intent and runs onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(DownloadFileExcutorService.class, intent).create().startCommand(0, 1);
        // Advances time so the service's download and the page callback that follows it finish
        // before the caller asserts.
        Host.run(1500);
    }
}
