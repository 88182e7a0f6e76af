/*
 * Base for the app's activities. onCreate loads AppConfig, registers the activity with
 * ActivityCollector, applies the navigation-bar colour and a stored orientation, then calls the
 * initView, initTitle and initData hooks in that order. It gives empty implementations of every
 * WebViewJavaScripteCallback method, so subclasses override only the ones they handle. It also has
 * a helper that opens a URL in WebActivity.
 */
package com.telvolio.webapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.fragment.LoadingDialog;
import com.telvolio.webapp.manager.ActivityCollector;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.PrefsUtils;

public class BaseActivity extends AppCompatActivity
        implements View.OnClickListener, WebViewJavaScripteCallback {

    /**
     * Assigned in onCreate just before the init hooks run, so those hooks and anything after them
     * can use it.
     */
    protected Context activityContext;

    /**
     * Read in onCreate before the superclass call, so it is set before any hook or subclass code
     * runs.
     */
    protected AppConfig config;

    /**
     * 弹出loading
     */
    protected LoadingDialog loadingDialog = null;

    /**
     * 解析Json
     */
    protected Gson gson = new Gson();

    /**
     * 设置沉浸式状态栏
     */
    protected void setTranslucentStatus(boolean isTranslucent) {
        // Sets or clears only the translucent-status bit, leaving the other window flags as they
        // were. It then writes the params back so the window applies the change.
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (isTranslucent) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        config = AppConfig.getInstance(getApplicationContext());
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so the activity is registered for exactly its
        // created lifetime.
        ActivityCollector.getInstance().addActivity(this);
        // The colour is applied only when it is non-empty, passes AppUtils.isValidColor, and the
        // device runs API 21 or later, where setNavigationBarColor exists.
        if (!TextUtils.isEmpty(config.navigationBarColor) && AppUtils.isValidColor(config.navigationBarColor)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor(config.navigationBarColor));
            }
        }
        //竖屏还是横屏
        String orientation = (String) PrefsUtils.get(this, "js_orientation", "");
        boolean isFullScreen = config.fullScreen;
        // A stored js_orientation of "2" forces landscape and "1" forces portrait; an empty or
        // other value leaves the requested orientation unchanged.
        if (!TextUtils.isEmpty(orientation)) {
            switch (orientation) {
                case "2":
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
            }
            switch (orientation) {
                case "1":
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
        }
        activityContext = this;
        initView();
        initTitle();
        initData();

        //启用加载动画
        if (config.loadingEnabled) {
            // The dialog is created after the hooks, so loadingDialog is still null inside
            // initView, initTitle and initData, and it stays null when loadingEnabled is false.
            loadingDialog = new LoadingDialog(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.getInstance().removeActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers loadingEnabled being false. A dialog still showing when the
        // activity pauses is dismissed here.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Empty hooks, each called once from onCreate in the order initView, initTitle, initData;
     * subclasses override the ones they need.
     */
    public void initView() {

    }

    public void initTitle() {

    }

    public void initData() {
    }

    /**
     * This click handler and all the callback methods below do nothing by default, so a call a
     * subclass has not overridden has no effect.
     */
    @Override
    public void onClick(View v) {

    }

    //左右导航
    @Override
    public void controlNavLeftMenu(String function, String imgUrl, String keep) {

    }

    @Override
    public void controlNavRightMenu(String function, String imgUrl, String keep) {

    }

    //底部左右
    @Override
    public void controlBottomTabLayout(boolean isSwipBack, String menuType, String text) {

    }

    //左侧菜单
    @Override
    public void controlLeftMenuLayout(String menuType) {

    }

    @Override
    public void controlNavigatorLayout(String navMenu, String type) {

    }

    @Override
    public void onJsNavBarAlpha(String color, String alpha) {

    }

    @Override
    public void onJsTabbarAlpha(String color, String alpha, boolean flag) {

    }

    @Override
    public void onJsRefreshEnable(String flag, String refresh) {

    }

    @Override
    public void onSetDrawerLayout(String type) {

    }

    @Override
    public void onSetStateBarColor(String color, String keep, boolean isCommonSet) {

    }

    //修改底部颜色
    @Override
    public void onTabBarColor(String color, String keep, boolean isCommonSet) {

    }

    @Override
    public void onStepNum(String jsonStr) {

    }

    @Override
    public void onJsTitleName(String title, String textColor) {

    }

    @Override
    public void onHideState(String type) {

    }

    @Override
    public void onCreenOrientation(String type) {

    }

    @Override
    public void onFingerprint(String jsonStr) {

    }

    @Override
    public void onAwakeOtherBrowser(String url) {

    }

    @Override
    public void onHistoryBack() {

    }

    @Override
    public void onImageClick(String imgUrl) {

    }

    /**
     * Opens WebActivity with the page under the "url" extra, the same key HtmlOpenApp uses.
     */
    protected void openWebPage(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
