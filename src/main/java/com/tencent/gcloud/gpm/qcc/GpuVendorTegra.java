/*
 * Maps a GPU name to a device class by exact lookup: the first token after params[0] that is a
 * seriesMap key selects its parameter list, and otherwise the result is deviceClass[0].
 */
package com.tencent.gcloud.gpm.qcc;

public class GpuVendorTegra extends GpuVendorBase {
    GpuVendorTegra(String GpuName, int defaultClass) {
        super(GpuName, defaultClass);
    }

    @Override
    int checkDeviceClassByGpu(String[] params, final int[] deviceClass, final int defaultIndex) {
        int ret = deviceClass[0];
        SeriesParam matchedSeriesParam = null;

        for (int i = 1; i < params.length; ++i) {
            String s = params[i];
            if (seriesMap.containsKey(s)) {
                matchedSeriesParam = seriesMap.get(s);
                break;
            }
        }

        if (matchedSeriesParam != null) {
            int indx = defaultIndex;
            int[] recList = matchedSeriesParam.getParamValue();
            if (recList == null) {
                return deviceClass[0];
            }

            // The entries act as stop flags, not thresholds: each non-positive entry moves ret up
            // one class, and the first positive one returns. E.g. recList {0, 1}, deviceClass {1,
            // 2, 3}, defaultIndex 2 gives 2.
            for (int i = 0; i < indx; i++) {
                if (recList[i] > 0) {
                    return ret;
                }

                if (i + 1 < indx) {
                    ret = deviceClass[i + 1];
                }
            }
            return ret;
        }
        return deviceClass[0];
    }
}
