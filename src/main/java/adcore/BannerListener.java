package adcore;

/**
 * Told by a BannerAdBase when its banner comes on screen and when it goes away.
 */
public interface BannerListener {
    /**
     * @param height the banner's height in pixels
     */
    void bannerWillDisplay(float height);

    void bannerWillDismiss();
}
