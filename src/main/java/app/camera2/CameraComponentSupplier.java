/*
 * Wraps a call on a plugin, two files and a callback as a Kotlin Function0. invoke() does no file
 * work itself: it hands the plugin's background executor a DispatchTask and returns Unit at once,
 * so the work runs later on that executor's thread.
 */
package app.camera2;

import kotlin.Unit;

import callbacks.FileCallback;

import kotlin.jvm.functions.Function0;

import java.io.File;

/**
 * A deferred action whose invoke() queues the pair save (kind 0). kind fixes the meaning and types of first
 * to fourth.
 */
public final class CameraComponentSupplier implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public CameraComponentSupplier(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                WatchdogPlugin watchdogPlugin = (WatchdogPlugin) first;
                File watermarkedFile = (File) second;
                File sourceFile = (File) third;
                FileCallback callback = (FileCallback) fourth;
                // The argument order here (plugin, watermarked, source, callback) must match what
                // DispatchTask kind 0 expects.
                watchdogPlugin.backgroundExecutor.execute(new DispatchTask(watchdogPlugin, watermarkedFile, sourceFile, callback, 0));
                return Unit.INSTANCE;
            }
            default: {
                // A kind other than 0 is accepted by the constructor and fails only when invoke()
                // runs.
                throw new IllegalStateException();
            }
        }
    }
}
