/*
 * Builds a focusable popup from the shared list layout. It fills the popup with the rows of
 * whichever menu config is given and uses the app's divider colour.
 */
package com.telvolio.webapp.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.adapter.TopMenuAdapter;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.config.MenuConfig;

/**
 * Drop-down menu of a nav-bar button: the rows of the left or of the right menu config (the other is null).
 * A row click goes to the Activity (MenuItemListener), which dismisses the window.
 */
public class MenuPopupWindow extends PopupWindow {

    public MenuPopupWindow(Activity activity, MenuConfig leftMenu, MenuConfig rightMenu) {
        // The width is 150 dp turned into pixels by the screen density, for example 450 px at
        // density 3. The last argument makes the window focusable, so it takes key and touch
        // input.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_menu, null),
                (int) (150 * activity.getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The left menu wins when both are set. When neither is set, the adapter gets a null list.
        MenuConfig menu = leftMenu != null ? leftMenu : rightMenu;
        RecyclerView list = (RecyclerView) getContentView().findViewById(R.id.popup_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new TopMenuAdapter(activity, menu == null ? null : menu.getItems(), null,
                AppConfig.getInstance(activity).dividerColor));
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }
}
