/*
 * Wraps FragmentTabHost, whose setup must run before tabs are added. setupWithFragments only
 * forwards the context, the fragment manager and the id of the view that holds each tab's
 * fragment.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * The bottom tab bar of MainActivity; each tab hosts a fragment in the given container.
 */
public class MyFragmentTabHost extends FragmentTabHost {

    public MyFragmentTabHost(Context context) {
        super(context);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithFragments(Context context, FragmentManager manager, int containerId) {
        setup(context, manager, containerId);
    }
}
