/*
 * Opens one Android settings screen or brings the app's main activity forward, and reports the
 * outcome through a FileCallback. The action code given at construction selects the target when
 * run() is called. Each branch starts an intent from the activity and reports success. If the
 * start throws, it reports an error code with the exception's message instead, except in the
 * main-activity branch, which reports false.
 */
package app.settings;

import android.content.Intent;
import android.net.Uri;

import com.elmenix.watchdog.MainActivity;

import callbacks.FileCallback;

public final class SettingsLauncher implements Runnable {

    public SettingsLauncher(MainActivity activity, FileCallback callback, int action) {
        this.action = action;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (action) {
            // Action 0 opens this app's details page; the package URI built from getPackageName
            // selects the app.
            case 0: {
                try {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    // Actions 0 to 3 report success with null, while action 4 and the storage
                    // branch report a Boolean.
                    callback.success(null);
                } catch (Exception e) {
                    callback.error("open_settings_failed", e.getMessage(), null);
                }
                return;
            }
            // Action 1 opens the page for letting this app install unknown apps, scoped by the
            // same package URI.
            case 1: {
                try {
                    Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    callback.success(null);
                } catch (Exception e) {
                    callback.error("open_settings_failed", e.getMessage(), null);
                }
                return;
            }
            // Action 2 opens the Do Not Disturb access list, which takes no package data.
            case 2: {
                try {
                    Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    callback.success(null);
                } catch (Exception e) {
                    callback.error("open_policy_settings_failed", e.getMessage(), null);
                }
                return;
            }
            // Action 3 names the app through the APP_PACKAGE extra instead of a data URI.
            case 3: {
                try {
                    Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    callback.success(null);
                } catch (Exception e) {
                    callback.error("open_notification_settings_failed", e.getMessage(), null);
                }
                return;
            }
            // Action 4 reorders an existing MainActivity to the front instead of stacking a new
            // one. It never reports an error, only true or false, and catching Throwable means
            // even an Error gives false.
            case 4: {
                try {
                    activity.startActivity(
                            new Intent(activity, MainActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    callback.success(true);
                } catch (Throwable e) {
                    callback.success(false);
                }
                return;
            }
            // Any action code other than 0 to 4 lands here. It tries the internal storage page
            // first, and reports an error only if both that start and the fallback start throw.
            default: {
                try {
                    Intent intent = new Intent("android.settings.INTERNAL_STORAGE_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    callback.success(true);
                } catch (Exception e) {
                    // Fall back to the general settings screen.
                    try {
                        Intent intent = new Intent("android.settings.SETTINGS");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        callback.success(true);
                    } catch (Exception fallbackError) {
                        // The error carries the fallback's message, not the message of the first
                        // failure.
                        callback.error("open_storage_settings_failed", fallbackError.getMessage(), null);
                    }
                }
                return;
            }
        }
    }

    public final int action;
    public final FileCallback callback;
    public final MainActivity activity;
}
