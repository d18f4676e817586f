/*
 * Sends a module install request to the remote service over Binder when the API framework runs the
 * call with a connected service client and a task completion source. The action fixed at
 * construction picks one of two transactions. Action 0 sends transaction code 1 with a callbacks
 * stub in mode 0. Any other action sends code 2 with a stub in mode 1, plus a trailing null
 * binder. The stub is how the service's reply reaches the task.
 */
package app.moduleinstall;

import android.os.Parcel;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class InstallCallbackInvoker implements call.RemoteCall {

    public InstallCallbackInvoker(ModuleInstallApi api, ModuleInstallRequest request, int action) {
        this.action = action;
        this.request = request;
    }

    @Override
    public final void accept(Object serviceClient, Object callback) {
        switch (action) {
            case 0:
                ModuleInstallRequest request = this.request;
                common.ServiceClient client = (ModuleInstallServiceClient) serviceClient;
                TaskCompletionSource taskSource = (TaskCompletionSource) callback;
                ModuleInstallCallbacksStub stub = new ModuleInstallCallbacksStub(taskSource, 0);
                binder.ServiceProxy proxy = (ModuleInstallServiceProxy) client.getService();
                Parcel parcel = Parcel.obtain();
                // The interface token goes first, ahead of the callback binder and the request,
                // matching the order the parcel is built in.
                parcel.writeInterfaceToken(proxy.descriptor);
                int i = binder.ParcelHelper.value;
                parcel.writeStrongBinder(stub);
                binder.ParcelHelper.writeParcelable(parcel, request);
                // Transaction 1 pairs with a mode-0 stub, which accepts only availability replies.
                proxy.transact(1, parcel);
                return;
            default:
                request = this.request;
                client = (ModuleInstallServiceClient) serviceClient;
                taskSource = (TaskCompletionSource) callback;
                stub = new ModuleInstallCallbacksStub(taskSource, 1);
                proxy = (ModuleInstallServiceProxy) client.getService();
                parcel = Parcel.obtain();
                parcel.writeInterfaceToken(proxy.descriptor);
                i = binder.ParcelHelper.value;
                parcel.writeStrongBinder(stub);
                binder.ParcelHelper.writeParcelable(parcel, request);
                // Transaction 2 carries an extra binder slot after the request, which is filled
                // with null here.
                parcel.writeStrongBinder(null);
                proxy.transact(2, parcel);
        }
    }

    public final int action;
    public final ModuleInstallRequest request;

}
