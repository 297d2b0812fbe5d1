/*
 * Mutable holder for one native ad's content: setters fill it, the views that render it read it,
 * and every field starts out null. It extends NativeData to keep the request's ADParam, which
 * registerView uses to log an onClicked report whenever a registered view is tapped. destory drops
 * the listener, media view and bitmaps but keeps the texts, URLs and ad source.
 */
package com.brilavan.ad.nat;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.brilavan.ad.common.ADParam;

import java.util.List;

/**
 * 原生广告内容，由广告平台的适配代码填入
 */
public class NativeAdData extends NativeData {

    private String title;
    private String desc;
    private String buttonText;
    private String iconUrl;
    /**
     * Stays null unless set; NativeSplashViewTest leaves it null to check the case of an ad with
     * no image URL.
     */
    private List<String> imageList;
    private View mediaView;
    private Bitmap bigBitmap;
    private Bitmap adLogo;
    private String adSource;
    private DownloadListener downloadListener;

    public NativeAdData(ADParam adParam) {
        super(adParam);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public View getMediaView() {
        return mediaView;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public Bitmap getBigBitmap() {
        return bigBitmap;
    }

    public void setBigBitmap(Bitmap bigBitmap) {
        this.bigBitmap = bigBitmap;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public void setAdLogo(Bitmap adLogo) {
        this.adLogo = adLogo;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    /**
     * 广告平台通过它上报下载进度
     */
    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * 点击任一可点击控件即上报点击
     */
    public void registerView(ViewGroup rootView, List<View> clickViews, ViewGroup.LayoutParams params) {
        // Each non-null view gets a new click listener, replacing any it already had; null entries
        // are skipped, and a null list throws NullPointerException.
        for (View view : clickViews) {
            if (view != null) {
                // getADParam() is read when the tap happens, so each tap logs one onClicked line
                // for this data's request.
                view.setOnClickListener(v -> getADParam().onClicked());
            }
        }
    }

    public void destory() {
        // Only the references are cleared and the bitmaps are not recycled, so any other holder of
        // them can still use them.
        downloadListener = null;
        mediaView = null;
        bigBitmap = null;
        adLogo = null;
    }
}
