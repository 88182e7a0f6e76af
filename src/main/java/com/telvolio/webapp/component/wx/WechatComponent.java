/*
 * Sends WeChat OpenSDK requests for payment, sharing, mini program launch and login, and routes
 * the outcomes back to the page. Each instance wraps an activity and registers its app id with the
 * SDK. The constructor also stores that activity in a static weak reference, which the static
 * onShareResp and onLoginFailed callbacks use because they have no instance. Login has two steps:
 * login stores the forward URL and callback and sends an auth request, then handleLogin exchanges
 * the returned code on a background thread. Payment failures go out as a PAY_ACTION broadcast and
 * share failures through JsActionUtils.
 */
package com.telvolio.webapp.component.wx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.utils.JsActionUtils;
import com.telvolio.webapp.utils.MainHandler;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 微信：支付、分享、小程序、登录（WeChat OpenSDK）
 */
public class WechatComponent {

    /** 小程序返回后回调的 JS 方法（事件 xcx） */
    public static String xcxCallback;

    /**
     * Static so that handleLogin, which has no instance, can pass them to loginSuccess; a second
     * login overwrites them.
     */
    private static String loginUrl;
    private static String loginCallback;
    /** 最近发起微信请求的界面，微信回调（WXEntryActivity）的结果交给它 */
    private static WeakReference<Activity> lastActivity;

    private final Activity activity;
    private final String appId;
    private final String appSecret;
    private final IWXAPI api;

    public WechatComponent(Activity activity, String appId, String appSecret) {
        this.activity = activity;
        this.appId = appId;
        this.appSecret = appSecret;
        // The third argument makes the SDK check the app signature.
        this.api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);
        lastActivity = new WeakReference<>(activity);
    }

    public static WechatComponent factory(Activity activity, String appId, String appSecret) {
        return new WechatComponent(activity, appId, appSecret);
    }

    /**
     * 微信支付：prepayId 由页面给出（wxPay 的 partnerId 参数），按商户 API 密钥签名后调起微信，结果经本地广播 PAY 回到页面
     */
    public void pay(String mchId, String prepayId, String orderType, String attach, String orderNumber, String apiKey, String notifyUrl, String orderTerminal) {
        // If WeChat is missing or prepayId is empty, the method ends with "-1" before any request
        // is built.
        if (!api.isWXAppInstalled() || TextUtils.isEmpty(prepayId)) {
            sendPayResult("-1");
            return;
        }
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = mchId;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        // The nonce is a random UUID with its dashes removed, which leaves 32 hex characters.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // The timestamp is in whole seconds: 12345678 ms gives "12345".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The string to sign lists the six fields in ascending key order and appends the API key.
        // It is then hashed to MD5 hex and upper-cased, so renaming or reordering any field
        // changes the signature.
        req.sign = md5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + apiKey).toUpperCase();
        Map<String, String> ext = new HashMap<>();
        ext.put("orderType", orderType);
        ext.put("attach", attach);
        ext.put("orderNumber", orderNumber);
        ext.put("notifyUrl", notifyUrl);
        ext.put("orderTerminal", orderTerminal);
        // The order details travel as JSON in extData, and Gson leaves out entries whose value is
        // null.
        req.extData = new Gson().toJson(ext);
        // Only a refused send is reported here as "-1"; a request that was sent produces no
        // broadcast from this method.
        if (!api.sendReq(req)) {
            sendPayResult("-1");
        }
    }

    /**
     * 微信支付：页面给出服务端已签名的订单 JSON（appid、partnerid、prepayid、noncestr、timestamp、package、sign）
     */
    public void payOrder(String orderJson) {
        Map<?, ?> order = null;
        try {
            // Malformed JSON is caught and leaves order null, which ends in "-1" below.
            order = new Gson().fromJson(orderJson, Map.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (order == null || order.get("prepayid") == null || !api.isWXAppInstalled()) {
            sendPayResult("-1");
            return;
        }
        PayReq req = new PayReq();
        // A missing appid falls back to this instance's app id, and a missing package falls back
        // to "Sign=WXPay". Other missing fields become the string "null" through String.valueOf.
        req.appId = order.get("appid") == null ? appId : String.valueOf(order.get("appid"));
        req.partnerId = String.valueOf(order.get("partnerid"));
        req.prepayId = String.valueOf(order.get("prepayid"));
        req.nonceStr = String.valueOf(order.get("noncestr"));
        // A timestamp given as a JSON number is parsed as a Double and is turned back into digits
        // by text.
        req.timeStamp = text(order.get("timestamp"));
        req.packageValue = order.get("package") == null ? "Sign=WXPay" : String.valueOf(order.get("package"));
        req.sign = String.valueOf(order.get("sign"));
        if (!api.sendReq(req)) {
            sendPayResult("-1");
        }
    }

    /**
     * 打开小程序，返回时经事件 xcx 回调 callback
     */
    public void openXCX(String id, String path, int type, String callback) {
        // The callback is stored before the install check, so it is still set for a later xcx
        // event even when the page gets the immediate "0".
        xcxCallback = callback;
        if (!api.isWXAppInstalled()) {
            JsActionUtils.postToPage(activity, callback, "0");
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = id;
        req.path = path;
        req.miniprogramType = type;
        api.sendReq(req);
    }

    public void shareMusic(String platform, String url, String title, String desc, String imagePath, String musicUrl) {
        WXMusicObject music = new WXMusicObject();
        // url is the link of the music card and musicUrl is the audio stream it plays.
        music.musicUrl = url;
        music.musicDataUrl = musicUrl;
        send(platform, music, title, desc, imagePath);
    }

    public void shareVideo(String platform, String url, String title, String desc, String imagePath) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;
        send(platform, video, title, desc, imagePath);
    }

    public void shareApplet(String title, String desc, String path, String webpageUrl, String originalId, String platform) {
        WXMiniProgramObject program = new WXMiniProgramObject();
        program.webpageUrl = webpageUrl;
        program.userName = originalId;
        program.path = path;
        // imagePath is null because send chooses the thumbnail for mini program objects itself.
        send(platform, program, title, desc, null);
    }

    public void shareWebpage(SHARE_MEDIA platform, String title, String desc, String url, String imagePath) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        // scene matches on the text of the enum's toString, so that text decides between chat,
        // timeline and favourites.
        send(platform.toString(), page, title, desc, imagePath);
    }

    public void shareImage(SHARE_MEDIA platform, String imagePath) {
        WXImageObject image = new WXImageObject();
        image.imagePath = imagePath;
        // The same path serves as both the image and its thumbnail, with no title or description.
        send(platform.toString(), image, null, null, imagePath);
    }

    /**
     * 微信登录：结果 code 由微信回调后经事件 login 交给 handleLogin
     */
    public void login(String forwardUrl, String callback) {
        loginUrl = forwardUrl;
        loginCallback = callback;
        // A missing WeChat app fails at once, and only a MainActivity receives the message.
        if (!api.isWXAppInstalled()) {
            loginFailed(activity, "未安装微信");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        if (!api.sendReq(req)) {
            loginFailed(activity, "微信登录失败");
        }
    }

    /**
     * 微信分享结果（WXEntryActivity）
     */
    public static void onShareResp(int errCode) {
        // The weak reference is cleared once its activity is collected, and then the result is
        // dropped.
        Activity activity = lastActivity == null ? null : lastActivity.get();
        if (activity != null) {
            JsActionUtils.postShareResult(activity, errCode == 0 ? "1" : "0");
        }
    }

    /**
     * 微信登录被拒绝或取消（WXEntryActivity）
     */
    public static void onLoginFailed(String message) {
        Activity activity = lastActivity == null ? null : lastActivity.get();
        if (activity != null) {
            loginFailed(activity, message);
        }
    }

    /**
     * 用授权 code 换取 access_token 与 openid，再交给 MainActivity.loginSuccess
     */
    public static void handleLogin(final String code, final MainActivity activity) {
        // Credentials come from string resources because this static method has no instance.
        final String appId = activity.getResources().getString(R.string.WX_APP_ID);
        final String secret = activity.getResources().getString(R.string.WX_AppSecret);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, Object> data = new HashMap<>();
                try {
                    Request request = new Request.Builder().url("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId
                            + "&secret=" + secret + "&code=" + code + "&grant_type=authorization_code").build();
                    // A blocking OkHttp call, made on the new thread created above.
                    Response response = new OkHttpClient().newCall(request).execute();
                    Map<?, ?> result = new Gson().fromJson(response.body().string(), Map.class);
                    // Only a response with openid fills data. An error body, an empty body or any
                    // exception leaves data empty, which the main-thread step reports as
                    // loginError.
                    if (result != null && result.get("openid") != null) {
                        for (Map.Entry<?, ?> entry : result.entrySet()) {
                            data.put(String.valueOf(entry.getKey()), entry.getValue());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted back so that MainActivity is called on the main thread.
                MainHandler.get().post(new Runnable() {
                    @Override
                    public void run() {
                        if (data.isEmpty()) {
                            activity.loginError("微信登录失败");
                        } else {
                            // Every field of the response is copied into data, and openid is also
                            // passed as the openId argument.
                            activity.loginSuccess(0, loginUrl, loginCallback, SHARE_MEDIA.WEIXIN, String.valueOf(data.get("openid")), data);
                        }
                    }
                });
            }
        }).start();
    }

    private void send(final String platform, final WXMediaMessage.IMediaObject object, final String title, final String desc, final String imagePath) {
        if (!api.isWXAppInstalled()) {
            JsActionUtils.postShareResult(activity, "0");
            return;
        }
        // The thumbnail may need a network download, so the message is built on a new thread and
        // only sendReq returns to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXMediaMessage message = new WXMediaMessage(object);
                message.title = title;
                message.description = desc;
                // 小程序卡片必须带缩略图：用应用图标
                message.thumbData = object instanceof WXMiniProgramObject
                        ? compress(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher)) : thumb(imagePath);
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the transaction id of this request.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = message;
                req.scene = scene(platform);
                MainHandler.get().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!api.sendReq(req)) {
                            JsActionUtils.postShareResult(activity, "0");
                        }
                    }
                });
            }
        }).start();
    }

    private static int scene(String platform) {
        // Matching is by substring and ignores case: "WEIXIN_CIRCLE" gives timeline,
        // "WEIXIN_FAVORITE" gives favourites, and anything else, including null, gives session
        // chat.
        if (platform != null && platform.toUpperCase().contains("CIRCLE")) {
            return SendMessageToWX.Req.WXSceneTimeline;
        }
        if (platform != null && platform.toUpperCase().contains("FAVORITE")) {
            return SendMessageToWX.Req.WXSceneFavorite;
        }
        return SendMessageToWX.Req.WXSceneSession;
    }

    /** 缩略图（微信限制 32KB），取不到时为 null */
    private static byte[] thumb(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        try {
            Bitmap bitmap;
            // Any path starting with http, including https, is downloaded; anything else is read
            // as a file. An undecodable image gives a null bitmap, and compress then returns null.
            if (imagePath.startsWith("http")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(imagePath).openConnection();
                InputStream in = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                connection.disconnect();
            } else {
                bitmap = BitmapFactory.decodeFile(imagePath);
            }
            return compress(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] compress(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Scales to a fixed 120x120 without keeping the aspect ratio, then encodes it as JPEG at
        // quality 80.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    private void sendPayResult(String code) {
        Intent intent = new Intent(MainActivity.PAY_ACTION);
        intent.putExtra("code", code);
        // This broadcast carries the "-1" failures of pay and payOrder.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    private static void loginFailed(Activity activity, String message) {
        // This checks for MainActivity rather than LoginListener, so other activities get no
        // message.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).loginError(message);
        }
    }

    /** Gson 把数字读成 Double，时间戳按整数输出 */
    private static String text(Object value) {
        if (value instanceof Number) {
            // For example, 1.23456789E9 becomes "1234567890". Anything that is not a Number,
            // including null, goes through String.valueOf.
            return String.valueOf(((Number) value).longValue());
        }
        return String.valueOf(value);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Each byte is masked to 0-255 and written as two lowercase hex digits, which
                // gives a 32-character digest.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // Java requires every platform to support MD5 and UTF-8, so this is not reached on a
            // standard runtime.
            throw new IllegalStateException(e);
        }
    }
}
