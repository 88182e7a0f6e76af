/* Stand-in for the unserved SmartRefreshLayout 1.x library: a FrameLayout around the browser that calls
   onRefresh(this) when, with refresh enabled, the content is pulled down while scrolled to the top. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private boolean enableRefresh = true;
    private boolean refreshing;
    private OnRefreshListener listener;
    private float downY;
    private boolean pulling;
    private final int touchSlop;
    private final int triggerDistance;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (70 * context.getResources().getDisplayMetrics().density);
    }

    public SmartRefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    /**
     * The success flag is ignored: the content slides back and the header hides at once, where
     * SmartRefreshLayout first shows a finished or failed state.
     */
    public SmartRefreshLayout finishRefresh(boolean success) {
        refreshing = false;
        pulling = false;
        View content = getContent();
        if (content != null)
            content.animate().translationY(0).setDuration(200).start();
        ClassicsHeader header = getHeader();
        if (header != null)
            header.showState(null);
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    private View getContent() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (!(getChildAt(i) instanceof ClassicsHeader))
                return getChildAt(i);
        }
        return null;
    }

    private ClassicsHeader getHeader() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ClassicsHeader)
                return (ClassicsHeader) getChildAt(i);
        }
        return null;
    }

    private boolean contentAtTop() {
        View content = getContent();
        if (content == null)
            return true;
        if (content instanceof com.tencent.smtt.sdk.WebView)
            return ((com.tencent.smtt.sdk.WebView) content).getWebScrollY() <= 0;
        return !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableRefresh || refreshing || listener == null)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && contentAtTop()) {
                    pulling = true;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // no child took the touch (content that consumes none, or has no size yet): the layout follows the finger
        if (!pulling && !onInterceptTouchEvent(ev))
            return super.onTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN && enableRefresh
                    && !refreshing && listener != null;
        View content = getContent();
        ClassicsHeader header = getHeader();
        float dy = Math.max(0, ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (content != null)
                    content.setTranslationY(dy);
                if (header != null)
                    header.showState(dy >= triggerDistance ? "释放立即刷新" : "下拉可以刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy >= triggerDistance) {
                    refreshing = true;
                    if (content != null)
                        content.animate().translationY(triggerDistance).setDuration(150).start();
                    if (header != null)
                        header.showState("正在刷新...");
                    listener.onRefresh(this);
                } else {
                    finishRefresh(false);
                }
                return true;
        }
        return true;
    }
}
