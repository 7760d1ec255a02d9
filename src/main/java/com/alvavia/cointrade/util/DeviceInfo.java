/*
 * Builds one comma-separated line from the device model, the Android release and the screen size
 * in pixels; for example, 1080 by 1920 gives screen=1080x1920.
 */
package com.alvavia.cointrade.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 设备信息
 */
public class DeviceInfo {

    /**
     * 机型、系统版本与屏幕尺寸，一行
     */
    public static String getDeviceInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return "model=" + Build.MODEL + ",android=" + Build.VERSION.RELEASE
                + ",screen=" + dm.widthPixels + "x" + dm.heightPixels;
    }
}
