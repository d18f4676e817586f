/*
 * Drives MainActivity through DartSide, which makes method-channel calls and records their
 * replies, then checks what the Robolectric shadows saw. For the settings channel that is the next
 * activity the app started: its action, data, extras and flags. For the camera, location and media
 * channels it is the last permission prompt; answer() hands a result back to the activity, and the
 * test then reads the reply that was waiting on it. Tests that lower Build.VERSION.SDK_INT set it
 * back to 35 in a finally block, so later tests run at that level.
 */
package com.elmenix.watchdog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/** The settings channel and the permission results that MainActivity answers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new test instance for each method, so every test gets a fresh DartSide with
     * its own activity and recorded replies.
     */
    private final DartSide dart = new DartSide();

    /**
     * Calls a settings-channel method with no arguments and asserts the reply value. It then takes
     * the next started intent, which is null if nothing was started, so the callers' accessors
     * would throw.
     */
    private Intent settings(String method, Object expectedReply) {
        assertEquals(expectedReply, dart.call(MainActivity.SETTINGS_CHANNEL, method, null).value());
        return shadowOf(dart.activity).getNextStartedActivity();
    }

    @Test
    public void openAppSettingsShowsThisAppsDetails() {
        // The reply value is null. The intent must name this app's package as a "package:" URI and
        // carry the new-task flag.
        Intent intent = settings("openAppSettings", null);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:com.elmenix.watchdog", intent.getDataString());
        // The flag is checked with a mask because other flags may be set alongside it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void openUnknownSourcesSettingsShowsThisAppsPage() {
        Intent intent = settings("openUnknownSourcesSettings", null);
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", intent.getAction());
        assertEquals("package:com.elmenix.watchdog", intent.getDataString());
    }

    @Test
    public void openNotificationPolicySettings() {
        assertEquals("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS",
                settings("openNotificationPolicySettings", null).getAction());
    }

    @Test
    public void openAppNotificationSettingsNamesThePackageInTheExtra() {
        Intent intent = settings("openAppNotificationSettings", null);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals("com.elmenix.watchdog", intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void bringToFrontReordersMainActivity() {
        // Replies true and restarts MainActivity itself with reorder-to-front, so an existing
        // instance is brought forward.
        Intent intent = settings("bringToFront", true);
        assertEquals(new ComponentName(dart.activity, MainActivity.class), intent.getComponent());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void openStorageSettingsFallsBackToTheGeneralSettings() {
        // Without activity checks Robolectric starts any intent, so the storage screen is used
        // directly.
        assertEquals("android.settings.INTERNAL_STORAGE_SETTINGS", settings("openStorageSettings", true).getAction());

        // With checks on, only the general settings screen resolves. It is registered with a
        // DEFAULT-category filter because implicit starts need that category. The call still
        // replies true, which shows it fell back to the general screen.
        shadowOf(dart.activity.getApplication()).checkActivities(true);
        shadowOf(dart.activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.settings", "Settings"));
        IntentFilter filter = new IntentFilter("android.settings.SETTINGS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(dart.activity.getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.android.settings", "Settings"), filter);
        assertEquals("android.settings.SETTINGS", settings("openStorageSettings", true).getAction());
    }

    @Test
    public void withNoAppForTheScreenEachActionAnswersItsError() throws Exception {
        // With checks on and nothing registered, every start fails. Each method must then reply
        // its own error code exactly once, and noSuchMethod covers the not-implemented path.
        shadowOf(dart.activity.getApplication()).checkActivities(true);
        Map<String, String> codes = new HashMap<>();
        codes.put("openAppSettings", "open_settings_failed");
        codes.put("openUnknownSourcesSettings", "open_settings_failed");
        codes.put("openNotificationPolicySettings", "open_policy_settings_failed");
        codes.put("openAppNotificationSettings", "open_notification_settings_failed");
        codes.put("openStorageSettings", "open_storage_settings_failed");
        codes.put("noSuchMethod", "notImplemented");
        for (Map.Entry<String, String> entry : codes.entrySet()) {
            DartSide.Reply reply = dart.call(MainActivity.SETTINGS_CHANNEL, entry.getKey(), null);
            // The method name is the assertion message, so a failure shows which call answered the
            // wrong code.
            assertEquals(entry.getKey(), entry.getValue(), reply.errorCode);
            assertEquals(1, reply.count);
        }
    }

    /**
     * Stays the same object until another prompt is made; the location test relies on this to show
     * that no second prompt happened.
     */
    private ShadowActivity.PermissionsRequest lastPrompt() {
        return shadowOf(dart.activity).getLastRequestedPermission();
    }

    /**
     * Fills one result per requested permission, all granted or all denied. It grants them in the
     * shadow application only when allowing, so later permission checks by the activity see the
     * grant.
     */
    private void answer(ShadowActivity.PermissionsRequest request, boolean allow) {
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(dart.activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // As the platform does when it hands the answer over, so that a later prompt can open.
        ReflectionHelpers.setField(dart.activity, "mHasCurrentPermissionsRequest", false);
        // The result goes to the activity directly. settle() then gives any reply posted from it
        // the chance to be recorded before the test reads it.
        dart.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        dart.settle();
    }

    @Test
    public void cameraPromptAsksOnlyForWhatIsMissingAndAnswersThePermissionMap() {
        // CAMERA is granted up front, so the prompt must list only the three permissions still
        // missing.
        ShadowApplication app = shadowOf(dart.activity.getApplication());
        app.grantPermissions("android.permission.CAMERA");
        DartSide.Reply reply = dart.call("watchdog/camera", "requestPermissions", null);
        // No reply exists before the prompt is answered.
        assertEquals(0, reply.count);
        ShadowActivity.PermissionsRequest prompt = lastPrompt();
        // The request code is pinned, since onRequestPermissionsResult tells the channels apart by
        // it.
        assertEquals(4711, prompt.requestCode);
        assertArrayEquals(new String[] {"android.permission.RECORD_AUDIO", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"}, prompt.requestedPermissions);

        answer(prompt, true);
        Map<?, ?> status = (Map<?, ?>) reply.value();
        assertEquals(true, status.get("camera"));
        assertEquals(true, status.get("microphone"));
        assertEquals(true, status.get("location"));
        assertEquals(true, status.get("preciseLocation"));
        // The waiting callback is cleared after it answers, so a repeated result can't reply a
        // second time.
        assertNull(dart.activity.plugin.pendingCameraCallback);
    }

    @Test
    public void locationPromptIsAnsweredOnceWithWhetherLocationIsGranted() {
        DartSide.Reply asked = dart.call("watchdog/location", "requestPermission", null);
        ShadowActivity.PermissionsRequest prompt = lastPrompt();
        assertEquals(4713, prompt.requestCode);
        assertArrayEquals(new String[] {"android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"}, prompt.requestedPermissions);

        // A denial and then a grant arrive for the same prompt. The reply is false, so only the
        // first result is used; the second finds no waiting callback.
        answer(prompt, false);
        answer(prompt, true);
        assertEquals(false, asked.value());
        assertNull(dart.activity.plugin.pendingLocationCallback);

        // Once the permission is granted, a new request answers true at once, and lastPrompt() is
        // still the old prompt, so no new prompt opened.
        assertEquals(true, dart.call("watchdog/location", "requestPermission", null).value());
        assertEquals(prompt, lastPrompt());
    }

    @Test
    public void storagePromptBeforeSdk29RunsTheWaitingSaveOrAnswersAnError() throws Exception {
        // Below SDK 29, saving to the gallery first needs WRITE_EXTERNAL_STORAGE, so the save
        // waits on a prompt.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            File photo = new File(dart.activity.getFilesDir(), "SRC_IMG_1.jpg");
            Files.write(photo.toPath(), new byte[] {1, 2, 3});
            Map<String, Object> args = Collections.singletonMap("path", photo.getAbsolutePath());

            // Denying the prompt makes the waiting save answer permission_denied.
            DartSide.Reply denied = dart.call("watchdog/media", "saveToGallery", args);
            ShadowActivity.PermissionsRequest prompt = lastPrompt();
            assertEquals(4712, prompt.requestCode);
            assertArrayEquals(new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, prompt.requestedPermissions);
            answer(prompt, false);
            assertEquals("permission_denied", denied.errorCode);

            // Granting the prompt runs the waiting save, which replies a path ending in the source
            // name and clears storageCallback.
            DartSide.Reply granted = dart.call("watchdog/media", "saveToGallery", args);
            answer(lastPrompt(), true);
            assertTrue(((String) granted.value()).endsWith("SRC_IMG_1.jpg"));
            assertNull(dart.activity.plugin.storageCallback);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
