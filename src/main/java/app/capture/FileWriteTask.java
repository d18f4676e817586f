package app.capture;

import android.os.Handler;

import java.io.File;

public final class FileWriteTask implements Runnable {
    public final File outputFile;
    public final Session host;
    public final String text;
    public final l6.k_2 callback;
    public final WatermarkModel watermarkModel;

    public FileWriteTask(File file, WatermarkModel watermarkModel, String text, Session session, l6.k_2 result) {
        this.outputFile = file;
        this.watermarkModel = watermarkModel;
        this.text = text;
        this.host = session;
        this.callback = result;
    }

    @Override
    public final void run() {
        File file = this.outputFile;
        WatermarkModel watermarkModel = this.watermarkModel;
        String text = this.text;
        Session session = this.host;
        Handler handler = session.mainHandler;
        l6.k_2 result = this.callback;
        try {
            // The file work runs on whichever thread calls run(), but both the path and any
            // exception are posted to the main handler, so this task reports to the callback only
            // from the main looper.
            handler.post(new PathCallbackTask(result, g5.c0_2.b(file, watermarkModel, text, new SessionCallback(0, session, text)), 0));
        } catch (Exception e) {
            handler.post(new ErrorReportTask(result, e, 0));
        }
    }
}
