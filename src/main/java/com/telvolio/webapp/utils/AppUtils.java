/*
 * Static helpers shared by the web app screens: checks for configuration strings, colors and
 * numbers; file and Uri handling for picked and saved media; clearing of cache and web data;
 * device, network and audio queries; and control of brightness and the status bar. The methods
 * keep no state of their own, though a few read AppConfig or PrefsUtils. Most of them catch
 * failures and return "", 0, false or null instead of throwing.
 */
package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.Toast;

import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.PhoneInfoModel;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 应用通用工具
 */
public class AppUtils {

    /**
     * Extensions are stored without the dot and in lower case. isVideo and isMediaFile lower-case
     * the name's extension before the lookup, so "MP4" matches too.
     */
    private static final List<String> IMAGE_EXT = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO_EXT = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv",
            "rmvb", "rm", "webm", "m4v", "ts", "mpeg", "mpg");
    private static final List<String> AUDIO_EXT = Arrays.asList("mp3", "wav", "aac", "amr", "ogg", "m4a", "flac", "wma");

    /**
     * 使用系统 WebView（LocalBrowser），而非 X5：与布局选择 browserType 一致
     */
    public static boolean useLocalBrowser(Context context) {
        // Any browserType other than "1", null included, selects the system WebView.
        return !"1".equals(AppConfig.getInstance(context).browserType);
    }

    public static void showToast(final Context context, final String msg) {
        // Toast needs a thread with a Looper, so a call from a worker thread is reposted to the
        // main thread. On the main thread the toast is shown at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isValidString(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isValidColor(String color) {
        // Color.parseColor throws IllegalArgumentException for formats it does not know, and that
        // becomes false. Accepted forms include #RRGGBB, #AARRGGBB and names such as red.
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isNumber(String text) {
        // Allows at most nine digits and an optional minus sign, so accepted text always fits
        // Integer.parseInt. "1234567890" and "1.5" are rejected.
        return text != null && text.matches("-?\\d{1,9}");
    }

    public static boolean isDecimal(String text) {
        // Only non-negative plain decimals pass: "3", ".5" and "0.75" are accepted. "5." fails
        // because a digit must follow the dot, and "-1" fails because no sign is allowed.
        return text != null && text.matches("\\d*\\.?\\d+");
    }

    /**
     * "0".."1" 的透明度转为 "0".."255"，无法解析时返回 ""
     */
    public static String toAlphaValue(String alpha) {
        // Scales a fraction to a byte alpha: "0.5" gives 127.5, which rounds to "128".
        // Out-of-range input is not clamped, so "2" gives "510". Null and non-numbers give "".
        try {
            return String.valueOf(Math.round(Float.parseFloat(alpha) * 255));
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isAlphaInRange(String alpha) {
        try {
            // Whole numbers 0 to 255 pass. "12.5", "256", null and blank fail.
            int value = Integer.parseInt(alpha);
            return value >= 0 && value <= 255;
        } catch (Exception e) {
            return false;
        }
    }

    public static int applyAlpha(int color, int alpha) {
        // Keeps the RGB bits and replaces the top byte. For example, 0xFF336699 with alpha 128
        // gives 0x80336699. Alpha is masked to 8 bits, so 256 becomes 0.
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    public static int dp2px(Context context, float dp) {
        // The added 0.5 rounds to the nearest pixel before the int cast. For example, 10 dp at
        // density 2.75 gives 27.5 + 0.5, which is 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 状态栏图标深色（true）或浅色（false）
     */
    public static void setStatusBarDarkText(Window window, boolean dark) {
        // The light status bar flag exists only from API 23, so older devices keep their icons
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        // Reads the current flags first, so only the light status bar bit changes and other system
        // UI flags survive.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 本地文件的 Uri：先查媒体库（图片或视频），否则 API 24+ 用 FileProvider
     */
    public static Uri getUri(Context context, String path, boolean isImage) {
        // The path is looked up in the image or video media table first, so an indexed file gets a
        // content Uri with its row id. A failed or empty query falls through to the file itself.
        Uri table = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(table, cursor.getLong(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * 文件扩展名（不含点），没有则返回 ""
     */
    public static String getFileExtension(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // No extension is found when there is no dot, when the last dot is in a folder name such
        // as a/b.c/d, or when the name ends with a dot. "photo.JPG" gives "JPG", with the case
        // kept.
        if (dot < 0 || dot < name.lastIndexOf('/') || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1);
    }

    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Gives the last path segment with any query dropped: "a/b.png?x=1" gives "b.png". A Uri
        // with no path segments gives null.
        return Uri.parse(url).getLastPathSegment();
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 按文件内容判断图片类型（如 "png"），不是图片返回 ""
     */
    public static String getImageType(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, so the type comes from the file's bytes
        // without allocating a bitmap. A wrong extension does not matter here, and "image/jpeg"
        // yields "jpeg".
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outMimeType == null || !options.outMimeType.startsWith("image/")) {
            return "";
        }
        return options.outMimeType.substring("image/".length());
    }

    public static boolean isImageFile(String path) {
        return !TextUtils.isEmpty(getImageType(path));
    }

    public static boolean isVideo(String path) {
        // Decides by extension only, unlike isImageFile, which reads the content.
        return VIDEO_EXT.contains(getFileExtension(path).toLowerCase(Locale.US));
    }

    public static boolean isMediaFile(String name) {
        String ext = getFileExtension(name).toLowerCase(Locale.US);
        return IMAGE_EXT.contains(ext) || VIDEO_EXT.contains(ext) || AUDIO_EXT.contains(ext);
    }

    /**
     * 保存 data:image/...;base64,... 到文件
     */
    public static boolean saveBase64Image(String dataUri, String path) {
        // Everything after the first comma is decoded as Base64. A string with no comma is decoded
        // whole, because indexOf returns -1 and the substring starts at 0. Invalid Base64 is
        // caught and gives false.
        String data = dataUri.substring(dataUri.indexOf(",") + 1);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(Base64.decode(data, Base64.DEFAULT));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static long getFolderSize(File file) {
        // Sums file lengths recursively. A null or missing file counts as 0, and so does a folder
        // that listFiles cannot read.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * olderThan is a cut-off in epoch milliseconds; Long.MAX_VALUE deletes everything.
     */
    private static void deleteContents(File dir, long olderThan) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A folder's contents are emptied first because File.delete removes only empty
            // folders. The folder itself then goes only if its own modification time is also
            // before the cut-off.
            if (child.isDirectory()) {
                deleteContents(child, olderThan);
            }
            if (child.lastModified() < olderThan) {
                child.delete();
            }
        }
    }

    /**
     * 清除个人数据：Cookie、网页存储与缓存
     */
    public static void clearData(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
        try {
            // The second WebView SDK's cookies and storage are cleared too. Catching Throwable
            // keeps the clearing going when that library's classes are absent or fail to load.
            com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie();
            com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // With Long.MAX_VALUE as the cut-off, every file counts as older, so both cache folders
        // are emptied. A null external cache folder is skipped.
        deleteContents(context.getCacheDir(), Long.MAX_VALUE);
        deleteContents(context.getExternalCacheDir(), Long.MAX_VALUE);
    }

    /**
     * 删除缓存目录中早于 days 天的文件
     */
    public static void clearWebCache(Context context, int days) {
        // The 24L makes the product a long, so large day counts do not overflow int. For example,
        // days 7 puts the cut-off 604800000 ms before now, and days 0 removes everything modified
        // before now.
        long olderThan = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        deleteContents(context.getCacheDir(), olderThan);
    }

    /**
     * The user's "clear cache" (JS cleanCache, the menu): both cache folders, as the system's own clear does
     */
    public static void clearCacheDirs(Context context, int days) {
        clearWebCache(context, days);
        // Applies the same cut-off to the external cache folder, which clearWebCache leaves alone.
        deleteContents(context.getExternalCacheDir(), System.currentTimeMillis() - days * 24L * 60 * 60 * 1000);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 26, getRunningServices lists only the caller's own services. Matching is done
        // by fully qualified class name.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        // A package that is missing or has no launcher activity gives a null intent, and nothing
        // happens. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 能打开 http 链接的浏览器
     */
    public static List<ResolveInfo> getBrowserList(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PackageManager.MATCH_ALL : 0;
        return context.getPackageManager().queryIntentActivities(intent, flags);
    }

    /**
     * 选择图片用 ACTION_PICK（图库）而非文档选择器：小米（MIUI）设备
     */
    public static boolean usePickIntent() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * pattern 支持通配符 *，不含 * 时匹配包含该文本的网址
     */
    public static boolean matchUrl(String pattern, String url) {
        if (TextUtils.isEmpty(pattern) || url == null) {
            return false;
        }
        if (!pattern.contains("*")) {
            return url.contains(pattern);
        }
        StringBuilder regex = new StringBuilder();
        // split with limit -1 keeps empty pieces at the ends, so a leading or trailing * still
        // becomes .*. Quoting each piece makes dots and ? literal. Because matches() needs the
        // whole url, "shop*" matches "shopping" but not "myshop", while plain "shop" matches both.
        String[] parts = pattern.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(parts[i]));
        }
        return Pattern.compile(regex.toString()).matcher(url).matches();
    }

    /**
     * 两个日期相差的自然天数
     */
    public static int daysBetween(Date date1, Date date2) {
        // Moving both dates to 12:00 local time and then rounding absorbs 23- or 25-hour days at
        // clock changes. For example, 23:30 on one day and 00:10 the next count as 1 day. abs
        // makes the argument order irrelevant.
        return (int) Math.abs(Math.round((noonOfDay(date1) - noonOfDay(date2)) / (24.0 * 60 * 60 * 1000)));
    }

    private static long noonOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 页面最近请求的屏幕方向（"0".."3"，见 onCreenOrientation），未设置时为 ""
     */
    public static String getOrientation(Context context) {
        return String.valueOf(PrefsUtils.get(context, "js_orientation", ""));
    }

    /**
     * 系统屏幕亮度 0-255
     */
    public static int getBrightness(Context context) {
        try {
            // A missing setting is reported as 0, the same value as the darkest level.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return 0;
        }
    }

    private static int parseBrightness(String brightness) {
        // Rounds and then clamps to 0..255: "127.6" gives 128 and "300" gives 255. Text that is
        // not a number throws NumberFormatException, which the two setters catch.
        int value = Math.round(Float.parseFloat(brightness));
        return Math.max(0, Math.min(255, value));
    }

    /**
     * 当前窗口亮度，0-255
     */
    public static void setWindowBrightness(Activity activity, String brightness) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Window brightness is a fraction from 0 to 1 that affects this window only. For
            // example, 128 becomes about 0.502.
            lp.screenBrightness = parseBrightness(brightness) / 255f;
            window.setAttributes(lp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统亮度，0-255（需 WRITE_SETTINGS）
     */
    public static void setSystemBrightness(Context context, String brightness) {
        try {
            // Manual mode is set first because the stored level is ignored while automatic
            // brightness is on. Without WRITE_SETTINGS, the first write throws, the exception is
            // caught and neither value changes.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                    parseBrightness(brightness));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设备标识：API 29+ 及无权限时用 ANDROID_ID
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        // The telephony id is tried only below API 29 and only with READ_PHONE_STATE granted;
        // otherwise the code goes straight to ANDROID_ID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String id = tm.getDeviceId();
                if (!TextUtils.isEmpty(id)) {
                    return id;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The result is never null: a missing ANDROID_ID becomes "".
        return androidId == null ? "" : androidId;
    }

    public static PhoneInfoModel getPhoneInfo(Context context) {
        PhoneInfoModel model = new PhoneInfoModel();
        model.brand = Build.BRAND;
        model.model = Build.MODEL;
        model.manufacturer = Build.MANUFACTURER;
        model.systemVersion = Build.VERSION.RELEASE;
        model.sdkVersion = Build.VERSION.SDK_INT;
        model.deviceId = getDeviceId(context);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device without a telephony service gets "" as its operator.
        model.operator = tm == null ? "" : tm.getNetworkOperatorName();
        model.networkType = getNetworkType(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        model.screenWidth = dm.widthPixels;
        model.screenHeight = dm.heightPixels;
        return model;
    }

    /**
     * 网络类型：0 无网络，1 wifi，2 2G，3 3G，4 4G，5 未知
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        // No active connected network gives 0, Wi-Fi gives 1, and other transports such as
        // Ethernet give 5. For mobile networks the subtype is mapped by the switch below, and any
        // subtype not listed there gives 5.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 5;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            default:
                return 5;
        }
    }

    /**
     * 是否已联网
     */
    public static boolean getNetworkState(Context context) {
        return getNetworkType(context) != 0;
    }

    /**
     * 当前 wifi 名称，作为 JS 字符串字面量（带引号），未知时为 ""
     */
    @SuppressWarnings("deprecation")
    public static String getWifiSsid(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // getSSID wraps a UTF-8 name in double quotes. Any other form, such as <unknown ssid>,
        // fails this test and becomes "".
        if (ssid == null || !ssid.startsWith("\"") || !ssid.endsWith("\"") || ssid.length() < 2) {
            ssid = "";
        } else {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // JSONObject.quote escapes the name and wraps it in quotes, so it can go straight into
        // JavaScript. For example, My "Net" becomes "My \"Net\"".
        return JSONObject.quote(ssid);
    }

    /**
     * 系统音量比例 0-1
     */
    public static float getSystemVolume(Context context) {
        return getVolume(context, AudioManager.STREAM_SYSTEM);
    }

    /**
     * 媒体音量比例 0-1
     */
    public static float getMusicVolume(Context context) {
        return getVolume(context, AudioManager.STREAM_MUSIC);
    }

    private static float getVolume(Context context, int stream) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(stream);
        // A stream that reports a maximum of 0 gives 0 instead of dividing by zero. Level 5 of 15
        // gives about 0.333.
        return max == 0 ? 0 : (float) am.getStreamVolume(stream) / max;
    }
}
