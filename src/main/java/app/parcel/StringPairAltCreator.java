/*
 * Rebuilds a ParcelRecords.StringPairAlt from a Parcel for Android's Parcelable mechanism. It
 * reads the same way StringPairCreator does: id 2 fills the first String and id 3 the second until
 * the data position reaches the end value from A, then it calls k and builds the record.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class StringPairAltCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = v2.b_2.A(parcel);
        // Both stay null if their id never appears; a repeated id keeps the last value read.
        String value1 = null;
        String value2 = null;

        // Each field header carries an id; ids 2 and 3 fill the constructor arguments, others are skipped
        while (parcel.dataPosition() < end) {
            int header = v2.b_2.t(parcel);
            int fieldId = v2.b_2.l(header);
            if (fieldId == 2) {
                value1 = v2.b_2.f(parcel, header);
            } else if (fieldId == 3) {
                value2 = v2.b_2.f(parcel, header);
            } else {
                v2.b_2.z(parcel, header);
            }
        }

        v2.b_2.k(parcel, end);
        return new ParcelRecords.StringPairAlt(value1, value2);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelRecords.StringPairAlt[size];
    }
}
