/*
 * Looks up the platform dimension status_bar_height by name and converts it to whole pixels; an
 * unresolved name gives identifier 0.
 */
package com.brilavan.core.common.utils;

import android.content.Context;

public class NotchUtil {

    /**
     * 状态栏高度(px)，没有时为0
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
