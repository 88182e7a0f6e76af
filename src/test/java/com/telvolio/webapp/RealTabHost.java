package com.telvolio.webapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Robolectric's own TabHost shadow keeps tabs in a list and adds no tab views; this one lets the real TabHost run. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Its tab specs, likewise real. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
