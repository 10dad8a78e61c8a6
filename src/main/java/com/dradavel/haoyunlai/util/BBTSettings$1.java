package com.dradavel.haoyunlai.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for BBTSettings. Parcel reads must stay in write order.
 */
final class BBTSettings$1 implements Parcelable.Creator {
    public Object createFromParcel(final Parcel parcel) {
        return this.fromParcel(parcel);
    }

    public Object[] newArray(final int n) {
        return this.newSettingsArray(n);
    }

    public BBTSettings fromParcel(final Parcel parcel) {
        // Any non-zero byte counts as true.
        return new BBTSettings(parcel.readByte() != 0, parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt());
    }

    public BBTSettings[] newSettingsArray(final int n) {
        return new BBTSettings[n];
    }
}
