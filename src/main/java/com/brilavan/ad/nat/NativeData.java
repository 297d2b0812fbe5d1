/*
 * Ties native ad data to its request's ADParam for the data's whole life, and declares
 * DownloadListener, the callbacks for an app download's progress, failure, finish and install.
 */
package com.brilavan.ad.nat;

import com.brilavan.ad.common.ADParam;

/**
 * 原生广告数据，属于一次广告请求
 */
public class NativeData {

    private final ADParam adParam;

    public NativeData(ADParam adParam) {
        this.adParam = adParam;
    }

    public ADParam getADParam() {
        return adParam;
    }

    /**
     * 应用下载状态
     */
    public interface DownloadListener {
        void appInstalled();

        void downloadActive(int rate);

        void downloadFailed(int rate, String errMsg);

        void downloadFinished();
    }
}
