package com.belmeno.mgpa.gradish;

import java.util.List;

/**
 * A channel's preload service, as PreloadProviderClient implements it.
 */
public interface ChannelProber {
    String getManufacturer();

    boolean querySupport();

    String getFileUriByMd5(String fileMD5, String saveDir);

    void deleteFinishedRecords(boolean auto);

    void onPreloadStateChanged(String fileMD5, boolean isCanceled, String downloadedPath);

    boolean supportsBatch(List resourceIds);

    void onSwitchChanged(boolean isOpen);
}
