package app.camera2;

import android.content.Context;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;

import adapter.FactoryAdapter;

import base.LazyValue;
import base.Unit;

import channel.FileCallback;

import compat.ValuePair;

import component.ComponentArgs;

import config.ComponentConfig;

import contexts.AppContexts;

import core.OutputConfig;

import functions.Callback;

import graph.GraphConfig;

import holder.ComponentHolder;

import impl.ThreadConfig;

import pipe.HintsState;
import pipe.PipeConfig;

import pipeline.PipeBuilder;
import pipeline.PipeConfigBundle;
import pipeline.PipeParams;
import pipeline.PipeRuntime;
import pipeline.ThreadSettings;

import threads.ExecutorWrapper;

import app.camera3.Log2;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Executor;

/**
 * A Callback whose create() builds one of three objects. kind fixes the meaning and types of arg1
 * to arg4.
 */
public final class CameraComponentSupplier implements Callback {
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
    public final Object create() {
        switch (kind) {
            case 0: {
                WatchdogPlugin watchdogPlugin = (WatchdogPlugin) arg1;
                File file = (File) arg2;
                File file2 = (File) arg3;
                FileCallback callback = (FileCallback) arg4;
                // Kind 0 only queues the work on the background executor and returns Unit at once.
                // The callback is handed to the queued task.
                watchdogPlugin.backgroundExecutor.execute(new DispatchTask(watchdogPlugin, file, file2, callback, 0));
                return Unit.INSTANCE;
            }
            case 1: {
                Context appContext = (Context) arg1;
                ThreadConfig threadConfig = (ThreadConfig) arg2;
                ComponentHolder captureState = (ComponentHolder) arg3;
                ValuePair compatImpl = (ValuePair) arg4;
                Trace.beginSection("CameraFactoryAdapter#appComponent");
                long startTime = SystemClock.elapsedRealtimeNanos();
                PipeRuntime pvModel = (PipeRuntime) ((LazyValue) captureState.lazyPipe).getValue();
                HintsState hintsState = (HintsState) captureState.hints;
                OutputConfig outputFormat = (OutputConfig) captureState.outputConfig;
                ComponentArgs builder = new ComponentArgs();
                builder.context = appContext;
                builder.threadConfig = threadConfig;
                builder.pipe = pvModel;
                builder.compat = compatImpl;
                builder.hints = hintsState;
                builder.outputConfig = outputFormat;
                FactoryAdapter adapter = new FactoryAdapter(builder);
                // The elapsed time is in nanoseconds, and dividing by 1E06 gives milliseconds. For
                // example, 2,500,000 ns logs as "2.500 ms". The message is only built when the tag
                // is loggable.
                if (Log2.isLoggable("CXCP")) {
                    Log.d("CXCP",
                            "Created CameraFactoryAdapter in "
                            .concat(String.format(null, "%.3f ms",
                            Arrays.copyOf(new Object[]{Double.valueOf((SystemClock.elapsedRealtimeNanos()
                            - startTime) / 1E06)}, 1))));
                }
                Trace.endSection();
                return adapter;
            }
            default: {
                PipeConfig pipeConfig = (PipeConfig) arg1;
                Context appContext = (Context) arg2;
                ThreadConfig threadConfig = (ThreadConfig) arg3;
                ComponentConfig components = (ComponentConfig) arg4;
                PipeRuntime pipe;
                try {
                    // endSection runs in finally, so a failing build still closes the trace
                    // section it opened.
                    Trace.beginSection("Create CameraPipe");
                    long start = SystemClock.elapsedRealtimeNanos();
                    Context context = AppContexts.resolve(appContext);
                    Executor executor = threadConfig.executor;
                    ExecutorWrapper executorWrapper = new ExecutorWrapper(executor);
                    ThreadSettings threadSettings = new ThreadSettings(executorWrapper, 119);
                    ValuePair compat = pipeConfig.compat;
                    // compat.first must be a GraphConfig and compat.second a ValuePair, or the
                    // casts throw.
                    GraphConfig graphConfig = (GraphConfig) compat.first;
                    ValuePair secondary = (ValuePair) compat.second;
                    PipeConfigBundle bundle = new PipeConfigBundle(graphConfig, secondary, components);
                    pipe = PipeBuilder.build(new PipeParams(context, threadSettings, bundle));
                    String logTag = "CXCP";
                    if (Log2.isLoggable(logTag)) {
                        Log.d(logTag,
                                "Created CameraPipe in "
                                .concat(String.format(null, "%.3f ms",
                                Arrays.copyOf(new Object[]{Double.valueOf((SystemClock.elapsedRealtimeNanos()
                                - start) / 1E06)}, 1))));
                    }
                } finally {
                    Trace.endSection();
                }
                return pipe;
            }
        }
    }
}
