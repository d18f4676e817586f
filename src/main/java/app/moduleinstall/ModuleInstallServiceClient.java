/*
 * Binds to the module install service and wraps the returned binder in ModuleInstallServiceProxy.
 * The overrides supply the base client with the service descriptor and the start action used to
 * reach the service. They also supply the advertised feature list, a minimum APK version and an
 * on-demand flag. InstallCallbackInvoker later casts getService() to the proxy built here.
 */
package app.moduleinstall;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import binder.ModuleFeatures;

public final class ModuleInstallServiceClient extends common.ServiceClient {
    public ModuleInstallServiceClient(Context context,
            Looper looper,
            int settings,
            clientsettings.ClientSettings options,
            clientapi.ConnectionCallbacks callback,
            clientapi.OnFailureListener connectionFailedListener) {
        super(context, looper, settings, options, callback, connectionFailedListener);
    }

    @Override
    public final IInterface createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            // A binder living in this process has its local interface reused; otherwise a new
            // proxy wraps the remote binder. For a non-null binder the result is therefore always
            // a ModuleInstallServiceProxy.
            IInterface iinterface = binder.queryLocalInterface(
                    "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService");
            return !(iinterface instanceof ModuleInstallServiceProxy) ?
                    new ModuleInstallServiceProxy(binder,
                            "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService", 0)
                    : (ModuleInstallServiceProxy) iinterface;
        }
    }

    @Override
    public final feature.Feature[] getFeatures() {
        return ModuleFeatures.ALL_FEATURES;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService";
    }

    @Override
    public final int getMinApkVersion() {
        return 17895000;
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.chimera.container.moduleinstall.ModuleInstallService.START";
    }

    @Override
    public final boolean isAvailableOnDemand() {
        return true;
    }

}
