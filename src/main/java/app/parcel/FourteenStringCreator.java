/*
 * Rebuilds a ParcelRecords.FourteenStrings from a Parcel for Android's Parcelable mechanism.
 * createFromParcel loops until the parcel's data position reaches the end value returned by A,
 * routing each header's id to one of fourteen String slots. After the loop it calls k with that
 * end value and passes the slots, in id order, to the constructor. newArray gives the framework a
 * FourteenStrings array of the requested size, all null.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class FourteenStringCreator implements Parcelable.Creator {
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
        String value8 = null;
        String value9 = null;
        String value10 = null;
        String value11 = null;
        String value12 = null;
        String value13 = null;
        String value14 = null;

        // Each field header carries an id; ids 2..15 fill the constructor arguments, others are skipped
        while (parcel.dataPosition() < end) {
            int header = v2.b_2.t(parcel);
            // Id n fills value(n-1): for example, id 2 goes to value1, id 9 to value8 and id 15 to
            // value14. A repeated id overwrites the earlier read, and an id outside 2 to 15 takes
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
                case 9:
                    value8 = v2.b_2.f(parcel, header);
                    break;
                case 10:
                    value9 = v2.b_2.f(parcel, header);
                    break;
                case 11:
                    value10 = v2.b_2.f(parcel, header);
                    break;
                case 12:
                    value11 = v2.b_2.f(parcel, header);
                    break;
                case 13:
                    value12 = v2.b_2.f(parcel, header);
                    break;
                case 14:
                    value13 = v2.b_2.f(parcel, header);
                    break;
                case 15:
                    value14 = v2.b_2.f(parcel, header);
                    break;
                default:
                    v2.b_2.z(parcel, header);
                    break;
            }
        }

        v2.b_2.k(parcel, end);
        return new ParcelRecords.FourteenStrings(value1, value2, value3, value4, value5, value6, value7, value8, value9, value10, value11, value12, value13, value14);
    }

    @Override
    public final Object[] newArray(int size) {
        // Only the length comes from size; the elements start null.
        return new ParcelRecords.FourteenStrings[size];
    }
}
