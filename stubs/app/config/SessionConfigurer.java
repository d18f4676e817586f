// Stand-in for a CameraX internal: surface release hook (the library can't be had here); only what an unused branch of DispatchTask references.
package app.config;

public interface SessionConfigurer {
    void apply();
}
