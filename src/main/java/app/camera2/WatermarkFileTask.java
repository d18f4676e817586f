/*
 * Watermarks one file with a WatermarkModel and timestamp on whatever thread runs it. It then
 * posts either the resulting path or the caught exception to the plugin's main Handler for the
 * callback.
 */
package app.camera2;

import android.os.Handler;

import app.camera3.PhotoWatermarker;

import java.io.File;

import callbacks.FileCallback;

public final class WatermarkFileTask implements Runnable {

    public final WatchdogPlugin plugin;
    public final String timestamp;
    public final File file;
    public final WatermarkModel model;
    public final FileCallback callback;

    public WatermarkFileTask(final File file, final WatermarkModel model, final String timestamp, final WatchdogPlugin plugin, final FileCallback callback) {
        this.file = file;
        this.model = model;
        this.timestamp = timestamp;
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final Handler mainHandler = this.plugin.mainHandler;
        final FileCallback fileCallback = this.callback;
        // Any exception from applyWatermark is caught, so the callback receives either a path
        // through PathCallbackTask kind 0 or an error, on the main thread in both cases.
        try {
            mainHandler.post(new PathCallbackTask(fileCallback, PhotoWatermarker.applyWatermark(this.file, this.model, this.timestamp, new ResultCallbackFunction(0, this.plugin, this.timestamp)), 0));
        }
        catch (Exception ex) {
            mainHandler.post(new ErrorReporter(fileCallback, ex, 0));
        }
    }
}
