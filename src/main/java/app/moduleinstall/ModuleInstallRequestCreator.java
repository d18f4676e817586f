/*
 * Rebuilds a ModuleInstallRequest from a parcel written by its writeToParcel. It reads field
 * headers until the object's end position and dispatches on the field id held in each header's low
 * 16 bits. Ids it does not know are skipped, so a parcel with extra fields still reads. Absent
 * fields keep their defaults: null for the list and strings, and false for the flag.
 */
package app.moduleinstall;

import android.os.Parcel;
import android.os.Parcelable;

import app.camera3.SafeParcelReader;

import java.util.ArrayList;

public final class ModuleInstallRequestCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String accountName = null,
                sessionId = null;
        ArrayList features = null;
        boolean allowAll = false;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The cast to char keeps the low 16 bits; a header of 0x00040003 gives id 3.
            switch ((char) header) {
                case 1:
                    features = SafeParcelReader.createTypedList(parcel, header, feature.Feature.CREATOR);
                    break;
                case 2:
                    allowAll = SafeParcelReader.readBoolean(header, parcel);
                    break;
                case 3:
                    accountName = SafeParcelReader.createString(header, parcel);
                    break;
                case 4:
                    sessionId = SafeParcelReader.createString(header, parcel);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(header, parcel);
            }
        }

        // Checks that reading stopped exactly at the end position taken from the header.
        SafeParcelReader.finishObjectHeader(end, parcel);
        return new ModuleInstallRequest(features,
                allowAll,
                accountName,
                sessionId);
    }

    @Override
    public final Object[] newArray(int parcel) {
        return new ModuleInstallRequest[parcel];
    }
}
