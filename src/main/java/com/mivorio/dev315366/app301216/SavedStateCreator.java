/*
 * Parcelable creator that rebuilds SlidingPanel$SavedState objects from a parcel and allocates
 * typed arrays of them while unparceling.
 */
package com.mivorio.dev315366.app301216;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new SlidingPanel$SavedState(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SlidingPanel$SavedState[size];
    }
}
