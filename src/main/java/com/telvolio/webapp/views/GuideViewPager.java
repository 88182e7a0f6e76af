/*
 * Watches each touch gesture on the pager. When a gesture that began on the last page ends without
 * a swipe back, it calls the listener, and then the pager handles the event as usual. The page is
 * read at the press, so the page that a swipe itself reaches does not count.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Pager of the guide images; tells its listener when the user taps or swipes on past the last page.
 */
public class GuideViewPager extends ViewPager {

    public interface LastPagerListener {
        void onTouchLast();
    }

    private LastPagerListener lastPagerListener;
    private float downX;
    private int downItem;

    public GuideViewPager(Context context) {
        super(context);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLastPagerListener(LastPagerListener listener) {
        this.lastPagerListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downItem = getCurrentItem();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && getAdapter() != null
                && downItem == getAdapter().getCount() - 1 && lastPagerListener != null) {
            // on the last page: anything but a swipe back to the previous page ends the guide
            if (ev.getX() - downX < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                // With a slop of 24 px and a press at x 500, a release at 300 gives -200 and
                // fires. A release at 620 gives 120 and does not.
                lastPagerListener.onTouchLast();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
