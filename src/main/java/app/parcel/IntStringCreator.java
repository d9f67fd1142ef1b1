/*
 * Rebuilds a ParcelRecords.IntString from a Parcel for Android's Parcelable mechanism.
 * createFromParcel reads headers until the data position reaches the end value from A, with id 2
 * filling the int and id 3 the String, then calls k with that end value and builds the record.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntStringCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = v2.b_2.A(parcel);
        // If id 2 or 3 is absent, the constructor gets 0 or null; a repeated id keeps its last
        // value.
        int value1 = 0;
        String value2 = null;

        // Each field header carries an id; ids 2 and 3 fill the constructor arguments, others are skipped
        while (parcel.dataPosition() < end) {
            int header = v2.b_2.t(parcel);
            int fieldId = v2.b_2.l(header);
            if (fieldId == 2) {
                value1 = v2.b_2.v(parcel, header);
            } else if (fieldId == 3) {
                value2 = v2.b_2.f(parcel, header);
            } else {
                v2.b_2.z(parcel, header);
            }
        }

        v2.b_2.k(parcel, end);
        return new ParcelRecords.IntString(value1, value2);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelRecords.IntString[size];
    }
}
