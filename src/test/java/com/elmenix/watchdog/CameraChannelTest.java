/*
 * Drives the camera method channel and the camera platform view end to end under Robolectric,
 * through DartSide, which records every reply and stream event. Each test creates the view through
 * the platform view registry and settles the main looper and background executor so provider
 * lookup and binding finish. It then checks the controller's bound use cases, preview frames,
 * capture files and events. events() drains the recorded list, so each assertion sees only what
 * arrived since the previous one. The one test that narrows the shared provider's lens set
 * restores it in finally so later tests see every lens.
 */
package com.elmenix.watchdog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Rational;
import android.widget.FrameLayout;

import app.camera2.CameraController;
import app.camera2.CameraPlatformView;

import capture.PhotoCapture;

import config.CameraControlImpl;

import provider.Camera;
import provider.CameraProvider;

import recorder.RecorderProvider;
import recorder.RecordingSession;

import usecase.CameraMode;
import usecase.Preview;
import usecase.UseCase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The "watchdog/camera" jobs and the camera view, with the events they send on "watchdog/camera_events". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraChannelTest {

    private static final String CAMERA = "watchdog/camera";
    /**
     * Expected capture name: the prefix, digit groups of 8, 6 and 3 joined by underscores, then
     * the extension; String.format fills the prefix and extension, for example IMG and jpg.
     */
    private static final String NAME = "SRC_%s_\\d{8}_\\d{6}_\\d{3}\\.%s";

    /**
     * JUnit makes a new instance per test, so every test starts its own activity and messenger.
     */
    private final DartSide dart = new DartSide();

    {
        // The initializer runs after the dart field is set, so the events channel is listened to
        // before any test body and camera events reach dart.events from the start.
        assertTrue(dart.messenger.listen("watchdog/camera_events"));
    }

    /** Creates the camera view as Dart does and lets the provider and the bind run. */
    private CameraController view(Map<String, Object> params) {
        // The id is always 1, which the dispose(1) calls rely on; the controller is read only
        // after settle because binding runs across the looper and the executor.
        dart.activity.getFlutterEngine().getPlatformViewRegistry().create(MainActivity.CAMERA_VIEW_TYPE, 1, params);
        dart.settle();
        return dart.activity.plugin.cameraView.controller;
    }

    private static Map<String, Object> portrait() {
        Map<String, Object> params = new HashMap<>();
        // With portrait set, binding does not wait for the view's shape, and the bind test expects
        // a 16:9 crop from it.
        params.put("captureOrientation", "portrait");
        return params;
    }

    /**
     * The same text serves as unit title and actor name, and the fixed timestampMs of 1000 lets
     * the recording test see it replaced when a recording starts.
     */
    private static Map<String, Object> watermark(String unitTitle, boolean showTime) {
        Map<String, Object> watermark = new HashMap<>();
        watermark.put("unitTitle", unitTitle);
        watermark.put("actorName", unitTitle);
        watermark.put("showTime", showTime);
        watermark.put("timestampMs", 1000L);
        return watermark;
    }

    private void idle(long ms) {
        // Moves the main looper's clock forward by ms, which runs delayed tasks such as the bind
        // timeout and the recording limit, and then settles the executor too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        dart.settle();
    }

    /** The events so far as "type" or "type code", then forgets them. */
    private List<String> events() {
        List<String> seen = new ArrayList<>();
        for (Object event : dart.events) {
            Map<?, ?> map = (Map<?, ?>) event;
            // An event map becomes "error bind_failed" when it carries type error and code
            // bind_failed, or plain "started" when it has no code.
            seen.add(map.get("type") + (map.containsKey("code") ? " " + map.get("code") : ""));
        }
        // Cleared so the next call returns only newer events.
        dart.events.clear();
        return seen;
    }

    private Map<?, ?> lastEvent() {
        // Reads without clearing, so tests call it before events() when they need both the payload
        // and the list.
        return (Map<?, ?>) dart.events.get(dart.events.size() - 1);
    }

    private File captureDir() {
        return new File(dart.activity.getExternalFilesDir(null), "capture");
    }

    /** Puts a plain file where the capture folder goes, so no capture file can be opened. */
    private void blockCaptureDir() throws IOException {
        File[] files = captureDir().listFiles();
        // listFiles gives null when the folder does not exist yet, and the loop then does nothing.
        for (File file : files == null ? new File[0] : files) {
            assertTrue(file.delete());
        }
        // The result is ignored because the folder may already be absent.
        captureDir().delete();
        // An empty regular file at the folder's path makes every later file creation under it
        // fail.
        Files.write(captureDir().toPath(), new byte[0]);
    }

    /** The bound camera makes one preview frame; the overlay draws it on its own thread, then the view shows it. */
    private Bitmap nextFrame(CameraController controller) {
        controller.camera.produceFrame();
        // The overlay draws the frame on its own thread, so that looper is idled before settle
        // passes the result to the main side.
        shadowOf(controller.watchdogState.thread.getLooper()).idle();
        dart.settle();
        return controller.previewView.frame;
    }

    private static boolean torch(Camera camera) {
        // Reads the control implementation's field directly, so the test sees the torch state the
        // camera was given.
        return ((CameraControlImpl) camera.getCameraControl()).torchEnabled;
    }

    @Test
    public void viewBindsPreviewPhotoAndVideoToTheBackLens() {
        CameraController controller = view(portrait());

        Camera camera = controller.camera;
        assertSame(CameraMode.BACK, camera.mode);
        List<UseCase> useCases = camera.group.useCases;
        // The order is fixed: preview, photo, then video.
        assertEquals(3, useCases.size());
        assertTrue(useCases.get(0) instanceof Preview);
        assertTrue(useCases.get(1) instanceof PhotoCapture);
        assertTrue(useCases.get(2) instanceof RecorderProvider);
        for (UseCase useCase : useCases) {
            assertSame(camera, useCase.camera);
            assertTrue(CameraProvider.INSTANCE.bound.contains(useCase));
        }
        // Portrait gives a 16:9 crop; the rotation test sees it flip to 9:16 after a quarter turn.
        assertEquals(new Rational(16, 9), controller.imageCapture.cropAspectRatio);
        // With no maxDurationMs in the params, the limit is 60000.
        assertEquals(60000L, controller.maxDurationMs);
        assertEquals(new ArrayList<String>(), events());
    }

    @Test
    public void aDeviceWithoutTheLensGivesProviderOrBindFailedEvents() {
        // The shared provider's lens set; clearing it simulates a device with no lens.
        Set<CameraMode> lenses = CameraProvider.INSTANCE.lenses;
        try {
            lenses.clear();
            view(portrait());
            // With no lens at all the failure is reported at provider level.
            assertEquals(Arrays.asList("error provider_failed"), events());
            // Disposed so the next create starts from a fresh view.
            dart.activity.getFlutterEngine().getPlatformViewRegistry().dispose(1);
            dart.settle();

            // With only the front lens present, the back-lens bind fails and the controller has no
            // camera.
            lenses.add(CameraMode.FRONT);
            CameraController controller = view(portrait());
            assertEquals(Arrays.asList("error bind_failed"), events());
            assertNull(controller.camera);
        } finally {
            // Restores every mode so later tests see all lenses, even when an assertion fails.
            lenses.addAll(EnumSet.allOf(CameraMode.class));
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeViewBindsOnlyOnceWiderThanTallAndTimesOutOnce() {
        // Null params carry no portrait orientation, so with the land qualifier the view waits to
        // be wider than tall before binding.
        dart.activity.getFlutterEngine().getPlatformViewRegistry().create(MainActivity.CAMERA_VIEW_TYPE, 1, null);
        CameraPlatformView cameraView = dart.activity.plugin.cameraView;
        // 200 by 300 is taller than wide, so the bind waits.
        cameraView.getView().setLayoutParams(new FrameLayout.LayoutParams(200, 300));
        dart.settle();

        // Still unbound and silent at 2900 ms; 200 ms more reaches 3000, giving one bind_timeout,
        // and another 3000 ms adds no second one.
        idle(2900);
        assertNull(cameraView.controller.camera);
        assertEquals(new ArrayList<String>(), events());
        idle(200);
        assertEquals(Arrays.asList("error bind_timeout"), events());
        idle(3000);
        assertEquals(new ArrayList<String>(), events());

        // 300 by 200 is wider than tall, so the bind happens at once, and in landscape no crop
        // ratio is set.
        cameraView.getView().setLayoutParams(new FrameLayout.LayoutParams(300, 200));
        dart.settle();
        assertSame(CameraMode.BACK, cameraView.controller.camera.mode);
        assertNull(cameraView.controller.imageCapture.cropAspectRatio);
    }

    @Test
    public void displayRotationTurnsTheBoundUseCasesWithoutRebinding() {
        CameraController controller = view(portrait());
        Camera camera = controller.camera;

        // Rotation 1 is a quarter turn; the same camera object afterwards shows the use cases
        // turned without a rebind.
        shadowOf(controller.previewView.getDisplay()).setRotation(1);
        dart.settle();
        assertSame(camera, controller.camera);
        assertEquals(1, controller.preview.getTargetRotation());
        assertEquals(1, controller.imageCapture.getTargetRotation());
        assertEquals(1, controller.videoCapture.getTargetRotation());
        assertEquals(new Rational(9, 16), controller.imageCapture.cropAspectRatio);
        assertEquals(new ArrayList<String>(), events());
    }

    @Test
    public void watermarkCardIsDrawnOnEveryPreviewFrame() {
        Map<String, Object> params = portrait();
        params.put("watermark", watermark("Unit 7", true));
        CameraController controller = view(params);

        Bitmap frame = nextFrame(controller);
        int width = frame.getWidth();
        int height = frame.getHeight();
        assertEquals(controller.previewView.getWidth(), width);
        // Pixels outside the card stay fully transparent, both the top-right corner and the
        // centre.
        assertEquals(0, frame.getPixel(width - 1, 0));
        assertEquals(0, frame.getPixel(width / 2, height / 2));
        // The card sits in the bottom-left corner; its header is the accent blue.
        int top = -1;
        // Scans down the column at one fifth of the width and takes the first pixel with any alpha
        // as the card's top.
        for (int y = 0; y < height && top < 0; y++) {
            if (Color.alpha(frame.getPixel(width / 5, y)) > 0) {
                top = y;
            }
        }
        // The card must start in the lower half of the frame.
        assertTrue("card top " + top, top > height / 2);
        // Six pixels below the top falls in the header: blue must exceed red by more than 100 and
        // alpha exceed 150.
        int header = frame.getPixel(width / 5, top + 6);
        assertTrue(Integer.toHexString(header), Color.blue(header) > Color.red(header) + 100 && Color.alpha(header) > 150);

        // An empty title with showTime false leaves that header pixel transparent on the next
        // frame.
        assertEquals(null, dart.call(CAMERA, "updateWatermark", watermark("", false)).value());
        frame = nextFrame(controller);
        assertEquals(0, Color.alpha(frame.getPixel(width / 5, top + 6)));

        dart.call(CAMERA, "updateWatermark", watermark("Unit 8", true));
        frame = nextFrame(controller);
        // Restoring a shown card gives exactly the same header pixel as before.
        assertEquals(header, frame.getPixel(width / 5, top + 6));
        assertEquals(new ArrayList<String>(), events());
    }

    @Test
    public void maxDurationIsClampedAtCreationAndBySetMaxDuration() {
        Map<String, Object> params = portrait();
        params.put("maxDurationMs", 1000);
        CameraController controller = view(params);
        // 1000 is below the 5000 minimum and is raised to it.
        assertEquals(5000L, controller.maxDurationMs);

        Map<String, Object> args = new HashMap<>();
        args.put("maxDurationMs", 600000);
        assertEquals(null, dart.call(CAMERA, "setMaxDuration", args).value());
        // 600000 is above the 300000 maximum and is lowered to it.
        assertEquals(300000L, controller.maxDurationMs);
        // A double is accepted too; 4999.9 is below the minimum and ends as 5000.
        args.put("maxDurationMs", 4999.9);
        dart.call(CAMERA, "setMaxDuration", args);
        assertEquals(5000L, controller.maxDurationMs);
        args.put("maxDurationMs", 42000);
        dart.call(CAMERA, "setMaxDuration", args);
        assertEquals(42000L, controller.maxDurationMs);

        // A double at creation is clamped the same way; view id 1 is created again without a
        // dispose.
        params.put("maxDurationMs", 600000.0);
        assertEquals(300000L, view(params).maxDurationMs);
    }

    @Test
    public void takePhotoAnswersThePathOfAJpegInTheCaptureFolder() throws IOException {
        view(portrait());
        String path = (String) dart.call(CAMERA, "takePhoto", null).value();

        File photo = new File(path);
        assertEquals(captureDir(), photo.getParentFile());
        assertTrue(photo.getName(), photo.getName().matches(String.format(NAME, "IMG", "jpg")));
        byte[] bytes = Files.readAllBytes(photo.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
    }

    @Test
    public void takePhotoIsNotReadyWithoutAViewAndFailsWhenCaptureCannot() throws IOException {
        // With no view created at all, the call fails with not_ready.
        assertEquals("not_ready", dart.call(CAMERA, "takePhoto", null).errorCode);

        // Null params and the default size leave nothing bound, so imageCapture is null and
        // takePhoto fails with photo_failed, answered exactly once.
        CameraController controller = view(null);
        assertNull(controller.imageCapture);
        DartSide.Reply unbound = dart.call(CAMERA, "takePhoto", null);
        assertEquals("photo_failed", unbound.errorCode);
        assertEquals(1, unbound.count);

        // A capture that cannot write its file.
        controller = view(portrait());
        // The capture folder is replaced by a file after binding, so the capture itself fails to
        // write.
        blockCaptureDir();
        DartSide.Reply failed = dart.call(CAMERA, "takePhoto", null);
        assertEquals("photo_failed", failed.errorCode);
        assertEquals(1, failed.count);
        // Photo failures come only as replies, never as events.
        assertEquals(new ArrayList<String>(), events());
    }

    @Test
    public void recordingSendsStartedThenStoppedWithItsPathAndDuration() throws IOException {
        CameraController controller = view(portrait());
        assertEquals(null, dart.call(CAMERA, "startRecording", null).value());
        // startRecording answers success at once and reports the start as an event.
        assertEquals(Arrays.asList("started"), events());
        assertEquals(true, dart.call(CAMERA, "isRecording", null).value());

        // Two seconds of looper time give a durationMs of exactly 2000.
        idle(2000);
        assertEquals(null, dart.call(CAMERA, "stopRecording", null).value());
        Map<?, ?> stopped = lastEvent();
        assertEquals(Arrays.asList("stopped"), events());
        File video = new File((String) stopped.get("path"));
        assertEquals(captureDir(), video.getParentFile());
        assertTrue(video.getName(), video.getName().matches(String.format(NAME, "VID", "mp4")));
        // Bytes 4 to 7 of an MP4 file hold the ftyp box type.
        assertEquals("ftyp", new String(Files.readAllBytes(video.toPath()), 4, 4, "US-ASCII"));
        assertEquals(2000L, stopped.get("durationMs"));
        assertEquals(false, stopped.get("autoStopped"));
        assertEquals(false, dart.call(CAMERA, "isRecording", null).value());
        // The controller drops its session once the recording stops.
        assertNull(controller.recorder);
    }

    @Test
    public void whileRecordingTheWatermarkKeepsItsStartTimeAndStartOrSwitchIsBusy() {
        Map<String, Object> params = portrait();
        params.put("watermark", watermark("Unit 7", true));
        CameraController controller = view(params);
        // Before any recording the watermark keeps the 1000 it was given.
        assertEquals(1000L, controller.watermark.timestampMs);

        // Starting restamps the watermark with the current time, which must lie between the
        // readings taken before and after the call.
        long before = System.currentTimeMillis();
        dart.call(CAMERA, "startRecording", null);
        long stamped = controller.watermark.timestampMs;
        assertTrue(stamped >= before && stamped <= System.currentTimeMillis());
        assertEquals("Unit 7", controller.watermark.unitTitle);
        RecordingSession recording = controller.recorder;
        Camera camera = controller.camera;

        // updateWatermark still answers success while recording, but the watermark keeps the text
        // it had when the recording started.
        assertEquals(null, dart.call(CAMERA, "updateWatermark", watermark("Unit 8", true)).value());
        assertEquals("Unit 7", controller.watermark.unitTitle);
        // startRecording and switchCamera answer success too, and report busy as events while the
        // recording and camera stay unchanged.
        assertEquals(null, dart.call(CAMERA, "startRecording", null).value());
        assertEquals(null, dart.call(CAMERA, "switchCamera", null).value());
        assertEquals(Arrays.asList("started", "error busy", "error busy"), events());
        assertSame(recording, controller.recorder);
        assertSame(camera, controller.camera);
        assertSame(CameraMode.BACK, controller.camera.mode);

        dart.call(CAMERA, "stopRecording", null);
        // After the stop the same update is applied.
        dart.call(CAMERA, "updateWatermark", watermark("Unit 8", true));
        assertEquals("Unit 8", controller.watermark.unitTitle);
    }

    @Test
    public void recordingStopsItselfAtTheMaximumDuration() {
        Map<String, Object> params = portrait();
        params.put("maxDurationMs", 5000);
        view(params);
        dart.call(CAMERA, "startRecording", null);

        // 4900 ms is short of the 5000 limit; 100 ms more sends reached_limit, then stopped with
        // durationMs 5000 and autoStopped true.
        idle(4900);
        assertEquals(Arrays.asList("started"), events());
        idle(100);
        Map<?, ?> stopped = lastEvent();
        assertEquals(Arrays.asList("reached_limit", "stopped"), events());
        assertEquals(5000L, stopped.get("durationMs"));
        assertEquals(true, stopped.get("autoStopped"));
        assertEquals(false, dart.call(CAMERA, "isRecording", null).value());
    }

    @Test
    public void aRecordingErrorComesAsAnErrorEventWithItsCode() throws IOException {
        Map<String, Object> params = portrait();
        params.put("maxDurationMs", 5000);
        CameraController controller = view(params);
        dart.call(CAMERA, "startRecording", null);
        // Ends the active recording with error code 3, which arrives as "error 3" with the
        // exception's message.
        controller.recorder.recorder.failActive(3, new IOException("disk full"));
        dart.settle();
        assertEquals("disk full", lastEvent().get("message"));
        assertEquals(Arrays.asList("started", "error 3"), events());
        assertEquals(false, dart.call(CAMERA, "isRecording", null).value());
        // Idling past the 5000 limit shows the failed recording sends nothing more.
        idle(6000);
        assertEquals(new ArrayList<String>(), events());

        // A recording whose file cannot be opened ends before it starts.
        blockCaptureDir();
        assertEquals(null, dart.call(CAMERA, "startRecording", null).value());
        // The call itself answers success; the failure to open the file arrives as code 5.
        assertEquals(Arrays.asList("error 5"), events());
        assertEquals(false, dart.call(CAMERA, "isRecording", null).value());
    }

    @Test
    public void startRecordingIsNotReadyWithoutAViewOrAVideoUseCase() {
        // With no view, start fails as a reply while stop answers a quiet success.
        assertEquals("not_ready", dart.call(CAMERA, "startRecording", null).errorCode);
        assertEquals(null, dart.call(CAMERA, "stopRecording", null).value());

        CameraController controller = view(null);
        assertNull(controller.videoCapture);
        // A view with no video use case answers success but reports not_ready as an event and
        // creates no session.
        assertEquals(null, dart.call(CAMERA, "startRecording", null).value());
        assertEquals(Arrays.asList("error not_ready"), events());
        assertNull(controller.recorder);
    }

    @Test
    public void audioIsRecordedOnlyWithRecordAudioGranted() {
        CameraController controller = view(portrait());
        dart.call(CAMERA, "startRecording", null);
        // Without RECORD_AUDIO the recording is made with no audio.
        assertFalse(controller.recorder.recorder.activeRecording.withAudio);
        dart.call(CAMERA, "stopRecording", null);

        // The same controller records with audio once the permission is granted.
        shadowOf(dart.activity.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        dart.call(CAMERA, "startRecording", null);
        assertTrue(controller.recorder.recorder.activeRecording.withAudio);
    }

    @Test
    public void switchCameraRebindsTheOtherLensAndTheTorchFollows() {
        // Created without settle, so setTorch runs before the bind; the call's own settle then
        // binds and applies the kept torch state.
        dart.activity.getFlutterEngine().getPlatformViewRegistry().create(MainActivity.CAMERA_VIEW_TYPE, 1, portrait());
        CameraController controller = dart.activity.plugin.cameraView.controller;
        Map<String, Object> on = new HashMap<>();
        on.put("on", true);
        // Before the bind: kept, then applied to the camera once bound.
        assertEquals(null, dart.call(CAMERA, "setTorch", on).value());
        Camera back = controller.camera;
        assertTrue(torch(back));

        assertEquals(null, dart.call(CAMERA, "switchCamera", null).value());
        Camera front = controller.camera;
        assertSame(CameraMode.FRONT, front.mode);
        // Switching unbinds every use case of the old group and clears its camera.
        for (UseCase useCase : back.group.useCases) {
            assertNull(useCase.camera);
            assertFalse(CameraProvider.INSTANCE.bound.contains(useCase));
        }
        assertSame(front, controller.preview.camera);
        // The torch setting follows the rebind to the new lens.
        assertTrue(torch(front));

        on.put("on", false);
        dart.call(CAMERA, "setTorch", on);
        assertFalse(torch(front));
        // Turning the torch off also clears the controller's own flag, so the next switch back
        // keeps it off.
        assertFalse(controller.torchEnabled);
        dart.call(CAMERA, "switchCamera", null);
        assertSame(CameraMode.BACK, controller.camera.mode);
        assertFalse(torch(controller.camera));
        assertEquals(new ArrayList<String>(), events());
    }

    @Test
    public void overlayErrorsComeAsEventsAndDisposeReleasesEverythingOnce() throws InterruptedException {
        CameraController controller = view(portrait());
        // An error from the overlay path becomes an overlay_failed event carrying its message.
        controller.cameraBinding.errorHandler.accept(new IllegalStateException("gl"));
        dart.settle();
        assertEquals("gl", lastEvent().get("message"));
        assertEquals(Arrays.asList("error overlay_failed"), events());

        dart.call(CAMERA, "startRecording", null);
        Camera camera = controller.camera;
        // Kept before dispose so they can still be checked after the controller lets go of them.
        Thread overlayThread = controller.watchdogState.thread;
        functions.ValueConsumer overlayErrors = controller.cameraBinding.errorHandler;
        dart.activity.getFlutterEngine().getPlatformViewRegistry().dispose(1);
        dart.settle();
        // Dispose must end the overlay thread; the join waits at most 5 s.
        overlayThread.join(5000);
        assertFalse(overlayThread.isAlive());
        for (UseCase useCase : camera.group.useCases) {
            assertFalse(CameraProvider.INSTANCE.bound.contains(useCase));
        }
        assertNull(controller.camera);
        // Disposing during a recording stops it with autoStopped false.
        assertEquals(false, lastEvent().get("autoStopped"));
        assertEquals(Arrays.asList("started", "stopped"), events());

        // A late overlay error is dropped, and the released camera takes no photo or video.
        overlayErrors.accept(new IllegalStateException("late"));
        dart.settle();
        assertEquals(new ArrayList<String>(), events());
        assertEquals(false, dart.call(CAMERA, "isRecording", null).value());
        assertEquals("photo_failed", dart.call(CAMERA, "takePhoto", null).errorCode);
        // After dispose, takePhoto fails as a reply, while startRecording answers success and
        // reports not_ready as an event.
        assertEquals(null, dart.call(CAMERA, "startRecording", null).value());
        assertEquals(Arrays.asList("error not_ready"), events());
    }

    @Test
    public void permissionsAreReportedAndAnUnknownMethodIsNotImplemented() {
        // The camera permission is not granted yet.
        assertEquals(false, dart.call(CAMERA, "hasCameraPermission", null).value());
        shadowOf(dart.activity.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.ACCESS_COARSE_LOCATION");
        assertEquals(true, dart.call(CAMERA, "hasCameraPermission", null).value());

        Map<?, ?> state = (Map<?, ?>) dart.call(CAMERA, "permissionState", null).value();
        // The order is camera, microphone, location, preciseLocation; coarse location alone gives
        // location true and preciseLocation false.
        assertArrayEquals(new Object[] {true, false, true, false},
                new Object[] {state.get("camera"), state.get("microphone"), state.get("location"), state.get("preciseLocation")});
        assertEquals(false, dart.call(CAMERA, "isRecording", null).value());

        // zoom is not a channel method, so the reply is notImplemented, exactly once.
        DartSide.Reply unknown = dart.call(CAMERA, "zoom", null);
        assertEquals("notImplemented", unknown.errorCode);
        assertEquals(1, unknown.count);
    }
}
