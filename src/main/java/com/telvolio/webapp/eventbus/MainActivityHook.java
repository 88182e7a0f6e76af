/*
 * Connects EventBus messages and activity callbacks to MainActivity actions: downloads, file
 * opening, image sharing, recognition results and JavaScript callbacks in the WebView.
 * onCreateActivity must run first, because it stores the activity and registers for events;
 * onDestory unregisters. Events arrive in onEventMainThread on the main thread. Actions that need
 * storage permission either run at once or are parked until later: the download message waits in
 * msg, and share data waits in Globals. They resume from onActivityResult or
 * onActivityResutlForPermission under the matching request codes.
 */
package com.telvolio.webapp.eventbus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.X5OpenFileActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.dialog.PathPickerDialog;
import com.telvolio.webapp.global.Globals;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.Threeparty;
import com.telvolio.webapp.service.DownloadFileExcutorService;
import com.telvolio.webapp.service.RecognizeService;
import com.telvolio.webapp.share.ShareUtils;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.DownloadHelper;
import com.telvolio.webapp.utils.FileUtils;
import com.telvolio.webapp.utils.NotificationUtils;
import com.telvolio.webapp.utils.OpenFileUtils;
import com.telvolio.webapp.utils.PermissionUtils;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivityHook implements HookLifecycle {

    /**
     * One Gson instance, reused by startDownload to parse the URL list.
     */
    private Gson gson = new Gson();

    /**
     * Set by onCreateActivity; every other method dereferences it, so none of them may run before
     * that call.
     */
    private MainActivity activity;

    /**
     * Holds the last download event received. startDownload reads its map, so a deferred download
     * uses whichever download event arrived most recently, and a newer event replaces an older
     * pending one.
     */
    private EventBusMessage msg;

    /**
     * Asks the user before opening a downloaded file, and returns early when the activity is
     * finishing, since a dialog cannot be shown on a window that is going away. With openFileMode
     * "0" every file goes to OpenFileUtils. With any other mode, pdf, Word, PowerPoint, Excel and
     * txt files open in X5OpenFileActivity, matched case-insensitively so "Report.PDF" qualifies.
     * All other files still go to OpenFileUtils.
     */
    private void confirmOpenFile(final File file) {
        if (activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("是否打开下载文件？");
        builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // openFileMode is read when the button is clicked, not when the dialog is built.
                if (AppConfig.getInstance(activity).openFileMode.equals("0")) {
                    OpenFileUtils.openFile(activity, file);
                } else {
                    String extension = AppUtils.getFileExtension(file.getName());
                    if (extension.equalsIgnoreCase("pdf") || extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx") ||
                            extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx") || extension.equalsIgnoreCase("xls") ||
                            extension.equalsIgnoreCase("xlsx") || extension.equalsIgnoreCase("txt")) {
                        Intent fileIntent = new Intent(activity, X5OpenFileActivity.class);
                        // X5OpenFileActivity receives only the path string, under the "file"
                        // extra.
                        fileIntent.putExtra("file", file.getPath());
                        activity.startActivity(fileIntent);
                    } else {
                        OpenFileUtils.openFile(activity, file);
                    }
                }
            }
        });
        // A null listener just closes the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Starts the download described by msg: "data" is a JSON array of URL strings, "selectOpen" is
     * an index into it, and "type" chooses the route. Types "1" and "3" may first ask for a
     * folder. Any other type, including a missing one, goes to the service as type 2 with the
     * page's "path". Malformed JSON, a missing or non-numeric selectOpen, or a wrong value type
     * all throw into the catch, so the download silently does not start.
     */
    private void startDownload() {
        try {
            final ArrayList<String> urls = gson.fromJson((String) msg.getMapData().get("data"), new TypeToken<ArrayList<String>>() {
            }.getType());
            // Nothing to download when the array is empty or the JSON is "null".
            if (urls == null || urls.size() == 0) return;
            int select = Integer.parseInt((String) msg.getMapData().get("selectOpen"));
            // Out-of-range indexes fall back to the first URL: with three URLs, selectOpen "5" or
            // "-1" becomes 0, while "2" stays 2.
            if (urls.size() - 1 < select || select < 0) {
                select = 0;
            }
            final String type = (String) msg.getMapData().get("type");
            // Shared by all routes. The picker listener below captures it, so values put here
            // before the dialog are still present when the user picks a folder.
            final Bundle extra = new Bundle();
            extra.putStringArrayList("urls", urls);
            extra.putInt("select", select);
            extra.putString("callback", (String) msg.getMapData().get("callback"));
            // Type "1" sends all URLs through DownloadFileExcutorService; type "3" hands a single
            // URL to DownloadHelper.
            if ("1".equals(type) || "3".equals(type)) {
                if (AppConfig.getInstance(activity).pickDownloadPath) {
                    PathPickerDialog pickerDialog = new PathPickerDialog(activity, new PathPickerDialog.OnPickListener() {
                        @Override
                        public void onPickEvent(String choicesFilePath) {
                            if ("1".equals(type)) {
                                extra.putInt("type", 1);
                                extra.putString("path", choicesFilePath);
                                startService(extra);
                            } else if ("3".equals(type)) {
                                // Only urls.get(0) is used here, whatever select holds.
                                DownloadHelper.download(choicesFilePath, urls.get(0));
                            }

                        }
                    });
                    pickerDialog.show();
                } else {
                    if ("1".equals(type)) {
                        extra.putInt("type", 1);
                        // No "path" extra is set on this route, so the service receives only urls,
                        // select, callback and type.
                        startService(extra);
                    } else if ("3".equals(type)) {
                        // The default folder is the external storage root joined with the package
                        // name, e.g. ".../com.example.app" for that package.
                        DownloadHelper.download(Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator
                                + activity.getPackageName()
                                , urls.get(0));
                    }
                }
            } else {
                // Type 2 carries the path supplied by the page instead of a picked or default one.
                extra.putInt("type", 2);
                extra.putString("path", (String) msg.getMapData().get("path"));
                startService(extra);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the bundle as extras on an explicit intent, so each download request is its own
     * startService call.
     */
    private void startService(Bundle extra) {
        Intent serviceIntent = new Intent(activity, DownloadFileExcutorService.class);
        serviceIntent.putExtras(extra);
        activity.startService(serviceIntent);
    }

    @Override
    public void onCreateFragment(Fragment fragment) {

    }

    /**
     * Returns true when the request code is one this hook owns, so the caller stops looking, and
     * false for any other code.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // All recognition codes follow the same path. The result intent carries the page
            // callback name, and the captured image is read from FileUtils.getSaveFile.
            // RecognizeService's answer is wrapped with geneciCallbackFunction and run in the
            // WebView. A null intent still counts as handled but does nothing.
            case 102:
                if (data != null) {
                    final String callback = data.getStringExtra("callback");
                    String type = data.getStringExtra("contentType");
                    String path = FileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath();
                    // Only ID card front and back are recognized. Any other non-empty contentType
                    // shows a failure toast, and an empty one does nothing.
                    if (!TextUtils.isEmpty(type)) {
                        String side;
                        if (type.equals("IDCardFront")) {
                            side = "front";
                        } else if (type.equals("IDCardBack")) {
                            side = "back";
                        } else {
                            AppUtils.showToast(activity, "识别失败！");
                            return true;
                        }
                        RecognizeService.recognizeIdCard(activity, side, path, new RecognizeService.ResultListener() {
                            @Override
                            public void onResult(String data) {
                                String result = JavaScriptUtils.geneciCallbackFunction(callback, data);
                                JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), result);
                            }
                        });
                    }
                }
                return true;
            // General recognition needs neither a side nor a content type.
            case 107:
                if (data != null) {
                    final String callback = data.getStringExtra("callback");
                    String path = FileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath();
                    RecognizeService.recognizeGeneralBasic(activity, path, new RecognizeService.ResultListener() {
                        @Override
                        public void onResult(String data) {
                            String result = JavaScriptUtils.geneciCallbackFunction(callback, data);
                            JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), result);
                        }
                    });
                }
                return true;
            case 111:
                if (data != null) {
                    final String callback = data.getStringExtra("callback");
                    String path = FileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath();
                    RecognizeService.recognizeBankCard(activity, path, new RecognizeService.ResultListener() {
                        @Override
                        public void onResult(String data) {
                            String result = JavaScriptUtils.geneciCallbackFunction(callback, data);
                            JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), result);
                        }
                    });
                }
                return true;
            case 120:
                if (data != null) {
                    final String callback = data.getStringExtra("callback");
                    String path = FileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath();
                    RecognizeService.recognizeVehicleLicense(activity, path, new RecognizeService.ResultListener() {
                        @Override
                        public void onResult(String data) {
                            String result = JavaScriptUtils.geneciCallbackFunction(callback, data);
                            JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), result);
                        }
                    });
                }
                return true;
            case 121:
                if (data != null) {
                    final String callback = data.getStringExtra("callback");
                    String path = FileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath();
                    RecognizeService.recognizeDrivingLicense(activity, path, new RecognizeService.ResultListener() {
                        @Override
                        public void onResult(String data) {
                            String result = JavaScriptUtils.geneciCallbackFunction(callback, data);
                            JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), result);
                        }
                    });
                }
                return true;
            case 122:
                if (data != null) {
                    final String callback = data.getStringExtra("callback");
                    String path = FileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath();
                    RecognizeService.recognizeLicensePlate(activity, path, new RecognizeService.ResultListener() {
                        @Override
                        public void onResult(String data) {
                            String result = JavaScriptUtils.geneciCallbackFunction(callback, data);
                            JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), result);
                        }
                    });
                }
                return true;
            case 123:
                if (data != null) {
                    final String callback = data.getStringExtra("callback");
                    String path = FileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath();
                    RecognizeService.recognizeBusinessLicense(activity, path, new RecognizeService.ResultListener() {
                        @Override
                        public void onResult(String data) {
                            String result = JavaScriptUtils.geneciCallbackFunction(callback, data);
                            JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), result);
                        }
                    });
                }
                return true;
            case 124:
                if (data != null) {
                    final String callback = data.getStringExtra("callback");
                    String path = FileUtils.getSaveFile(activity.getApplicationContext()).getAbsolutePath();
                    RecognizeService.recognizeReceipt(activity, path, new RecognizeService.ResultListener() {
                        @Override
                        public void onResult(String data) {
                            String result = JavaScriptUtils.geneciCallbackFunction(callback, data);
                            JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), result);
                        }
                    });
                }
                return true;
            // Codes 1230, 1500 and 12301 are the second codes passed to checkStoragePermission in
            // onEventMainThread. On return, permission is checked again, and the parked action
            // resumes only if it is now granted: the cut image name in Globals, the download in
            // msg, or the share item in Globals.
            case 1230:
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    ShareUtils.shareCutImage(Globals.pendingCutImage, activity.getWebFragment().getBrowser());
                }
                return true;
            case 1500:
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startDownload();
                }
                return true;
            case 12301:
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    ShareUtils.shareImage(activity, (ShareItem) Globals.pendingShareItem);
                }
                return true;
        }
        return false;
    }

    /**
     * Handles runtime permission replies. Code 150 resumes a parked download, and 123 and 1231
     * resume parked shares. Codes 121, 122 and the web fragment's location code are forwarded to
     * the web fragment. An empty grantResults array is treated as denied.
     */
    @Override
    public boolean onActivityResutlForPermission(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 150:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // Mirrors the direct path in onEventMainThread: the download starts only
                        // when notifications are enabled; otherwise the user is offered the
                        // notification settings and nothing downloads.
                        if (NotificationUtils.isNotificationEnabled(activity)) {
                            startDownload();
                        } else {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                            builder.setMessage("您的应用没有开启通知权限,是否前往开启?");
                            builder.setPositiveButton("前往", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    NotificationUtils.openNotificationSettings(activity);
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ShareUtils.shareCutImage(Globals.pendingCutImage, activity.getWebFragment().getBrowser());
                }
                // After sharing, 123 and 1231 leave the switch and reach the final return false,
                // unlike the other cases here.
                break;
            case 1231:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ShareUtils.shareImage(activity, (ShareItem) Globals.pendingShareItem);
                }
                break;
            case 121:
            case 122:
            // These codes come from requests made by the web fragment, so the reply is passed on
            // unchanged.
            case WebFragmentHook.REQUEST_LOCATION:
                activity.getWebFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
                return true;
        }
        return false;
    }

    /**
     * The cast means this hook works only with MainActivity; any other activity throws
     * ClassCastException before registration. Registration follows the assignment because
     * delivered events use activity immediately.
     */
    @Override
    public void onCreateActivity(Activity activity) {
        this.activity = (MainActivity) activity;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestory() {
        // activity is non-null only after onCreateActivity succeeded, which is also when
        // registration happened, so a hook that never registered is never unregistered.
        if (activity != null) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Dispatches on message.event; the MAIN thread mode lets it touch views and show dialogs
     * directly. Checks run in sequence. The share, js_download, login and download events return
     * early. Other matches fall through to the remaining checks, which then fail because the name
     * differs.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final EventBusMessage message) {
        if (!TextUtils.isEmpty(message.event) && "hongbao".equals(message.event) && AppConfig.getInstance(activity).hongbaoEnabled) {
            activity.copyright.setText(Globals.hongbaoCopyright);
        }
        if (!TextUtils.isEmpty(message.event) && "shareCutImage".equals(message.event)) {
            String picName = (String) message.getMapData().get("data");
            // 123 is the permission request code and 1230 the activity-result code that later
            // resume this share. Until permission is granted, the image name waits in
            // Globals.pendingCutImage.
            if (PermissionUtils.checkStoragePermission(activity, true, 123, 1230)) {
                ShareUtils.shareCutImage(picName, activity.getWebFragment().getBrowser());
            } else {
                Globals.pendingCutImage = picName;
            }
            return;
        }
        if (!TextUtils.isEmpty(message.event) && "shareImage".equals(message.event)) {
            // Same pattern as shareCutImage, with codes 1231 and 12301. The pending item is stored
            // uncast and cast to ShareItem when resumed.
            if (PermissionUtils.checkStoragePermission(activity, true, 1231, 12301)) {
                ShareUtils.shareImage(activity, (ShareItem) message.getObject());
            } else {
                Globals.pendingShareItem = message.getObject();
            }
            return;
        }
        if (!TextUtils.isEmpty(message.event) && "js_download".equals(message.event)) {
            // each download carries its own page's callback (none from a DownloadListener)
            String callback = (String) message.getMapData().get("callback");
            if (!TextUtils.isEmpty(callback)) {
                // The page callback receives message.value as a string, followed by the object as
                // a second string argument.
                JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(),
                        JavaScriptUtils.geneciCallbackFunction(callback, message.value + "", (String) message.getObject()));
            }
            // Without a file there is nothing to open, and opening happens only when
            // openFileAfterDownload is on.
            File file = (File) message.getMapData().get("file");
            if (file == null) return;
            if (AppConfig.getInstance(activity).openFileAfterDownload)
                confirmOpenFile(file);
            return;
        }

        if (!TextUtils.isEmpty(message.event) && "vibrator".equals(message.event)) {
            // 震动
            Vibrator vibrator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern alternates off and on durations: wait 100 ms, vibrate 400 ms, wait 100
            // ms, vibrate 400 ms. The -1 plays it once without repeating.
            vibrator.vibrate(new long[]{100, 400, 100, 400}, -1);
        }

        if (!TextUtils.isEmpty(message.event) && "login".equals(message.event)) {
            // Only value 1 triggers login handling; other values are consumed silently, because
            // the method returns either way.
            if (message.value == 1) {
                WechatComponent.handleLogin((String) message.getObject(), activity);
            }
            return;
        }
        if (message != null && !TextUtils.isEmpty(message.event)) {
            String flag = message.event;
            if (flag.equals("download_file_path") || flag.equals("download_file")) {
                // Stored before the permission check so that the resume paths for codes 150 and
                // 1500 can rebuild the download from it.
                this.msg = message;
                // When permission is missing, 150 goes to onActivityResutlForPermission and 1500
                // to onActivityResult, and nothing more happens here.
                if (PermissionUtils.checkStoragePermission(activity, true, 150, 1500)) {
                    {
                        if (NotificationUtils.isNotificationEnabled(activity)) {
                            startDownload();
                        } else {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                            builder.setMessage("您的应用没有开启通知权限,是否前往开启?");
                            builder.setPositiveButton("前往", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    NotificationUtils.openNotificationSettings(activity);
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                }
                return;
            }
            if (flag.equals("xcx")) {
                // Runs the callback name kept by WechatComponent with an empty data string.
                String script = JavaScriptUtils.geneciCallbackFunction(WechatComponent.xcxCallback, "");
                JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), script);
            }
        }

        if (!TextUtils.isEmpty(message.event) && message.event.equals("dialog")) {
            activity.showLoginDialog();
        }

        if (!TextUtils.isEmpty(message.event) && message.event.equals("downloadAd")) {
            activity.downloadAd();
        }

        if (!TextUtils.isEmpty(message.event) && message.event.equals("checkUp")) {
            // "first" must be a Boolean in the map; a missing value fails when unboxed.
            boolean isFirst = (boolean) message.getMapData().get("first");
            activity.checkUpdate(isFirst);
        }

        if (!TextUtils.isEmpty(message.event) && message.event.equals("clickAd")) {
            // getModel must hold a Threeparty, otherwise the cast throws.
            activity.adClickReport((Threeparty) message.getModel());
        }
    }
}
