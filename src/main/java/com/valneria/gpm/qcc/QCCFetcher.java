package com.valneria.gpm.qcc;

import android.content.Context;

import com.valneria.gpm.utils.GPMLogger;

/** Fetches the device-class file in the background; the program holds no address to fetch it from. */
public class QCCFetcher {
    public static boolean isQccFileFetchInSession = false;

    private final Context mContext;
    private final String mAppId;
    private final String mCacheName;
    private final String mFileName;
    private volatile boolean mQccFileReady = false;

    public QCCFetcher(Context context, String appId, String cacheName, String fileName) {
        mContext = context;
        mAppId = appId;
        mCacheName = cacheName;
        mFileName = fileName;
    }

    public void setQccFileReady() {
        mQccFileReady = true;
    }

    public boolean checkQccFileReady() {
        return mQccFileReady;
    }

    public void asynFetchQcc(int version) {
        isQccFileFetchInSession = true;
        GPMLogger.i("no QCC source, " + mFileName + " not fetched (version " + version + ")");
    }
}
