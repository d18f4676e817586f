// Stand-in for the Flutter embedding's binary messenger (the Flutter engine can't be had here).
package app.channel;

import app.channels.EventSink;
import app.channels.StreamHandler;

import callbacks.FileCallback;

import channel.ExternalResult;
import channel.MethodChannelHandler;
import channel.MethodResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries method calls and stream events between the Dart side (a test or the start example) and
 * the channels, in one process: values pass as they are, as the standard codec would decode them
 * (Map, List, String, Boolean, Integer/Long, Double). Everything runs on the calling thread, which
 * is the main thread, as on the engine's platform thread.
 */
public class BinaryMessenger {

    /** What native code sends to Dart. */
    public interface DartSide {
        void onMethodCall(String channel, String method, Object arguments);

        void onEvent(String channel, Object event);

        void onEventError(String channel, String code, String message, Object details);
    }

    final Map<String, MethodChannelHandler> handlers = new HashMap<>();
    final Map<String, StreamHandler> streamHandlers = new HashMap<>();
    private final Map<String, EventSink> activeSinks = new HashMap<>();
    private DartSide dartSide;

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    /** Dart calls a method on a channel; an unhandled channel answers notImplemented. */
    public void invokeMethod(String channel, String method, Object arguments, MethodResult reply) {
        MethodChannelHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        handler.onMethodCall(new ExternalResult(method, arguments), new FileCallback(reply));
    }

    /**
     * Dart listens to an event channel. Returns false when no stream handler is set. A sink sends
     * only while it is the channel's current one: after cancel, its events are dropped.
     */
    public boolean listen(final String channel) {
        StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        EventSink sink = new EventSink() {
            @Override
            public void success(Object event) {
                if (dartSide != null && activeSinks.get(channel) == this) {
                    dartSide.onEvent(channel, event);
                }
            }

            @Override
            public void error(String code, String message, Object details) {
                if (dartSide != null && activeSinks.get(channel) == this) {
                    dartSide.onEventError(channel, code, message, details);
                }
            }
        };
        // A second listen swaps sinks without calling onCancel, unlike Flutter's EventChannel,
        // which cancels the old stream first.
        activeSinks.put(channel, sink);
        // An exception from onListen reaches the caller here, while Flutter's EventChannel catches
        // it and replies an error.
        handler.onListen(sink);
        return true;
    }

    /** Dart cancels its subscription to an event channel. */
    public void cancel(String channel) {
        // onCancel runs even with no active sink, unlike Flutter's EventChannel, which replies an
        // error instead.
        activeSinks.remove(channel);
        StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onCancel();
        }
    }

    /** A null handler removes the current one. */
    public void setStreamHandler(String channel, StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    void send(String channel, String method, Object arguments) {
        if (dartSide != null) {
            dartSide.onMethodCall(channel, method, arguments);
        }
    }
}
