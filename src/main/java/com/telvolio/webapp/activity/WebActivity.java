/*
 * Shows one web page in the X5 browser under a navigation bar styled from the shared config, and
 * falls back to an error view when there is no network or loading fails. The browser reports page
 * start, ready and error back through the listener methods, which drive the loading dialog, the
 * error view and the page-title fallback. A long press on an image opens a bottom sheet that can
 * save the image to the gallery or hand it to the QR component. Scan results and permission grants
 * come back through the activity callbacks; other activity results are passed on to the browser.
 */
package com.telvolio.webapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.browser.listeners.ChangeBottomMenuListener;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.component.qrcode.QRCodeComponent;
import com.telvolio.webapp.modes.BottomMenuItemModel;
import com.telvolio.webapp.manager.ActivityCollector;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.FileDownloadUtils;
import com.telvolio.webapp.utils.ResourceUtils;
import com.tencent.smtt.sdk.WebView;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * 普通网页页面
 */
public class WebActivity extends BaseActivity implements View.OnLongClickListener, X5BrowserClientListener, ChangeBottomMenuListener {
    //导航标题
    private TextView navTitle;
    //导航返回
    private ImageView backButton;
    //网页视图
    private X5Browser browser;
    private RelativeLayout navLayout;
    private String titleText;
    //长按弹框
    private BottomSheetDialog longClickDialog;
    //网络错误占位控件
    private ViewStub errorStub;

    private String url;
    private View errorView;

    @Override
    public void initView() {
        super.initView();
        // A non-empty navAlpha means full-screen mode with the full layout variant; otherwise the
        // status bar is coloured. Window features must be requested before setContentView, which
        // is why this branch runs first.
        if (AppUtils.isValidString(config.navAlpha)) {
            //隐藏标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            //全屏显示
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // On API 21 and above, content is laid out behind the status bar and the bar is tinted
            // directly. On API 19–20, a translucent status bar is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(config.statusBarColor);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
                com.flyco.systembar.SystemBarHelper.tintStatusBar(this, config.statusBarColor);//通知栏所需颜色
            }
            //设置状态栏文字颜色及图标为深色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && config.statusBarStyle == 1) {
                AppUtils.setStatusBarDarkText(getWindow(), true);
            }
        }
        // The same navAlpha test picks the layout, so the full-screen window always gets the
        // full-screen layout.
        if (AppUtils.isValidString(config.navAlpha)) {
            setContentView(R.layout.activity_web_full);
        } else {
            setContentView(R.layout.activity_web);
        }

        browser = (X5Browser) findViewById(R.id.browser);
        // html5视频播放需要的视频全屏控件
        browser.setVideoFullView((FrameLayout) findViewById(R.id.frameLayout));

        navLayout = (RelativeLayout) findViewById(R.id.navLayout);

        errorStub = (ViewStub) findViewById(R.id.vsErrorLayout);

        // Extras may be absent, in which case url stays null and loadUrl below receives null.
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            url = extras.getString("url");
        }

        navTitle = (TextView) findViewById(R.id.navTitle);
        // navTitleSize is parsed as a float and used as a size in sp. Color.parseColor throws
        // IllegalArgumentException on an unrecognised colour string.
        navTitle.setTextSize(Float.parseFloat(config.navTitleSize));//配置标题字体大小

        navTitle.setTextColor(Color.parseColor(config.navTitleColor));//配置标题文字颜色

        //配置导航背景颜色和透明度
        if (config.navBackgroundEnabled) {
            if (config.navBackgroundType == 0) {
                navLayout.setBackgroundColor(config.navBackgroundColor);
            } else {
                navLayout.setBackgroundResource(ResourceUtils.getDrawableId(this, config.navBackgroundImage));
            }
        } else {
            navLayout.setBackgroundColor(config.statusBarColor);
        }

        //设置导航透明度
        if (AppUtils.isValidString(config.navAlpha)) {
            // Drawable alpha runs 0 to 255, so "128" gives a half-transparent bar. A non-numeric
            // navAlpha makes parseInt throw NumberFormatException.
            navLayout.getBackground().setAlpha(Integer.parseInt(config.navAlpha));
        }

        if (null != extras) {
            titleText = extras.getString("titleText");//配置标题文字内容
        }
        // A null or empty title here lets pageReadyListener fill in the page's own title later.
        navTitle.setText(titleText);

        backButton = (ImageView) findViewById(R.id.ivBack);//配置返回按钮
        backButton.setImageResource(ResourceUtils.getDrawableId(this, config.backIconName));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        browser.setOnLongClickListener(this);
        // The listener is attached after loadUrl is called; events raised before this line do not
        // reach this activity.
        browser.loadUrl(url);
        browser.setBrowserLisetner(this);
    }

    /**
     * 从其他控制器回到当前控制器执行
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses the existing browser for the new URL instead of starting a new page; the old
        // history stays, so Back can return to it.
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        url = extras.getString("url");
        browser.loadUrl(url);
    }

    /**
     * 网页是否可以返回，触发activity返回
     */
    @Override
    public void onBackPressed() {
        // Browser history is used up first, so Back leaves the activity only from the first page.
        if (browser.canGoBack()) { //返回网页上一页
            browser.goBack();
        } else {
            backToMain();
        }
    }

    /**
     * 回到主界面
     */
    private void backToMain() {
        // A count of exactly 1 means this page is the only activity the collector knows of, so the
        // main screen is started before finishing to keep the app from closing. Any other
        // non-negative count just finishes.
        int count = ActivityCollector.getInstance().getActivityCount();
        if (1 == count) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (1 < count || 0 == count) {
            finish();
        }
    }

    /**
     * 显示网络异常显示框
     */
    private void showErrorView() {
        // A ViewStub can only be inflated once, so the inflated view is cached and later calls
        // only make it visible again.
        if (null == errorView) {
            errorView = errorStub.inflate();
        }
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void pageStartedListener(X5Browser view, String url, Bitmap favicon) {
        // A network type of 0 is treated as having no connection. The error view is shown and the
        // loading dialog is not.
        if (0 == AppUtils.getNetworkType(this)) {
            AppUtils.showToast(this, "暂无网络");
            showErrorView();
        } else {
            if (null != loadingDialog) {
                loadingDialog.show();//显示加载框
            }
        }
    }

    @Override
    public void pageBeforeStartListeners(X5Browser view, String url) {

    }

    @Override
    public void pageReadyListener(X5Browser view, String url) {
        if (null != loadingDialog) {
            loadingDialog.dismiss();//隐藏加载框
        }

        // The error view is hidden only while the browser is on screen, so an error shown over a
        // hidden browser stays up.
        if (view.isShown()) {
            if (null != errorView) {
                errorView.setVisibility(View.GONE);
            }
        }

        // The page title is used only when no titleText extra was passed.
        if (TextUtils.isEmpty(titleText)) {
            String title = view.getTitle();
            if (null != navTitle) {
                navTitle.setText(title);
            }
        }
    }

    @Override
    public void pageErrorListener(X5Browser view, String url, int errorCode) {
        if (null != loadingDialog) {
            loadingDialog.dismiss();//隐藏加载框
        }

        // Any load error shows the same view, whatever the error code.
        showErrorView();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * gallery insertion and the scan broadcast run there, whatever thread the download callback
     * uses.
     */
    Handler saveImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String galleryPath = (String) msg.obj;
            // The display name is the last path segment: "/sdcard/Download/a.jpg" gives "a.jpg". A
            // path with no slash is used whole.
            String[] segments = galleryPath.split("/");
            //插入相册
            String fileName = segments[segments.length - 1];
            try {
                // insertImage copies the file into the MediaStore image table. If the file is
                // missing, the exception is only printed and the scan broadcast is still sent.
                MediaStore.Images.Media.insertImage(getContentResolver(),
                        galleryPath, fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            //发送广播，通知刷新图库的显示
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + galleryPath)));
        }
    };

    /**
     * 长按显示弹框
     *
     * @param url 图片地址
     */
    private void showLongClickDialog(final String url) {
        // A new dialog is built on each long press and replaces the previous reference. The button
        // handlers use the image URL captured at that time.
        longClickDialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.longclick_dialog, null);
        longClickDialog.setContentView(view);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                longClickDialog.dismiss();
            }
        });

        view.findViewById(R.id.saveImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The download result path is shown in a toast and then sent to saveImageHandler,
                // which adds it to the gallery.
                FileDownloadUtils.downloadFile(WebActivity.this, url, new FileDownloadUtils.DownloadCallback() {
                    @Override
                    public void onDownloaded(String path) {
                        AppUtils.showToast(WebActivity.this, "图片路径：" + path);
                        Message message = Message.obtain();
                        message.obj = path;
                        saveImageHandler.sendMessage(message);
                    }

                    @Override
                    public void onDownPath(List<String> path) {

                    }
                });
                longClickDialog.dismiss();
            }
        });

        // With QR recognition disabled, the entry is hidden, though its click handler is still
        // attached below.
        if (!config.qrCodeEnable) {
            view.findViewById(R.id.qrCode).setVisibility(View.GONE);
        }

        view.findViewById(R.id.qrCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QRCodeComponent.image(WebActivity.this, url, null);
                longClickDialog.dismiss();
            }
        });

        longClickDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // design_bottom_sheet is the support library's container inside a
                // BottomSheetDialog. Expanding it on show displays every option at once instead of
                // the collapsed peek height.
                FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        if (longClickDialog.isShowing()) {
            longClickDialog.dismiss();
        } else {
            longClickDialog.show();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Only image hits open the sheet; getExtra holds the image URL for that type.
        final WebView.HitTestResult hitTestResult = browser.getHitTestResult();
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            showLongClickDialog(hitTestResult.getExtra());
            // False is returned on both paths, so the long press is never marked as consumed.
            return false;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the loading dialog on pause keeps it from staying on screen after the user leaves
        // the page.
        if (null != loadingDialog) {
            loadingDialog.dismiss();//隐藏加载框
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before the window goes away so it is not leaked, and the browser
        // is destroyed to free its resources.
        if (null != loadingDialog) {
            loadingDialog.dismiss();//隐藏加载框
        }
        if (browser != null) {
            browser.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result starting with "http" (https included) is loaded in this browser. Any other
        // text is shown through MainActivity. The return keeps scan results away from the browser.
        if (requestCode == QRCodeComponent.REQUEST_SCAN && data != null) {
            String result = data.getStringExtra("data");
            if (result.startsWith("http")) {
                browser.loadUrl(result);
            } else {
                MainActivity.showResultText(this, result);
            }
            return;
        }
        // All other request codes go to the browser's own result handler.
        browser.activityResult.run(requestCode, resultCode, data);
    }

    /** The location permission asked by the page's geolocation prompt (X5BrowserChromeClient, 131). */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; a denial or an empty result leaves the page's
        // geolocation request unanswered.
        if (requestCode == 131 && grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            browser.getX5BrowserChromeClient().setGeoPermissionsCallback();
        }
    }

    //此页面没有底部菜单
    @Override
    public void changeBottomMenu(BottomMenuItemModel model) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar back arrow skips the browser history that onBackPressed walks and leaves
            // the page directly.
            case R.id.ivBack: //返回
                backToMain();
                break;

            default:
                break;
        }
    }
}
