package com.mediatek.networkpolicymanager.sdk.booster;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Booster settings sent to the network policy service; no field of it is read here.
 */
public class BoosterInfo implements Parcelable {

    public static final Creator<BoosterInfo> CREATOR = new Creator<BoosterInfo>() {
        @Override
        public BoosterInfo createFromParcel(Parcel in) {
            return new BoosterInfo();
        }

        @Override
        public BoosterInfo[] newArray(int size) {
            return new BoosterInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
