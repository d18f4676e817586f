/*
 * Receives the service's replies on a local Binder object and forwards them to the waiting task.
 * For each handled code, onTransact reads a Status, plus a payload parcelable for codes 1 to 3,
 * and checks that the parcel was fully consumed. For codes 1 and 2 it then hands the status,
 * payload and task source to ModuleInstallDispatch. The mode fixed at construction must match the
 * reply code: mode 0 accepts only code 1 with an availability response, and mode 1 accepts only
 * code 2 with an install response.
 */
package app.moduleinstall;

import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

import app.camera3.ModuleInstallDispatch;

import binder.BinderStub;
import binder.ParcelHelper;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ModuleInstallCallbacksStub extends BinderStub implements IInterface {

    public ModuleInstallCallbacksStub(TaskCompletionSource callback, int mode) {
        super("com.google.android.gms.common.moduleinstall.internal.IModuleInstallCallbacks", 0);
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            if (code != 2) {
                // Codes 3 (status plus progress) and 4 (status only) are read and checked, then
                // throw UnsupportedOperationException in either mode.
                if (code == 3) {
                    Status status = (Status) ParcelHelper.readParcelable(data, Status.CREATOR);
                    moduleresult.ModuleInstallProgress progress = (moduleresult.ModuleInstallProgress) ParcelHelper.readParcelable(data, moduleresult.ModuleInstallProgress.CREATOR);
                    ParcelHelper.checkEnd(data);
                    throw new UnsupportedOperationException();
                } else if (code == 4) {
                    Status status = (Status) ParcelHelper.readParcelable(data, Status.CREATOR);
                    ParcelHelper.checkEnd(data);
                    throw new UnsupportedOperationException();
                } else {
                    // Unknown codes return false, so the transaction counts as not handled.
                    return false;
                }
            } else {
                Status status = (Status) ParcelHelper.readParcelable(data, Status.CREATOR);
                moduleresult.ModuleInstallResponse response = (moduleresult.ModuleInstallResponse) ParcelHelper.readParcelable(data, moduleresult.ModuleInstallResponse.CREATOR);
                ParcelHelper.checkEnd(data);
                // A code-2 reply reaching a mode-0 stub throws instead of completing the task.
                switch (mode) {
                    case 1:

                        ModuleInstallDispatch.dispatch(status, response, callback);

                        return true;
                    default:
                        throw new UnsupportedOperationException();
                }
            }
        } else {
            Status status = (Status) ParcelHelper.readParcelable(data, Status.CREATOR);
            moduleresult.ModuleAvailabilityResponse availability = (moduleresult.ModuleAvailabilityResponse) ParcelHelper.readParcelable(data, moduleresult.ModuleAvailabilityResponse.CREATOR);
            ParcelHelper.checkEnd(data);
            // A code-1 reply reaching a mode-1 stub throws the same way.
            switch (mode) {
                case 0:
                    ModuleInstallDispatch.dispatch(status, availability, callback);

                    return true;
                default:
                    throw new UnsupportedOperationException();
            }

        }
    }

    public final int mode;

    public final TaskCompletionSource callback;

}
