/*
 * Opens a local file, passed as the "file" extra, in the X5 SDK's in-app document reader under a
 * navigation bar styled the same way as the web page. If the reader cannot be created, the file
 * goes to OpenFileUtils and the activity finishes at once. Otherwise the reader fills the tbsView
 * container, gets a temporary working directory, and opens the file only when it accepts the
 * file's extension.
 */
package com.telvolio.webapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.ResourceUtils;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

/**
 * 内置X5打开文件
 */
public class X5OpenFileActivity extends BaseActivity implements TbsReaderView.ReaderCallback {
    /**
     * Built once, when the activity is created, from external storage. The reader receives it as
     * its temporary working path.
     */
    private String tempDirPath = Environment.getExternalStorageDirectory() + "/TbsReaderTemp";

    //导航返回
    private ImageView backButton;

    private RelativeLayout navLayout;

    private TbsReaderView readerView;

    private RelativeLayout readerContainer;

    @Override
    public void initView() {
        super.initView();
        // Same full-screen versus coloured-status-bar choice as the web page, keyed on navAlpha.
        // It must come before setContentView.
        if (AppUtils.isValidString(config.navAlpha)) {
            //隐藏标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            //全屏显示
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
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

        if (AppUtils.isValidString(config.navAlpha)) {
            setContentView(R.layout.activity_x5_open_file_full);
        } else {
            setContentView(R.layout.activity_x5_open_file);
        }

        navLayout = (RelativeLayout) findViewById(R.id.navLayout);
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
            // navAlpha is parsed as an integer in the 0 to 255 range that Drawable.setAlpha uses.
            navLayout.getBackground().setAlpha(Integer.parseInt(config.navAlpha));
        }

        backButton = (ImageView) findViewById(R.id.ivBack);//配置返回按钮
        backButton.setImageResource(ResourceUtils.getDrawableId(this, config.backIconName));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        // The reader is created in code and added to fill the tbsView container. The TBS SDK in use
        // (44286) no longer has the reader: its constructor throws IllegalAccessError, and the file
        // then goes to the system's viewer.
        try {
            // Throwable is caught instead of Exception because a linkage error is an Error, not an
            // Exception.
            readerView = new TbsReaderView(this, this);
        } catch (Throwable e) {
            String path = getIntent().getStringExtra("file");
            if (!TextUtils.isEmpty(path)) {
                com.telvolio.webapp.utils.OpenFileUtils.openFile(this, new File(path));
            }
            // Finishing and returning here stops the rest of the setup, which needs a reader.
            finish();
            return;
        }

        readerContainer = (RelativeLayout) findViewById(R.id.tbsView);

        readerContainer.addView(readerView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        String file = getIntent().getStringExtra("file");

        // The reader was already added to the container, so an empty extra shows a toast and
        // closes the activity.
        if (TextUtils.isEmpty(file)) {
            AppUtils.showToast(this, "打开文件失败");
            finish();
            return;
        }

        File fileObject = new File(file);

        File bsReaderTempFile = new File(tempDirPath);

        // mkdir creates only the last directory level; if the parent is missing, the call fails
        // and the result is not checked.
        if (!bsReaderTempFile.exists()) { //目录不存在时创建
            bsReaderTempFile.mkdir();
        }

        Bundle bundle = new Bundle();
        bundle.putString("filePath", fileObject.getPath());
        bundle.putString("tempPath", tempDirPath);
        // preOpen takes the extension from the file name. When it returns false, nothing is opened
        // and the container stays empty.
        boolean result = readerView.preOpen(AppUtils.getFileExtension(fileObject.getName()), false);
        if (result) {
            readerView.openFile(bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (readerView != null) {
            // The reader is stopped on destroy to free the resources it holds; it is null only
            // after the fallback path.
            readerView.onStop();
        }
    }

    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack: //返回
                // Back finishes directly, with no activity-count check.
                finish();
                break;
            default:
                break;
        }
    }
}
