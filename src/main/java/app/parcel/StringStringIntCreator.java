/*
 * Rebuilds a ParcelRecords.StringStringInt from a Parcel for Android's Parcelable mechanism.
 * createFromParcel reads headers until the data position reaches the end value from A: id 2 fills
 * the first String, id 3 the second and id 4 the int. It then calls k with that end value and
 * passes the three values to the constructor.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class StringStringIntCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = v2.b_2.A(parcel);
        // Absent ids leave null, null and 0 respectively, and a repeated id keeps the last value
        // read.
        String value1 = null;
        String value2 = null;
        int value3 = 0;

        // Each field header carries an id; ids 2..4 fill the constructor arguments, others are skipped
        while (parcel.dataPosition() < end) {
            int header = v2.b_2.t(parcel);
            int fieldId = v2.b_2.l(header);
            if (fieldId == 2) {
                value1 = v2.b_2.f(parcel, header);
            } else if (fieldId == 3) {
                value2 = v2.b_2.f(parcel, header);
            } else if (fieldId == 4) {
                value3 = v2.b_2.v(parcel, header);
            } else {
                v2.b_2.z(parcel, header);
            }
        }

        v2.b_2.k(parcel, end);
        return new ParcelRecords.StringStringInt(value1, value2, value3);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelRecords.StringStringInt[size];
    }
}
