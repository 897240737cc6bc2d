/*
 * Maps a tokenized GPU name to a device class. Tokens after params[0] are scanned, and the first
 * one that isValidInt accepts is rounded down to its hundreds series, whose threshold list from
 * seriesMap picks the class; any miss gives deviceClass[0].
 */
package com.tencent.gcloud.gpm.qcc;

public class GpuVendorAdreno extends GpuVendorBase {
    GpuVendorAdreno(String gpuName, int defaultClass) {
        super(gpuName, defaultClass);
    }

    @Override
    int checkDeviceClassByGpu(String[] params, final int[] deviceClass, final int defaultIndex) {
        int ret = deviceClass[0];

        for (int oriIndex = 1; oriIndex < params.length; ++oriIndex) {
            String s = params[oriIndex];
            if (isValidInt(s)) {
                int lastSeries = sValidNumber;
                // series keys are the model number rounded down to hundreds
                String series = String.valueOf(lastSeries / 100 * 100);
                if (seriesMap != null && seriesMap.containsKey(series)) {
                    int[] recList = seriesMap.get(series).getParamValue();
                    if (recList == null) {
                        return deviceClass[0];
                    }

                    // Each threshold the number meets moves ret up one class, and the first one it
                    // does not meet returns. E.g. recList {500, 650}, deviceClass {1, 2, 3},
                    // defaultIndex 2, token 640: 640 ≥ 500 sets ret to 2, then 640 < 650 returns
                    // 2.
                    for (int i = 0; i < defaultIndex; ++i) {
                        if (lastSeries < recList[i]) {
                            return ret;
                        }
                        if (i + 1 < defaultIndex) {
                            ret = deviceClass[i + 1];
                        }
                    }
                    return ret;
                }
                // An integer from an unknown series gives the lowest class, as in the other vendors.
                return deviceClass[0];
            }
        }

        return deviceClass[0];
    }
}
