// Stand-in for the Flutter embedding's FlutterEngine (the Flutter engine can't be had here).
package io.flutter.embedding.engine;

import android.content.Context;
import android.view.ViewGroup;

import app.channel.BinaryMessenger;

import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterEngine {

    private final BinaryMessenger messenger = new BinaryMessenger();
    private final PlatformViewRegistry platformViewRegistry;

    /**
     * Unlike Flutter's engine, this takes a container view, where the registry adds platform
     * views.
     */
    public FlutterEngine(Context context, ViewGroup container) {
        this.platformViewRegistry = new PlatformViewRegistry(context, container);
    }

    public BinaryMessenger getDartExecutor() {
        return messenger;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }
}
