/*
 * Main-thread task on a CameraController, chosen by id. Id 0 stops the recording. Any other id
 * either refreshes the target rotation of use cases that are already present, or, before binding,
 * binds once the orientation matches and otherwise retries every 50 ms up to bindRetryLimit.
 * Failures go to Flutter through the controller's CameraDispatcher as rotation_failed, bind_failed
 * or bind_timeout events. retryCount is shared with CameraPlatformView, which resets it on
 * start-up and in dispose.
 */
package app.camera2;

import app.camera.CameraDispatcher;

import capture.PhotoCapture;

import recorder.RecorderProvider;

import usecase.OrientationUtil;
import usecase.Preview;

/** 主线程任务：0 为到时自动停止录制，其余为绑定相机或按屏幕旋转更新用例。 */
public final class PreviewTask implements Runnable {

    public final CameraController controller;
    public final int id;

    public PreviewTask(CameraController controller, int id) {
        this.id = id;
        this.controller = controller;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0: {
                this.controller.stopRecording(true);
                break;
            }
            default: {
                CameraController controller = this.controller;
                // Does nothing after dispose, so a retry that is still queued cannot bind a
                // released camera.
                if (controller.released) break;
                // When a preview use case is present this run only tracks rotation; binding is
                // handled further down.
                if (controller.preview != null) {
                    // The view is not attached to a display yet, so the run ends without changes.
                    if (controller.previewView.getDisplay() == null) break;
                    int targetRotation = controller.getRotation();
                    // boundRotation holds the rotation applied last, so an unchanged rotation
                    // skips every update.
                    if (targetRotation == controller.boundRotation) break;
                    try {
                        int newRotation = controller.getRotation();
                        if (newRotation != controller.boundRotation) {
                            controller.boundRotation = newRotation;
                            Preview preview = controller.preview;
                            // notifyRotationChanged is called only when updateTargetRotation
                            // reports a change.
                            if (preview != null && preview.updateTargetRotation(newRotation)) {
                                preview.notifyRotationChanged();
                            }
                            PhotoCapture imageCapture = controller.imageCapture;
                            if (imageCapture != null) {
                                // The old value is read before updateTargetRotation changes it,
                                // because the crop ratio turns by the difference in degrees.
                                int oldRotation = imageCapture.getTargetRotation();
                                if (imageCapture.updateTargetRotation(newRotation) && imageCapture.cropAspectRatio != null) {
                                    // Example: a turn from ROTATION_0 to ROTATION_270 passes
                                    // abs(270 - 0) = 270 to rotatedAspectRatio; the ratio is
                                    // touched only when one is set and the rotation really
                                    // changed.
                                    int oldDegrees = OrientationUtil.surfaceRotationToDegrees(oldRotation);
                                    imageCapture.cropAspectRatio = OrientationUtil.rotatedAspectRatio(Math.abs(OrientationUtil.surfaceRotationToDegrees(newRotation) - oldDegrees), imageCapture.cropAspectRatio);
                                }
                            }
                            RecorderProvider videoCapture = controller.videoCapture;
                            if (videoCapture != null && videoCapture.updateTargetRotation(newRotation)) {
                                videoCapture.notifyRotationChanged();
                            }
                        }
                        break;
                    }
                    catch (Exception error) {
                        // A failure is sent as rotation_failed with the exception message, or a
                        // fixed text when it has none; boundRotation may already hold the new
                        // value at this point.
                        CameraDispatcher eventSink = controller.eventSink;
                        String rotError = error.getMessage();
                        if (rotError == null) {
                            rotError = "\u65cb\u8f6c\u66f4\u65b0\u5931\u8d25";
                        }
                        eventSink.sendErrorEvent("rotation_failed", rotError);
                    }
                    break;
                }
                // Not bound yet: bind only when the orientation matches, and report a bind error
                // as bind_failed with the same message fallback.
                if (controller.isOrientationMatched()) {
                    try {
                        controller.bindUseCases();
                    }
                    catch (Exception e) {
                        CameraDispatcher eventSink = controller.eventSink;
                        String err = e.getMessage();
                        if (err == null) {
                            err = "\u76f8\u673a\u521d\u59cb\u5316\u5931\u8d25";
                        }
                        eventSink.sendErrorEvent("bind_failed", err);
                    }
                    break;
                }
                // Otherwise retry in 50 ms; removing any pending retryRunnable first keeps at most
                // one queued, and each retry adds one to retryCount until bindRetryLimit is
                // reached.
                if (controller.retryCount < controller.bindRetryLimit) {
                    controller.retryCount = controller.retryCount + 1;
                    controller.mainHandler.removeCallbacks(controller.retryRunnable);
                    controller.mainHandler.postDelayed(controller.retryRunnable, 50L);
                    break;
                }
                // Once retries run out, a bind_timeout event is sent and no further retry is
                // queued.
                controller.eventSink.sendErrorEvent("bind_timeout", "\u76f8\u673a\u5c31\u7eea\u8d85\u65f6\uff1a\u7b49\u5f85\u5e03\u5c40/\u6a2a\u5c4f\u5c31\u7eea\u8d85\u8fc7 " + 3 + " \u79d2");
            }
        }
    }
}
