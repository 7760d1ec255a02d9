/*
 * Reads the install channel and version name from the package manager, and checks whether a
 * network is connected. All three go through AppApplication.appContext, so that field must be set
 * before any of them is called.
 */
package com.alvavia.cointrade.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvavia.cointrade.application.AppApplication;

/**
 * 应用信息：渠道、版本号、网络状态
 */
public class AppInfo {

    /**
     * 渠道名称，取自 manifest 的 UMENG_CHANNEL
     */
    public static String getChannel() {
        Context context = AppApplication.appContext;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The second argument is the default for an absent key, so a missing channel key and
            // an unknown package both give an empty string.
            return info.metaData.getString("UMENG_CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 版本名称，取自 manifest 的 versionName
     */
    public static String getVersionName() {
        Context context = AppApplication.appContext;
        try {
            // Flag 0 asks for no extra package data, because only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppApplication.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network and a network that is present but not connected both count as
        // offline.
        return info != null && info.isConnected();
    }
}
