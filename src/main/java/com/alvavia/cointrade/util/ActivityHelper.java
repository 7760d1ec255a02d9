/*
 * Removes the title bar from an activity's window; requestWindowFeature must run before any
 * content view is set.
 */
package com.alvavia.cointrade.util;

import android.app.Activity;
import android.view.Window;

/**
 * 界面初始化：在 setContentView 之前调用
 */
public class ActivityHelper {

    /**
     * 闪屏与引导页均为整页界面，去掉标题栏
     */
    public static void init(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
