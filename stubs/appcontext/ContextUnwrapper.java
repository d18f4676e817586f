// Stand-in for CameraX's ContextUtil.getPersistentApplicationContext (the library can't be had here).
package appcontext;

import android.content.Context;

public final class ContextUnwrapper {

    private ContextUnwrapper() {
    }

    /** The app's context, which outlives an activity; the context itself when it has none. */
    public static Context unwrap(Context context) {
        Context application = context.getApplicationContext();
        return application != null ? application : context;
    }
}
