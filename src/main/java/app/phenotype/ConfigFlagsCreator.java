/*
 * Rebuilds a ConfigFlags from a Parcel for Android's Parcelable mechanism. The parcel holds a
 * series of fields, each with a header whose id chooses which constructor argument it fills. A
 * field that never appears leaves its argument null.
 */
package app.phenotype;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

public final class ConfigFlagsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Position where this object's data ends; the loop reads headers until the parcel reaches
        // it.
        int end = ParcelReader.readObjectEnd(parcel);
        String fieldString = null;
        byte[] fieldBytes = null;
        byte[][] fieldByteArrays4 = null;
        byte[][] fieldByteArrays5 = null;
        byte[][] fieldByteArrays6 = null;
        byte[][] fieldByteArrays7 = null;
        int[] fieldInts = null;
        byte[][] fieldByteArrays9 = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            // Ids 2 to 9 map to the constructor arguments in order; if an id repeats, the last
            // value read wins.
            switch (ParcelReader.getFieldId(header)) {
                case 2:
                    fieldString = ParcelReader.readString(parcel, header);
                    break;
                case 3:
                    fieldBytes = ParcelReader.readByteArray(parcel, header);
                    break;
                case 4:
                    fieldByteArrays4 = ParcelReader.readByteArrayArray(parcel, header);
                    break;
                case 5:
                    fieldByteArrays5 = ParcelReader.readByteArrayArray(parcel, header);
                    break;
                case 6:
                    fieldByteArrays6 = ParcelReader.readByteArrayArray(parcel, header);
                    break;
                case 7:
                    fieldByteArrays7 = ParcelReader.readByteArrayArray(parcel, header);
                    break;
                case 8:
                    fieldInts = ParcelReader.readIntArray(parcel, header);
                    break;
                case 9:
                    fieldByteArrays9 = ParcelReader.readByteArrayArray(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped by their header, so extra fields in the parcel do
                    // not stop the read.
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        // The final position check is left to ParcelReader.ensureAtEnd, using the end position
        // read at the start.
        ParcelReader.ensureAtEnd(parcel, end);
        ConfigFlags configFlags = new ConfigFlags(fieldString, fieldBytes, fieldByteArrays4, fieldByteArrays5, fieldByteArrays6, fieldByteArrays7, fieldInts, fieldByteArrays9);
        return configFlags;
    }

    @Override
    public final Object[] newArray(int i) {
        // Typed array of the requested size, as Parcelable.Creator requires.
        return new ConfigFlags[i];
    }
}
