/*
 * Tracks pending file uploads, each keyed by source ID, event name and file name, and routes each
 * upload result back to the callback registered for it. Add records a pending entry and starts a
 * background polling thread if none is running. That thread pulls JSON results from a native call,
 * parses them, and passes them to NotifyUploadResult, which removes the matching entry and invokes
 * its callback. Changes to the pending set and the running flag are made under the class-object
 * lock, the same lock getInstance uses.
 */
package com.minomex.tdm.bridge;

import com.minomex.tdm.ITDataMasterCallback;
import com.minomex.tdm.system.TDMLog;

import java.util.HashSet;

import org.json.JSONObject;

public class COSFileUploadObserver {
    private Thread mThread = null;

    private volatile boolean mIsRunning = false;

    private HashSet<COSFileData> mObserverSet = new HashSet();

    /**
     * Lazy singleton built with double-checked locking; volatile makes the published instance
     * visible to other threads.
     */
    private static volatile COSFileUploadObserver mInstance;
    private COSFileUploadObserver(){

    }
    public static COSFileUploadObserver getInstance(){
        if(mInstance == null){
            synchronized (COSFileUploadObserver.class){
                if(mInstance == null){
                    mInstance = new COSFileUploadObserver();
                }
            }
        }
        return mInstance;
    }

    /**
     * Invalid arguments leave mSrcID at -1, which Add checks to drop the entry. No equals or
     * hashCode is defined, so the set compares entries by identity: registering the same triple
     * twice keeps two entries, and each needs its own result.
     */
    class COSFileData{
        public int mSrcID = -1;
        public String mEventName;
        public String mFileName;
        public ITDataMasterCallback mCallback = null;
        COSFileData(int srcID, String eventName, String fileName, ITDataMasterCallback callback){
            if(srcID <= 0 || eventName == null || eventName.isEmpty() || fileName == null || fileName.isEmpty()) {
                TDMLog.Error("TDM", "fail, param is empty");
                return ;
            }
            mSrcID = srcID;
            mEventName = eventName;
            mFileName = fileName;
            mCallback = callback;
        }
        public boolean Equals(int srcID, String eventName, String fileName){
            if(srcID <= 0 || eventName == null || eventName.isEmpty() || fileName == null || fileName.isEmpty())
                return false;
            return mSrcID == srcID && mEventName.equals(eventName) && mFileName.equals(fileName);
        }
        public boolean HasCallBack() {
            return mCallback != null && (mCallback instanceof  ITDataMasterCallback);
        }
    }

    public void Add(int srcID, String eventName, String fileName, ITDataMasterCallback callback) {
        synchronized (COSFileUploadObserver.class) {
            // Adds are refused once the set holds more than 1000 entries, that is, from 1001 on.
            if(mObserverSet.size() > 1000){
                TDMLog.Error("TDM", "file list more than 1000 times");
                return ;
            }
        }

        COSFileData data = new COSFileData(srcID, eventName, fileName, callback);
        if (data.mSrcID <= 0)
            return;
        synchronized (COSFileUploadObserver.class){
            mObserverSet.add(data);
        }

        // The unlocked read skips locking when a poller already runs. The re-check inside the lock
        // means two racing callers start only one thread.
        if(!mIsRunning) {
            synchronized (COSFileUploadObserver.class) {
                if (mIsRunning)
                    return;
                mIsRunning = true;
                mThread = new Thread(){
                    public void run(){
                        DoRun();
                    }
                };
                mThread.setName("TDM_File_Observer");
                mThread.start();
            }
        }
    }

    // Polls native upload results; stops once no files are pending and no result arrived for 60 polls.
    private void DoRun() {
        int nCount = 0;
        int noneResultCount = 60;

        while (true) {
            // The size is re-checked under the lock so an entry added just before the exit keeps
            // the thread alive. Because mIsRunning is cleared under that same lock, any later Add
            // sees false and starts a new thread.
            if (mObserverSet.size() <= 0 && noneResultCount <= 0) {
                synchronized (COSFileUploadObserver.class) {
                    if (mObserverSet.size() <= 0) {
                        mIsRunning = false;
                        break;
                    }
                }
            }
            try {
                String jsonResult = TDMGetUploadFileByCOSResult();
                if (jsonResult != null && !jsonResult.isEmpty()) {
                    NotifyUploadJsonResult(jsonResult);
                    nCount++;
                    noneResultCount = 60;

                    // After every 1000 consecutive results the thread pauses for a second. For
                    // example, 2500 results in a row give pauses after the 1000th and the 2000th.
                    if (nCount % 1000 == 0) {
                        Thread.sleep(1000);
                    }
                } else {
                    // The counter also counts down while entries are pending and is not reset. So
                    // if it has already reached zero when the set empties, the thread exits on the
                    // next loop.
                    noneResultCount--;
                    nCount = 0;
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                // The loop keeps running after any exception, including an interrupted sleep.
                TDMLog.Error("TDM", "dorun error -> " + e.getMessage());
            }
        }
    }

    private native String TDMGetUploadFileByCOSResult();

    /**
     * Returns -1 if any of the four keys is missing or has the wrong type; otherwise returns
     * NotifyUploadResult's code.
     */
    private int NotifyUploadJsonResult(String jsonResult){
        try{
            JSONObject jsonObj = new JSONObject(jsonResult);
            int srcID = jsonObj.getInt("tdm_srcID");
            int nResult = jsonObj.getInt("tdm_result");
            String eventName = jsonObj.getString("tdm_eventName");
            String fileName = jsonObj.getString("tdm_fileName");

            return NotifyUploadResult(srcID, eventName, fileName, nResult);
        }catch(Exception e){
            TDMLog.Error("TDM", "read json error, " + e.getMessage());
            return -1;
        }
    }

    /**
     * Returns 0 when a matching entry was found and removed, whether or not it had a callback.
     * Returns -1 for invalid arguments, no match, or an exception thrown by the callback.
     */
    public int NotifyUploadResult(int srcID, String eventName, String fileName, int nResult){
        try{
            if(srcID <= 0 || eventName == null || eventName.isEmpty() || fileName == null || fileName.isEmpty()){
                TDMLog.Warning("TDM", "callback param is empty");
                return -1;
            }
            COSFileData fileData = PopCOSFileData(srcID, eventName, fileName);
            if(fileData!= null) {
                if(fileData.HasCallBack()) {
                    fileData.mCallback.OnFileNotify(srcID, eventName, fileName, nResult);
                }
                return 0;
            }
            return -1;
        }catch(Exception e){
            TDMLog.Error("TDM", "callback error");
            return -1;
        }
    }

    /**
     * Removes only the first match found. Returning right after the remove means the iterator is
     * never advanced over the modified set.
     */
    private COSFileData PopCOSFileData(int srcID, String eventName, String fileName){
        synchronized (COSFileUploadObserver.class) {
            java.util.Iterator<COSFileData> it = mObserverSet.iterator();
            while(it.hasNext()){
                COSFileData data = it.next();
                if(data.Equals(srcID, eventName, fileName)){
                    mObserverSet.remove(data);
                    return data;
                }

            }
        }
        return null;
    }
}
