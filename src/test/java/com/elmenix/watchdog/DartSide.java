/*
 * Builds MainActivity with Robolectric and registers itself on the engine's messenger as the
 * receiving end, so outgoing method calls land in calls and stream events in events. call sends
 * one method and then settles. settle alternates idling the main looper with waiting on the
 * plugin's background executor, so work that moves between them finishes before a test reads the
 * results.
 */
package com.elmenix.watchdog;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.channel.BinaryMessenger;

import channel.MethodResult;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Starts MainActivity and plays the Dart side through the Flutter stand-in, recording what comes back. */
final class DartSide implements BinaryMessenger.DartSide {

    final MainActivity activity;
    final BinaryMessenger messenger;
    /**
     * Holds each event payload as sent, or an "error code" string for a stream error; tests read
     * and clear it directly.
     */
    final List<Object> events = new ArrayList<>();
    final List<String> calls = new ArrayList<>();

    DartSide() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor();
        messenger.setDartSide(this);
    }

    /** Calls a method and runs the main looper and the background executor until it is quiet. */
    Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        messenger.invokeMethod(channel, method, arguments, reply);
        settle();
        return reply;
    }

    void settle() {
        try {
            // Each round idles the main looper, then waits for an empty task on the executor;
            // three rounds allow for work that passes between the two several times.
            for (int i = 0; i < 3; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                activity.plugin.backgroundExecutor.submit(() -> { }).get();
            }
        } catch (Exception e) {
            // A failed or interrupted wait becomes a test failure.
            throw new AssertionError(e);
        }
        // A last idle delivers anything the final executor task posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void onMethodCall(String channel, String method, Object arguments) {
        calls.add(channel + " " + method + " " + arguments);
    }

    @Override
    public void onEvent(String channel, Object event) {
        events.add(event);
    }

    @Override
    public void onEventError(String channel, String code, String message, Object details) {
        events.add("error " + code);
    }

    /** The replies a call got; more than one is a fault. */
    static final class Reply implements MethodResult {
        final List<Object> values = new ArrayList<>();
        String errorCode;
        /**
         * Counts every reply of any kind, so a method that answers twice shows 2.
         */
        int count;

        @Override
        public void success(Object result) {
            values.add(result);
            count++;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            count++;
        }

        @Override
        public void notImplemented() {
            errorCode = "notImplemented";
            count++;
        }

        Object value() {
            // Fails on no reply, on more than one reply or on an error, so a single success(null)
            // returns null.
            if (count != 1 || errorCode != null) {
                throw new AssertionError("expected one success, got " + count + " replies, error " + errorCode);
            }
            return values.get(0);
        }
    }
}
