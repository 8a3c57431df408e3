package dispatch;

import com.garrora.bubbleshooter.BubbleShooterIce;

/**
 * Hands callbacks for native code to the game's GL thread.
 */
public class MainThreadDispatcher {
    public static void post(Runnable runnable) {
        BubbleShooterIce.getInstance().runOnGLThread(runnable);
    }
}
