// Stand-in for ProfileInstaller's ProfileInstallReceiver (the library can't be had here); only what an unused branch of CameraDispatcher references.
package androidx.profileinstaller;

public class ProfileInstallReceiver {

    /**
     * Drops the code, unlike Android's BroadcastReceiver, which stores it.
     */
    public void setResultCode(int code) {
    }
}
