/*
 * Hosts one bottom tab as a child-fragment stack inside a FrameLayout whose id is generated once
 * and saved across recreation. onCreate adds the root WebFragment, and pushFragment stacks further
 * pages. The back-stack listener tells whichever page ends up on top.
 */
package com.telvolio.webapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvolio.webapp.eventbus.ContainerEventBus;

/**
 * 底部TAB的容器：持有该TAB的页面栈（根页面 + 新窗口打开的页面）
 */
public class ContainerFragment extends Fragment {

    /**
     * 返回上一页时是否刷新
     */
    public boolean needReload;

    private int containerId;
    private final ContainerEventBus eventBus = new ContainerEventBus();

    /**
     * 返回栈变化时通知当前最顶上的页面
     */
    public interface TabFragmentListener {
        void onBackStackChanged();
    }

    public static ContainerFragment newInstance() {
        return new ContainerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the id lets the child fragments rebuilt by the FragmentManager find a
        // container with the same id.
        containerId = savedInstanceState != null ? savedInstanceState.getInt("containerId") : View.generateViewId();
        FragmentManager fm = getChildFragmentManager();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment top = getContentFragment();
                if (top instanceof TabFragmentListener) {
                    ((TabFragmentListener) top).onBackStackChanged();
                }
            }
        });
        if (savedInstanceState == null) {
            WebFragment root = WebFragment.newInstance();
            // The root page gets a copy of the tab's arguments, so it cannot change the
            // container's own Bundle.
            root.setArguments(getArguments() != null ? new Bundle(getArguments()) : new Bundle());
            // commitNow adds the root page synchronously, so getContentFragment finds it as soon
            // as onCreate returns.
            fm.beginTransaction().add(containerId, root).commitNow();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        // The layout takes containerId, which must match the id used in every child transaction.
        layout.setId(containerId);
        // 只有当前显示的TAB接收页面栈事件
        if (!eventBus.isRegist()) {
            eventBus.onCreateFragment(this);
        }
        return layout;
    }

    @Override
    public void onDestroyView() {
        // Released before super.onDestroyView, pairing with the registration made in onCreateView.
        eventBus.onDestory();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("containerId", containerId);
    }

    /**
     * 当前最顶上的页面
     */
    public Fragment getContentFragment() {
        return getChildFragmentManager().findFragmentById(containerId);
    }

    /**
     * 新页面入栈
     */
    public void pushFragment(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit();
        // Executing at once makes the pushed page what getContentFragment returns as soon as this
        // call ends.
        fm.executePendingTransactions();
    }
}
