/*
 * Process-wide singleton that stores the activity passed to init and its application. It hands out
 * full-size FrameLayouts by name, creating each one once and appending it to that activity's
 * content view, so it is drawn above what is already there. getLayout and getApplication depend on
 * init having run first.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class SDKManager {

    private static final SDKManager instance = new SDKManager();

    private Application application;
    private Activity activity;
    private final Map<String, FrameLayout> layouts = new HashMap<>();

    public static SDKManager getInstance() {
        return instance;
    }

    /**
     * App 启动时传入当前Activity，广告布局放在它的内容之上
     */
    public void init(Activity activity) {
        this.activity = activity;
        this.application = activity.getApplication();
        // Only the map is cleared; layouts created earlier stay attached to whatever content view
        // they were added to.
        layouts.clear();
    }

    public Application getApplication() {
        return application;
    }

    /**
     * 按名称取全屏布局，第一次使用时创建并盖在当前Activity的内容上
     */
    public FrameLayout getLayout(String name) {
        FrameLayout layout = layouts.get(name);
        if (layout == null) {
            layout = new FrameLayout(activity);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layouts.put(name, layout);
        }
        return layout;
    }
}
