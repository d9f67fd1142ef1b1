/*
 * Rebuilds a ParcelRecords.DoublePair from a Parcel for Android's Parcelable mechanism.
 * createFromParcel reads headers until the parcel's data position reaches the end value returned
 * by A, sending id 2 to the first double and id 3 to the second. It then calls k with that end
 * value and builds the pair. newArray returns a DoublePair array of the requested size with every
 * element null.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class DoubleCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = v2.b_2.A(parcel);
        // Defaults used when id 2 or 3 never appears; a repeated id keeps the last value read.
        double value1 = 0.0;
        double value2 = 0.0;

        // Each field header carries an id; ids 2 and 3 fill the constructor arguments, others are skipped
        while (parcel.dataPosition() < end) {
            int header = v2.b_2.t(parcel);
            int fieldId = v2.b_2.l(header);
            if (fieldId == 2) {
                value1 = v2.b_2.p(parcel, header);
            } else if (fieldId == 3) {
                value2 = v2.b_2.p(parcel, header);
            } else {
                v2.b_2.z(parcel, header);
            }
        }

        v2.b_2.k(parcel, end);
        return new ParcelRecords.DoublePair(value1, value2);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelRecords.DoublePair[size];
    }
}
