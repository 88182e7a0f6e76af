/*
 * Bottom sheet built entirely in code as a white vertical list of four equal-height rows: three
 * upload choices and a cancel row. A choice closes the sheet and then reports its type to the
 * listener. The cancel row goes through cancel() instead, so the caller's OnCancelListener fires.
 */
package com.telvolio.webapp.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.BottomSheetDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 页面上传文件时的选择框：图片、视频、拍照；取消时走 OnCancelListener
 */
public class UploadDialog extends BottomSheetDialog {

    public interface WebActionListener {
        /**
         * @param type 0 图片，1 视频，其他 拍照
         */
        void onUploadClick(int type);
    }

    private final WebActionListener listener;

    public UploadDialog(Context context, WebActionListener listener) {
        super(context);
        this.listener = listener;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        addItem(layout, "选择图片", 0);
        addItem(layout, "选择视频", 1);
        addItem(layout, "拍照", 2);
        addItem(layout, "取消", -1);
        setContentView(layout);
    }

    /**
     * The type also marks the cancel row: any negative value greys the text and routes the click
     * to cancel().
     */
    private void addItem(LinearLayout layout, String text, final int type) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(type < 0 ? Color.GRAY : Color.BLACK);
        // Rows are 50 dp tall, converted to pixels for the current density, e.g. 150 px at density
        // 3.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getContext().getResources().getDisplayMetrics());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type < 0) {
                    cancel();
                } else {
                    // dismiss() does not fire the cancel listener, so choosing an item never also
                    // reports a cancel.
                    dismiss();
                    listener.onUploadClick(type);
                }
            }
        });
        layout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }
}
