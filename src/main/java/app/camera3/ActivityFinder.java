/*
 * Finds the Activity behind a context by unwrapping base contexts until one is an Activity or the
 * chain stops.
 */
package app.camera3;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public final class ActivityFinder {

    private ActivityFinder() {
    }

    /** The activity the context is, or wraps; null when there is none. */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // A base context that is not a ContextWrapper ends the loop and yields null.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
