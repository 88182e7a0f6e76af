/*
 * Static helpers shared by the platform WebView and the X5 WebView: closing windows on a
 * JavaScript request, building file-upload intents, routing tapped links to new windows, running
 * numbered page functions and syncing cookies. The window actions and link routing do nothing
 * unless AppConfig.newWindowEnabled is set. Where they act, they mostly post EventBus messages
 * ("new_fragment", "pop_stack_with_reload") for the activity to handle rather than changing
 * fragments here. The static field fpe is shared state that records what caused the next fragment
 * pop. createCameraIntent also writes the photo path and URI onto the passed browser's chrome
 * client, so that client holds the values from the most recent camera intent.
 */
package com.telvolio.webapp.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.common.GlobalState;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.utils.ActivityHelper;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.JsActionUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static members and is never instantiated in the code shown.
 */
public class WebViewUtils {
    /**
     * JavaScript Native：fragment Pop 的 触发事件
     */
    public static FragmentPopEvent fpe;

    /**
     * JS关闭顶层窗口
     */
    public static void closeTopWindow(MainActivity activity) {
        if (AppConfig.getInstance(activity).newWindowEnabled) { // 启用新窗口
            // fpe is set before the pop so that, when the pop is handled, the cause reads as
            // JS_NAV rather than BACK_GESTURE.
            fpe = FragmentPopEvent.JS_NAV;
            // The child-manager call below runs only when the back stack is not empty.
            if (activity.getCurrentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
                // popBackStack is asynchronous, so the top child fragment is removed after this
                // method returns, not during it.
                activity.getCurrentFragment().getChildFragmentManager().popBackStack();
            }
        }
    }

    /**
     * JS关闭顶层窗口并刷新父窗口
     */
    public static void closeTopWindowRefresh(MainActivity activity) {
        if (AppConfig.getInstance(activity).newWindowEnabled) { // 启用新窗口
            fpe = FragmentPopEvent.JS_NAV;
            // Nothing is popped here; the pop and the parent's reload are left to whoever receives
            // the "pop_stack_with_reload" message.
            EventBus.getDefault().post(EventBusMessage.Factory.factory("pop_stack_with_reload"));
        }
    }

    /**
     * 创建相册选择的 Intent
     */
    public static Intent createAlbumIntent(String acceptType) {
        Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        albumIntent.addCategory(Intent.CATEGORY_OPENABLE);
        albumIntent.setType(acceptType);
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, albumIntent);
        chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        return chooser;
    }

    /**
     * 创建摄像的 Intent，拍摄视频
     */
    public static Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    /**
     * 创建相机的 Intent
     */
    public static Intent createCameraIntent(Context mContext, ViewGroup webView) {
        Intent mCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String mCameraFilePath;
        String packageName;
        try {
            // This reads back the context's own package name through PackageManager; the fallback
            // below is used only if that lookup throws.
            packageName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageName = "www.sample-site.example";
        }
        Uri cameraUri;
        // Create the File where the photo should go
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/"
                + packageName + "/browser-photos/"
                + System.currentTimeMillis() + ".jpg";
        // The path is external storage root, then the package name, then "browser-photos", then
        // the current time in milliseconds, so a time of 12345 gives
        // ".../browser-photos/12345.jpg".
        File photoFile = new File(filePath);
        mCameraFilePath = filePath;
        // Missing parent directories are created so the camera app can write the file; a file
        // already at that path is deleted so the capture starts empty.
        if (!photoFile.exists()) {  // 创建上级目录
            photoFile.getParentFile().mkdirs();
        } else if (photoFile.exists()) {  // 删除已存在的文件
            photoFile.delete();
        }
        cameraUri = Uri.fromFile(photoFile);

        // EXTRA_OUTPUT makes the camera write the full image to this file; from API 24 a file:// URI
        // may not leave the app (FileUriExposedException), so the camera gets a FileProvider URI.
        Uri outputUri = cameraUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputUri = android.support.v4.content.FileProvider.getUriForFile(mContext,
                    mContext.getPackageName() + ".fileprovider", photoFile);
            mCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        mCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

        // webView must be a LocalBrowser when useLocalBrowser is true and an X5Browser otherwise,
        // or the cast throws ClassCastException. The path and URI are stored on that browser's
        // chrome client.
        if (AppUtils.useLocalBrowser(mContext)) {
            ((LocalBrowser) webView).getLocalBrowserChromeClient().mCameraFilePath = mCameraFilePath;
            ((LocalBrowser) webView).getLocalBrowserChromeClient().cameraUri = cameraUri;
        } else {
            ((X5Browser) webView).getX5BrowserChromeClient().mCameraFilePath = mCameraFilePath;
            ((X5Browser) webView).getX5BrowserChromeClient().cameraUri = cameraUri;
        }
        return mCameraIntent;
    }

    /**
     * 创建文件选择器的 Intent
     */
    public static Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // The varargs array becomes the extra options listed beside the main choice; no
        // EXTRA_INTENT is set here, so callers add it, as createDefaultOpenableIntent does.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择文件上传");
        return chooser;
    }

    public static Intent createDefaultOpenableIntent(Context mContext, ViewGroup webView) {
        // Create and return a chooser with the default OPENABLE
        // actions including the camera, camcorder and sound
        // recorder options.
        Intent openableIntent = new Intent(Intent.ACTION_GET_CONTENT);
        openableIntent.addCategory(Intent.CATEGORY_OPENABLE);
        openableIntent.setType("*/*");

        // Calling createCameraIntent here replaces the path and URI stored on the browser's chrome
        // client, even if the user later picks a different option.
        Intent chooser = createChooserIntent(createCameraIntent(mContext, webView),
                createCamcorderIntent(), createSoundRecorderIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, openableIntent);
        return chooser;
    }

    /**
     * 启用新窗口时，将点击的链接在新的 Fragment 中打开
     */
    public static boolean createFragmentForUrl(Context mContext, WebView mWebView, String url) {
        // Returns true only when the link was handed off as a "new_fragment" message; false leaves
        // the URL to the caller's normal handling.
        if (AppConfig.getInstance(mContext).newWindowEnabled) { // 启用新窗口
            WebView.HitTestResult hit = mWebView.getHitTestResult();
            // A null hit result, or one of UNKNOWN_TYPE, means the load did not come from a
            // recognised element such as a link, so the URL is not routed to a new window.
            if (hit != null && hit.getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                // Only http and https URLs open a new window; for example "tel:123" returns false,
                // and so does any URL starting with the fixed prefix checked next.
                if (!url.startsWith("http"))
                    return false;
                if (url.startsWith("https://wx.tenpay.com/")) {
                    return false;
                }
                EventBusMessage message = EventBusMessage.Factory.factory("new_fragment");
                message.setObject(url);
                EventBus.getDefault().post(message);
                return true;
            }
        }
        return false;
    }

    /**
     * Same GET_CONTENT intent as createAlbumIntent, returned without a chooser wrapper.
     */
    public static Intent createOpenableIntent(String acceptType) {
        Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        albumIntent.addCategory(Intent.CATEGORY_OPENABLE);
        albumIntent.setType(acceptType);
        return albumIntent;
    }

    /**
     * 创建录音的 Intent，录音文件
     */
    public static Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /**
     * 启用新窗口时，将点击的链接在新的 Fragment 中打开（X5 内核）
     *
     * @param mWebView
     * @param url
     */
    public static boolean createX5FragmentForUrl(Context mContext, com.tencent.smtt.sdk.WebView mWebView, String url) {
        // Same rules as createFragmentForUrl, applied to the X5 WebView and its own HitTestResult
        // type.
        if (AppConfig.getInstance(mContext).newWindowEnabled) { // 启用新窗口
            com.tencent.smtt.sdk.WebView.HitTestResult hit = mWebView.getHitTestResult();
            if (hit != null && hit.getType() != com.tencent.smtt.sdk.WebView.HitTestResult.UNKNOWN_TYPE) {
                if (!url.startsWith("http"))
                    return false;
                if (url.startsWith("https://wx.tenpay.com/")) {
                    return false;
                }
                EventBusMessage message = EventBusMessage.Factory.factory("new_fragment");
                message.setObject(url);
                EventBus.getDefault().post(message);
                return true;
            }
        }
        return false;
    }

    /**
     * 按功能编号执行页面内功能
     * '-1', 无
     * '0',  获取页面分享信息
     * '2',  跳转关于页
     * '4',  用其他浏览器打开
     * '5',  前进
     * '6',  后退
     * '7',  刷新
     * '8',  退出应用
     * '9',  打开左侧菜单
     * '11', 执行自定义功能
     * '14', 打开对应页面
     * '15', 关闭顶层窗口
     * '16', 关闭顶层窗口并刷新父窗口
     */
    public static void getFunction(MainActivity mContext, WebFragment mFragment, ViewGroup mWebView, String functionCode) {
        // Unknown codes, and the codes not handled below, fall to default and do nothing.
        AppConfig mConfig = AppConfig.getInstance(mContext);
        switch (functionCode) {
            case "-1":
                break;
            case "0":  // 获取页面分享信息
                // The injected script reads the first elements with the classes BSLimg, BSLTitle
                // and BSLContent and passes the title HTML, content HTML and image src to
                // window.webToNavite.onWebShareInfo; if any of the three is missing, it passes
                // three empty strings.
                String callback = "javascript:(!function(){var imageUrlClass = document.getElementsByClassName('BSLimg')[0];var titleClass = document.getElementsByClassName('BSLTitle')[0];var contentClass = document.getElementsByClassName('BSLContent')[0];if(imageUrlClass != undefined && titleClass != undefined && contentClass != undefined){   javascript:window.webToNavite.onWebShareInfo(titleClass.innerHTML,contentClass.innerHTML,imageUrlClass.src);   }else{javascript:window.webToNavite.onWebShareInfo('','','')}}())";
                JavaScriptUtils.postJsInWebView(mContext, mWebView, callback);
                break;
            case "1":
                // Code "1" hands the configured functionArgument to JsActionUtils.runFunction.
                JsActionUtils.runFunction(mContext, mConfig.functionArgument);
                break;
            case "2":   // 关于页
                mContext.startActivity(new Intent(mContext, AboutActivity.class));
                break;
            case "3":
                // Code "3" runs JsActionUtils.runWebViewFunction on the current browser view with
                // 0 as its last argument.
                JsActionUtils.runWebViewFunction(mContext, mWebView, 0);
                break;
            case "4":  // 用其他浏览器打开
                mFragment.onAwakeOtherBrowser(mFragment.getUrl());
                break;
            case "5":   // 前进
                mFragment.goForward();
                break;
            case "6":   // 后退
                // Back is checked first with canGoback, while forward (code "5") is called without
                // a check.
                if (mFragment.canGoback()) {
                    mFragment.goBack();
                }
                break;
            case "7": // 刷新
                mFragment.reload();
                break;
            case "8":  // 退出应用
                mContext.quit();
                break;
            case "9":   // 打开左侧菜单
                if (mContext instanceof MainActivity) {
                    mContext.openLeftMenu();
                }
                break;
            case "11":  // 执行自定义功能
                // An empty customFunction returns at once; a value with none of the prefixes below
                // falls through and does nothing.
                if (TextUtils.isEmpty(mConfig.customFunction))
                    return;
                // "tel:", "sms" and "mailto:" values are run by assigning them to
                // window.location.href, so the page hands the scheme to the system.
                if (mConfig.customFunction.startsWith("tel:") ||
                        mConfig.customFunction.startsWith("sms") ||
                        mConfig.customFunction.startsWith("mailto:")) {
                    mFragment.postJS("window.location.href = '" + mConfig.customFunction + "'");
                    break;
                }
                // "BSL." and "javascript:" values are wrapped in an immediately invoked function,
                // so "BSL.x()" becomes "javascript:(!function(){BSL.x()}())".
                if (mConfig.customFunction.startsWith("BSL.")) {
                    mFragment.postJS("javascript:(!function(){" + mConfig.customFunction + "}())");
                    break;
                }
                if (mConfig.customFunction.startsWith("javascript:")) {
                    mFragment.postJS("javascript:(!function(){" + mConfig.customFunction + "}())");
                }
                break;
            case "13":
                // Code "13" opens WebActivity only when both GlobalState.webTitle and
                // GlobalState.webUrl are non-empty.
                if (!TextUtils.isEmpty(GlobalState.webTitle) && !TextUtils.isEmpty(GlobalState.webUrl)) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("titleText", GlobalState.webTitle);
                    intent.putExtra("url", GlobalState.webUrl);
                    mContext.startActivity(intent);
                }
                // The ActivityHelper is created whether or not WebActivity was started.
                new ActivityHelper(mContext, false);
                break;
            case "14":  // 打开对应页面
                String url = "";
                // mFragment.index must be a valid item index, or get() throws. The item's url wins
                // over elseUrl, and if both are empty nothing loads.
                if (!TextUtils.isEmpty(mConfig.layoutConfig.getTabConfig().getItems().get(mFragment.index).getUrl())) {
                    url = mConfig.layoutConfig.getTabConfig().getItems().get(mFragment.index).getUrl();
                } else if (!TextUtils.isEmpty(mConfig.layoutConfig.getTabConfig().getItems().get(mFragment.index).getElseUrl())) {
                    url = mConfig.layoutConfig.getTabConfig().getItems().get(mFragment.index).getElseUrl();
                }
                if (TextUtils.isEmpty(url))
                    return;
                mFragment.loadUrl(url);
                break;
            case "15":  // 关闭顶层窗口
                WebViewUtils.closeTopWindow(mContext);
                break;
            case "16":  // 关闭顶层窗口，并刷新父窗口
                WebViewUtils.closeTopWindowRefresh(mContext);
                break;
            default:
                break;
        }
    }

    /**
     * 同步 COOKIE 数据
     */
    public static void syncCookie() {
        // From API 21, CookieManager.flush writes cookies to storage; older versions use
        // CookieSyncManager.sync instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * 同步 X5 COOKIE 数据
     */
    public static void syncX5Cookie() {
        // Same version split as syncCookie, using the X5 SDK's CookieManager and CookieSyncManager
        // classes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            com.tencent.smtt.sdk.CookieManager.getInstance().flush();
        } else {
            com.tencent.smtt.sdk.CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * The value stored in fpe tells a fragment pop caused by a JavaScript call apart from one
     * caused by the app's back action.
     */
    public enum FragmentPopEvent {
        JS_NAV,  // Javascript Native 触发的 关闭事件
        BACK_GESTURE // 应用程序 后退操作 触发的 关闭事件
    }


}
