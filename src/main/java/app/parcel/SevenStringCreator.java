/*
 * Rebuilds a ParcelRecords.SevenStrings from a Parcel for Android's Parcelable mechanism.
 * createFromParcel loops until the data position reaches the end value returned by A, routing each
 * header id to one of seven String slots. It then calls k with that end value and passes the
 * slots, in id order, to the constructor. newArray returns a SevenStrings array of the requested
 * size, all null.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class SevenStringCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = v2.b_2.A(parcel);
        // Every slot starts null, so a String whose id never appears reaches the constructor as
        // null.
        String value1 = null;
        String value2 = null;
        String value3 = null;
        String value4 = null;
        String value5 = null;
        String value6 = null;
        String value7 = null;

        // Each field header carries an id; ids 2..8 fill the constructor arguments, others are skipped
        while (parcel.dataPosition() < end) {
            int header = v2.b_2.t(parcel);
            // Id n fills value(n-1): for example, id 2 goes to value1, id 5 to value4 and id 8 to
            // value7. A repeated id overwrites the earlier read, and an id outside 2 to 8 takes
            // the default branch.
            switch (v2.b_2.l(header)) {
                case 2:
                    value1 = v2.b_2.f(parcel, header);
                    break;
                case 3:
                    value2 = v2.b_2.f(parcel, header);
                    break;
                case 4:
                    value3 = v2.b_2.f(parcel, header);
                    break;
                case 5:
                    value4 = v2.b_2.f(parcel, header);
                    break;
                case 6:
                    value5 = v2.b_2.f(parcel, header);
                    break;
                case 7:
                    value6 = v2.b_2.f(parcel, header);
                    break;
                case 8:
                    value7 = v2.b_2.f(parcel, header);
                    break;
                default:
                    v2.b_2.z(parcel, header);
                    break;
            }
        }

        v2.b_2.k(parcel, end);
        return new ParcelRecords.SevenStrings(value1, value2, value3, value4, value5, value6, value7);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelRecords.SevenStrings[size];
    }
}
