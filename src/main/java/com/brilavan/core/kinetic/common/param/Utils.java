/*
 * Reads the device's ANDROID_ID through the application that SDKManager.init stored, so init has
 * to run first.
 */
package com.brilavan.core.kinetic.common.param;

import android.provider.Settings;

import com.brilavan.ad.common.SDKManager;

public class Utils {

    public static String get_androidid() {
        return Settings.Secure.getString(SDKManager.getInstance().getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
