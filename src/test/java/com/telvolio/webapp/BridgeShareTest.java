/*
 * Drives the bridge's share, system share and QR functions on a fully started MainActivity,
 * checking toasts, the intents the activity starts and the scripts or URLs returned to the
 * WebView. Images are written as real PNG files in the cache directory, including QR codes drawn
 * with ZXing, so the app decodes and shares actual files. Answers from other screens are fed back
 * by hand: WeChat responses through WXEntryActivity.onResp, scanner results through
 * scannerAnswers, and chooser results through receiveResult. Work done on background threads is
 * waited for by polling with page and started.
 */
package com.telvolio.webapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.sdk.ScannerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The JavaScript bridge's share, system share and QR jobs, called as the page would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BridgeShareTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;
    private Bridge bridge;

    private void start() {
        // Started once per test; tearDown assumes start has run, since it dereferences controller
        // without a check.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = Host.findWebView(activity.getWindow().getDecorView());
        bridge = (Bridge) shadowOf(web).getJavascriptInterface("local_telvolio_obj");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Polls thirty rounds of Host.run(100) for a script with the prefix, falling back to the last
     * script so a failing assertion shows what arrived.
     */
    private String page(String prefix) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Host.run(100);
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(prefix)) {
                return js;
            }
        }
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** The next activity started for result, waiting up to 3 s (downloads and decoding run on threads). */
    private ShadowActivity.IntentForResult started() throws InterruptedException {
        // Returns null after the last round, so a caller that reads .intent fails there when
        // nothing was started.
        for (int i = 0; i < 30; i++) {
            Host.run(100);
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private static File png(String name, Bitmap bitmap) throws Exception {
        // Files with the same name are overwritten, so repeated calls with "one" or "two" reuse
        // one path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    static File qr(String text) throws Exception {
        // Encodes the text as a 300 by 300 module matrix; each set module becomes a black pixel
        // and the rest white, giving a scannable image of the same size.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        // Named by the text's hash so different texts in one test get separate files.
        return png("qr" + text.hashCode(), bitmap);
    }

    @Test
    public void shareToPlatformOrPopupAnswersPage() throws Exception {
        start();
        bridge.share("{\"content\":\"C\",\"platform\":\"QQ\"}");
        // A missing title is refused with a toast before any platform is tried.
        assertEquals("分享标题不能为空！", ShadowToast.getTextOfLatestToast());
        bridge.share("{\"title\":\"T\",\"content\":\"C\",\"platform\":\"MYSPACE\",\"callbackMethod\":\"onShare\"}");
        Host.run(200);
        assertEquals("不支持的分享平台", ShadowToast.getTextOfLatestToast());
        // the QQ stand-in answers an error; WeChat is not installed
        bridge.share("{\"title\":\"T\",\"content\":\"C\",\"targetUrl\":\"http://a.test/\",\"platform\":\"QQ\",\"callbackMethod\":\"onQq\"}");
        // A failed QQ share answers '0'; the same value comes back for the WeChat video share
        // while WeChat is not installed.
        assertEquals("javascript:onQq('0')", page("javascript:onQq"));
        bridge.shareVideo("WEIXIN", "http://a.test/v", "T", "D", null, "onVideo");
        assertEquals("javascript:onVideo('0')", page("javascript:onVideo"));
        BridgeServicesTest.installWeChat();
        bridge.share("{\"title\":\"T\",\"content\":\"C\",\"targetUrl\":\"http://a.test/\",\"platform\":\"WEIXIN_CIRCLE\",\"callbackMethod\":\"onWx\"}");
        Host.run(500);
        // Once WeChat is installed the share is sent as an activity aimed at its package.
        Intent toWeChat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp shared = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp();
        shared.errCode = 0;
        Robolectric.buildActivity(com.telvolio.kwsusnv.wxapi.WXEntryActivity.class).setup().get().onResp(shared);
        // A response with errCode 0 answers '1', so '1' marks success and '0' failure in these
        // callbacks.
        assertEquals("javascript:onWx('1')", page("javascript:onWx"));
        // An empty title is refused with a toast before anything is sent.
        bridge.shareApplet("", "D", "/p", "http://a.test", "gh_1", "WEIXIN", "onApplet");
        assertEquals("分享缺少参数!", ShadowToast.getTextOfLatestToast());
        // the mini program card goes out with the app's icon as its thumbnail; WeChat's answer reaches the page
        bridge.shareApplet("T", "D", "pages/a?id=2", "http://a.test", "gh_1", "WEIXIN", "onApplet");
        Host.run(500);
        Intent applet = shadowOf(activity).getNextStartedActivity();
        // The null guard turns a missing intent into an assertion failure instead of a
        // NullPointerException.
        assertEquals("com.tencent.mm", applet == null ? null : applet.getComponent().getPackageName());
        assertEquals("pages/a?id=2", applet.getStringExtra("_wxminiprogram_path"));
        // The thumbnail must be non-empty; the existing comment traces it to the app's icon.
        assertTrue(applet.getByteArrayExtra("_wxobject_thumbdata").length > 0);
        Robolectric.buildActivity(com.telvolio.kwsusnv.wxapi.WXEntryActivity.class).setup().get().onResp(shared);
        assertEquals("javascript:onApplet('1')", page("javascript:onApplet"));
        // no platform: the popup; "更多" is the system share with the text, whose close answers the page
        bridge.share("{\"title\":\"T\",\"content\":\"C\",\"targetUrl\":\"http://a.test/\",\"callbackMethod\":\"onMore\"}");
        Host.run(200);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = popup.getListView();
        // The system share entry is expected as the popup's last item.
        int more = list.getAdapter().getCount() - 1;
        assertEquals("更多", list.getAdapter().getItem(more));
        list.performItemClick(list.getAdapter().getView(more, null, list), more, more);
        ShadowActivity.IntentForResult chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is title, content and target URL joined by newlines.
        assertEquals("T\nC\nhttp://a.test/", send.getStringExtra(Intent.EXTRA_TEXT));
        // Closing the chooser with RESULT_OK answers the page's callback with '1'.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals("javascript:onMore('1')", page("javascript:onMore"));
    }

    @Test
    public void systemShareTextAndImages() throws Exception {
        start();
        bridge.systemShareTxt("");
        // Empty text gets a toast and no chooser.
        assertEquals("分享的内容不能为空!", ShadowToast.getTextOfLatestToast());
        bridge.systemShareTxt("hello\nworld");
        // Each system share starts a chooser for result that wraps the actual send intent in
        // EXTRA_INTENT.
        Intent send = started().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("hello\nworld", send.getStringExtra(Intent.EXTRA_TEXT));
        File one = png("one", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        File two = png("two", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        bridge.systemShareImg(one.getAbsolutePath());
        send = started().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The missing third path is left out, so only the two existing files become stream URIs.
        bridge.systemShareImgs(new String[]{one.getAbsolutePath(), two.getAbsolutePath(), "/no/such.png"});
        send = started().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
    }

    /** The scanner's answer (ScannerActivity stand-in) handed back to MainActivity. */
    private void scannerAnswers(ShadowActivity.IntentForResult scan) {
        // The scanner activity is built from MainActivity's own request, and its result is
        // delivered back to MainActivity as the system would.
        ActivityController<ScannerActivity> scanner = Robolectric.buildActivity(ScannerActivity.class, scan.intent).setup();
        ShadowActivity shadow = shadowOf(scanner.get());
        shadowOf(activity).receiveResult(scan.intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void qrCodeFromImageReachesPage() throws Exception {
        start();
        File code = qr("http://127.0.0.1:8089/qr/landing?id=5");
        File text = qr("TICKET-42 'vip'");
        // Mode "0" sends the decoded text to the callback; its single quotes are escaped with
        // backslashes because the argument sits inside single quotes.
        bridge.qrUrl(text.getAbsolutePath(), "onQr", "0");
        scannerAnswers(started());
        assertEquals("javascript:onQr('TICKET-42 \\'vip\\'')", page("javascript:onQr"));
        // Mode "1" loads the decoded URL in the WebView instead of calling the page.
        bridge.qrUrl(code.getAbsolutePath(), "onQr", "1");
        scannerAnswers(started());
        Host.run(200);
        assertEquals("http://127.0.0.1:8089/qr/landing?id=5", shadowOf(web).getLastLoadedUrl());
        // An image without a code ends with the not-found toast; decoding runs off the main
        // thread, hence the longer wait.
        bridge.qrUrl(png("blank", Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)).getAbsolutePath(), "onQr", "0");
        Host.run(1500);
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
        // the camera scanner: asked for after the camera permission, with the page's callback
        bridge.qrcoderWithCallback("onScan");
        Host.run(200);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Request code 10133 is the camera request qrcoderWithCallback opened; granting it starts
        // the scanner carrying the callback name.
        activity.onRequestPermissionsResult(10133, new String[]{android.Manifest.permission.CAMERA}, new int[]{0});
        Intent scan = started().intent;
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("onScan", scan.getStringExtra("callback"));
    }
    @Test
    public void shareImagesToPlatformOrSystem() throws Exception {
        start();
        File one = png("one", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        File two = png("two", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        bridge.shareImage("{\"title\":\"T\"}");
        // A JSON without imageurl is refused with a toast.
        assertEquals("分享图片不能为空！", ShadowToast.getTextOfLatestToast());
        // asks for storage first, then shares the image by the system share
        bridge.shareImage("{\"title\":\"T\",\"imageurl\":\"" + one.getAbsolutePath() + "\"}");
        Host.run(200);
        String[] storage = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(1231, storage, new int[]{0, 0});
        Intent send = started().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // to a platform: the QQ stand-in answers an error to the callback
        bridge.shareImageByPlatform("QQ", two.getAbsolutePath(), "onImg");
        // The QQ image share and the WeChat moments music share each answer '0' here.
        assertEquals("javascript:onImg('0')", page("javascript:onImg"));
        bridge.shareMusic("WEIXIN_CIRCLE", "http://a.test/m", "T", "D", null, "http://a.test/m.mp3", "onMusic");
        assertEquals("javascript:onMusic('0')", page("javascript:onMusic"));
        // The caption is sent as EXTRA_TEXT alongside both images.
        bridge.shareMultiImage(new String[]{one.getAbsolutePath(), two.getAbsolutePath()}, "two pictures");
        send = started().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("two pictures", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // This variant shares only the given file, one stream URI here.
        bridge.shareMultiImageToSome(new String[]{two.getAbsolutePath()});
        send = started().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void navScanOpensResultOrAnswersQrResult() throws Exception {
        start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // the nav/tab "scan" function: the camera reads a URL, which is opened
        activity.getWebFragment().getFunction("1");
        ShadowActivity.IntentForResult scan = started();
        // The scanned text is placed on the request intent the scanner activity is built from
        // before its answer is delivered.
        scan.intent.putExtra("data", "http://127.0.0.1:8089/scanned");
        scannerAnswers(scan);
        Host.run(200);
        assertEquals("http://127.0.0.1:8089/scanned", shadowOf(web).getLastLoadedUrl());
        // text that is no URL is shown in a dialog
        activity.getWebFragment().getFunction("1");
        scan = started();
        scan.intent.putExtra("data", "plain words");
        scannerAnswers(scan);
        Host.run(200);
        // Text that is not a URL ends in a dialog rather than a page load.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // qrResultMode "0": the page's qrResult(..)
        com.telvolio.webapp.config.AppConfig.getInstance(activity).qrResultMode = "0";
        try {
            activity.getWebFragment().getFunction("1");
            scan = started();
            scan.intent.putExtra("data", "code-7");
            scannerAnswers(scan);
            assertEquals("javascript:qrResult('code-7')", page("javascript:qrResult"));
        } finally {
            com.telvolio.webapp.config.AppConfig.getInstance(activity).qrResultMode = "1";
        }
    }
}
