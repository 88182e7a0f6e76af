/*
 * Builds tab backgrounds and text colours that switch on the selected state, either from two
 * colours or from two icon names.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

/**
 * 标签的选中/默认状态选择器（选中标签处于 selected 状态）
 */
public class SelectorUtils {

    /**
     * A StateListDrawable or ColorStateList uses the first entry that matches, and the empty
     * NORMAL set matches every state, so SELECTED has to come before it or it would never win.
     */
    private static final int[] SELECTED = new int[]{android.R.attr.state_selected};
    private static final int[] NORMAL = new int[]{};

    public static Drawable createSelector(int normalColor, int selectedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(SELECTED, new ColorDrawable(selectedColor));
        drawable.addState(NORMAL, new ColorDrawable(normalColor));
        return drawable;
    }

    public static ColorStateList createColorState(int normalColor, int selectedColor) {
        // Same order as the drawable: SELECTED first, then the catch-all NORMAL.
        return new ColorStateList(new int[][]{SELECTED, NORMAL}, new int[]{selectedColor, normalColor});
    }

    /**
     * 由图标名（drawable/mipmap）生成选择器，找不到的图标不加入
     */
    public static Drawable createSelector(Context context, String iconName, String selectedIconName) {
        StateListDrawable drawable = new StateListDrawable();
        int selectedId = ResourceUtils.getDrawableId(context, selectedIconName);
        int normalId = ResourceUtils.getDrawableId(context, iconName);
        // A missing icon (ID 0) is left out: with only the normal icon it shows in every state,
        // and with neither the drawable is empty.
        if (selectedId > 0) {
            drawable.addState(SELECTED, ContextCompat.getDrawable(context, selectedId));
        }
        if (normalId > 0) {
            drawable.addState(NORMAL, ContextCompat.getDrawable(context, normalId));
        }
        return drawable;
    }
}
