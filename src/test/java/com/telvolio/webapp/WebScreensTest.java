/*
 * Robolectric tests that open the app's web screens from a real Intent and drive them through a
 * full lifecycle. Each test locates the screen's WebView with Host helpers, fakes page loads,
 * errors and long presses through the WebView shadow, and then checks the views, toasts, dialogs
 * and started activities that result. Long-press tests set a hit-test result before firing the
 * long-click listener, then pick an entry from the latest dialog and let Host.run advance queued
 * work. Every controller a test opens is recorded so closeAll can tear it down after that test.
 */
package com.telvolio.webapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.ThirdpartyActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A page on its own screen (WebActivity, ThirdpartyActivity) and the image gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebScreensTest {

    /**
     * The bundled asset page that the screens load, which tests compare against the WebView's last
     * loaded URL.
     */
    private static final String PAGE = "file:///android_asset/web/index.html";

    /**
     * Holds the controllers started in a test, so they can be destroyed in order once it ends.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Puts the address in the "url" extra and adds "titleText" only when a title is given, so a
     * null title checks the screen's fallback to the page title; setup() runs the activity through
     * create, start and resume before it is returned.
     */
    private <T extends Activity> T open(Class<T> c, String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("url", url);
        if (title != null) {
            intent.putExtra("titleText", title);
        }
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closeAll() {
        for (ActivityController<?> c : opened) {
            // Runs pause, stop, destroy in lifecycle order for each screen, so no activity or
            // WebView outlives its test.
            c.pause().stop().destroy();
        }
    }

    /**
     * Casts without checking, so an id whose view is not a TextView fails with a
     * ClassCastException instead of an assertion.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** WebActivity shows the page under the given title, or the page's own; back returns to MainActivity. */
    @Test
    public void webActivityShowsPageAndBacksToMain() throws Exception {
        WebActivity a = open(WebActivity.class, PAGE, "Given");
        WebView web = Host.findWebView(a.getWindow().getDecorView());
        // Shows the screen loaded exactly the address passed in the "url" extra.
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        Host.pageLoads(web);
        assertEquals("Given", text(a, R.id.navTitle));
        // each load error shows the error view, also after a good load has hidden it
        for (int i = 0; i < 2; i++) {
            // Error code -2 with a name-resolution message stands in for an unreachable host; the
            // loop runs twice so the second error hits a view that a successful load has already
            // hidden.
            shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", PAGE);
            assertTrue(a.findViewById(R.id.reload).isShown());
            Host.pageLoads(web);
            assertFalse(a.findViewById(R.id.reload).isShown());
        }
        // Back does not merely finish: it must start MainActivity and also mark this screen
        // finishing.
        a.onBackPressed();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        assertTrue(a.isFinishing());

        // With no title extra, the bar must take the WebView's own title after the load.
        WebActivity b = open(WebActivity.class, PAGE, null);
        Host.pageLoads(Host.findWebView(b.getWindow().getDecorView()));
        assertEquals(Host.findWebView(b.getWindow().getDecorView()).getTitle(), text(b, R.id.navTitle));
    }

    /** A long press on an image offers the menu; "save" downloads it and adds it to the gallery. */
    @Test
    public void webActivityLongPressSavesImage() throws Exception {
        // Port 0 lets the server choose a free port, which is read back through getPort to build
        // the image address.
        ApiServer server = ApiServer.start(0, new java.io.File("stubs/server/data")); // a free port
        try {
            WebActivity a = open(WebActivity.class, PAGE, "Img");
            WebView web = Host.findWebView(a.getWindow().getDecorView());
            Host.pageLoads(web);
            String img = "http://127.0.0.1:" + server.getPort() + "/files/splash_ad.png";
            shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img));
            // the engine's long press (Robolectric's WebView provider does not pass performLongClick on)
            shadowOf(web).getOnLongClickListener().onLongClick(web);
            Dialog menu = ShadowDialog.getLatestDialog();
            assertTrue(menu != null && menu.isShowing());
            menu.findViewById(R.id.saveImage).performClick();
            // Gives the download and the save two simulated seconds to finish before broadcasts
            // are read.
            Host.run(2000);
            Application app = RuntimeEnvironment.getApplication();
            boolean scanned = false;
            // Any media-scan broadcast among all those sent is enough; the latest toast text
            // serves as the failure message so a failed save shows its reason.
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction());
            }
            assertTrue(ShadowToast.getTextOfLatestToast(), scanned);
        } finally {
            server.stop();
        }
    }

    /** "read QR code" on a long-pressed image: a link opens in this screen's browser, other text is shown. */
    @Test
    public void webActivityLongPressReadsQrCode() throws Exception {
        WebActivity a = open(WebActivity.class, PAGE, "QR");
        WebView web = Host.findWebView(a.getWindow().getDecorView());
        Host.pageLoads(web);
        String link = "http://127.0.0.1:8089/files/ad_landing.html?from=qr";
        // The link is encoded into a QR image, given here as a file URI; a decoded link must load
        // in this same WebView.
        readQr(a, web, android.net.Uri.fromFile(BridgeShareTest.qr(link)).toString());
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // This code holds plain text, given as a file path; it must appear in a dialog and leave
        // the last loaded URL at the earlier link.
        readQr(a, web, BridgeShareTest.qr("member 8848").getAbsolutePath());
        assertEquals("member 8848", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // an image without a code: no scan screen, a toast
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "src/main/res/mipmap-mdpi/ic_launcher.png"));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        ShadowDialog.getLatestDialog().findViewById(R.id.qrCode).performClick();
        Host.run(1000);
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
        // No scan screen may have been started for an image without a code.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    /** Long press on the image, "read QR code", and the scan screen's answer back to the activity. */
    static void readQr(Activity a, WebView web, String image) throws Exception {
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        ShadowDialog.getLatestDialog().findViewById(R.id.qrCode).performClick();
        Host.run(1000);
        // Takes the scan intent from the queue, starts the scanner it names, and hands the
        // scanner's result code and data back to the activity as if it had returned; idling the
        // main looper then runs whatever the result handling posted.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity scanner = Host.follow(scan);
        shadowOf(a).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** ThirdpartyActivity takes the page's title, enables prev/next by history, and closes. */
    @Test
    public void thirdpartyButtonsFollowHistory() throws Exception {
        ThirdpartyActivity a = open(ThirdpartyActivity.class, PAGE, null);
        WebView web = Host.findWebView(a.getWindow().getDecorView());
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // The shadow does not record history from loadUrl, so each load is pushed by hand; with
        // one entry the back button stays disabled.
        shadowOf(web).pushEntryToHistory(PAGE); // the engine's history
        Host.pageLoads(web);
        assertEquals(web.getTitle(), text(a, R.id.navTitle));
        assertFalse(a.findViewById(R.id.img_pre).isEnabled());
        web.loadUrl("file:///android_asset/web/page2.html");
        shadowOf(web).pushEntryToHistory("file:///android_asset/web/page2.html");
        Host.pageLoads(web);
        // With two entries, back becomes enabled while forward stays disabled at the newest page.
        assertTrue(a.findViewById(R.id.img_pre).isEnabled());
        assertFalse(a.findViewById(R.id.img_next).isEnabled());
        a.findViewById(R.id.img_pre).performClick();
        // The back button must call goBack exactly once; forward is checked only after the
        // following load, which is when the buttons are refreshed.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        Host.pageLoads(web);
        assertTrue(a.findViewById(R.id.img_next).isEnabled());
        a.findViewById(R.id.img_close).performClick();
        assertTrue(a.isFinishing());
    }

    /** The page's showImages opens the gallery; it shows the given index as "n/N" with its title. */
    @Test
    public void galleryShowsPageImagesFromIndex() throws Exception {
        // The setting is assigned before MainActivity is built, so the screen sees it during
        // setup.
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).browserType = "0";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        MainActivity main = controller.get();
        WebView web = Host.findWebView(main.getWindow().getDecorView());
        Host.pageLoads(web);
        // The page's JavaScript object is taken from the WebView, so the call follows the same
        // path a page script would.
        Bridge bridge = (Bridge) shadowOf(web).getJavascriptInterface("local_telvolio_obj");
        // Index "1" must show as "1/2" with title "first", while the bundle below with int 2 shows
        // "3/3" and "C": the page's index counts from one and the bundle's from zero.
        bridge.showImages(new String[]{"file:///android_asset/web/logo.png", "file:///android_asset/web/logo.png"},
                new String[]{"first", "second"}, "1");
        // showImages starts the gallery from posted work, so the looper must run before the
        // started intent is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        Activity gallery = Host.follow(started);
        assertEquals("1/2", text(gallery, R.id.imageIndex));
        assertEquals("first", text(gallery, R.id.imageTitle));

        // Starts the gallery directly from the extras it reads: image and title lists plus a
        // zero-based index, all inside a "bundle" extra.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list_image", new ArrayList<>(Arrays.asList("a.png", "b.png", "c.png")));
        bundle.putStringArrayList("image_titles", new ArrayList<>(Arrays.asList("A", "B", "C")));
        bundle.putInt("index", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class).putExtra("bundle", bundle);
        ViewPagerActivity v = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        assertEquals("3/3", text(v, R.id.imageIndex));
        assertEquals("C", text(v, R.id.imageTitle));
    }
}
