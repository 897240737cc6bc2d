/*
 * Maps a tokenized GPU name to a device class for the series keys in seriesInOrderList. Tokens
 * after params[0] are compared with the keys in list order. The first key that prefixes a token
 * and is present in seriesMap is kept for all later tokens. The model number is then read by that
 * series' rule and compared with its thresholds; if no series matches, the result is
 * deviceClass[0].
 */
package com.tencent.gcloud.gpm.qcc;

import com.tencent.gcloud.gpm.utils.GPMLogger;

public class GpuVendorPowerVR extends GpuVendorBase {

    GpuVendorPowerVR(String GpuName, int defaultClass) {
        super(GpuName, defaultClass);
    }

    @Override
    int checkDeviceClassByGpu(String[] params, final int[] deviceClass, final int defaultIndex) {
        int ret = deviceClass[0];
        String matchedSeries = "";
        SeriesParam matchedSeriesParam = null;
        int lastSeries = 0;

        for (int varIndex = 1; varIndex < params.length; varIndex++) {
            String s = params[varIndex];
            if (s != null && s.length() != 0) {
                if (matchedSeries.equals("") && matchedSeriesParam == null) {
                    // List order settles overlapping prefixes: if "g" came before "ge", the token
                    // "ge8320" would match "g" and leave "e8320" to parse.
                    for (String k : seriesInOrderList) {
                        GPMLogger.d(k + " == " + s);
                        if (s.startsWith(k) && seriesMap.containsKey(k)) {
                            matchedSeries = k;
                            matchedSeriesParam = seriesMap.get(k);
                            break;
                        }
                    }
                }
                if (!matchedSeries.equals("") && matchedSeriesParam != null) {
                    // For gx, g and ge, the number follows the prefix in the same token, e.g.
                    // "ge8320" minus "ge" is "8320". A token that is only the prefix returns the
                    // lowest class at once.
                    if (matchedSeries.equals("gx") || matchedSeries.equals("g") || matchedSeries.equals("ge")) {
                        if (s.length() == matchedSeries.length()) {
                            GPMLogger.d("token length is equals series");
                            return deviceClass[0];
                        }
                        s = s.substring(matchedSeries.length());
                        if (isValidInt(s)) {
                            lastSeries = sValidNumber;
                            break;
                        }
                    } else if (matchedSeries.equals("sgx") && isValidInt(s)) {
                        lastSeries = sValidNumber;
                        break;
                    }
                }
            }
        }

        if (!matchedSeries.equals("") && matchedSeriesParam != null) {
            int indx = defaultIndex;
            int[] recList = matchedSeriesParam.getParamValue();
            if (recList == null) {
                return deviceClass[0];
            }

            // Each threshold met moves ret up one class, and the first unmet one returns; if no
            // number was parsed, lastSeries stays 0.
            for (int i = 0; i < indx; ++i) {
                if (lastSeries < recList[i]) {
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
