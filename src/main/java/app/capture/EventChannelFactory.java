package app.capture;

import android.content.Context;

import java.util.Map;

public final class EventChannelFactory {
    public final x7.v_2 codec;
    public final Session host;

    public EventChannelFactory(Session session) {
        this.host = session;
        this.codec = x7.v_2.a;
    }

    public final CameraPreviewHolder createChannel(Context context, Object obj) {
        context.getClass();
        Session session = this.host;
        int i = 0;
        // A non-Map creation argument becomes null. The holder is also stored on the session, and
        // its callback is bound to the session's emit(Map).
        CameraPreviewHolder cameraPreviewHolder = new CameraPreviewHolder(context, obj instanceof Map ? (Map) obj : null, new a0.v_2(1, this.host, Session.class, "emit", "emit(Ljava/util/Map;)V", i, i, 1));
        session.eventChannel = cameraPreviewHolder;
        return cameraPreviewHolder;
    }
}
