/*
 * Finds a drawable resource ID by name.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 按名称查找图片资源
 */
public class ResourceUtils {

    /**
     * 先找 drawable，再找 mipmap；没有时返回 0
     */
    public static int getDrawableId(Context context, String name) {
        // A null or empty name returns 0 without a lookup.
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        String pkg = context.getPackageName();
        int id = context.getResources().getIdentifier(name, "drawable", pkg);
        // getIdentifier returns 0 when the name is absent from the drawable type, which triggers
        // the mipmap lookup.
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "mipmap", pkg);
        }
        return id;
    }
}
