/* Stand-in for the unserved SmartRefreshLayout 1.x library: the header shown above the content while pulling. */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * This header is a plain centred TextView, with no arrow, spinner or last-update time, unlike the
 * library's ClassicsHeader.
 */
public class ClassicsHeader extends TextView {

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setVisibility(INVISIBLE);
    }

    public ClassicsHeader setAccentColor(int color) {
        setTextColor(color);
        return this;
    }

    public void showState(String text) {
        setText(text);
        setVisibility(text == null ? INVISIBLE : VISIBLE);
    }
}
