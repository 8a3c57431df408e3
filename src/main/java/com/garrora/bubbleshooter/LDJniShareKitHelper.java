/*
 * Gives native code access to share kit setup and sharing. Each call is posted to the activity's
 * UI thread, and failures are reported back through native callbacks.
 */
package com.garrora.bubbleshooter;

import share.ShareKitBridge;

public class LDJniShareKitHelper {

    public static void initShareKit() {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareKitBridge.getInstance().init();
            }
        });
    }

    public static boolean isChinese() {
        return LDJniHelper.getCurrentLanguage() == 2;
    }

    public static native String getWechatAppID();

    public static native void didShareFailed(final int channel, final String errString);
    public static native void didShare(final int channel);
    public static native void didShowShareUI();

    public static void shareContent(final int shareChannel, final String aDialogTitle, final String aContent, final String aGameURL, final String imageFilePath) {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                // If share throws, native code is told both that the share UI was shown and that
                // sharing failed, so its flow can end. The message passed may be null if the
                // exception has none.
                try {
                    ShareKitBridge.getInstance().share(shareChannel, aDialogTitle, aContent, aGameURL, imageFilePath);
                } catch (Exception ex) {
                    // take care of did share result
                    didShowShareUI();
                    didShareFailed(shareChannel, ex.getLocalizedMessage());
                }
            }
        });
    }
}
