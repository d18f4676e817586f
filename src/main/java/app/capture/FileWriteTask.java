/*
 * A Runnable that applies a watermark to a file on whatever thread runs it, then reports back
 * through the plugin's main Handler. Success posts a PathCallbackTask with applyWatermark's
 * result, and a thrown Exception posts an ErrorReportTask instead.
 */
package app.capture;

import android.os.Handler;

import app.camera3.PhotoWatermarker;

import callbacks.FileCallback;

import java.io.File;

public final class FileWriteTask implements Runnable {
    public final File outputFile;
    public final WatchdogPlugin host;
    public final String text;
    public final FileCallback callback;
    public final WatermarkModel watermarkModel;

    public FileWriteTask(File file, WatermarkModel watermarkModel, String text, WatchdogPlugin plugin, FileCallback result) {
        this.outputFile = file;
        this.watermarkModel = watermarkModel;
        this.text = text;
        this.host = plugin;
        this.callback = result;
    }

    @Override
    public final void run() {
        File file = this.outputFile;
        WatermarkModel watermarkModel = this.watermarkModel;
        String text = this.text;
        WatchdogPlugin plugin = this.host;
        Handler handler = plugin.mainHandler;
        FileCallback result = this.callback;
        try {
            // applyWatermark finishes before post is called, so the file work happens on the
            // running thread. Only the callback is handed to the main handler.
            handler.post(new PathCallbackTask(result, PhotoWatermarker.applyWatermark(file, watermarkModel, text, new SessionCallback(0, plugin, text)), 0));
        } catch (Exception e) {
            // Only Exception subclasses are caught. An Error propagates out of run, and no
            // callback is posted for it.
            handler.post(new ErrorReportTask(result, e, 0));
        }
    }
}
