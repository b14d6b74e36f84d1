/*
 * Converts dp to pixels by density, rounding to nearest: 10 dp at density 1.5 gives 15.
 */
package com.mobile.scaffold.util;

public class UIUtil {
    public static int dp2px(float dp) {
        return (int) (dp * AppManager.getApp().getResources().getDisplayMetrics().density + 0.5f);
    }
}
