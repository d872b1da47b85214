/*
 * Saved view state holding one int, stored after the superclass state; the constructor must read
 * it in the same order writeToParcel writes it.
 */
package com.mivorio.dev315366.app301216;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
    int value;

    SlidingPanel$SavedState(Parcel parcel) {
        super(parcel);
        value = parcel.readInt();
    }

    public static final Parcelable.Creator CREATOR = new SavedStateCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(value);
    }
}
