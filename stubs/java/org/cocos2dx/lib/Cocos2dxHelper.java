// Stand-in for the Cocos2d-x engine helper: the safe-area insets of the activity's window,
// "top,left,bottom,right" in pixels ("0,0,0,0" without a display cutout).
package org.cocos2dx.lib;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public class Cocos2dxHelper {
    public static String getSafeInsets() {
        int top = 0, left = 0, bottom = 0, right = 0;
        if (Cocos2dxActivity.getContext() instanceof Activity) {
            WindowInsets insets = ((Activity) Cocos2dxActivity.getContext()).getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                top = cutout.getSafeInsetTop();
                left = cutout.getSafeInsetLeft();
                bottom = cutout.getSafeInsetBottom();
                right = cutout.getSafeInsetRight();
            }
        }
        return top + "," + left + "," + bottom + "," + right;
    }
}
