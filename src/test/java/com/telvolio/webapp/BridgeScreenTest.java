package com.telvolio.webapp;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.PrefsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The JS bridge: the page calls local_telvolio_obj and the answer is read back. */
@RunWith(RobolectricTestRunner.class)
public class BridgeScreenTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;
    private Bridge bridge;
    private AppConfig config;

    /** Starts the main screen and takes the bridge object the app registered on the tab's browser. */
    private void start() {
        config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        web = Host.findWebView(activity.getWindow().getDecorView());
        bridge = (Bridge) shadowOf(web).getJavascriptInterface("local_telvolio_obj");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();   // unhooks the screen's EventBus subscribers
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Calls the bridge as the page does: on the browser's JavaBridge thread, then lets the main looper run. */
    private static void page(Runnable call) {
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
        }, "JavaBridge");
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (failure[0] != null) {
            throw new AssertionError("the bridge call failed on the JavaBridge thread", failure[0]);
        }
        idle();
    }

    /** Runs a call as the page would and returns the script posted back (null if none). */
    private String js(Runnable call) {
        web.evaluateJavascript("none", null);
        page(call);
        String last = shadowOf(web).getLastEvaluatedJavascript();
        return "none".equals(last) ? null : last;
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Makes a package "installed", with a launcher activity if cls is given. */
    private void install(String pkg, String cls) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
        if (cls != null) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = cls;
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
        }
    }

    /** The user drags the page up by 300 px (the scroll that may hide the bars). */
    private void scrollUp() {
        long t = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        idle();
    }

    /** Draws frames as the system would, so the drawer's slide runs. */
    private void frames() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private int tabColor(int i) {
        return ((ColorDrawable) activity.mTabHost.getTabWidget().getChildTabViewAt(i).getBackground()).getColor();
    }

    @Test
    public void appInfo() {
        start();
        assertEquals("javascript:v('1.0')", js(() -> bridge.getVersionName("v")));
        assertEquals("javascript:c('1')", js(() -> bridge.getVersionCode("c")));
        assertEquals(activity.getString(R.string.inside_version_code), bridge.getBuild());
        assertEquals("javascript:f('1')", js(() -> bridge.isFirstInstall("f")));
        start();   // the second start of the app
        assertEquals("javascript:f('0')", js(() -> bridge.isFirstInstall("f")));
        assertEquals("javascript:appFinishiLoad()", js(() -> bridge.injectOk()));
        page(() -> bridge.getDescription("{\"d\":1}"));
        assertEquals("{\"d\":1}", ReflectionHelpers.getField(config, "description"));
        page(() -> bridge.getCharset("text/html; charset=gbk"));
        assertEquals("gbk", ReflectionHelpers.getField(config, "charset"));
        page(() -> bridge.getCharset("big5"));
        assertEquals("big5", ReflectionHelpers.getField(config, "charset"));
        page(() -> bridge.getCharset(""));
        assertEquals("utf-8", ReflectionHelpers.getField(config, "charset"));
        page(() -> bridge.readImageUrl("http://x/a.png"));
        page(() -> bridge.readImageUrl("http://x/b.png"));
        assertTrue(config.getImageUrls().contains("http://x/a.png") && config.getImageUrls().contains("http://x/b.png"));
    }

    @Test
    public void tabBar() {
        start();
        TextView title = activity.mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_title);
        page(() -> bridge.setBottomMenu("{\"itemId\":1,\"title\":\"Mine\",\"colorDefault\":\"#112233\",\"colorSelect\":\"#445566\"}"));
        assertEquals("Mine", title.getText().toString());
        assertEquals(0xFF112233, title.getTextColors().getDefaultColor());
        page(() -> bridge.setBottomMenu("{\"itemId\":0,\"title\":\"Start\",\"selectId\":1}"));   // and switch to tab 1
        assertEquals(1, activity.mTabHost.getCurrentTab());
        assertEquals("Start", ((TextView) activity.mTabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_title)).getText().toString());
        page(() -> bridge.setBottomMenu("{\"itemId\":9,\"title\":\"X\"}"));   // no such tab
        page(() -> bridge.setBottomMenu(""));
        assertEquals("Mine", title.getText().toString());

        page(() -> bridge.tabbarColor("#FF0000", "0"));
        assertEquals(0xFFFF0000, tabColor(0));
        page(() -> bridge.tabbarColor("00FF00", "0"));   // no "#": ignored
        assertEquals(0xFFFF0000, tabColor(1));
        page(() -> bridge.setTabbarAlpha("0.5", "0"));
        assertEquals(128, activity.mTabHost.getTabWidget().getChildTabViewAt(0).getBackground().getAlpha());
        page(() -> bridge.setTabbarAlpha("2", "0"));   // out of range: ignored
        assertEquals(128, activity.mTabHost.getTabWidget().getChildTabViewAt(0).getBackground().getAlpha());

        // the page hides the tab bar, then shows it again
        assertTrue(activity.mTabHost.getHeight() > 0);
        page(() -> bridge.controlBottomTabLayout("0", "0"));
        assertEquals(View.GONE, activity.mTabHost.getVisibility());
        page(() -> bridge.controlBottomTabLayout("1", "0"));
        assertEquals(View.VISIBLE, activity.mTabHost.getVisibility());

        // controlTabBarHide: "0" keeps the tab bar on scroll, "1" lets the scroll hide it
        page(() -> bridge.controlTabBarHide("0"));
        scrollUp();
        assertEquals(View.VISIBLE, activity.mTabHost.getVisibility());
        activity.touchHide = false;
        page(() -> bridge.controlTabBarHide("1"));
        scrollUp();
        assertEquals(View.GONE, activity.mTabHost.getVisibility());
    }

    /** The last argument "1" keeps the page's colour on the next pages; "0" lasts until the next page loads. */
    @Test
    public void barColoursLastOrNotOnTheNextPage() throws Exception {
        start();
        int tab = Color.parseColor(config.layoutConfig.getTabConfig().getBackgroundColor());
        int nav = config.navBackgroundColor;
        page(() -> bridge.tabbarColor("#FF0000", "0"));
        page(() -> bridge.navbarColor("#00FF00", "0"));
        web.loadUrl("http://127.0.0.1:8089/next");
        Host.pageLoads(web);
        idle();
        assertEquals(tab, tabColor(0));
        assertEquals(nav, ((ColorDrawable) activity.mNavigateLayout.getBackground()).getColor());
        page(() -> bridge.tabbarColor("#0000FF", "1"));
        page(() -> bridge.navbarColor("#FFFF00", "1"));
        web.loadUrl("http://127.0.0.1:8089/other");
        Host.pageLoads(web);
        idle();
        assertEquals(0xFF0000FF, tabColor(0));
        assertEquals(0xFFFFFF00, ((ColorDrawable) activity.mNavigateLayout.getBackground()).getColor());
    }

    @Test
    public void navBarAndTitle() {
        start();
        page(() -> bridge.setTitleName("Hello", "#FF0000"));
        assertEquals("Hello", activity.title.getText().toString());
        assertEquals(0xFFFF0000, activity.title.getCurrentTextColor());
        page(() -> bridge.setTitleName("World", "00FF00"));   // colour without "#": title only
        assertEquals("World", activity.title.getText().toString());
        assertEquals(0xFFFF0000, activity.title.getCurrentTextColor());

        page(() -> bridge.navbarColor("#00FF00", "0"));
        assertEquals(0xFF00FF00, ((ColorDrawable) activity.mNavigateLayout.getBackground()).getColor());
        page(() -> bridge.navbarColor("0000FF", "0"));
        assertEquals(0xFF00FF00, ((ColorDrawable) activity.mNavigateLayout.getBackground()).getColor());
        page(() -> bridge.setNavBarAlpha("0.5", "0"));
        assertEquals(128, activity.mNavigateLayout.getBackground().getAlpha());

        page(() -> bridge.ctrlNavLeftBtnFun("7", "", "0"));
        page(() -> bridge.ctrlNavRightBtnFun("99", "", "0"));   // a code with no icon
        assertEquals(View.VISIBLE, activity.mLeftMenu.getVisibility());
        assertEquals("7", activity.dynamicLeftNavigation);
        assertEquals("99", activity.dynamicRightNavigation);
        page(() -> bridge.ctrlNavLeftBtnFun("back", "", "0"));   // not a function code: button hidden
        page(() -> bridge.ctrlNavRightBtnFun("", "", "0"));
        assertEquals(View.GONE, activity.mLeftMenu.getVisibility());
        assertEquals(View.GONE, activity.share.getVisibility());

        assertTrue(activity.mNavigateLayout.getHeight() > 0);
        page(() -> bridge.controllNavigateLayout("0", "0"));
        assertEquals(View.GONE, activity.mNavigateLayout.getVisibility());
        page(() -> bridge.controllNavigateLayout("1", "0"));
        assertEquals(View.VISIBLE, activity.mNavigateLayout.getVisibility());

        page(() -> bridge.controlNavBarHide("0"));
        scrollUp();
        assertEquals(View.VISIBLE, activity.mNavigateLayout.getVisibility());
        activity.touchHide = false;
        page(() -> bridge.controlNavBarHide("1"));
        scrollUp();
        assertEquals(View.GONE, activity.mNavigateLayout.getVisibility());
    }

    @Test
    public void drawer() {
        start();
        page(() -> bridge.controlLeftMenuLayout("1"));   // drawer off in the config
        assertEquals("您没有开通此功能哦", ShadowToast.getTextOfLatestToast());
        page(() -> bridge.controlSlide("2"));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.mDrawerLayout.getDrawerLockMode(Gravity.LEFT));
        page(() -> bridge.controlSlide("0"));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.mDrawerLayout.getDrawerLockMode(Gravity.LEFT));
        assertEquals("0", config.drawerLockMode);

        config.drawerEnabled = true;
        start();
        page(() -> bridge.controlLeftMenuLayout("1"));
        frames();
        assertTrue(activity.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
        page(() -> bridge.controlLeftMenuLayout("0"));
        frames();
        assertFalse(activity.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void statusAndSystemBars() {
        start();
        View decor = activity.getWindow().getDecorView();
        page(() -> bridge.stateBarTextColor("1"));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        page(() -> bridge.stateBarTextColor("0"));
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        page(() -> bridge.setNavigationBarColor("#123456"));
        assertEquals(0xFF123456, activity.getWindow().getNavigationBarColor());
        page(() -> bridge.setNavigationBarColor("654321"));   // no "#": ignored
        assertEquals(0xFF123456, activity.getWindow().getNavigationBarColor());
        page(() -> bridge.setNavigationBarButtonColor("0"));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0);
        page(() -> bridge.setNavigationBarButtonColor("1"));
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        page(() -> bridge.hideStateBar("0", "0"));   // hide the status bar
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        int hidden = activity.barHeight.getLayoutParams().height;
        page(() -> bridge.hideStateBar("1", "0"));   // show it again
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(2 * hidden, activity.barHeight.getLayoutParams().height);
    }

    private void writeSettings(int mode) {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), mode);
    }

    /** The system saves an image to the media store and tells its observers; returns the script posted (null if none). */
    private String newImage(String folder, String name) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        web.evaluateJavascript("none", null);
        activity.getContentResolver().notifyChange(activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row), null);
        idle();
        String last = shadowOf(web).getLastEvaluatedJavascript();
        return "none".equals(last) ? null : last;
    }

    @Test
    public void screen() {
        start();
        page(() -> bridge.setScreenOrientation("2"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        page(() -> bridge.setScreenOrientation("1"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("1", PrefsUtils.get(activity, "js_orientation", ""));
        page(() -> bridge.setScreenOrientation(""));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        page(() -> bridge.setBrightness("128", "0"));   // this window only
        assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        page(() -> bridge.setBrightness("dim", "0"));
        assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        writeSettings(AppOpsManager.MODE_ERRORED);
        page(() -> bridge.setBrightness("200", "1"));   // the system's: asks for the right first
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started().getAction());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        page(() -> bridge.setBrightness("200", "1"));
        assertEquals("javascript:b('200')", js(() -> bridge.getBrightness("b")));

        page(() -> bridge.keepBright("1"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        page(() -> bridge.keepBright("0"));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        page(() -> bridge.controlScreenshot("1"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        page(() -> bridge.controlScreenshot("0"));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        int observers = shadowOf(activity.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size();
        page(() -> bridge.screenshortLinstener(true, "shot"));
        controller.pause().resume();   // still one listener after a resume
        idle();
        assertEquals(observers + 1, shadowOf(activity.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
        assertNull(newImage("DCIM/Camera", "IMG_1.jpg"));   // a photo, not a screenshot
        String shot = newImage("Pictures/Screenshots", "S_1.png");
        assertTrue(shot, shot.matches("javascript:shot\\('/.*/Pictures/Screenshots/S_1.*\\.png'\\)"));
        page(() -> bridge.screenshortLinstener(false, "shot"));
        assertEquals(observers, shadowOf(activity.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
        assertNull(newImage("Pictures/Screenshots", "S_2.png"));   // stopped: nothing
        assertNull(started());
        page(() -> bridge.screenshortLinstener(true, ""));   // no callback: the share sheet opens the screenshot
        assertNull(newImage("Pictures/Screenshots", "S_3.png"));
        assertEquals(Intent.ACTION_SEND, ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void permissions() {
        start();
        page(() -> bridge.setJsPermission("CAMERA"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        page(() -> bridge.setJsPermission("LOCATION"));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).grantPermissions(Manifest.permission.READ_CONTACTS);
        page(() -> bridge.setJsPermission("READ_CONTACTS"));   // granted already: not asked again
        page(() -> bridge.setJsPermission("FLY"));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void clipboard() {
        start();
        assertNull(js(() -> bridge.getClipboardText("p")));   // empty clipboard: no answer
        page(() -> bridge.copyText("it's\nhere"));
        assertEquals("javascript:p(\"it\\u0027shere\");", js(() -> bridge.getClipboardText("p")));
        web.loadUrl("http://x/page");
        page(() -> bridge.copyUrlToClipboard());
        assertEquals("复制成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:p(\"http://x/page\");", js(() -> bridge.getClipboardText("p")));
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newRawUri("u", android.net.Uri.parse("http://x/1")));
        assertEquals("javascript:p(\"http://x/1\");", js(() -> bridge.getClipboardText("p")));
    }

    @Test
    public void otherApps() {
        start();
        assertEquals("javascript:w(0);", js(() -> bridge.checkWX("w")));
        install("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        assertEquals("javascript:w(1);", js(() -> bridge.checkWX("w")));
        assertEquals("javascript:z(0);", js(() -> bridge.checkZFB("z")));
        assertNull(js(() -> bridge.checkZFB("")));
        assertEquals("javascript:a('{code:1,app:com.tencent.mm}')", js(() -> bridge.checkAppInstalled("a", "com.tencent.mm")));
        assertEquals("javascript:a('{code:0,app:com.x.none}')", js(() -> bridge.checkAppInstalled("a", "com.x.none")));

        assertEquals("javascript:o('{code:1,app:com.tencent.mm}')", js(() -> bridge.openApp("com.tencent.mm", "o")));
        assertEquals("com.tencent.mm.ui.LauncherUI", started().getComponent().getClassName());
        install("com.x.service", null);   // installed, but no screen to open
        assertEquals("javascript:o('{code:0,app:com.x.service}')", js(() -> bridge.openApp("com.x.service", "o")));
        assertNull(started());
        page(() -> bridge.ControlOpenApp("0"));   // the page forbids opening apps
        assertNull(js(() -> bridge.openApp("com.tencent.mm", "o")));
        assertNull(started());
        page(() -> bridge.ControlOpenApp("1"));
        js(() -> bridge.openApp("com.tencent.mm", "o"));
        assertEquals("com.tencent.mm", started().getComponent().getPackageName());

        assertEquals("javascript:b('1')", js(() -> bridge.openBrowser("b", "UC", "http://x/")));   // not installed
        assertNull(started());
        install("com.android.chrome", "com.google.android.apps.chrome.Main");
        assertEquals("javascript:b('0')", js(() -> bridge.openBrowser("b", "Google", "http://x/g")));
        Intent chrome = started();
        assertEquals("com.google.android.apps.chrome.Main", chrome.getComponent().getClassName());
        assertEquals("http://x/g", chrome.getDataString());
        assertEquals("javascript:b('0')", js(() -> bridge.openBrowser("b", "SYS", "http://x/s")));
        assertEquals("http://x/s", started().getDataString());
        assertNull(js(() -> bridge.openBrowser2("", "http://x/", "b")));

        config.awakeBrowser = "3";   // the config names Chrome
        page(() -> bridge.awakeOtherWebview("http://x/a"));
        chrome = started();
        assertEquals("com.android.chrome", chrome.getComponent().getPackageName());
        assertEquals("http://x/a", chrome.getDataString());
        config.awakeBrowser = "1";   // UC, not installed
        page(() -> bridge.awakeOtherWebview("http://x/a"));
        assertNull(started());
        assertEquals("您没有安装UC浏览器", ShadowToast.getTextOfLatestToast());
        config.awakeBrowser = "";   // none named: the user picks one
        page(() -> bridge.awakeOtherWebview("http://x/a"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mapApps() {
        start();
        assertEquals("javascript:m('{\"installed\":\"0\",\"mapType\":\"GDMap\"}')", js(() -> bridge.checkMap("m", "GDMap")));
        assertEquals("javascript:m('{\"installed\":\"0\",\"mapType\":\"TXMap\"}')", js(() -> bridge.navMap("1", "2", "3", "4", "a", "b", "m", "TXMap")));
        assertNull(started());
        assertNull(js(() -> bridge.checkGGMap("")));   // empty callback
        assertNull(js(() -> bridge.checkMap("m", "XXMap")));   // unknown type
        assertNull(js(() -> bridge.navMap("1", "2", "3", "4", "a", "b", "m", "XXMap")));
        assertNull(js(() -> bridge.openMap("m", "")));
        assertEquals("请输入地图类型", ShadowToast.getTextOfLatestToast());
        assertNull(started());

        install("com.autonavi.minimap", null);
        install("com.tencent.map", null);
        install("com.google.android.apps.maps", null);
        assertEquals("javascript:m('{\"installed\":\"1\",\"mapType\":\"GDMap\"}')", js(() -> bridge.navMap("1", "2", "3", "4", "a", "b", "m", "GDMap")));
        Intent gd = started();
        assertEquals("com.autonavi.minimap", gd.getPackage());
        assertTrue(gd.getDataString().startsWith("amapuri://route/plan/?sid=BGVIS1&slat=1&slon=2&sname=a&did=BGVIS2&dlat=3&dlon=4&dname=b"));
        assertEquals("javascript:m('{\"installed\":\"1\",\"mapType\":\"TXMap\"}')", js(() -> bridge.navTXMap("a", "b", "1", "2", "3", "4", "m")));
        assertTrue(started().getDataString().startsWith("qqmap://map/routeplan?type=drive&from=a&fromcoord=1,2&to=b&tocoord=3,4"));
        js(() -> bridge.navMap("1", "2", "3", "4", "a", "b", "m", "GGMap"));
        Intent gg = started();
        assertEquals("com.google.android.apps.maps", gg.getPackage());
        assertTrue(gg.getDataString().startsWith("http://maps.google.com/maps?saddr=1,2&daddr=3,4"));
        assertEquals("javascript:m('{\"installed\":\"1\",\"mapType\":\"TXMap\"}')", js(() -> bridge.openMap("m", "TXMap")));
        assertEquals("qqmap://map/", started().getDataString());
        assertEquals("javascript:m('{\"installed\":\"1\",\"mapType\":\"GGMap\"}')", js(() -> bridge.checkMap("m", "GGMap")));
        assertEquals("javascript:m('{\"installed\":\"0\",\"mapType\":\"BDMap\"}')", js(() -> bridge.checkMap("m", "BDMap")));
        assertNull(js(() -> bridge.navGDMap("a", "b", "", "2", "3", "4", "m")));   // missing point
        assertNull(started());

        // openBDMap asks the system: no app for baidumap:// answers "0"
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("javascript:m('{\"installed\":\"0\",\"mapType\":\"BDMap\"}')", js(() -> bridge.openMap("m", "BDMap")));
    }

    @Test
    public void cacheAndData() throws Exception {
        start();
        File cache = new File(activity.getExternalCacheDir(), "page.bin");
        FileOutputStream out = new FileOutputStream(cache);
        out.write(new byte[5000]);
        out.close();
        cache.setLastModified(System.currentTimeMillis() - 60000);
        String full = js(() -> bridge.getCacheSize("s"));
        assertEquals("javascript:s('" + Formatter.formatFileSize(activity, 5000) + "')", full);

        page(() -> bridge.cleanCache());
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cache.exists());
        assertEquals("javascript:s('" + Formatter.formatFileSize(activity, 0) + "')", js(() -> bridge.getCacheSize("s")));

        File data = new File(activity.getCacheDir(), "data.bin");
        assertTrue(data.createNewFile());
        page(() -> bridge.cleanData());   // asks first; "cancel" keeps the data
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(data.exists());
        page(() -> bridge.cleanData());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(data.exists());
    }
}
