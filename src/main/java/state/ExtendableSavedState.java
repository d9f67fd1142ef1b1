/*
 * Carries a view's nested saved state plus a string-keyed set of Bundles across a Parcel round
 * trip. writeToParcel writes the parent state, then the entry count, then the keys and bundles as
 * parallel arrays. The private constructor reads them back in that exact order and rebuilds the
 * map, and CREATOR calls it with or without a class loader.
 */
package state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.collections.IndexedArrayMap;
import viewstate.NestedSavedState;

/**
 * A parcelable class that stores a map of strings to bundles.
 */
public class ExtendableSavedState extends NestedSavedState {
    public final IndexedArrayMap<String, Bundle> states;

    public ExtendableSavedState(Parcelable parcelable) {
        super(parcelable);
        this.states = new IndexedArrayMap<>();
    }

    private ExtendableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);

        // size is used to allocate both arrays and the map; the reads that follow must mirror the
        // order of writeToParcel exactly.
        int size = parcel.readInt();
        String[] keys = new String[size];
        parcel.readStringArray(keys);
        Bundle[] states = new Bundle[size];
        parcel.readTypedArray(states, Bundle.CREATOR);

        // Keys and bundles pair up by index, so entry i gets keys[i] and states[i].
        this.states = new IndexedArrayMap<>(size);
        for (int i = 0; i < size; i++)
            this.states.put(keys[i], states[i]);
    }

    @Override
    public String toString() {
        // The hex identity hash tells apart instances whose maps look the same.
        return "ExtendableSavedState" + "{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states
                + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // The count is written first because the reading constructor needs it to allocate its
        // arrays.
        int size = states.size();
        dest.writeInt(size);

        // These local arrays shadow the field, so the map is reached as this.states. Flattening by
        // index keeps each key at the same position as its bundle.
        String[] keys = new String[size];
        Bundle[] states = new Bundle[size];
        for (int i = 0; i < size; i++) {
            keys[i] = this.states.keyAt(i);
            states[i] = this.states.valueAt(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(states, 0);
    }

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
            // The single-argument form passes a null class loader on to the parent constructor.
            return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new ExtendableSavedState(in, loader);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };
}
