/*
 * Shared base for the app's pages. onAttach caches the context and AppConfig. The boolean helpers
 * report the browser choice and whether downloaded CSS and JS should be injected. The empty init
 * and click methods are hooks for subclasses.
 */
package com.telvolio.webapp.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.PrefsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.swipebackfragment.SwipeBackFragment;

/**
 * 页面基类：配置、加载框、浏览器类型和注入开关
 */
public abstract class BaseFragment extends SwipeBackFragment implements View.OnClickListener {

    protected Context context;
    protected AppConfig mAppConfig;
    protected View mRootView;
    protected LoadingDialog loadingView;
    protected NavMenuConfig mNavMenuConfig;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        mAppConfig = AppConfig.getInstance(context);
        // loadingView is created only when loadingStyle is "1" and stays null otherwise, so
        // subclasses must check it before use.
        if ("1".equals(mAppConfig.loadingStyle))
            loadingView = new LoadingDialog(context);
    }

    /**
     * 使用系统WebView而不是X5
     */
    protected boolean isLocalWebview() {
        return AppUtils.useLocalBrowser(context);
    }

    /**
     * 是否注入下载好的CSS文件
     */
    protected boolean isCssOpen() {
        // The flags need the stored path to name a file that still exists, so deleting the file
        // turns injection off without touching the preference.
        return fileExists((String) PrefsUtils.get(context, "downloadcsspath", ""));
    }

    /**
     * 是否注入下载好的JS文件
     */
    protected boolean isJssOpen() {
        return fileExists((String) PrefsUtils.get(context, "downloadjspath", ""));
    }

    private boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    protected void initTitle() {
    }

    protected void initData() {
    }

    protected void initView() {
    }

    protected void initView(View view) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 导航弹出菜单配置
     */
    public static class NavMenuConfig {
        /**
         * Initialised to an empty list, so a new config holds no items rather than null.
         */
        private List<NavMenuItem> navigtionMenu = new ArrayList<>();

        public List<NavMenuItem> getNavigtionMenu() {
            return navigtionMenu;
        }
    }

    public static class NavMenuItem {
        private int id;

        public int getId() {
            return id;
        }
    }
}
