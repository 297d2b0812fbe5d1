/*
 * A TextView whose background is rebuilt as a RippleDrawable each time either colour setter runs:
 * a solid buttonColor fill, a ripplesColor press ripple and no mask. The other field keeps its
 * default, so calling setRipplesColor(Color.RED) alone gives a blue button with a red ripple.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带按压水波纹的按钮
 */
public class DYButtonView extends TextView {

    private int buttonColor = Color.BLUE;
    private int ripplesColor = Color.LTGRAY;

    public DYButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
        updateBackground();
    }

    public void setRipplesColor(int ripplesColor) {
        this.ripplesColor = ripplesColor;
        updateBackground();
    }

    private void updateBackground() {
        setBackground(new RippleDrawable(ColorStateList.valueOf(ripplesColor), new ColorDrawable(buttonColor), null));
    }
}
