/*
 * Converts dp values to whole pixels using the system screen density.
 */
package com.alvavia.cointrade.util;

import android.content.res.Resources;

/**
 * 尺寸换算
 */
public class DensityUtil {

    /**
     * dp 转 px，四舍五入到最近的像素
     */
    public static int dipToPx(float dip) {
        // Adding 0.5 before the cast rounds; 3dp at density 1.5 gives 4.5, then 5.
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
