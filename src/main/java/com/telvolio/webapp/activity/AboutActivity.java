/*
 * Shows the about screen: a navigation bar styled from AppConfig, a back icon that closes the
 * activity, and a version line. All setup happens in initView, which BaseActivity.onCreate calls
 * after setting config and activityContext, so both are ready here.
 */
package com.telvolio.webapp.activity;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.ResourceUtils;

public class AboutActivity extends BaseActivity {

    private TextView navTitle;
    private RelativeLayout navLayout;
    private ImageView backIcon;

    private String title = "关于";

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_about);
        navTitle = (TextView) findViewById(R.id.navTitle);
        navLayout = (RelativeLayout) findViewById(R.id.navLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            com.flyco.systembar.SystemBarHelper.tintStatusBar(this, config.themeColor);
        }
        // navTitleSize must parse as a float and navTitleColor must be in a Color.parseColor
        // format such as "#RRGGBB"; otherwise these lines throw and the activity fails to open.
        navTitle.setTextSize(Float.parseFloat(config.navTitleSize));
        navTitle.setTextColor(Color.parseColor(config.navTitleColor));

        // Without customNavStyle the plain navBackgroundColor is used. With it, navBackgroundType
        // 0 selects themeColor and any other value loads navBackgroundImage by drawable name.
        if (!config.customNavStyle) {
            navLayout.setBackgroundColor(config.navBackgroundColor);
        } else {
            //0为纯色背景，否则使用背景图片
            if (config.navBackgroundType == 0) {
                navLayout.setBackgroundColor(config.themeColor);
            } else {
                navLayout.setBackgroundResource(ResourceUtils.getDrawableId(this, config.navBackgroundImage));
            }
        }

        navTitle.setText(title);
        backIcon = (ImageView) findViewById(R.id.ivBack);
        backIcon.setImageResource(ResourceUtils.getDrawableId(this, config.backIconName));
        backIcon.setVisibility(View.VISIBLE);
        // The activity itself is the listener, so taps reach onClick below, which finishes on
        // ivBack.
        backIcon.setOnClickListener(this);

        TextView tvCode = (TextView) findViewById(R.id.tv_code);
        String versionName = AppUtils.getVersionName(activityContext);
        String insideVersionCode = getResources().getString(R.string.inside_version_code);
        // Example: versionName "1.2" and inside_version_code "03" give " V1.203", since nothing
        // separates the two parts.
        tvCode.setText(" V" + versionName + insideVersionCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            default:
                break;
        }
    }
}
