/*
 * Builds a focusable popup over the shared list layout, with a tab item's children as rows, sized
 * to one tab's share of the screen width. Clicks reach the adapter through a wrapped Context that
 * also implements MenuItemListener. A tapped row therefore first closes this window and is then
 * passed on to the Activity if the Activity listens.
 */
package com.telvolio.webapp.views;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.adapter.TopMenuAdapter;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.uiconfig.LayoutItem;

import java.util.List;

/**
 * Sub-menu of a tab (action "10"): the tab item's children, one tab wide. A row click goes to the
 * Activity (MenuItemListener) and closes the window.
 */
public class SharePopupWindow extends PopupWindow {

    public SharePopupWindow(Activity activity, List children, int tabCount) {
        // The width is the screen width split evenly among the tabs: 1080 px with 4 tabs gives 270
        // px. Math.max stops a tab count of zero or less from dividing by zero.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_menu, null),
                activity.getResources().getDisplayMetrics().widthPixels / Math.max(tabCount, 1),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        RecyclerView list = (RecyclerView) getContentView().findViewById(R.id.popup_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The raw list is cast unchecked, so its elements must be LayoutItem objects.
        list.setAdapter(new TopMenuAdapter(new ClickContext(activity), (List<LayoutItem>) children, null,
                AppConfig.getInstance(activity).dividerColor));
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    /** Hands the row click to the Activity and dismisses this window. */
    private class ClickContext extends ContextWrapper implements MenuItemListener {

        private final Activity activity;

        ClickContext(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void menuItemClick(LayoutItem item) {
            // Dismissing before forwarding closes the window even when the Activity is not a
            // MenuItemListener and the click goes nowhere.
            dismiss();
            if (activity instanceof MenuItemListener) {
                ((MenuItemListener) activity).menuItemClick(item);
            }
        }

        @Override
        public void menuItemClick(FloatMenuItem item) {
            dismiss();
            if (activity instanceof MenuItemListener) {
                ((MenuItemListener) activity).menuItemClick(item);
            }
        }
    }
}
