/*
 * Turns a numeric transition type into Android animation resources for screen changes. The codes 1
 * to 5 mean the same directions in both methods: applyTransition passes enter and exit animations
 * to overridePendingTransition, and getAnimationStyle returns a matching style resource id.
 * Unknown codes do nothing in the first and give 0 in the second.
 */
package com.telvolio.webapp.transition;

import android.app.Activity;

import com.telvolio.kwsusnv.R;

/**
 * 界面Activity切换动画
 */
public class ActivityTransition {

    /**
     * 应用界面切换动画
     * @param transitionType 动画类型
     * @param activity 当前界面
     */
    public void applyTransition(int transitionType, Activity activity){
        // overridePendingTransition takes effect only right after startActivity or finish, so this
        // must be called immediately after one of them.
        switch (transitionType) {
            case 1: //左进右出
                animateFromLeft(activity);
                break;
            case 2: //右进左出
                animateFromRight(activity);
                break;
            case 3: //上进下出
                animateFromTop(activity);
                break;
            case 4: //下进上出
                animateFromBottom(activity);
                break;
            case 5: //淡入淡出
                animateFade(activity);
                break;
            // Any other code, 0 included, leaves the system's default transition in place.
            default:

            break;
        }
    }

    /**
     * 下进上出
     * @param activity 当前界面
     */
    public void animateFromBottom(Activity activity) {
        // The first resource animates the incoming screen and the second animates the outgoing
        // one.
        activity.overridePendingTransition(R.anim.push_in_bottom,  R.anim.push_out_top );
    }


    /**
     * 左进右出
     * @param activity 当前页面
     */
    public void animateFromLeft(Activity activity ) {
        activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * 右进左出
     * @param activity 当前页面
     */
    public void animateFromRight(Activity activity) {
        activity.overridePendingTransition(R.anim.pull_in_right,  R.anim.push_out_left );
    }

    /**
     * 上进下出
     * @param activity 当前页面
     */
    public void animateFromTop(Activity activity) {
        activity.overridePendingTransition(R.anim.pull_in_top, R.anim.push_out_bottom);

    }

    /**
     * 淡入淡出
     * @param activity 当前页面
     */
    public void animateFade(Activity activity) {
        activity.overridePendingTransition( R.anim.fade_in,  R.anim.fade_out);

    }

    /**
     * 获取动画样式
     * @param transitionType 动画类型
     * @return 动画样式资源id，无对应类型时为0
     */
    public int getAnimationStyle(int transitionType) {
        // Each style matches the animation pair of the same code in applyTransition; 0 is the
        // usual value for no resource.
        if (transitionType == 1) {
            return R.style.pullLeftPushRightAnimation;
        } else if (transitionType == 2) {
            return R.style.pullRightPushLeftAnimation;
        } else if (transitionType == 3) {
            return R.style.pullTopPushBottomAnimation;
        } else if (transitionType == 4) {
            return R.style.pullBottomPushTopAnimation;
        } else if (transitionType == 5) {
            return R.style.fadeAnimation;
        } else {
            return 0;
        }
    }
}
