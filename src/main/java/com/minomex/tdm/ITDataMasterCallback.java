package com.minomex.tdm;

/**
 * Receives the result of a file upload that COSFileUploadObserver was asked to watch.
 */
public interface ITDataMasterCallback {
    void OnFileNotify(int srcID, String event, String file, int result);
}
