// Stand-in for ProfileInstaller's DiagnosticsCallback (the library can't be had here); only what an unused branch of CameraDispatcher references.
package profiles;

public interface DiagnosticsListener {
    void logCompressedProfile();

    void onResultCode(int resultCode, Object data);
}
