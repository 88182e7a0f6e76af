/*
 * Builds the side menu view straight from AppConfig: a vertical RecyclerView backed by
 * TopMenuAdapter, or an empty placeholder when nothing is configured.
 */
package com.telvolio.webapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvolio.webapp.adapter.TopMenuAdapter;
import com.telvolio.webapp.config.AppConfig;

/**
 * 侧滑菜单：列出配置的左侧菜单项，点击交给宿主Activity（MenuItemListener）
 */
public class LeftMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppConfig config = AppConfig.getInstance(getContext());
        // A missing layout config, left menu config or item list yields an empty FrameLayout, so
        // the drawer still gets a view instead of null.
        if (config.layoutConfig == null || config.layoutConfig.getLeftMenuConfig() == null
                || config.layoutConfig.getLeftMenuConfig().getItems() == null) {
            return new FrameLayout(getContext());
        }
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new TopMenuAdapter(getActivity(), config.layoutConfig.getLeftMenuConfig().getItems(), null, null));
        return list;
    }
}
