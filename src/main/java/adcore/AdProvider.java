package adcore;

import android.app.Activity;
import android.content.Context;

/**
 * A provider of both ad kinds that follows the activity's lifecycle; AdManager hands the calls on.
 */
public interface AdProvider extends AdProvider2, AdInstance {
    void onStart(Context context);

    void onPause(Activity activity);

    void onResume(Activity activity);

    /**
     * Nothing to release unless a provider says otherwise.
     */
    default void onDestroy(Context context) {
    }

    boolean isBlocked();
}
