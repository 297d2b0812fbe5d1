/*
 * Process-wide singleton that shows an ad SDK's splash. showSplash creates a fresh full-size
 * FrameLayout, adds it to the container, and gives it to SplashAD.showAd. finishSplash detaches
 * the current layout and forgets it. Only the latest layout is held, so a second showSplash before
 * finishing replaces the reference.
 */
package com.norneVio.ADAgents;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.qq.e.ads.splash.SplashAD;

/**
 * 开屏广告的全屏布局：放入容器后由拉取到的开屏广告展示
 */
public class SplashManager {

    private static final SplashManager instance = new SplashManager();

    private FrameLayout splashLayout;

    public static SplashManager getInstance() {
        return instance;
    }

    public void showSplash(ADContainer container, SplashAD splashAD, ADParam adParam) {
        LogUtil.i("SplashManager", "showSplash id=" + adParam.getId());
        splashLayout = new FrameLayout(container.getActivity());
        splashLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addADView(splashLayout, "splash");
        splashAD.showAd(splashLayout);
    }

    /**
     * 开屏流程结束
     */
    public void finishSplash() {
        UIConmentUtil.removeView(splashLayout);
        splashLayout = null;
    }

    /**
     * App 主动关闭开屏
     */
    public void closeSplash() {
        // Same teardown as finishSplash; neither path makes an ADParam report.
        finishSplash();
    }
}
