/* Stand-in for the unserved swipebackfragment library: a FrameLayout holding the fragment's view; a drag that starts
   at the left edge moves the view, and released past a third of the width pops the fragment's back stack. */
package me.yokeyword.swipebackfragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    private Fragment fragment;
    private View content;
    private final int edgeSize;
    private final int touchSlop;
    private float downX, downY;
    private boolean edgeTouch, dragging;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void attachToFragment(Fragment fragment, View view) {
        this.fragment = fragment;
        this.content = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                edgeTouch = downX <= edgeSize;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (edgeTouch && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging)
            return edgeTouch;
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                FragmentManager fm = fragment.getFragmentManager();
                // Past a third of the width this stub resets the view and pops at once, doing
                // nothing when the back stack is empty; the library's layout first slides the view
                // off screen.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f
                        && fm != null && fm.getBackStackEntryCount() > 0) {
                    content.setTranslationX(0);
                    fm.popBackStack();
                } else {
                    content.animate().translationX(0).setDuration(200).start();
                }
                break;
        }
        return true;
    }
}
