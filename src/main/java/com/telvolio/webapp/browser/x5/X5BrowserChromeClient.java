/*
 * Handles the X5 web engine's chrome callbacks for one X5Browser: JavaScript alert and confirm
 * dialogs, geolocation prompts, storage quota growth, fullscreen video, page progress and title,
 * and file uploads from page inputs. Uploads use two pending callbacks kept on the browser:
 * mUploadMessage for the single-Uri openFileChooser path and mUploadCallback for the Uri[]
 * onShowFileChooser path. Each is answered and then cleared by the activity-result listener built
 * in startActivity, by uploadImage or by cancelUpload. Fullscreen video moves the engine's view
 * into a host FrameLayout supplied through the constructor or setVideoFullView, and
 * onHideCustomView reverses it. Dialog and window work casts the browser's context to Activity, so
 * the browser must be created with an Activity context.
 */
package com.telvolio.webapp.browser.x5;

import android.Manifest;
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
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.browser.ActivityResult;
import com.telvolio.webapp.browser.WebViewUtils;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.CacheDirUtils;
import com.telvolio.webapp.utils.ImageUtils;
import com.telvolio.webapp.utils.PermissionUtils;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class X5BrowserChromeClient extends WebChromeClient {
    private static final String TAG = "browserchromeclient";

    private final Context mContext;

    private View mCustomView = null;
    /**
     * Starts at 1, the value of ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; onShowCustomView
     * overwrites it with the activity's current orientation before forcing landscape, and
     * onHideCustomView restores it.
     */
    private int mOriginalOrientation = 1;
    /**
     * Host for fullscreen video; onShowCustomView adds views to it directly, so it has to be set
     * before the first fullscreen request.
     */
    private FrameLayout mFullscreenContainer;
    private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;

    /**
     * Kept from the last geolocation prompt so setGeoPermissionsCallback can grant that origin
     * once location permission is obtained outside the dialog.
     */
    private GeolocationPermissionsCallback geoPermissionsCallback;
    private String geoPermissonCallbackOrigin;

    private X5ChromeClientListener x5ChromeClientListener;

    /**
     * File the camera writes to in the single-Uri upload path; openFileChooser resets it to null
     * before launching, and flag 0 of the result listener reads it when the camera returns no
     * Intent.
     */
    public String mCameraFilePath;
    private String mCameraPhotoPath;
    private ValueCallback<Uri> mUploadMessage;


    private final X5Browser mBrowser;
    /**
     * Camera output Uri for the Uri[] path; onShowFileChooser resets it to null before each
     * launch, and the flag 1 listener falls back to it when the result carries no data Uri.
     */
    public Uri cameraUri;

    /**
     * Set only in uploadMode 1, so whoever handles the posted event can tell whether the page
     * asked for one file or several.
     */
    private boolean isMultipleUpload;

    public X5BrowserChromeClient(X5Browser browser) {
        mBrowser = browser;
        mContext = browser.getContext();
    }

    public X5BrowserChromeClient(X5Browser browser, FrameLayout frameLayout) {
        mBrowser = browser;
        mContext = browser.getContext();
        mFullscreenContainer = frameLayout;
    }

    /**
     * Launches an intent through the browser's ActivityResult and routes the result by flag: 0
     * answers the single-Uri mUploadMessage, 1 answers the Uri[] mUploadCallback, and other flags
     * drop the result. If the matching callback was already cleared, as cancelUpload does, the
     * result is ignored.
     */
    private void startActivity(Intent intent, final int flag) {

        mBrowser.activityResult.start(intent
                , new ActivityResult.ActivityResultListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void run(int resultCode, Intent data) {
                        switch (flag) {
                            case 0: {
                                if (mBrowser.mUploadMessage == null) {
                                    return;
                                }

                                // A picker returns the chosen file in the result Intent's data; a
                                // camera that writes to a preset file may return OK with no Intent
                                // at all, which the next check covers.
                                Uri communicationResult = null;
                                if (data != null && resultCode == Activity.RESULT_OK) {
                                    communicationResult = data.getData();
                                }

                                if (communicationResult == null && data == null && resultCode == Activity.RESULT_OK) {
                                    File cameraFile = new File(mCameraFilePath);
                                    if (cameraFile.exists()) {
                                        communicationResult = Uri.fromFile(cameraFile);
                                        // Asks the media scanner to index the new photo so it
                                        // appears in the gallery.
                                        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, communicationResult));
                                    }
                                }
                                // Null reaches the page when the user cancelled or nothing was
                                // found, which resets the input; clearing the field afterwards
                                // lets the next openFileChooser call proceed.
                                mBrowser.mUploadMessage.onReceiveValue(communicationResult);
                                mBrowser.mUploadMessage = null;
                            }
                            break;
                            case 1: {
                                if (mBrowser.mUploadCallback == null) {
                                    return;
                                }

                                Uri imageUri = null;
                                if (data != null && resultCode == Activity.RESULT_OK) {
                                    imageUri = data.getData();
                                }

                                // Example: a camera capture usually returns no data Uri, so the
                                // Uri prepared for the camera is used; a gallery pick returns its
                                // own Uri and cameraUri is ignored.
                                if (imageUri == null) {
                                    imageUri = cameraUri;
                                }

                                if (imageUri == null) {
                                    mBrowser.mUploadCallback.onReceiveValue(null);
                                    mBrowser.mUploadCallback = null;
                                    return;
                                }

                                // Resolves a content or file Uri to a filesystem path so the
                                // existence check and the image handling below can work on the
                                // file itself.
                                String imagePath = CacheDirUtils.getPathFromUri(mContext, imageUri);
                                // A path that does not resolve to an existing file ends the
                                // upload with null (as in LocalBrowserChromeClient).
                                if (TextUtils.isEmpty(imagePath) || !AppUtils.isFileExists(imagePath)) {
                                    mBrowser.mUploadCallback.onReceiveValue(null);
                                    mBrowser.mUploadCallback = null;
                                    return;
                                }

                                // A file that is not an image (the chooser offers any file) is
                                // handed over as a plain file Uri, with no compression or MediaStore insert.
                                if (!AppUtils.isImageFile(imagePath)) {
                                    imageUri = Uri.fromFile(new File(imagePath));
                                } else {
                                    // With compression on, the page receives a Uri for the
                                    // compressed copy. Otherwise the decoded bitmap
                                    // is inserted into MediaStore, and the Uri of that new entry
                                    // is sent rather than the picked file's (the file's own if the insert fails).
                                    if (AppConfig.getInstance(mContext).compressImage) {
                                        File file = ImageUtils.compressImage(mContext,
                                                AppConfig.getInstance(mContext).compressQuality, imagePath);
                                        imageUri = AppUtils.getUri(mContext, file.getAbsolutePath(), true);
                                    } else {
                                        Bitmap bitmap = ImageUtils.decodeImageFile(imagePath);
                                        String uriStr = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap, null, null);
                                        imageUri = uriStr == null ? Uri.fromFile(new File(imagePath)) : Uri.parse(uriStr);
                                    }
                                }
                                // The engine expects a Uri array; a one-element array is sent
                                // because this path returns a single file.
                                mBrowser.mUploadCallback.onReceiveValue(new Uri[]{imageUri});
                                mBrowser.mUploadCallback = null;

                            }
                            break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Answers whichever callbacks are pending with null so the page's file input is released; a
     * callback already cleared is left alone.
     */
    public void cancelUpload() {
        if (mBrowser.mUploadCallback != null) {
            mBrowser.mUploadCallback.onReceiveValue(null);
            mBrowser.mUploadCallback = null;
        }
        if (mBrowser.mUploadMessage != null) {
            mBrowser.mUploadMessage.onReceiveValue(null);
            mBrowser.mUploadMessage = null;
        }
    }

    /**
     * Reflects the last uploadMode 1 request only; mode 0 never changes it.
     */
    public boolean isMultipleUpload() {
        return isMultipleUpload;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Only error-level messages are checked; a TypeError starting with "BSL." means page
        // script called something under that name that does not exist, and the toast says so
        // before the message goes on to the default handling.
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR
                && consoleMessage.message().startsWith("Uncaught TypeError: BSL.")) {
            Toast.makeText(mContext, "您调用的js方法不存在!", Toast.LENGTH_SHORT).show();
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long dbSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Grants double the database's current size each time the quota is hit; example: a 5 MB
        // database gets a 10 MB quota, and growing past that calls this method again.
        quotaUpdater.updateQuota(dbSize * 2);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
        // Stored before the dialog so setGeoPermissionsCallback can still answer this origin after
        // a runtime permission request.
        geoPermissionsCallback = callback;
        geoPermissonCallbackOrigin = origin;

        // On a finishing activity the dialog is skipped and the callback is left unanswered here.
        if (!((Activity) mContext).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(mContext.getResources().getString(R.string.location_title));

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        // Agreeing in the dialog is not enough when the app lacks
                        // ACCESS_FINE_LOCATION: the system request is made instead and the
                        // callback stays pending, to be completed through
                        // setGeoPermissionsCallback. With the permission already held, the origin
                        // is granted without being remembered (retain false).
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((Activity) mContext,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    131);
                        } else {
                            callback.invoke(origin, true, false);
                        }
                    } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                        // Denial is likewise not remembered, so the page can ask again later.
                        callback.invoke(origin, false, false);
                    }
                }
            };

            builder.setPositiveButton(mContext.getResources().getString(R.string.location_sure), listener);
            builder.setNegativeButton(mContext.getResources().getString(R.string.location_cancel), listener);
            builder.show();

        }

        // No super call: TBS's default grants the origin at once (invoke(origin, true, true)),
        // before the user has answered the prompt above.
    }

    @Override
    public void onHideCustomView() {
        ((ViewGroup) mBrowser.getParent()).setVisibility(View.VISIBLE);

        if (mCustomView == null) {
            return;
        }

        // Hide the custom view.
        mCustomView.setVisibility(View.GONE);

        // Remove the custom view from its container.
        mFullscreenContainer.removeView(mCustomView);
        // Clearing the reference lets the next onShowCustomView proceed instead of refusing the
        // view.
        mCustomView = null;
        mFullscreenContainer.setVisibility(View.GONE);
        try {
            // Tells the engine the fullscreen view is gone; any exception from that call is
            // swallowed, so orientation and window flags below are still restored.
            mCustomViewCallback.onCustomViewHidden();
        } catch (Exception e) {
        }

        ((Activity) mContext).setRequestedOrientation(mOriginalOrientation);
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
        // The page's script waits on the JsResult, so when no dialog can be shown it is cancelled
        // at once rather than left blocking.
        if (!((Activity) mContext).isFinishing()) {
            android.support.v7.app.AlertDialog.Builder localBuilder = new android.support.v7.app.AlertDialog.Builder(webView.getContext());
            localBuilder.setPositiveButton(mContext.getResources().getString(R.string.alert_sure),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            result.confirm();
                        }
                    });
            localBuilder.setNegativeButton(mContext.getResources().getString(R.string.alert_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            result.cancel();
                        }
                    });
            // Cancelling on dismiss settles the result even when the dialog closes without a
            // button, such as by the back key or an outside touch.
            localBuilder.setOnDismissListener(
                    new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialogInterface) {
                            result.cancel();
                        }
                    });
            localBuilder.setMessage(message);
            localBuilder.show();
        } else {
            result.cancel();
        }
        // Returning true tells the engine the app handles the dialog, so it shows none of its own.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, final JsResult jsResult) {
        if (!((Activity) mContext).isFinishing()) {

            android.support.v7.app.AlertDialog.Builder localBuilder = new android.support.v7.app.AlertDialog.Builder(webView.getContext());
            localBuilder.setPositiveButton(mContext.getResources().getString(R.string.alert_sure),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            jsResult.confirm();
                        }
                    });
            localBuilder.setNegativeButton(mContext.getResources().getString(R.string.alert_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            jsResult.cancel();
                        }
                    });
            // Unlike onJsAlert, this listens for cancel (back key or outside touch) rather than
            // dismiss, so a button choice is not followed by a second answer.
            localBuilder.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialogInterface) {
                            jsResult.cancel();
                        }
                    });
            localBuilder.setMessage(message);
            localBuilder.show();
        } else {
            jsResult.cancel();
        }
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        // The engine's WebView is cast to X5Browser, so this client must be attached to one.
        if (x5ChromeClientListener != null)
            x5ChromeClientListener.pageProgressListener((X5Browser) webView, progress);
    }

    @Override
    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Same doubling as the database quota: needing 2 MB leads to a 4 MB quota.
        quotaUpdater.updateQuota(spaceNeeded * 2);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        if (x5ChromeClientListener != null) x5ChromeClientListener.receivedTitleListener(mBrowser, title);
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Delegates with the stored orientation, which the three-argument version replaces with
        // the activity's current one anyway, and then also passes the view to the base class.
        onShowCustomView(view, this.mOriginalOrientation, callback);
        super.onShowCustomView(view, callback);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Without the needed permissions the callback is answered with null at once, so the page
        // input is not left waiting; returning true still marks the chooser as handled.
        if (!PermissionUtils.checkPermissions((Activity) mContext, 1240, 124)) {
            filePathCallback.onReceiveValue(null);
            return true;
        }

        // Mode 1 hands the choice to whatever listens for the EventBus message; the stored
        // callback is answered later through uploadImage or cancelUpload.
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
            // A second chooser while one is pending is reported as handled, but its callback is
            // neither stored nor answered.
            if (mBrowser.mUploadCallback != null) {
                return true;
            }
            mBrowser.mUploadCallback = filePathCallback;
            String accept = fileChooserParams.getAcceptTypes()[0];

            boolean acceptsImages = accept.equals("image/*");
            boolean acceptsVideos = accept.equals("video/*");
            boolean acceptsAudio = accept.equals("audio/*");
            boolean capture = fileChooserParams.isCaptureEnabled();
            // Cleared so a value left from an earlier capture cannot be taken for this result's
            // camera output.
            mCameraFilePath = null;
            cameraUri = null;

            if (acceptsImages) {
                if (capture) {
                    startActivity(WebViewUtils.createCameraIntent(mContext, mBrowser), 1);
                } else {
                    startActivity(WebViewUtils.createOpenableIntent("image/*"), 1);
                }
            } else if (acceptsVideos) {
                if (capture) {
                    startActivity(WebViewUtils.createCamcorderIntent(), 1);
                } else {
                    startActivity(WebViewUtils.createAlbumIntent(accept), 1);
                }
            } else if (acceptsAudio) {
                if (capture) {
                    startActivity(WebViewUtils.createSoundRecorderIntent(), 1);
                } else {
                    startActivity(WebViewUtils.createOpenableIntent("audio/*"), 1);
                }
            } else {
                startActivity(WebViewUtils.createDefaultOpenableIntent(mContext, mBrowser), 1);
            }
        }

        return true;
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        this.openFileChooser(valueCallback, "*/*");
    }

    public void setGeoPermissionsCallback() {
        // Grants and retains the last prompted origin; does nothing if no prompt has been shown
        // yet.
        if (geoPermissionsCallback != null && !TextUtils.isEmpty(geoPermissonCallbackOrigin)) {
            geoPermissionsCallback.invoke(geoPermissonCallbackOrigin, true, true);
        }
    }

    public void setVideoFullView(FrameLayout frameLayout) {
        if (frameLayout != null) {
            mFullscreenContainer = frameLayout;
        }
    }

    public void setX5ChromeClientListener(X5ChromeClientListener x5ChromeClientListener) {
        this.x5ChromeClientListener = x5ChromeClientListener;
    }

    /**
     * Final step of uploadMode 1: passes the app-selected Uris (or null) to the page and clears
     * the callback so a new chooser can open; ignored when nothing is pending.
     */
    public void uploadImage(Uri[] result) {
        if (mBrowser.mUploadCallback != null) {
            mBrowser.mUploadCallback.onReceiveValue(result);
            mBrowser.mUploadCallback = null;
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        this.openFileChooser(uploadMsg, acceptType, "");
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
        // Only one custom view at a time: a second request is refused by telling its callback it
        // was hidden.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // Below Honeycomb nothing is shown and neither the view nor its callback is kept.
        if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            mFullscreenContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            // Saved before the landscape switch so onHideCustomView can put it back.
            mOriginalOrientation = ((Activity) mContext).getRequestedOrientation();

            ((ViewGroup) mBrowser.getParent()).setVisibility(View.INVISIBLE);
            mFullscreenContainer.setVisibility(View.VISIBLE);
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Only one single-Uri upload at a time; a later call while one is pending returns without
        // storing or answering its callback.
        if (mBrowser.mUploadMessage != null) {
            return;
        }
        mBrowser.mUploadMessage = uploadMsg;

        String acceptTypes[] = acceptType.split(";");
        String mimeType = acceptTypes[0];

        // Where the file should come from: "filesystem", "camera", "camcorder" or "microphone"
        String mediaSource = "filesystem";
        if (capture.length() > 0) {
            mediaSource = capture;
        }
        if (capture.equals("filesystem")) {
            for (String type : acceptTypes) {
                String val[] = type.split("=");
                if (val.length == 2) {
                    if ("capture".equals(val[0])) {
                        mediaSource = val[1];
                    }
                }
            }
        }
        mCameraFilePath = null;
        if (mimeType.equals("image/*")) {
            if (mediaSource.equals("camera")) {
                startActivity(WebViewUtils.createCameraIntent(mContext, mBrowser), 0);
            } else {
                // Without the camera source, a chooser is built from the camera intent with an
                // openable image picker set as its EXTRA_INTENT.
                Intent pictureChooser = WebViewUtils.createChooserIntent(WebViewUtils.createCameraIntent(mContext, mBrowser));
                pictureChooser.putExtra(Intent.EXTRA_INTENT, WebViewUtils.createOpenableIntent("image/*"));
                startActivity(pictureChooser, 0);
            }
        } else if (mimeType.equals("video/*")) {
            if (mediaSource.equals("camcorder")) {
                startActivity(WebViewUtils.createCamcorderIntent(), 0);
            } else {
                Intent videoChooser = WebViewUtils.createChooserIntent(WebViewUtils.createCamcorderIntent());
                videoChooser.putExtra(Intent.EXTRA_INTENT, WebViewUtils.createOpenableIntent("video/*"));
                startActivity(videoChooser, 0);
            }
        } else if (mimeType.equals("audio/*")) {
            if (mediaSource.equals("microphone")) {
                startActivity(WebViewUtils.createSoundRecorderIntent(), 0);
            } else {
                Intent audioChooser = WebViewUtils.createChooserIntent(WebViewUtils.createSoundRecorderIntent());
                audioChooser.putExtra(Intent.EXTRA_INTENT, WebViewUtils.createOpenableIntent("audio/*"));
                startActivity(audioChooser, 0);
            }
        } else {
            startActivity(WebViewUtils.createDefaultOpenableIntent(mContext, mBrowser), 0);
        }
    }
}
