/*
 * Connects one WebFragment to device features its page asks for: location, shake and gyroscope
 * sensors, screenshot watching, an image viewer, upload choices and blob downloads. Requests
 * arrive as EventBusMessage objects or plain action strings on the main thread, and results go
 * back to the page as JavaScript callbacks through postJs. Work that needs a permission is parked
 * in the pending fields and resumed from onActivityResult or onActivityResutlForPermission, so the
 * host must forward those calls here. onCreateFragment must run first, since almost every path
 * dereferences the fragment it stores.
 */
package com.telvolio.webapp.eventbus;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.common.GlobalState;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.dialog.UploadDialog;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.helper.ShareHelper;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.utils.JsActionUtils;
import com.telvolio.webapp.utils.MainHandler;
import com.telvolio.webapp.utils.ScreenshotUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * WebFragment 的钩子：处理页面（Bridge、下载、选择文件）和底部TAB发来的事件。
 * 只有当前显示的页面注册在 EventBus 上（onCreateView 注册，onDestroyView 注销）。
 */
public class WebFragmentHook implements HookLifecycle {

    /** 定位权限请求码 */
    public static final int REQUEST_LOCATION = 1311;

    /**
     * Set by onCreateFragment; the guards check it, while the sensor and screenshot code assume it
     * still has an activity.
     */
    private WebFragment fragment;

    /**
     * stopLocation removes and clears the listener and startLocation replaces it, so at most one
     * location listener from this hook is live.
     */
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Callback and count of a location request held while the permission dialog is up, replayed
     * when REQUEST_LOCATION is granted.
     */
    private String pendingLocationCallback;
    private int pendingLocationCount;

    /**
     * The manager is created lazily by sensorManager(); each listener is null while its sensor
     * stream is stopped.
     */
    private SensorManager sensorManager;
    private SensorEventListener accelerateListener;
    private SensorEventListener gyroListener;

    /**
     * A long-press action waiting for storage access; runPendingClick clears both fields after
     * calling it.
     */
    private View.OnClickListener pendingClickListener;
    private View pendingClickView;

    /**
     * Asks the default EventBus, so it reflects any registration of this object, not only one made
     * by this hook.
     */
    public boolean isRegist() {
        return EventBus.getDefault().isRegistered(this);
    }

    @Override
    public void onCreateActivity(Activity activity) {

    }

    @Override
    public void onCreateFragment(Fragment fragment) {
        this.fragment = (WebFragment) fragment;
        // EventBus throws when a subscriber registers twice, so the check lets onCreateFragment
        // run again for a recreated view.
        if (!isRegist()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestory() {
        // Sensor listeners are stopped here too, because they keep posting to the page while
        // registered.
        EventBus.getDefault().unregister(this);
        stopAccelerate();
        stopGyro();
    }

    @Override
    public void resume() {

    }

    @Override
    public void onStop() {

    }

    /**
     * 记录需要存储权限的长按菜单操作，授权后再执行
     */
    public void setPendingClick(View.OnClickListener listener, View view) {
        pendingClickListener = listener;
        pendingClickView = view;
    }

    /**
     * Clearing after the call means a second permission result cannot repeat the action.
     */
    private void runPendingClick() {
        if (pendingClickListener != null) {
            pendingClickListener.onClick(pendingClickView);
        }
        pendingClickListener = null;
        pendingClickView = null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The storage permission is checked again rather than trusting resultCode; the code counts
        // as handled even when access is still missing, and the pending action then stays queued.
        switch (requestCode) {
            case 1210:
            case 1220:
                //从设置页返回
                if (fragment.getActivity() != null && ContextCompat.checkSelfPermission(fragment.getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    runPendingClick();
                }
                return true;
        }
        return false;
    }

    @Override
    public boolean onActivityResutlForPermission(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry is checked, so for the location request, which lists fine before
        // coarse, the outcome follows fine location.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // 121 and 122 share the storage path; any other code returns false, meaning not handled
        // here.
        switch (requestCode) {
            case 121:
            case 122:
                if (granted) {
                    runPendingClick();
                }
                return true;
            case REQUEST_LOCATION:
                if (granted) {
                    // Replays the parked request with its original callback and count;
                    // startLocation checks the permission again before listening.
                    startLocation(pendingLocationCallback, pendingLocationCount);
                }
                return true;
        }
        return false;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusMessage message) {
        // Events arriving before onCreateFragment, or after the page has lost its activity, are
        // dropped silently.
        if (message == null || TextUtils.isEmpty(message.event) || fragment == null || fragment.getActivity() == null)
            return;
        switch (message.event) {
            case "upload_file_single":
            case "upload_file_multiple":
                showUploadDialog();
                break;
            case "showImages":
                // For showImages the args list holds the image URLs and the object holds the
                // titles; the viewer opens at the first image, and value becomes the orientation
                // style.
                showWebImage(message.getArgs(), (List<String>) message.getObject(), 0, message.value);
                break;
            case "get_location":
                // value is the number of reports wanted, 0 meaning keep reporting until
                // get_location_cancel.
                startLocation((String) message.getObject(), message.value);
                break;
            case "get_location_cancel":
                stopLocation();
                break;
            case "screenshort":
                // The callback name is kept in GlobalState rather than in this hook; value 1
                // starts watching and any other value stops it.
                GlobalState.screenshotCallback = (String) message.getObject();
                screenshot(message.value == 1);
                break;
            case "startAccelerate":
                startAccelerate((String) message.getObject());
                break;
            case "stopAccelerate":
                stopAccelerate();
                break;
            case "startGyro":
                startGyro((String) message.getObject());
                break;
            case "stopGyro":
                stopGyro();
                break;
            case "blob":
                // An empty or null url is ignored by downloadBlob.
                downloadBlob((String) message.getMapData().get("url"));
                break;
        }
    }

    /**
     * 底部TAB / 菜单发来的动作，作用于当前页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionEvent(String action) {
        if (TextUtils.isEmpty(action) || fragment == null || fragment.getActivity() == null)
            return;
        Activity activity = fragment.getActivity();
        switch (action) {
            case "share":
                fragment.getFunction("0");
                break;
            case "qrzxing":
                // scanType is set before branching, so it holds whether the camera opens now or a
                // permission request is made; this class returns false for request code 110.
                GlobalState.scanType = 1;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    JsActionUtils.openCamera(activity, AppConfig.getInstance(activity).qrCodeUrl);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 110);
                }
                break;
            case "clearCache":
                JsActionUtils.clearCache(activity, fragment.getBrowser(), 0);
                break;
            case "goForward":
                fragment.getFunction("5");
                break;
            case "goBack":
                fragment.getFunction("6");
                break;
            case "reload":
                fragment.getFunction("7");
                break;
        }
    }

    private void showUploadDialog() {
        // The fragment is both the choice listener and the cancel listener, so a back press, an
        // outside touch or the cancel row all reach it as a cancel.
        UploadDialog dialog = new UploadDialog(fragment.getActivity(), fragment);
        dialog.setOnCancelListener(fragment);
        dialog.show();
    }

    /**
     * 页面没有分享信息时，分享当前页面标题和地址
     */
    public void getShare() {
        if (fragment == null || fragment.getActivity() == null)
            return;
        String url = fragment.getUrl();
        String title;
        // Title source in order: the local browser, then the X5 browser, then the title from
        // AppConfig.
        if (fragment.getLocalBrowser() != null) {
            title = fragment.getLocalBrowser().getTitle();
        } else if (fragment.getX5Browser() != null) {
            title = fragment.getX5Browser().getTitle();
        } else {
            title = AppConfig.getInstance(fragment.getActivity()).getTitle();
        }
        // Produces the title and the url on separate lines, or just whichever one exists; with
        // both empty an empty string is shared.
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(title))
            text.append(title).append("\n");
        if (!TextUtils.isEmpty(url))
            text.append(url);
        ShareHelper.systemShareText(fragment.getActivity(), text.toString());
    }

    /**
     * 大图浏览
     */
    public void showWebImage(List<String> urls, List<String> titles, int index, int style) {
        if (urls == null || urls.isEmpty() || fragment == null || fragment.getActivity() == null)
            return;
        Bundle bundle = new Bundle();
        // Bundles take string lists only as ArrayList, hence the copies; the style travels as a
        // string under orientation.
        bundle.putStringArrayList("list_image", new ArrayList<>(urls));
        if (titles != null)
            bundle.putStringArrayList("image_titles", new ArrayList<>(titles));
        bundle.putInt("index", index);
        bundle.putString("orientation", String.valueOf(style));
        Intent intent = new Intent(fragment.getActivity(), ViewPagerActivity.class);
        intent.putExtra("bundle", bundle);
        fragment.getActivity().startActivity(intent);
    }

    /**
     * 页面打开时开始定位（没有回调）
     */
    public void initLocation() {
        // With no callback the listener ignores every location, so this only starts the providers,
        // which keep running until stopLocation.
        startLocation(null, 0);
    }

    /**
     * 开始定位：count 为 0 时持续回调直到取消，大于 0 时回调 count 次后停止
     */
    private void startLocation(final String callback, final int count) {
        // Any earlier request is removed first, so this hook has only one listener registered at a
        // time.
        stopLocation();
        final Activity activity = fragment.getActivity();
        if (activity == null)
            return;
        // Continues if either fine or coarse access is granted; only when both are missing is the
        // request parked and a permission dialog shown.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            pendingLocationCallback = callback;
            pendingLocationCount = count;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            // Counts reports for this request only; each startLocation builds a new listener, so
            // the count restarts at 0.
            private int reported;

            @Override
            public void onLocationChanged(Location location) {
                if (TextUtils.isEmpty(callback))
                    return;
                reported++;
                postLocation(callback, location);
                // For example, count 3 posts three locations and then removes the listener; count
                // 0 never stops here.
                if (count > 0 && reported >= count)
                    stopLocation();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            Location last = null;
            // Requests updates every 2000 ms with no minimum distance from each enabled provider,
            // delivered on the main looper.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 2000, 0, locationListener, Looper.getMainLooper());
                    Location known = locationManager.getLastKnownLocation(provider);
                    // Keeps the newest cached location, by timestamp, across the enabled
                    // providers.
                    if (known != null && (last == null || known.getTime() > last.getTime()))
                        last = known;
                }
            }
            // The cached location goes through the listener, so it counts as a report: with count
            // 1 the page gets it at once and listening stops.
            if (last != null)
                locationListener.onLocationChanged(last);
        } catch (SecurityException e) {
            // A SecurityException from the location manager is only logged.
            e.printStackTrace();
        }
    }

    /**
     * 把经纬度和地址回调给页面（地址解析在后台线程）
     */
    private void postLocation(final String callback, final Location location) {
        // The application context is taken on the calling thread, so the worker never reads the
        // fragment, which may have lost its activity by then.
        final Context context = fragment.getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("latitude", location.getLatitude());
                    json.put("longitude", location.getLongitude());
                    json.put("accuracy", location.getAccuracy());
                    String address = "";
                    try {
                        // Reverse geocoding blocks on I/O, which is why this runs on its own
                        // thread; any failure leaves address as an empty string.
                        List<Address> list = new Geocoder(context, Locale.getDefault())
                                .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0)
                            address = list.get(0).getAddressLine(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    json.put("address", address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The page receives one argument: the JSON text with latitude, longitude, accuracy
                // and address.
                postJs(callback, json.toString());
            }
        }).start();
    }

    public void stopLocation() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = null;
    }

    /**
     * Defers the call through MainHandler so it can be made from the geocoding thread; the
     * fragment, activity and browser are checked again when it runs, since the page may be gone by
     * then.
     */
    private void postJs(final String callback, final String... args) {
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null && fragment.getActivity() != null && fragment.getBrowser() != null) {
                    JavaScriptUtils.postJsInWebView(fragment.getActivity(), fragment.getBrowser(),
                            JavaScriptUtils.geneciCallbackFunction(callback, args));
                }
            }
        });
    }

    /**
     * 开始/停止监听截屏
     */
    private void screenshot(boolean start) {
        // Assumes the host activity is MainActivity. The observer is registered at most once, and
        // on stop it is released and cleared, so repeated start or stop calls have no further
        // effect.
        MainActivity activity = (MainActivity) fragment.getActivity();
        if (start) {
            activity.startScreenshort = true;
            if (activity.contentObserver == null)
                activity.contentObserver = ScreenshotUtils.register(activity);
        } else {
            activity.startScreenshort = false;
            if (activity.contentObserver != null) {
                ScreenshotUtils.unregister(activity.getContentResolver(), activity.contentObserver);
                activity.contentObserver = null;
            }
        }
    }

    /**
     * Looked up from the fragment's activity on first use and kept for later calls.
     */
    private SensorManager sensorManager() {
        if (sensorManager == null)
            sensorManager = (SensorManager) fragment.getActivity().getSystemService(Context.SENSOR_SERVICE);
        return sensorManager;
    }

    /**
     * 摇一摇：加速度超过阈值时回调页面（间隔至少1秒）
     */
    private void startAccelerate(final String callback) {
        // Any running shake listener is removed first; with no sensor or no callback, nothing new
        // is registered.
        stopAccelerate();
        Sensor sensor = sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null || TextUtils.isEmpty(callback))
            return;
        accelerateListener = new SensorEventListener() {
            private long lastShake;

            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0], y = event.values[1], z = event.values[2];
                long now = System.currentTimeMillis();
                // Each axis is tested on its own, not the combined magnitude. lastShake starts at
                // 0, so the first strong reading always posts, and later ones within 1000 ms are
                // skipped.
                if ((Math.abs(x) > 17 || Math.abs(y) > 17 || Math.abs(z) > 17) && now - lastShake > 1000) {
                    lastShake = now;
                    // Posts the callback with no arguments; the page only learns that a shake
                    // happened.
                    postJs(callback);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sensorManager().registerListener(accelerateListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    private void stopAccelerate() {
        // Uses the field rather than sensorManager(), since a null manager means nothing was ever
        // registered.
        if (sensorManager != null && accelerateListener != null)
            sensorManager.unregisterListener(accelerateListener);
        accelerateListener = null;
    }

    /**
     * 陀螺仪：把三个轴的角速度回调给页面（间隔至少200毫秒）
     */
    private void startGyro(final String callback) {
        stopGyro();
        Sensor sensor = sensorManager().getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (sensor == null || TextUtils.isEmpty(callback))
            return;
        gyroListener = new SensorEventListener() {
            private long lastPost;

            @Override
            public void onSensorChanged(SensorEvent event) {
                long now = System.currentTimeMillis();
                // At most one post per 200 ms; lastPost starts at 0, so the first reading goes
                // through.
                if (now - lastPost < 200)
                    return;
                lastPost = now;
                // Passes the three axis values as strings, in the order the sensor reports them.
                postJs(callback, String.valueOf(event.values[0]), String.valueOf(event.values[1]),
                        String.valueOf(event.values[2]));
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sensorManager().registerListener(gyroListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    private void stopGyro() {
        if (sensorManager != null && gyroListener != null)
            sensorManager.unregisterListener(gyroListener);
        gyroListener = null;
    }

    /**
     * blob 地址：在页面中读出数据（base64）交给 getBase64FromBlobData 下载
     */
    private void downloadBlob(String url) {
        if (TextUtils.isEmpty(url))
            return;
        // Backslashes are escaped before quotes so the backslashes added for quotes are not
        // doubled; a'b becomes a\'b inside the single-quoted JS string.
        String js = "javascript:(function(){var xhr=new XMLHttpRequest();"
                + "xhr.open('GET','" + url.replace("\\", "\\\\").replace("'", "\\'") + "',true);"
                + "xhr.responseType='blob';"
                + "xhr.onload=function(){if(this.status==200){var reader=new FileReader();"
                + "reader.onloadend=function(){window.local_telvolio_obj.getBase64FromBlobData(reader.result);};"
                + "reader.readAsDataURL(this.response);}};"
                + "xhr.send();})()";
        // The script runs in the page because a blob URL only resolves inside the document that
        // created it. It reads the blob, turns it into a data URL and passes it to
        // getBase64FromBlobData on the local_telvolio_obj bridge; non-200 responses are dropped.
        JavaScriptUtils.postJsInWebView(fragment.getActivity(), fragment.getBrowser(), js);
    }
}
