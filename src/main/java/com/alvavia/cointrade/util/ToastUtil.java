/*
 * Shows a short toast through the application context, so callers need no activity.
 */
package com.alvavia.cointrade.util;

import android.widget.Toast;

import com.alvavia.cointrade.application.AppApplication;

/**
 * 吐司提示
 */
public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(AppApplication.appContext, msg, Toast.LENGTH_SHORT).show();
    }
}
