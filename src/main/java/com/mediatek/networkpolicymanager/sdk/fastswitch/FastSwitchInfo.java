package com.mediatek.networkpolicymanager.sdk.fastswitch;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fast-switch settings exchanged with the network policy service: the group (1 to 31, see
 * FastSwitchHelper.validateInfo).
 */
public class FastSwitchInfo implements Parcelable {

    public int group;

    public FastSwitchInfo() {
    }

    public FastSwitchInfo(int group) {
        this.group = group;
    }

    public static final Creator<FastSwitchInfo> CREATOR = new Creator<FastSwitchInfo>() {
        @Override
        public FastSwitchInfo createFromParcel(Parcel in) {
            return new FastSwitchInfo(in.readInt());
        }

        @Override
        public FastSwitchInfo[] newArray(int size) {
            return new FastSwitchInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(group);
    }
}
