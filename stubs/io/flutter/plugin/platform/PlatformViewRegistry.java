// Stand-in for the Flutter embedding's platform-view registry (the Flutter engine can't be had here).
package io.flutter.plugin.platform;

import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a platform view from its factory by view type, as the engine does when Dart creates one,
 * and adds it to the activity's view hierarchy; disposing removes it again.
 */
public class PlatformViewRegistry {

    private final Context context;
    private final ViewGroup container;
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();

    public PlatformViewRegistry(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    public boolean registerViewFactory(String viewType, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewType, factory) == null;
    }

    public PlatformView create(String viewType, int viewId, Object creationParams) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        }
        PlatformView view = factory.create(context, viewId, creationParams);
        views.put(viewId, view);
        // The view always fills the container here, while Flutter sizes and places a platform view
        // as the Dart layout asks.
        container.addView(view.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void dispose(int viewId) {
        PlatformView view = views.remove(viewId);
        if (view != null) {
            container.removeView(view.getView());
            view.dispose();
        }
    }
}
