/*
 * Immutable snapshot of device and network attributes, built from GlobalState2, DeviceUtils,
 * NetworkUtils2 and WifiUtil through a fluent Builder. buildDeviceInfo is the one place that
 * gathers live values. The private constructor copies every Builder field, so each build() call
 * freezes the Builder's state at that moment.
 */
package com.melvatia.sdk;

import android.content.Context;

import com.melvatia.sdk.base.utils.DeviceUtils;
import com.melvatia.sdk.base.utils.NetworkUtils2;
import com.melvatia.sdk.base.utils.WifiUtil;

public class DeviceInfo {
    private final int appId;
    private final String channel;
    private final String version;
    private final String deviceId;
    private final String model;
    private final String tag;
    private final String extra;
    private final String macAddress;
    private final int networkType;
    private final String packageName;
    private final int osType;
    private final int carrier;
    private final String location;

    /**
     * The setter names do not match the sources they are fed from. appId takes
     * GlobalState2.netType and channel takes the local address. The network type from
     * NetworkUtils2 goes into osType, while networkType takes the WifiUtil wifi type. carrier
     * takes the signal strength for that network type. tag and extra are fixed at "0" and "", and
     * location is never set here, so it stays null.
     */
    public static DeviceInfo buildDeviceInfo(Context ctx) {
        // Read once and reused for both osType and the signal-strength lookup, so the two always
        // describe the same network state.
        int networkType = NetworkUtils2.getNetworkType(ctx);

        return new Builder()
                .setAppId(GlobalState2.netType)
                .setChannel(GlobalState2.getLocalAddr())
                .setVersion(GlobalState2.connInfo)
                .setDeviceId(DeviceUtils.getInnerId(AppContext.getContext(), Config.getIdConfig()))
                .setModel(DeviceUtils.getModel())
                .setTag("0")
                .setExtra("")
                .setMacAddress(DeviceUtils.getMacAddress(ctx))
                .setNetworkType(WifiUtil.getWifiType(ctx))
                .setPackageName(GlobalState2.serverAddr)
                .setOsType(networkType)
                .setCarrier(NetworkUtils2.getSignalStrength(ctx, networkType))
                .build();
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTag() {
        return tag;
    }

    public String getModel() {
        return model;
    }

    public int getOsType() {
        return osType;
    }

    public String getVersion() {
        return version;
    }

    public String getExtra() {
        return extra;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getCarrier() {
        return carrier;
    }

    public String getChannel() {
        return channel;
    }

    public String getLocation() {
        return location;
    }

    public int getAppId() {
        return appId;
    }

    /**
     * Plain field copy from the Builder. Later setter calls on the same Builder do not affect an
     * instance that is already built.
     */
    private DeviceInfo(Builder builder) {
        appId = builder.appId;
        channel = builder.channel;
        version = builder.version;
        deviceId = builder.deviceId;
        model = builder.model;
        tag = builder.tag;
        extra = builder.extra;
        macAddress = builder.macAddress;
        networkType = builder.networkType;
        packageName = builder.packageName;
        osType = builder.osType;
        carrier = builder.carrier;
        location = builder.location;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Mutable and not synchronized. Fields left unset stay at Java defaults (0 or null), and
     * build() applies no validation or defaults of its own.
     */
    public static final class Builder {
        private int appId;
        private String channel;
        private String version;
        private String deviceId;
        private String model;
        private String tag;
        private String extra;
        private String macAddress;
        private int networkType;
        private String packageName;
        private int osType;
        private int carrier;
        private String location;

        public Builder() {
        }

        public Builder setMacAddress(String val) {
            macAddress = val;
            return this;
        }

        public Builder setDeviceId(String val) {
            deviceId = val;
            return this;
        }

        public Builder setTag(String val) {
            tag = val;
            return this;
        }

        public Builder setAppId(int val) {
            appId = val;
            return this;
        }

        public Builder setVersion(String val) {
            version = val;
            return this;
        }

        public Builder setExtra(String val) {
            extra = val;
            return this;
        }

        public Builder setPackageName(String val) {
            packageName = val;
            return this;
        }

        public Builder setChannel(String val) {
            channel = val;
            return this;
        }

        public Builder setLocation(String val) {
            location = val;
            return this;
        }

        public Builder setNetworkType(int val) {
            networkType = val;
            return this;
        }

        public Builder setOsType(int val) {
            osType = val;
            return this;
        }

        public Builder setCarrier(int val) {
            carrier = val;
            return this;
        }

        public Builder setModel(String val) {
            model = val;
            return this;
        }

        public DeviceInfo build() {
            return new DeviceInfo(this);
        }
    }
}
