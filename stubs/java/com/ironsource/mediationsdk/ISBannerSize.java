// Stand-in for IronSource's banner size (LevelPlay/IronSource is not served to this build).
// Sizes are in dp; SMART spans the width, 90 dp high on large screens and 50 dp otherwise.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);
    public static final ISBannerSize SMART = new ISBannerSize(0, 0);

    final int width;
    final int height;

    private ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
