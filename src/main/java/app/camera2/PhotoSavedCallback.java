/*
 * Bridges the capture's two save callbacks to one ResultCallback, which receives either a path
 * string or a Failure, depending on which callback fires.
 */
package app.camera2;

import android.net.Uri;

import app.results.Failure;

import capture.PhotoCapture;

import java.io.File;

/**
 * Answers takePhoto once the capture is done: the saved file's absolute path, or, through
 * {@link ResultCallback} kind 0, photo_failed with the capture error's message. Kind 0 is the only
 * kind; controller is the camera controller that took the photo.
 */
public final class PhotoSavedCallback implements PhotoCapture.OnImageSavedCallback {

    public final ResultCallback resultCallback;
    public final File file;
    public final CameraController controller;
    public final int kind;

    public PhotoSavedCallback(ResultCallback resultCallback, File file, CameraController controller, int kind) {
        this.resultCallback = resultCallback;
        this.file = file;
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void onImageSaved(Uri savedUri) {
        // savedUri is not used; the path comes from the file this callback was built with.
        resultCallback.invoke(file.getAbsolutePath());
    }

    @Override
    public final void onError(Exception error) {
        // The exception is wrapped, not thrown, so the failure reaches the caller through the same
        // callback.
        resultCallback.invoke(new Failure(error));
    }
}
