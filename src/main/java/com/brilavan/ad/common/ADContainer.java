/*
 * Pairs an activity with the view group that ad views are placed in; addADView logs the given name
 * under the ADContainer tag and appends the view as the group's last child.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.brilavan.core.common.utils.LogUtil;

/**
 * App 给广告的位置：Activity 和放广告的布局
 */
public class ADContainer {

    private final Activity activity;
    private final ViewGroup layout;

    public ADContainer(Activity activity, ViewGroup layout) {
        this.activity = activity;
        this.layout = layout;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addADView(View view, String name) {
        LogUtil.i("ADContainer", "addADView " + name);
        layout.addView(view);
    }
}
