/*
 * Drives the page-facing bridge of a fully started MainActivity directly, one service per test,
 * and checks either the toast it shows or the script or URL it hands back to the WebView. Each
 * test starts the activity through start, which first tears down any earlier one, and then finds
 * the bridge object registered under the page's interface name. Results that arrive asynchronously
 * are read with page, which polls the WebView's last evaluated script. AppConfig is one shared
 * instance across tests, so every flag a test switches is switched back before it ends.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.dialog.LoginDialog;
import com.telvolio.webapp.sdk.StatSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The JavaScript bridge's services, called as the page would: pay, sign-in, one-tap login/SMS, mini program,
 * push, identity, AI, fingerprint, steps, install channel and statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeServicesTest {

    /**
     * Replaced on every start; tearDown uses it to pause, stop and destroy the running activity
     * and then clears it, so a second tearDown does nothing.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;
    private Bridge bridge;

    /**
     * The app-wide AppConfig singleton; writes to its fields persist from one test into the next
     * in the same run.
     */
    static AppConfig config() {
        return AppConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Any earlier activity is destroyed first, so a test can restart with a new intent or with
     * changed config and only one MainActivity is ever live.
     */
    private void start(Intent intent) {
        tearDown();
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        controller.setup();
        activity = controller.get();
        web = Host.findWebView(activity.getWindow().getDecorView());
        // The bridge is the object the WebView exposes to scripts under this name, so calling it
        // here is the same entry the page's JavaScript uses.
        bridge = (Bridge) shadowOf(web).getJavascriptInterface("local_telvolio_obj");
    }

    private void start() {
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The script last posted to the page, waiting up to 3 s for one starting with the given text. */
    private String page(String prefix) throws InterruptedException {
        // Thirty rounds of Host.run(100) give the three seconds the doc comment promises; the loop
        // stops at the first script with the prefix.
        for (int i = 0; i < 30; i++) {
            Host.run(100);
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(prefix)) {
                return js;
            }
        }
        // On timeout it still returns whatever was last evaluated, so a failing assertEquals shows
        // the actual script rather than null.
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The user grants the asked permission; the request ends as the system's answer would end it. */
    private void grant(int requestCode, String permission) throws Exception {
        // The grant goes to the shadow application first so later permission checks pass, then the
        // activity receives the same callback the system dialog would deliver.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Activity keeps this private flag set while a request is open and ends any further
        // request at once with empty results; clearing it lets the next permission request in the
        // test proceed normally.
        Field asking = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
        asking.setAccessible(true);
        asking.setBoolean(activity, false);
    }

    /** WeChat as the OpenSDK recognises it: com.tencent.mm with WeChat's signature. */
    static void installWeChat() throws Exception {
        // The signature is read from the OpenSDK's own field by reflection, so the fake package
        // carries exactly the value the SDK compares against.
        Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // Only the package name and signature are set; installing it into the shadow package
        // manager makes the SDK treat WeChat as present for the rest of the test.
        info.signatures = new Signature[]{new Signature((String) field.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @After
    public void tearDown() {
        // Null after a previous tearDown or when no start ran, so this is also the guard that
        // makes start's own call harmless.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    @Test
    public void payReachesPlatformAndAnswersPage() throws Exception {
        start();
        // Each malformed call is answered with a toast only: an unknown type, then an empty
        // callback name.
        bridge.pay("{\"order\":1}", "UNIONPAY", "onPay");
        assertEquals("未识别的支付类型!", toast());
        bridge.pay("{\"order\":1}", "ALIPAY", "");
        assertEquals("支付完成之后回调方法不能为空！", toast());
        // A form-encoded order with a callback is accepted and its result string is passed to
        // onPay wrapped in single quotes.
        bridge.pay("order=1&amount=5", "ALIPAY", "onPay");
        assertEquals("javascript:onPay('4000')", page("javascript:onPay"));
        // WeChat not installed: the order cannot reach it
        bridge.pay("{\"prepayid\":\"wx1\",\"partnerid\":\"p\"}", "WEIXIN", "onWx");
        assertEquals("javascript:onWx('-1')", page("javascript:onWx"));
        // WeChat pay with the app's incomplete WeChat configuration stops at a toast before any
        // callback.
        bridge.wxPay("prepay1", "1", "N1", "a", "app", "onWxPay");
        assertEquals("您的微信支付配置不完整!", toast());
    }

    @Test
    public void signInAnswersPage() throws Exception {
        start();
        bridge.login("{\"callbackMethod\":\"onLogin\"}");
        assertEquals("登录平台不能为空！", toast());
        bridge.login("{\"platform\":\"QQ\"}");
        assertEquals("登录成功后跳转地址与登录成功后回调的js函数不能同时为空！", toast());
        // The unsupported-platform toast appears only after a short run, so the check on it
        // follows Host.run.
        bridge.login("{\"platform\":\"FACEBOOK\",\"callbackMethod\":\"onLogin\"}");
        Host.run(200);
        assertEquals("不支持的登录平台", toast());
        // WeChat not installed: the sign-in fails without a format error
        bridge.login("{\"platform\":\"WEIXIN\",\"callbackMethod\":\"onLogin\"}");
        Host.run(200);
        assertEquals("不支持的登录平台", toast());
        // the platform's answer reaches the page or the forward URL
        java.util.Map<String, Object> data = new java.util.HashMap<>();
        data.put("nickname", "Li Lei");
        // loginSuccess with a forward URL and no callback loads that URL with the result appended.
        activity.loginSuccess(0, "http://127.0.0.1:8089/after?x=1", null, com.telvolio.webapp.modes.SHARE_MEDIA.WEIXIN, "oid7", data);
        // Worked case: the existing query x=1 is kept, then platform, openid and each data entry
        // follow as key=value pairs, the space in the nickname form-encoded as a plus, each pair
        // closed with an ampersand.
        assertEquals("http://127.0.0.1:8089/after?x=1&platform=WEIXIN&openid=oid7&nickname=Li+Lei&", shadowOf(web).getLastLoadedUrl());
        // With an empty forward URL and a callback, the same result is sent as JSON to that
        // callback instead of a page load.
        activity.loginSuccess(0, "", "onLogin", com.telvolio.webapp.modes.SHARE_MEDIA.QQ, "oid8", new java.util.HashMap<String, Object>());
        assertTrue(page("javascript:onLogin").contains("\"openid\":\"oid8\""));
        // Taobao sign-in and sign-out through AliBC
        config().alibcEnabled = true;
        bridge.alibcLogin("onTb");
        assertTrue(page("javascript:onTb").contains("\"code\":\"0\""));
        bridge.alibcLogout("onTbOut");
        assertTrue(page("javascript:onTbOut").contains("\"code\":\"0\""));
    }

    @Test
    public void quickLoginAndSmsAnswerPageAndCloseDialog() throws Exception {
        start();
        bridge.OXlogin("onQuick");
        assertEquals("您没有开启此功能", toast());
        // The flag is set before a fresh start so the new activity runs with quick login enabled
        // from its launch.
        config().quickLoginEnabled = true;
        start();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // An absent SIM stops the one-tap login with a toast before any dialog is shown.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        bridge.OXlogin("onQuick");
        assertEquals("请插入SIM卡", toast());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setDataEnabled(true);
        bridge.OXlogin("onQuick");
        Host.run(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog);
        // The regex accepts the empty phone key either before or after code, since the test does
        // not rely on the JSON key order.
        assertTrue(page("javascript:onQuick").matches("javascript:onQuick\\('\\{(\"phone\":\"\",)?\"code\":\"-1\"(,\"phone\":\"\")?}'\\)"));
        // By the time the failure code reached the page the dialog had already been dismissed.
        assertFalse(dialog.isShowing());
        bridge.SmsStart("13800000000", "onSms");
        assertTrue(page("javascript:onSms").contains("\"code\":\"-1\""));
        bridge.SmsCheck("123456", "13800000000", "onCheck");
        assertTrue(page("javascript:onCheck").contains("\"code\":\"-1\""));
        // Reset because the config instance outlives this test.
        config().quickLoginEnabled = false;
    }

    @Test
    public void miniProgramOpensAndReturns() throws Exception {
        start();
        // An argument of 9 produces no onXcx script within the 200 ms run, so the check only
        // asserts that nothing with that prefix was posted.
        bridge.openXCX("gh_1", "pages/a", "9", "onXcx");
        Host.run(200);
        assertFalse(String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("javascript:onXcx"));
        // An argument of 0 answers the callback at once with '0'.
        bridge.openXCX("gh_1", "pages/a", "0", "onXcx");
        assertEquals("javascript:onXcx('0')", page("javascript:onXcx"));
        installWeChat();
        WeChatProvider weChat = new WeChatProvider();
        // The OpenSDK launches a mini program by querying this content authority; registering the
        // recording provider there captures the query.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("com.tencent.mm.sdk.comm.provider", weChat);
        bridge.openXCX("gh_2", "pages/b?id=3", "2", "onBack");
        Host.run(200);
        // The recorded text is also the failure message, so a miss shows what the SDK actually
        // sent.
        assertTrue(weChat.asked, weChat.asked.contains("gh_2") && weChat.asked.contains("pages/b?id=3"));
        // WeChat's answer (WXEntryActivity) when the mini program returns
        Robolectric.buildActivity(com.telvolio.kwsusnv.wxapi.WXEntryActivity.class).setup().get()
                .onResp(new com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram.Resp());
        // A default launch response, with nothing set, reaches the callback registered by the last
        // openXCX as an empty string.
        assertEquals("javascript:onBack('')", page("javascript:onBack"));
    }

    @Test
    public void pushTagsTokenAndNotice() throws Exception {
        start();
        // An empty callback name is refused with a toast before any tag is registered.
        bridge.registerPushTag("news", "");
        assertEquals("请添加回调方法", toast());
        bridge.registerPushTag("news,sport", "onTag");
        assertEquals("javascript:onTag('0')", page("javascript:onTag"));
        bridge.deletePushTags("news", "onDel");
        assertEquals("javascript:onDel('0')", page("javascript:onDel"));
        bridge.isOpenNotice("onNotice");
        assertEquals("javascript:onNotice('1')", page("javascript:onNotice"));
        // Switching pushType on the shared config routes the same bridge calls to another push
        // path; both answer the page synchronously enough for page to catch.
        config().pushType = "2";
        bridge.registerPushTag("vip", "onMi");
        assertEquals("javascript:onMi('0')", page("javascript:onMi"));
        config().pushType = "3";
        bridge.getToken("onToken");
        assertEquals("javascript:onToken('')", page("javascript:onToken"));
        // Restored so later tests see the push type they started with.
        config().pushType = "1";
    }

    @Test
    public void identityAfterPhonePermission() throws Exception {
        start();
        bridge.getOAID("onOaid");
        // The OAID answer carries a code and an empty oaid here.
        assertEquals("javascript:onOaid('{\"code\":\"1008612\",\"oaid\":\"\"}')", page("javascript:onOaid"));
        bridge.setJsPhoneInfo("onPhone");
        // asked while the phone-info request is open: the system ends this one with empty results
        bridge.getDeviceIdentifier("onIdEarly");
        // Request code 10131 is the one setJsPhoneInfo opened; granting it completes the
        // phone-info callback with a JSON object.
        grant(10131, Manifest.permission.READ_PHONE_STATE);
        String js = page("javascript:onPhone");
        assertTrue(js, js.startsWith("javascript:onPhone('{") && js.endsWith("}')"));
        bridge.getDeviceIdentifier("onId");
        assertTrue(page("javascript:onId").startsWith("javascript:onId('"));
        // without the phone permission: asked for (140), then answered
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission denied, the bridge asks with request code 140 first and answers only
        // after the grant.
        bridge.getDeviceIdentifier("onId140");
        grant(140, Manifest.permission.READ_PHONE_STATE);
        Host.run(200);
        // This path answers by loading a javascript: URL rather than evaluating script, so it is
        // read from the last loaded URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:onId140('"));
        // With the feature off, getDeviceIdentifier shows a toast and sends nothing; the flag is
        // restored right after.
        config().deviceIdEnabled = false;
        bridge.getDeviceIdentifier("onId2");
        assertEquals("您没有开通唯一值功能哦", toast());
        config().deviceIdEnabled = true;
    }

    @Test
    public void aiRecognitionAndSpeech() throws Exception {
        start();
        // Granting RECORD_AUDIO under request code 10132 lets recognition start; it fails here,
        // answering an empty string plus a failure toast.
        bridge.jsAISpeechRecog("onSpeech");
        grant(10132, Manifest.permission.RECORD_AUDIO);
        assertEquals("javascript:onSpeech('')", page("javascript:onSpeech"));
        assertEquals("语音识别失败", toast());
        config().aiRecognitionEnabled = true;
        // An unknown recognition type is rejected with a toast before any activity is started.
        bridge.jsAIRecognition("passport", "onOcr");
        assertEquals("不支持的识别类型", toast());
        bridge.jsAIRecognition("IDCardFront", "onOcr");
        Host.run(200);
        // The OCR screen is started for result with the page's callback and the content type as
        // extras.
        Intent ocr = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("onOcr", ocr.getStringExtra("callback"));
        assertEquals("IDCardFront", ocr.getStringExtra("contentType"));
        // the OCR camera screen takes the photo (the system camera answers OK); the result reaches the page
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Built from the very intent MainActivity sent, so the camera screen sees the same extras.
        Activity camera = Robolectric.buildActivity(com.telvolio.webapp.sdk.OcrCameraActivity.class, ocr).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // The camera screen's result code and intent are handed back to MainActivity as the system
        // would, and the recognition error reaches onOcr as JSON.
        shadowOf(activity).receiveResult(ocr, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("javascript:onOcr('{\"error_msg\":\"Baidu OCR idcard front: service not available\"}')", page("javascript:onOcr"));
        // another kind: its own recognition; the camera answers as above
        bridge.jsAIRecognition("bankCard", "onBank");
        Host.run(200);
        Intent bank = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Here the result intent is built by hand with callback and contentType, so MainActivity
        // routes the answer by the extras on the result.
        shadowOf(activity).receiveResult(bank, Activity.RESULT_OK, new Intent().putExtra("callback", "onBank").putExtra("contentType", "bankCard"));
        assertEquals("javascript:onBank('{\"error_msg\":\"Baidu OCR bankcard: service not available\"}')", page("javascript:onBank"));
        // Restored because the config is shared across tests.
        config().aiRecognitionEnabled = false;
    }

    @Test
    public void fingerprintAndSteps() throws Exception {
        start();
        // Without fingerprint hardware the check answers '0'.
        bridge.checkFingerprint("onFp");
        assertEquals("javascript:onFp('0')", page("javascript:onFp"));
        bridge.fingerprint("onId0");
        Host.run(200);
        // fingerprint answers by loading a URL with the value in double quotes, unlike
        // checkFingerprint's evaluated script in single quotes.
        assertEquals("javascript:onId0(\"0\")", shadowOf(web).getLastLoadedUrl());
        // a sensor with an enrolled finger: identify, then the finger matches
        org.robolectric.shadows.ShadowFingerprintManager fm = org.robolectric.shadow.api.Shadow.extract(activity.getSystemService(Context.FINGERPRINT_SERVICE));
        // Hardware present, one enrolled fingerprint and the permission granted make the check
        // answer '1' and identification start.
        fm.setIsHardwareDetected(true);
        fm.setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        bridge.checkFingerprint("onFp1");
        assertEquals("javascript:onFp1('1')", page("javascript:onFp1"));
        bridge.fingerprint("onId1");
        Host.run(200);
        assertEquals("请按下指纹按钮识别", toast());
        // The prompt toast shows identification is waiting; a matching finger then loads the
        // callback URL with "1".
        fm.authenticationSucceeds();
        Host.run(200);
        assertEquals("javascript:onId1(\"1\")", shadowOf(web).getLastLoadedUrl());
        bridge.getStepNum("onStep");
        assertEquals("您没开启计步功能", toast());
        // Before a step counter exists and before openStep, getStepNum only shows the not-enabled
        // toast.
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        android.hardware.Sensor counter = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        bridge.openStep();
        // Steps are counted from the first reading: 1042 minus 1000 gives the 42 the page
        // receives.
        for (float steps : new float[]{1000, 1012, 1042}) {
            shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(counter, new float[]{steps}).build());
        }
        bridge.getStepNum("onStep");
        assertEquals("javascript:onStep('42')", page("javascript:onStep"));
        bridge.closeStep();
        bridge.getStepNum("onStep2");
        // After closeStep the bridge is back to the not-enabled toast.
        assertEquals("您没开启计步功能", toast());
    }

    @Test
    public void installChannelAndStatistics() throws Exception {
        // Both flags are read as the activity starts, so they are set before start and cleared in
        // finally even if an assertion fails.
        config().shareInstallEnabled = true;
        config().statEnabled = true;
        try {
            // A view intent with a channel query makes the page receive that channel in
            // getExternalInfo at launch.
            start(new Intent(Intent.ACTION_VIEW, Uri.parse("telvolio://open?channel=ch7&uid=42")));
            String js = page("javascript:getExternalInfo");
            assertTrue(js, js.startsWith("javascript:getExternalInfo('{\"channel\":\"ch7\","));
            assertTrue(StatSdk.isMtjStarted());
            start();
            // A plain launch sends the same callback with an empty channel.
            assertEquals("javascript:getExternalInfo('{\"channel\":\"\"}')", page("javascript:getExternalInfo"));
        } finally {
            config().shareInstallEnabled = false;
            config().statEnabled = false;
        }
    }

    /** WeChat's provider as the OpenSDK asks it to launch a mini program: records what it was asked. */
    public static class WeChatProvider extends android.content.ContentProvider {
        /**
         * Grows with each query as the URI followed by the selection arguments, so the test can
         * search it for the app id and path.
         */
        String asked = "";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            asked += uri + " " + java.util.Arrays.toString(args);
            // No cursor is returned; the test only needs the recorded request.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
