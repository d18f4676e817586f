/*
 * Immutable parcelable request holding the features to install, a flag and two optional strings.
 * fromModuleApis gathers the features of several APIs into a TreeSet ordered by FeatureComparator.
 * Entries with the same name and version therefore collapse into one, and the list comes out
 * sorted by name and then version. writeToParcel emits the fields under ids 1 to 4, and
 * ModuleInstallRequestCreator reads them back by the same ids.
 */
package app.moduleinstall;

import android.os.Parcel;
import android.os.Parcelable;

import app.camera3.SafeParcelWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import clientapi.OptionalModuleApi;

import common.Preconditions;

/**
 * A request for optional modules to be installed.
 */
public final class ModuleInstallRequest extends safeparcel.SafeParcelable {

    public static final Parcelable.Creator<ModuleInstallRequest> CREATOR =
            new ModuleInstallRequestCreator();

    public ModuleInstallRequest(ArrayList features,
            boolean allowAll,
            String accountName,
            String sessionId) {
        // The feature list must not be null; an empty list is allowed, and installModules tests
        // for it.
        Preconditions.checkNotNull(features);
        this.features = features;
        this.allowAll = allowAll;
        this.accountName = accountName;
        this.sessionId = sessionId;
    }

    public static ModuleInstallRequest fromModuleApis(List apis, boolean allowAll) {
        // Two APIs both declaring feature x at version 2 leave one entry, while x at versions 1
        // and 2 stays as two entries, version 1 first.
        TreeSet set = new TreeSet(FeatureComparator.INSTANCE);

        for (OptionalModuleApi api : (List<OptionalModuleApi>) apis) {
            Collections.addAll(set, api.getOptionalFeatures());
        }

        return new ModuleInstallRequest(new ArrayList(set),
                allowAll, null,
                null);
    }

    @Override
    public final boolean equals(Object o) {
        if (null == o) {
            return false;
        } else if (!(o instanceof ModuleInstallRequest)) {
            return false;
        } else {
            ModuleInstallRequest e = (ModuleInstallRequest) o;
            // Compares the same four fields that hashCode mixes, so equal requests hash alike.
            return allowAll == e.allowAll && Preconditions.equal(
                    features, e.features)
                    && Preconditions.equal(accountName, e.accountName)
                    && Preconditions.equal(sessionId, e.sessionId);
        }
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{
                allowAll, features, accountName, sessionId
        });
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Opens the object header; the saved position i lets finishObjectHeader patch in the total
        // length afterwards.
        int i = SafeParcelWriter.beginObjectHeader(20293, parcel);
        SafeParcelWriter.writeTypedList(parcel, 1, this.features);
        // The flag has no helper writer here, so a field header with id 2 and size 4 is written by
        // hand before the raw int 1 or 0.
        SafeParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.allowAll ? 1 : 0);
        SafeParcelWriter.writeString(parcel, 3, this.accountName);
        SafeParcelWriter.writeString(parcel, 4, this.sessionId);
        SafeParcelWriter.finishObjectHeader(i, parcel);
    }

    public final List features;
    public final boolean allowAll;
    public final String accountName;
    public final String sessionId;
}
