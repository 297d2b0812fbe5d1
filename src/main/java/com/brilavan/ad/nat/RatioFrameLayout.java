/*
 * A FrameLayout that keeps a width-to-height ratio, 16:9 by default. It measures once as normal,
 * then derives height from width in portrait and width from height otherwise, and measures again
 * with both sizes exact. Orientation is read from resources at construction and changes only
 * through setScreenOrientation, which, like setRatio, requests a new layout.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 按宽高比布局：竖屏(1)高随宽，横屏宽随高
 */
public class RatioFrameLayout extends FrameLayout {

    private float ratio = 16f / 9f;
    private int screenOrientation;

    public RatioFrameLayout(Context context) {
        this(context, null);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenOrientation = context.getResources().getConfiguration().orientation;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // Example: portrait with a measured width of 1080 and a ratio of 16/9 gives (int)
            // 607.49… = 607 for the height.
            height = (int) (width / ratio);
        } else {
            width = (int) (height * ratio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
