/*
 * Holds one ad request's integer id, code and string values, and tracks a status drawn from the
 * ADItemStaus constants. Each lifecycle report is written as an info line under the ADParam tag.
 * Calls that change status go through setStatus, which stores the new status and then logs.
 * Clicks, rewards, data loads and open results only log, so status keeps whatever the last
 * setStatus call left, for example Opened after onADShow. Each line is the event, then id and
 * code, then any non-empty error values separated by spaces.
 */
package com.brilavan.ad.common;

import com.brilavan.core.common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次广告请求：id、code(广告位id)和参数值，记录状态并把每个上报写入日志
 */
public class ADParam {

    private static final String TAG = "ADParam";

    public static final int ADItemStaus_Init = 0;
    public static final int ADItemStaus_Loading = 1;
    public static final int ADItemStaus_LoadSuccess = 2;
    public static final int ADItemStaus_LoadFail = 3;
    public static final int ADItemStaus_Opening = 4;
    public static final int ADItemStaus_Opened = 5;
    public static final int ADItemStaus_Closed = 6;

    public enum EVENTStatus {
        LOADFAIL, LOADSUCC, SHOW, SELFSHOW, CLOSE
    }

    private final int id;
    private final String code;
    private final Map<String, String> values;
    private int status = ADItemStaus_Init;

    public ADParam(int id, String code, Map<String, String> values) {
        this.id = id;
        this.code = code;
        // A null map becomes an empty one, so getValue returns null for every key instead of
        // throwing.
        this.values = values != null ? values : new HashMap<String, String>();
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    /**
     * 没有或不是数字时为-1
     */
    public int getIntValue(String key) {
        try {
            // Integer.parseInt(null) also throws NumberFormatException, which is how a missing key
            // turns into -1; parseInt does not trim, so a stored " 4" also gives -1.
            return Integer.parseInt(values.get(key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public int getSubstyle() {
        return getIntValue("substyle");
    }

    public String getTradeId() {
        return getValue("tradeId");
    }

    public String getSid() {
        return getValue("sid");
    }

    public int getStatus() {
        return status;
    }

    private void report(String event, String... error) {
        StringBuilder sb = new StringBuilder(event).append(" id=").append(id).append(" code=").append(code);
        // Null and empty values are skipped, so report("openFail", "-12", null) for id 3 and code
        // c logs "openFail id=3 code=c -12".
        for (String s : error) {
            if (s != null && s.length() > 0) {
                sb.append(' ').append(s);
            }
        }
        LogUtil.i(TAG, sb.toString());
    }

    private void setStatus(int status, String event, String... error) {
        this.status = status;
        report(event, error);
    }

    public void startLoad() {
        setStatus(ADItemStaus_Loading, "startLoad");
    }

    public void setStatusLoadSuccess() {
        setStatus(ADItemStaus_LoadSuccess, "loadSuccess");
    }

    public void setStatusLoadFail(String errorCode, String errorMsg) {
        setStatus(ADItemStaus_LoadFail, "loadFail", errorCode, errorMsg);
    }

    public void setStatusClosed() {
        setStatus(ADItemStaus_Closed, "closed");
    }

    /**
     * Like setStatusClosed, this ends in ADItemStaus_Closed; the two differ only in the event name
     * that is logged.
     */
    public void setNativeDataClosedStatus() {
        setStatus(ADItemStaus_Closed, "nativeDataClosed");
    }

    public void onADShow() {
        setStatus(ADItemStaus_Opened, "onADShow");
    }

    public void onDataLoaded() {
        report("onDataLoaded");
    }

    public void onClicked() {
        report("onClicked");
    }

    public void onADReward() {
        report("onADReward");
    }

    public void openSuccess() {
        report("openSuccess");
    }

    public void openFail(String errorCode, String errorMsg) {
        report("openFail", errorCode, errorMsg);
    }

    public void openFail(String errorCode, String errorMsg, String subCode, String subMsg) {
        report("openFail", errorCode, errorMsg, subCode, subMsg);
    }

    /**
     * Static, so no request is attached: the line logs the enum constant's name together with the
     * agent name and code.
     */
    public static void splashTrack(String agentName, EVENTStatus status, String code) {
        LogUtil.i(TAG, "splashTrack " + status + " agent=" + agentName + " code=" + code);
    }
}
