/*
 * Shows the configured menu buttons in a full-screen focusable popup, laid out as a grid by
 * FloatMenuAdapter.
 */
package com.telvolio.webapp.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.adapter.FloatMenuAdapter;
import com.telvolio.webapp.modes.FloatMenuItem;

import java.util.List;

/**
 * The floating (suspension) menu: a grid of the configured buttons over a dimmed screen.
 * A button click goes to the Activity (MenuItemListener), which dismisses the window; a tap outside closes it.
 */
public class FloatMenuPopup extends PopupWindow {

    public FloatMenuPopup(Activity activity, List<FloatMenuItem> items) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_float_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        RecyclerView grid = (RecyclerView) getContentView().findViewById(R.id.popup_grid);
        int count = items == null ? 0 : items.size();
        // Columns equal the item count capped at 4 and never below 1, the minimum
        // GridLayoutManager accepts: 2 items give 2 columns, 7 give 4 columns over two rows, and
        // none gives 1.
        grid.setLayoutManager(new GridLayoutManager(activity, Math.max(1, Math.min(count, 4))));
        grid.setAdapter(new FloatMenuAdapter(activity, items));
        // The content view fills the screen, so a tap anywhere off the buttons reaches this
        // listener.
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The translucent background dims the screen behind the grid.
        setBackgroundDrawable(new ColorDrawable(0x88000000));
        setOutsideTouchable(true);
    }
}
