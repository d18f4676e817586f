package app.camera2;

import kotlin.Unit;

import callbacks.FileCallback;

import kotlin.jvm.functions.Function0;

import java.io.File;

/**
 * A deferred action whose invoke() queues the pair save (kind 0). kind fixes the meaning and types of arg1
 * to arg4.
 */
public final class CameraComponentSupplier implements Function0 {
    public final int kind;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;

    public CameraComponentSupplier(Object arg1, Object arg2, Object arg3, Object arg4, int kind) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                WatchdogPlugin watchdogPlugin = (WatchdogPlugin) arg1;
                File watermarkedFile = (File) arg2;
                File sourceFile = (File) arg3;
                FileCallback callback = (FileCallback) arg4;
                // Kind 0 only queues the work on the background executor and returns Unit at once.
                // The callback is handed to the queued task.
                watchdogPlugin.backgroundExecutor.execute(new DispatchTask(watchdogPlugin, watermarkedFile, sourceFile, callback, 0));
                return Unit.INSTANCE;
            }
            default: {
                throw new IllegalStateException();
            }
        }
    }
}
