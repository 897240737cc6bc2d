/*
 * Maps a tokenized GPU name to a device class by series prefix and model number. Tokens after
 * params[0] are scanned, and the first token that starts with a seriesMap key fixes the series.
 * From that token on, the first digit run that isValidInt accepts becomes the model number, read
 * back from sValidNumber. That number is compared with the series' threshold list to pick a class,
 * and if no series matches the result is deviceClass[0].
 */
package com.tencent.gcloud.gpm.qcc;

import java.util.Map;

public class GpuVendorMali extends GpuVendorBase {
    GpuVendorMali(String gpuName, int defaultClass) {
        super(gpuName, defaultClass);
    }

    @Override
    int checkDeviceClassByGpu(String[] params, final int[] deviceClass, final int defaultIndex) {
        int ret = deviceClass[0];
        String matchedSeries = "";
        SeriesParam matchedSeriesParam = null;
        int lastSeries = 0;

        for (int varIndex = 1; varIndex < params.length; varIndex++) {
            String s = params[varIndex];
            if (s == null || s.length() == 0) {
                continue;
            }

            // The series is matched only once; if several keys prefix the same token, the map's
            // iteration order decides which one wins.
            if (matchedSeries.equals("") && matchedSeriesParam == null) {
                for (Map.Entry<String, SeriesParam> entry : seriesMap.entrySet()) {
                    String k = entry.getKey();
                    if (s.startsWith(k)) {
                        matchedSeries = k;
                        matchedSeriesParam = entry.getValue();
                        break;
                    }
                }
            }

            if (matchedSeriesParam != null) {
                int end = 0;
                int start = 0;
                char[] chars = s.toCharArray();
                // Takes the first run of digits, e.g. token "t880": 't' is skipped, the digits at
                // 1..3 give start 1 and end 3, and substring(1, 4) is "880". Because start 0 means
                // "no digits yet", the run always begins at index 1 or later.
                for (int i = 0; i < s.length(); i++) {
                    if (Character.isDigit(chars[i])) {
                        if (start == 0) {
                            start = i;
                            end = start;
                        } else {
                            end = i;
                        }
                        continue;
                    }

                    if (start == 0) {
                        continue;
                    }
                    break;
                }

                if (end >= s.length()) {
                    end = s.length() - 1;
                }

                // end stays 0 when no digit turns up past index 0, so a matching token without
                // digits stops the search at the lowest class instead of trying later tokens.
                if (end == 0) {
                    return deviceClass[0];
                }

                if (end >= start && end < s.length()) {
                    s = s.substring(start, end + 1);
                } else {
                    continue;
                }

                if (s == null || s.length() == 0) {
                    return deviceClass[0];
                }

                if (isValidInt(s)) {
                    lastSeries = sValidNumber;
                    break;
                }
            }
        }

        if (matchedSeriesParam != null) {
            int indx = defaultIndex;
            int[] recList = matchedSeriesParam.getParamValue();
            if (recList == null) {
                return deviceClass[0];
            }

            int i;
            // Each threshold met moves ret up one class. If no number was parsed, lastSeries is
            // still 0, so the result is deviceClass[0] unless recList[0] is 0 or below.
            for (i = 0; i < indx; ++i) {
                if (lastSeries < recList[i]) {
                    return ret;
                }
                if (i + 1 < indx) {
                    ret = deviceClass[i + 1];
                }
            }
            return ret;
        }
        return ret;
    }

}
