/*
 * Opens the system permission prompt; the request code, such as 4712 for storage, is what the
 * answer is matched by.
 */
package app.permissions;

import android.app.Activity;

public final class PermissionRequester {

    private PermissionRequester() {
    }

    /** Shows the system prompt; the answer comes to the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
