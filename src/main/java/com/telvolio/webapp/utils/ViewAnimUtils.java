/*
 * Animates a view's layout height over 300 ms, either collapsing it to 0 and hiding it or
 * expanding it from 0 to a given height. The tab and the general methods all call one animator
 * routine. A collapse also re-lays out the root on each frame, while an expand passes no root.
 */
package com.telvolio.webapp.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * 导航栏/标签栏高度的收起与展开动画
 */
public class ViewAnimUtils {

    private static final long DURATION = 300;

    /**
     * 收起标签栏
     */
    public static void animateTabHeight(View tab, View root, int height) {
        animateHeight(tab, root, height, 0);
    }

    /**
     * 展开标签栏
     */
    public static void animateTabHeight(View tab, int height) {
        animateHeight(tab, null, 0, height);
    }

    public static void hide(View target, View root, int height) {
        animateHeight(target, root, height, 0);
    }

    public static void show(View target, int height) {
        animateHeight(target, null, 0, height);
    }

    private static void animateHeight(final View target, final View root, int from, final int to) {
        // Made visible first so an expansion from a GONE view shows from height 0.
        target.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The target must already sit in a parent to have layout params. Each frame writes
                // the animated height, so hide(view, root, 120) goes from 120 down to 0.
                ViewGroup.LayoutParams params = target.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                target.setLayoutParams(params);
                if (root != null) {
                    root.requestLayout();
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a collapse ends GONE, so the view takes no space once it reaches 0.
                if (to == 0) {
                    target.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }
}
