/*
 * Wraps the GDT splash and reward-video SDK classes, tracking each ad under its ADParam id. Splash
 * ads are fetched in loadSplash, kept in splashAds, shown through SplashManager in openSplash, and
 * dropped on dismissal or no-fill. Reward videos enter through queueVideo, which loads at once
 * when no ad is held and parks a request in pendingParams while an ad with the same code is held;
 * otherwise it loads after a delay, and loadRewardVideo registers the ad in rewardVideoAds.
 * openVideo must follow a load: it sets currentParam and clears videoComplete, which the show-time
 * callbacks read, and a close or load error frees the slot and dequeues the next same-code
 * request.
 */
package com.norneVio.ADAgents;

import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.common.param.Utils;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GdtAgent {
    /**
     * Splash ads fetched but not yet dismissed or failed, keyed by ADParam id; openSplash looks
     * them up here.
     */
    public SparseArray<SplashAD> splashAds = new SparseArray<>();
    /**
     * Reward-video ads loading or loaded, keyed by ADParam id; an entry leaves on close or load
     * error. The codes read from these ads decide whether queueVideo must make a request wait.
     */
    public SparseArray<RewardVideoAD> rewardVideoAds = new SparseArray<>();
    /**
     * Set in onADPresent and cleared on dismissal, so only a splash that actually appeared reports
     * openSuccess.
     */
    public boolean splashPresented = false;
    /**
     * Shared by all video ads: cleared in openVideo, set by onReward, onVideoComplete or the
     * repeat-show error message, and read in onADClose to choose success or failure.
     */
    public boolean videoComplete = false;
    /**
     * Requests waiting for a same-code ad to be freed, keyed by id; queueing the same id again
     * replaces the earlier entry.
     */
    public SparseArray<ADParam> pendingParams = new SparseArray<>();
    /**
     * The request last passed to openVideo. Show-time callbacks of any video ad report to it,
     * while load-time callbacks use their own captured param.
     */
    public ADParam currentParam;

    // Reads the first String field of the ad via reflection, used as its code.
    private String getCodeFromAd(RewardVideoAD rewardVideoAD) {
        try {
            Class<?> cls = rewardVideoAD.getClass();
            for (Field field : cls.getDeclaredFields()) {
                // Each field is looked up again by name and made accessible so private fields can
                // be read; fields holding non-String values are skipped.
                Field declaredField = cls.getDeclaredField(field.getName());
                declaredField.setAccessible(true);
                Object obj = declaredField.get(rewardVideoAD);
                if (obj instanceof String) {
                    return (String) obj;
                }
            }
            // With no String field the result is null, which never equals a request code, so
            // queueVideo treats such an ad as a different code.
            return null;
        } catch (NoSuchFieldException e) {
            Log.i("ad-gdt", "GDTAgent NoSuchFieldException:" + e.getMessage());
            return null;
        } catch (IllegalAccessException e) {
            Log.i("ad-gdt", "GDTAgent IllegalAccessException:" + e.getMessage());
            return null;
        }
    }

    // Queues the waiting request with the smallest id among those with this code, the one whose
    // slot was just freed.
    private void queueNextPending(String code) {
        for (int i = 0; i < this.pendingParams.size(); i++) {
            ADParam aDParam = this.pendingParams.valueAt(i);
            if (aDParam.getCode().equals(code)) {
                // Removed first, because queueVideo may put it straight back if a same-code ad is
                // still held.
                this.pendingParams.remove(aDParam.getId());
                queueVideo(aDParam);
                return;
            }
        }
    }

    private void loadRewardVideo(final ADParam aDParam) {
        if (aDParam != null) {
            aDParam.startLoad();
        }
        // The listener uses the captured aDParam for load events but currentParam for click,
        // expose, reward and close, since those follow openVideo choosing a request.
        RewardVideoAD rewardVideoAD = new RewardVideoAD(SDKManager.getInstance().getApplication(), aDParam.getCode(), new RewardVideoADListener() {
            public void onADClick() {
                Log.i("ad-gdt", "GDTAgent loadVideo onADClick");
                if (GdtAgent.this.currentParam != null) {
                    GdtAgent.this.currentParam.onClicked();
                }
            }

            public void onADClose() {
                Log.i("ad-gdt", "GDTAgent loadVideo onADClose" + GdtAgent.this.currentParam.getId() + "videoComplete:" + GdtAgent.this.videoComplete);
                // Closing before onReward or onVideoComplete leaves the flag false and gives
                // openFail plus a short toast instead of openSuccess.
                if (GdtAgent.this.videoComplete) {
                    if (GdtAgent.this.currentParam != null) {
                        GdtAgent.this.currentParam.openSuccess();
                    }
                } else {
                    if (GdtAgent.this.currentParam != null) {
                        GdtAgent.this.currentParam.openFail("", "Video is not complete or reward");
                    }
                    Toast.makeText(SDKManager.getInstance().getApplication(), "视频未播放完成,不能获取奖励", Toast.LENGTH_SHORT).show();
                }
                if (GdtAgent.this.currentParam != null) {
                    GdtAgent.this.currentParam.setStatusClosed();
                    // Removes the entry under currentParam's id, so the slot freed is the one of
                    // the request being shown.
                    GdtAgent.this.rewardVideoAds.remove(GdtAgent.this.currentParam.getId());
                }
                // Dequeues one waiting request per close, for the closed ad's code.
                GdtAgent.this.queueNextPending(aDParam.getCode());
            }

            public void onADExpose() {
                Log.i("ad-gdt", "GDTAgent loadVideo onADExpose,id" + GdtAgent.this.currentParam.getId());
                if (GdtAgent.this.currentParam != null) {
                    GdtAgent.this.currentParam.onADShow();
                }
            }

            public void onADLoad() {
                Log.i("ad-gdt", "GDTAgent loadVideo onADLoad,id" + aDParam.getId());
                aDParam.onDataLoaded();
            }

            public void onADShow() {
                Log.i("ad-gdt", "GDTAgent loadVideo onADShow,id" + aDParam.getId());
            }

            public void onError(AdError adError) {
                Log.i("GDTAgent", "loadVideo   adError " + adError.getErrorMsg());
                // Errors with codes 4014 or 4015, or any error while this request is opening or
                // opened, count as show errors: they leave the ad registered and skip the dequeue
                // below.
                if (adError.getErrorCode() == 4015 || adError.getErrorCode() == 4014 || aDParam.getStatus() == ADParam.ADItemStaus_Opening || aDParam.getStatus() == ADParam.ADItemStaus_Opened) {
                    // An error whose message contains this text is treated as a finished video, so
                    // the following close reports success.
                    if (adError.getErrorMsg().contains("同一条广告不允许多次展示")) {
                        GdtAgent.this.videoComplete = true;
                        return;
                    } else if (GdtAgent.this.currentParam != null) {
                        GdtAgent.this.currentParam.openFail(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
                        return;
                    } else {
                        return;
                    }
                }
                // A load failure frees the slot and starts the next waiting request of its code,
                // as close does.
                aDParam.setStatusLoadFail(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
                GdtAgent.this.rewardVideoAds.remove(aDParam.getId());
                GdtAgent.this.queueNextPending(aDParam.getCode());
            }

            public void onReward(Map<String, Object> map) {
                GdtAgent.this.videoComplete = true;
                Log.i("ad-gdt", "GDTAgent Video onReward," + map.toString() + ",id" + GdtAgent.this.currentParam.getId());
                if (GdtAgent.this.currentParam != null) {
                    GdtAgent.this.currentParam.onADReward();
                }
            }

            public void onVideoCached() {
                Log.i("ad-gdt", "GDTAgent Video load success,id" + aDParam.getId());
                aDParam.setStatusLoadSuccess();
            }

            public void onVideoComplete() {
                Log.i("ad-gdt", "GDTAgent loadVideo onVideoComplete" + GdtAgent.this.currentParam.getId());
                GdtAgent.this.videoComplete = true;
            }
        });
        // tradeId and sid go into the custom data for server-side reward verification, with the
        // Android id as user id; a JSON or builder failure is only logged and loading goes on.
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("tradeId", aDParam.getTradeId());
            jSONObject.put("sid", aDParam.getSid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            rewardVideoAD.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder().setUserId(Utils.get_androidid()).setCustomData(jSONObject.toString()).build());
        } catch (Throwable th) {
            LogUtil.e("ServerSideVerificationOptions", "ServerSideVerificationOptions 闪退");
        }
        rewardVideoAD.loadAD();
        // Stored under the request id so openVideo can find it and later queueVideo calls see its
        // code.
        this.rewardVideoAds.put(aDParam.getId(), rewardVideoAD);
    }

    public void closeSplash(ADParam aDParam) {
        // Marks the request closed before SplashManager takes the splash down.
        aDParam.setStatusClosed();
        SplashManager.getInstance().closeSplash();
    }

    public void loadSplash(final ADParam aDParam) {
        // Every splash callback reports to the captured aDParam, so each splash ad updates only
        // its own request.
        SplashAD splashAD = new SplashAD(SDKManager.getInstance().getApplication(), aDParam.getCode(), new SplashADListener() {
            public void onADClicked() {
                Log.i("ad-gdt", "GDTAgent SplashADClicked");
                aDParam.onClicked();
            }

            public void onADDismissed() {
                Log.i("ad-gdt", "GDTAgent Splash onADDismissed");
                // A dismissal without onADPresent gives no openSuccess; the flag is reset for the
                // next splash.
                if (GdtAgent.this.splashPresented) {
                    aDParam.openSuccess();
                    GdtAgent.this.splashPresented = false;
                }
                // finishSplash runs on every dismissal, presented or not.
                SplashManager.getInstance().finishSplash();
                GdtAgent.this.splashAds.remove(aDParam.getId());
            }

            public void onADExposure() {
                Log.i("ad-gdt", "GDTAgent SplashADExposure");
                aDParam.onADShow();
            }

            public void onADLoaded(long expireTimestamp) {
                Log.i("ad-gdt", "GDTAgent Splash  onADLoaded  l = " + expireTimestamp);
                aDParam.setStatusLoadSuccess();
                aDParam.onDataLoaded();
            }

            public void onADPresent() {
                Log.i("ad-gdt", "GDTAgent SplashADPresent");
                GdtAgent.this.splashPresented = true;
            }

            public void onADTick(long millisUntilFinished) {
                Log.i("ad-gdt", "GDTAgent SplashADTick " + millisUntilFinished + "ms");
            }

            public void onNoAD(AdError adError) {
                GdtAgent.this.splashAds.remove(aDParam.getId());
                // These four codes end the splash flow and report an open failure; any other code
                // is recorded as a load failure and leaves the splash flow running.
                if (adError.getErrorCode() == 5012 || adError.getErrorCode() == 4004 || adError.getErrorCode() == 4005 || adError.getErrorCode() == 4015) {
                    SplashManager.getInstance().finishSplash();
                    aDParam.openFail(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
                    return;
                }
                Log.i("ad-gdt", "GDTAgent LoadSplashADFail, eCode=" + adError.getErrorCode() + ", errorMsg=" + adError.getErrorMsg());
                aDParam.setStatusLoadFail(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
            }
        });
        // fetchAdOnly loads without showing; display waits for openSplash, which finds the ad
        // through the entry stored next.
        splashAD.fetchAdOnly();
        this.splashAds.put(aDParam.getId(), splashAD);
    }

    public void openSplash(ADParam aDParam, final ADContainer aDContainer) {
        // A missing container or activity fails the open before the stored ad is looked up.
        if (aDContainer == null || aDContainer.getActivity() == null) {
            Log.i("ad-gdt", "GDTAgent Splash open failed,adContainer is null");
            aDParam.openFail("", "adContainer is null");
            return;
        }
        SplashAD splashAD = this.splashAds.get(aDParam.getId());
        if (splashAD != null) {
            SplashManager.getInstance().showSplash(aDContainer, splashAD, aDParam);
        } else {
            aDParam.openFail("", "Splash is null");
        }
    }

    public void openVideo(ADParam aDParam, ADContainer aDContainer) {
        Log.i("ad-gdt", "GDTAgent openVideo adParam:" + aDParam.getId());
        // Reset before showing, so a flag left by an earlier video cannot turn this one's close
        // into success.
        this.videoComplete = false;
        this.currentParam = aDParam;
        RewardVideoAD rewardVideoAD = this.rewardVideoAds.get(aDParam.getId());
        // An ad that has already been shown is not shown again; the failure message names the
        // first check that failed, in the order of the condition.
        if (rewardVideoAD == null || rewardVideoAD.hasShown() || aDContainer == null || aDContainer.getActivity() == null) {
            aDParam.openFail("", rewardVideoAD == null ? "rewardVideoAD is null" : rewardVideoAD.hasShown() ? "rewardVideoAD hasShown" : aDContainer == null ? "container is null" : aDContainer.getActivity() == null ? "container.getActivity is null" : "openVideo  unknow error");
        } else {
            rewardVideoAD.showAD(aDContainer.getActivity());
        }
    }

    public void queueVideo(final ADParam aDParam) {
        Log.i("ad-gdt", "GDTAgent loadVideo  adParam id =" + aDParam.getId());
        // With no ad held there is nothing to conflict with, so loading starts at once without the
        // delay.
        if (this.rewardVideoAds.size() < 1) {
            loadRewardVideo(aDParam);
            return;
        }
        int sameCodeCount = 0;
        // Each same-code ad found puts the request in pendingParams under its id, so several
        // matches still leave one entry; the count only tells whether any matched.
        for (int i = 0; i < this.rewardVideoAds.size(); i++) {
            RewardVideoAD loadedAd = this.rewardVideoAds.valueAt(i);
            if (aDParam.getCode().equals(getCodeFromAd(loadedAd))) {
                Log.i("ad-gdt", "GDTAgent Already have one same code ad,put it to the next load");
                sameCodeCount++;
                this.pendingParams.put(aDParam.getId(), aDParam);
            }
        }
        // Example: request A with code X arrives with nothing held and loads now; request B with
        // code Y right after loads 2000 ms later; request C with code X waits in pendingParams
        // until A closes or fails to load.
        if (sameCodeCount == 0) {
            Log.i("ad-gdt", "GDTAgent Don't have the same code ad,load it now");
            HandlerUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A same-code request queued during the delay may have registered since; park
                    // behind it.
                    for (int i = 0; i < GdtAgent.this.rewardVideoAds.size(); i++) {
                        if (aDParam.getCode().equals(getCodeFromAd(GdtAgent.this.rewardVideoAds.valueAt(i)))) {
                            GdtAgent.this.pendingParams.put(aDParam.getId(), aDParam);
                            return;
                        }
                    }
                    GdtAgent.this.loadRewardVideo(aDParam);
                }
            }, 2000L);
        }
    }

    public void releaseSplash(ADParam aDParam) {
    }
}
