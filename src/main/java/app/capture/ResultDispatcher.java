/*
 * Turns a single value into an answer on a FileCallback, with kind choosing how the value is read.
 * Kind 0 unwraps a Result into a path or a photo_failed error, kind 1 sends a location map or
 * null, kinds 2 and 3 post an event or error to the main looper, and any other kind sends the
 * value as a string.
 */
package app.capture;

import android.os.Handler;
import android.os.Looper;

import app.collections.MapUtils;
import app.core.MapEntry;
import callbacks.FileCallback;
import camera.dispatch.PostedTask;
import i8.Result;
import k7.EventPayload;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Map;

public final class ResultDispatcher implements Function1 {
    public final int kind;
    public final FileCallback channel;

    public ResultDispatcher(FileCallback result, int kind) {
        this.kind = kind;
        this.channel = result;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Object value = ((Result) obj).value;
                // The boxed value is either the success value or a failure; exceptionOrNull tells
                // them apart, and only a failure reports an error.
                Throwable error = Result.exceptionOrNull(value);
                if (error == null) {
                    channel.success((String) value);
                } else {
                    channel.error("photo_failed", error.getMessage(), null);
                }
                return Unit.INSTANCE;

            case 1:
                LocationFix fix = (LocationFix) obj;
                // With no fix the callback still succeeds, with a null payload.
                Map<String, Object> payload = null;
                if (fix != null) {
                    payload = MapUtils.mapOf(new MapEntry[] {
                            new MapEntry("lat", fix.lat),
                            new MapEntry("lon", fix.lon),
                            new MapEntry("accuracy", fix.accuracy),
                            new MapEntry("provider", fix.provider),
                            new MapEntry("ageMs", fix.ageMs)
                    });
                }
                channel.success(payload);
                return Unit.INSTANCE;

            case 2:
                EventPayload event = (EventPayload) obj;
                // Delivery is posted to the main looper instead of running on the calling thread.
                new Handler(Looper.getMainLooper()).post(new PostedTask(14, channel, event));
                return Unit.INSTANCE;

            default:
                // Only kind 3 matches here; every other kind falls through to a plain string
                // success.
                switch (this.kind) {
                    case 3:
                        Exception exception = (Exception) obj;
                        new Handler(Looper.getMainLooper()).post(new ErrorReportTask(exception, channel));
                        return Unit.INSTANCE;
                }
                channel.success((String) obj);
                return Unit.INSTANCE;
        }
    }
}
