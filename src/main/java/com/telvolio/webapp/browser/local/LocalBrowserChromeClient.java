/*
 * Connects a LocalBrowser WebView to the hosting Activity. It shows JavaScript alert and confirm
 * dialogs, geolocation and microphone permission prompts, file choosers and fullscreen video.
 * Pending upload answers live in mBrowser.mUploadCallback (array form) and mBrowser.mUploadMessage
 * (single-Uri form). Each one is answered once, then set to null, by the activity-result branch,
 * uploadImage or cancelUpload. Permission prompts that need a runtime permission are kept in
 * fields and finished later by setGeoPermissionsCallback or grantPermissionRequest. Fullscreen
 * video moves the WebView's custom view into mFullscreenContainer, and onHideCustomView undoes
 * each step that onShowCustomView took.
 */
package com.telvolio.webapp.browser.local;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.ActivityResult;
import com.telvolio.webapp.browser.WebViewUtils;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.CacheDirUtils;
import com.telvolio.webapp.utils.ImageUtils;
import com.telvolio.webapp.utils.PermissionUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class LocalBrowserChromeClient extends WebChromeClient {

    /**
     * Fallback Uri read by the flag 1 result branch when the returned Intent carries no data;
     * onShowFileChooser resets it to null before each mode 0 pick.
     */
    public Uri cameraUri;
    /**
     * Photo path that the flag 0 result branch opens when a successful result comes back with no
     * Intent at all; onShowFileChooser clears it before each mode 0 pick.
     */
    public String mCameraFilePath;
    private final static String TAG = "browserchromeclient";

    private final Context mContext;
    private final LocalBrowser mBrowser;
    /**
     * Non-null exactly while a fullscreen custom view is attached, which makes onShowCustomView
     * reject a second one and lets onHideCustomView skip teardown when nothing is shown.
     */
    private View mCustomView = null;
    private FrameLayout mFullscreenContainer;
    private CustomViewCallback mCustomViewCallback;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Overwritten by onShowCustomView with the Activity's orientation before landscape is forced,
     * and handed back to setRequestedOrientation on hide.
     */
    private int mOriginalOrientation = 1;
    /**
     * Held so grantPermissionRequest can grant or deny the page's media request after the
     * RECORD_AUDIO runtime request resolves.
     */
    private PermissionRequest permissionRequest;
    /**
     * Callback and origin from the last geolocation prompt, kept so setGeoPermissionsCallback can
     * allow it once location permission is granted.
     */
    private GeolocationPermissions.Callback geoPermissionsCallback;
    private String geoPermissonCallbackOrigin;
    private LocalChromeClientListener chromeClientListener;
    private VideoFullScreenCallback videoFullScreenCallback;
    /**
     * Set by each chooser entry point; true only when the page asked for multiple files in
     * uploadMode 1.
     */
    private boolean isMultipleUpload = false;

    /**
     * Leaves mFullscreenContainer null, so setVideoFullView must supply one before a video goes
     * fullscreen, because onShowCustomView adds the view to that container.
     */
    public LocalBrowserChromeClient(LocalBrowser browser) {
        mBrowser = browser;
        mContext = browser.getContext();
    }

    public LocalBrowserChromeClient(LocalBrowser browser, FrameLayout fullscreenContainer) {
        mBrowser = browser;
        mContext = browser.getContext();
        mFullscreenContainer = fullscreenContainer;
    }

    public void setVideoFullScreenCallback(VideoFullScreenCallback videoFullScreenCallback) {
        this.videoFullScreenCallback = videoFullScreenCallback;
    }

    /**
     * Starts the picker through mBrowser.activityResult and, when it returns, hands the chosen
     * file to the pending upload callback. Flag 0 feeds the single-Uri mUploadMessage and flag 1
     * feeds the Uri[] mUploadCallback. Any other flag delivers nothing.
     */
    private void startActivity(final Intent intent, final int flag) {
        mBrowser.activityResult.start(intent, new ActivityResult.ActivityResultListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run(int resultCode, Intent data) {

                switch (flag) {
                    case 0:
                        // No pending legacy callback means the page is no longer waiting, so the
                        // result is dropped.
                        if (mBrowser.mUploadMessage == null) {
                            return;
                        }
                        Uri uri = null;
                        if (data != null && resultCode == Activity.RESULT_OK) {
                            uri = data.getData();
                        }
                        // If the photo file does not exist, uri stays null and the page receives
                        // null, meaning nothing was picked.
                        if (uri == null && data == null && resultCode == Activity.RESULT_OK) { // 拍照的：部分手机获取不到data所以自己构造
                            File cameraFile = new File(mCameraFilePath);
                            if (cameraFile.exists()) {
                                uri = Uri.fromFile(cameraFile);
                                // Asks the media scanner to index the new photo so it appears in
                                // the device's media store.
                                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                            }
                        }
                        // Always answers, even with null, and clears the slot so the next chooser
                        // request can be stored.
                        mBrowser.mUploadMessage.onReceiveValue(uri);
                        mBrowser.mUploadMessage = null;
                        break;
                    case 1:
                        // Flag 1 keeps its own null check, because the callback may already have
                        // been answered through cancelUpload.
                        if (mBrowser.mUploadCallback == null)
                            return;
                        Uri pickedUri = null;
                        if (data != null && resultCode == Activity.RESULT_OK) {
                            pickedUri = data.getData();
                        }
                        if (pickedUri == null) {// 如果 data.getData() 等于null，则要去拿cameraUri
                            pickedUri = cameraUri;
                        }
                        // Every failure path answers null and clears mUploadCallback. Leaving it
                        // set would make mode 0 of onShowFileChooser ignore all later chooser
                        // requests.
                        if (pickedUri == null) {
                            mBrowser.mUploadCallback.onReceiveValue(null);
                            mBrowser.mUploadCallback = null;
                            return;
                        }
                        // Resolves the picked content or file Uri to a filesystem path. An empty
                        // path, or a path with no file behind it, ends the upload with null.
                        String imgPath = CacheDirUtils.getPathFromUri(mContext, pickedUri);
                        if (TextUtils.isEmpty(imgPath)) {
                            mBrowser.mUploadCallback.onReceiveValue(null);
                            mBrowser.mUploadCallback = null;
                            return;
                        }
                        if (!AppUtils.isFileExists(imgPath)) {
                            mBrowser.mUploadCallback.onReceiveValue(null);
                            mBrowser.mUploadCallback = null;
                            return;
                        }
                        Uri localUri;
                        // A file that AppUtils.getImageType does not recognise, such as a video or
                        // audio clip, is sent as a plain file Uri. Images are either compressed
                        // into a new file at the configured quality or decoded and inserted into
                        // MediaStore. If insertImage returns null, the upload falls back to the
                        // original file.
                        if (TextUtils.isEmpty(AppUtils.getImageType(imgPath))) {
                            File file = new File(imgPath);
                            localUri = Uri.fromFile(file);
                        } else {
                            if (AppConfig.getInstance(mContext).compressImage) {
                                File newFile = ImageUtils.compressImage(mContext,
                                                AppConfig.getInstance(mContext).compressQuality,
                                                imgPath);
                                localUri = AppUtils.getUri(mContext, newFile.getAbsolutePath(), true);
                            } else {
                                Bitmap bitmap = ImageUtils.decodeImageFile(imgPath);
                                String uriStr = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap, null, null);
                                localUri = uriStr == null ? Uri.fromFile(new File(imgPath)) : Uri.parse(uriStr);
                            }
                        }
                        // Always a single-element array, since this branch handles one picked
                        // file.
                        mBrowser.mUploadCallback.onReceiveValue(new Uri[]{localUri});
                        mBrowser.mUploadCallback = null;
                        break;
                }
            }
        });
    }

    /**
     * Answers the pending callback with null when the user backs out of an upload. The SDK level
     * decides which slot is checked: Uri[] from Lollipop on, the legacy single Uri before it.
     */
    public void cancelUpload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mBrowser.mUploadCallback != null) {
                mBrowser.mUploadCallback.onReceiveValue(null);
                mBrowser.mUploadCallback = null;
            }
        } else {
            if (mBrowser.mUploadMessage != null) {
                mBrowser.mUploadMessage.onReceiveValue(null);
                mBrowser.mUploadMessage = null;
            }
        }
    }

    public boolean isMultipleUpload() {
        return isMultipleUpload;
    }


    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

        // Only error-level messages whose text starts with this exact prefix trigger the toast.
        // The message then still goes to the default handler.
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR &&
                (consoleMessage.message().startsWith("Uncaught TypeError: BSL."))) {
            Toast.makeText(mContext, "您调用的js方法不存在!", Toast.LENGTH_SHORT).show();
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                        long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the estimated size, so an estimate of 5 MB yields a 10 MB quota whatever
        // the current or total quota.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // Stored before any dialog is shown, so the callback can still be completed later if the
        // runtime permission has to be requested first.
        geoPermissionsCallback = callback;
        geoPermissonCallbackOrigin = origin;

        // mContext must be an Activity, and a MainActivity when the permission request runs. While
        // the Activity is finishing, no dialog is shown and the callback is not answered here.
        if (!((Activity) mContext).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(mContext.getResources().getString(R.string.location_title));

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        // Without fine-location permission, the runtime request is made and the
                        // WebView callback stays pending for setGeoPermissionsCallback. Otherwise
                        // the origin is allowed, and the third argument asks WebView to retain
                        // that choice.
                        if (ContextCompat.checkSelfPermission(mContext, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((MainActivity) mContext, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 131);
                        } else {
                            callback.invoke(origin, true, true);
                        }
                    } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                        // Denies the origin without retaining the choice, so the page can prompt
                        // again later.
                        callback.invoke(origin, false, false);
                    }
                }
            };

            builder.setPositiveButton(mContext.getResources().getString(R.string.location_sure), listener);
            builder.setNegativeButton(mContext.getResources().getString(R.string.location_cancel), listener);
            builder.show();
        }

        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    /**
     * Notifies the listener and makes the browser's parent visible again before checking whether
     * any custom view is showing.
     */
    @Override
    public void onHideCustomView() {
        if (videoFullScreenCallback != null) {
            videoFullScreenCallback.onHideFull();
        }

        ((ViewGroup) mBrowser.getParent()).setVisibility(View.VISIBLE);

        if (mCustomView == null)
            return;

        mCustomView.setVisibility(View.GONE);
        // Detaches the video view and hides the container, then tells WebView the custom view is
        // gone. The orientation saved in onShowCustomView is restored and the fullscreen and
        // keep-screen-on flags set there are cleared.
        mFullscreenContainer.removeView(mCustomView);
        mCustomView = null;

        mFullscreenContainer.setVisibility(View.GONE);
        // An exception from the WebView callback is swallowed. The listener is notified again
        // instead, so the hide still completes.
        try {
            mCustomViewCallback.onCustomViewHidden();
        } catch (Exception e) {
            if (videoFullScreenCallback != null) {
                videoFullScreenCallback.onHideFull();
            }
        }

        ((Activity) mContext).setRequestedOrientation(mOriginalOrientation);
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returning true tells WebView this client handles the alert, so result must be confirmed or
     * cancelled on every path. The dismiss listener covers back presses and outside taps. When the
     * Activity is finishing, the alert is cancelled at once.
     */
    @Override
    public boolean onJsAlert(WebView webView, String url, final String message, final
    JsResult result) {
        if (!((Activity) mContext).isFinishing()) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(webView.getContext());
            builder.setPositiveButton(mContext.getResources().getString(R.string.alert_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.setNegativeButton(mContext.getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            builder.setMessage(message);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    result.cancel();
                }
            });
            builder.show();
        } else {
            result.cancel();
        }
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult jsResult) {
        return super.onJsBeforeUnload(webView, url, message, jsResult);
    }

    /**
     * Same pattern as onJsAlert, but here a cancel listener covers back presses and outside taps.
     * It does not fire after a button click, so each click answers jsResult only once.
     */
    @Override
    public boolean onJsConfirm(WebView webView, String url, final String message,
                               final JsResult jsResult) {
        if (!((Activity) mContext).isFinishing()) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(webView.getContext());
            builder.setPositiveButton(mContext.getResources().getString(R.string.alert_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    jsResult.confirm();
                }
            });
            builder.setNegativeButton(mContext.getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    jsResult.cancel();
                }
            });
            builder.setMessage(message);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    jsResult.cancel();
                }
            });
            builder.show();
        } else {
            jsResult.cancel();
        }

        return true;
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult
            jsPromptResult) {
        return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
    }

    /**
     * Only audio capture is handled. If RECORD_AUDIO is missing, it is requested with request code
     * 0 and the request waits in permissionRequest for grantPermissionRequest. If it is held,
     * every requested resource is granted at once. Requests for other resources get no answer
     * here.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        permissionRequest = request;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String requestStr : request.getResources()) {
                switch (requestStr) {
                    case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                        if (ContextCompat.checkSelfPermission(mContext, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((MainActivity) mContext, new String[]{"android.permission.RECORD_AUDIO"}, 0);
                        } else {
                            permissionRequest.grant(request.getResources());
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);

        // Casts webView to LocalBrowser, so this client must only be attached to a LocalBrowser.
        if (chromeClientListener != null) chromeClientListener.pageProgressListener((LocalBrowser) webView, progress);
    }

    @Override
    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Doubles the space requested: needing 2 MB yields a 4 MB quota.
        quotaUpdater.updateQuota(spaceNeeded * 2);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // Reports mBrowser, not the webView argument, as the source of the title.
        if (chromeClientListener != null) chromeClientListener.receivedTitleListener(mBrowser, title);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Routes into the three-argument overload, which does the fullscreen work, passing the
        // currently saved orientation.
        onShowCustomView(view, mOriginalOrientation, callback);
        super.onShowCustomView(view, callback);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // If the permission check fails, null is answered right away. Returning true means WebView
        // expects no later answer for this request.
        if (!PermissionUtils.checkPermissions((Activity) mContext, 1240, 124)) {
            filePathCallback.onReceiveValue(null);
            return true;
        }
        // In uploadMode 1 the callback is stored and an EventBus message announces a single or
        // multiple upload. Nothing here answers it; uploadImage and cancelUpload are the methods
        // in this class that do.
        if (AppConfig.getInstance(mContext).uploadMode == 1) {
            mBrowser.mUploadCallback = filePathCallback;
            if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                isMultipleUpload = true;
                EventBus.getDefault().post(EventBusMessage.Factory.factory("upload_file_multiple"));
            } else {
                isMultipleUpload = false;
                EventBus.getDefault().post(EventBusMessage.Factory.factory("upload_file_single"));
            }
        } else if (AppConfig.getInstance(mContext).uploadMode == 0) {
            // In uploadMode 0, a pick already in progress makes this request return true without
            // storing or answering the new callback.
            if (mBrowser.mUploadCallback != null) {
                return true;
            }
            mBrowser.mUploadCallback = filePathCallback;
            /**
             * start:  目前选择的文件的camera image,  video,  android audio,  还是所有可以打开选择的
             */
            String acceptType = fileChooserParams.getAcceptTypes()[0];
            // Clears camera state from the previous pick. Only the first accept type chooses the
            // intent, and it must exactly match one of the three wildcards. For example,
            // "image/png" falls through to the default openable intent.
            mCameraFilePath = null;
            cameraUri = null;
            if (acceptType.equals("image/*")) {// camera / gallery
                if (fileChooserParams.isCaptureEnabled()) {
                    startActivity(WebViewUtils.createCameraIntent(mContext, mBrowser), 1);
                } else {
                    startActivity(WebViewUtils.createOpenableIntent("image/*"), 1);
                }
                return true;
            } else if (acceptType.equals("video/*")) {// camcorder
                if (fileChooserParams.isCaptureEnabled()) {//相机录像
                    startActivity(WebViewUtils.createCamcorderIntent(), 1);
                } else {//视频选择库
                    startActivity(WebViewUtils.createAlbumIntent(acceptType), 1);
                }
                return true;
            } else if (acceptType.equals("audio/*")) {// audio recorder
                if (fileChooserParams.isCaptureEnabled()) {
                    startActivity(WebViewUtils.createSoundRecorderIntent(), 1);
                } else {
                    startActivity(WebViewUtils.createOpenableIntent("audio/*"), 1);
                }
                return true;
            } else {
                startActivity(WebViewUtils.createDefaultOpenableIntent(mContext, mBrowser), 1);
                return true;
            }
        }
        // With any other uploadMode, the callback is neither stored nor answered.
        return true;
    }


    /**
     * The single-Uri chooser entry points chain down to the three-argument form, which ignores
     * acceptType and capture.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        openFileChooser(uploadFile, "*/*");
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
        openFileChooser(uploadFile, acceptType, "");
    }

    /**
     * Allows the stored origin and retains the choice. The stored callback is not cleared, so each
     * call invokes it again.
     */
    public void setGeoPermissionsCallback() {
        if (geoPermissionsCallback != null && !TextUtils.isEmpty(geoPermissonCallbackOrigin)) {
            geoPermissionsCallback.invoke(geoPermissonCallbackOrigin, true, true);
        }
    }

    /** Answers the page's stored media request once RECORD_AUDIO (request 0) has been answered: granted if held, else denied. */
    public void grantPermissionRequest() {
        if (permissionRequest != null) {
            if (ContextCompat.checkSelfPermission(mContext, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                permissionRequest.grant(permissionRequest.getResources());
            } else {
                permissionRequest.deny();
            }
            permissionRequest = null;
        }
    }

    /**
     * Receives page progress and title updates. While it is null, both updates are skipped.
     */
    public void setLocalChromeClientListener(LocalChromeClientListener chromeClientListener) {
        this.chromeClientListener = chromeClientListener;
    }

    /**
     * A null container is ignored, and the previous one is kept.
     */
    public void setVideoFullView(FrameLayout container) {
        if (container != null) mFullscreenContainer = container;
    }

    /**
     * Requires a pending callback for the running SDK level. Below Lollipop the array must hold at
     * least one element, because only its first Uri is delivered.
     */
    public void uploadImage(Uri[] uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBrowser.mUploadCallback.onReceiveValue(uri);
            mBrowser.mUploadCallback = null;
        } else {
            mBrowser.mUploadMessage.onReceiveValue(uri[0]);
            mBrowser.mUploadMessage = null;
        }
    }

    /**
     * Stores the legacy callback and announces a single upload. The answer arrives later through
     * uploadImage or cancelUpload.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mBrowser.mUploadMessage = uploadMsg;
        isMultipleUpload = false;
        EventBus.getDefault().post(EventBusMessage.Factory.factory("upload_file_single"));
    }

    /**
     * A second fullscreen request while one is showing is rejected at once through its own
     * callback. Below Honeycomb nothing happens and the callback is not kept. Otherwise the
     * listener is notified and the view is added to the container. The current orientation is
     * saved, the browser's parent is hidden while keeping its layout space, and the window goes
     * fullscreen, stays on and is forced to landscape.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }

        if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            if (videoFullScreenCallback != null) {
                videoFullScreenCallback.onShowFull();
            }

            mFullscreenContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            mOriginalOrientation = ((Activity) mContext).getRequestedOrientation();

            ((ViewGroup) mBrowser.getParent()).setVisibility(View.INVISIBLE);

            mFullscreenContainer.setVisibility(View.VISIBLE);
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    /**
     * onShowFull runs before the video view is added. onHideFull runs at the start of every hide,
     * and again if the WebView hide callback throws.
     */
    public interface VideoFullScreenCallback {
        void onShowFull();
        void onHideFull();
    }
}
