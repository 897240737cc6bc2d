/*
 * Wraps BgPreDownloadManager so that its failures are logged instead of reaching callers: every
 * method except getBgPreDownloadFromCache catches any Throwable and returns a fallback.
 * isSDKUsable becomes true only after an init succeeds, and start, stop, destroy, startHotfix,
 * updateBgPreDownloadNewTask and isTasksAllFinish return early until then. The two query methods
 * and setCallbackImpl skip that check and call the manager directly.
 */
package com.belmeno.mgpa.download;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.CtrlRole;
import com.belmeno.mgpa.bgdownload.IBgPreDownloadCallback;
import com.belmeno.mgpa.bgdownload.PreDownloadConfig;
import com.belmeno.mgpa.bgdownload.PreDownloadJobInfo;
import com.belmeno.mgpa.bgdownload.core.PreDownloadPkg;
import com.belmeno.mgpa.gradish.LogTagConfig;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

/**
 * 后台预下载BgPreDownLoadSDK的wrapper
 */
public class BgPreDownloadProxy
{
    private static final String TAG = LogTagConfig.tagPrefix + "BgDownloadProxy";
    private static volatile BgPreDownloadProxy mInstance = null;
    /**
     * Volatile so that a successful init on one thread is seen by guarded calls on other threads;
     * nothing here sets it back to false.
     */
    private volatile boolean isSDKUsable = false;

    /**
     * Creates the single instance lazily with double-checked locking on the class.
     */
    public static BgPreDownloadProxy getInstance()
    {
        if (mInstance == null)
        {
            synchronized (BgPreDownloadProxy.class)
            {
                if (mInstance == null)
                {
                    mInstance = new BgPreDownloadProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns true, and logs, for as long as no init has succeeded.
     */
    private boolean isSDKUnavailable()
    {
        if (!isSDKUsable)
        {
            LogUtil.d(TAG, "[checkSDKUsable]: BgPreDownload SDK is unusable.");
            return true;
        }
        return false;
    }

    public void destroy()
    {
        try
        {
            if (isSDKUnavailable())
            {
                return;
            }

            BgPreDownloadManager.getInstance().destroy();
        }
        catch ( Throwable e )
        {
            LogUtil.e(TAG, "[BgPreDownloadProxy]: destroy fail by " + e.getMessage());
        }
    }

    public String getBgPreDownload()
    {
        try
        {
            // Not gated by isSDKUsable; any Throwable, including a missing-class error, gives an
            // empty string.
            return BgPreDownloadManager.getInstance().queryTask(false);
        }
        catch ( Throwable e )
        {
            LogUtil.e(TAG, "[BgPreDownloadProxy]: getSummary fail by " + e.getMessage());
        }
        return "";
    }

    public String getBgPreDownloadFromCache()
    {
        try
        {
            // Only NoClassDefFoundError is caught here, so any other error from the manager
            // reaches the caller.
            return BgPreDownloadManager.getInstance().queryTask(true);
        }
        catch ( NoClassDefFoundError e )
        {
            LogUtil.e(TAG, "[BgPreDownloadProxy]: get cached summary fail by " + e.getMessage());
        }

        return "";
    }

    public void init(boolean enable, String whoCtrl, String dir)
    {
        // Synchronised so that concurrent init calls configure the manager one at a time.
        synchronized (BgPreDownloadProxy.this)
        {
            try
            {
                // The whoCtrl string is mapped to a CtrlRole, and the flag is set only when the
                // manager reports success, so an init that fails or throws leaves the flag
                // unchanged.
                PreDownloadConfig config = new PreDownloadConfig(enable, dir, 0L, "", CtrlRole.toCtrlRole(whoCtrl), true);
                if (BgPreDownloadManager.getInstance().init(config))
                {
                    isSDKUsable = true;
                }
            }
            catch ( Throwable e )
            {
                LogUtil.e(TAG, "[BgPreDownloadProxy]: init fail by " + e.getMessage());
            }
        }
    }

    public boolean isTasksAllFinish(){
        try
        {
            if (isSDKUnavailable())
            {
                // No usable SDK, no job info, no file tasks or a caught error all count as
                // finished, so callers take the nothing-to-download branch.
                return true;
            }

            PreDownloadJobInfo jobInfo = BgPreDownloadManager.getInstance().getTasks();
            if (jobInfo == null)
            {
                return true;
            }

            if (jobInfo.fileTasks != null && !jobInfo.fileTasks.isEmpty())
            {
                for (PreDownloadJobInfo.PreDownloadPkgInfo fileInfo : jobInfo.fileTasks)
                {
                    PreDownloadPkg.DownloadStatus status = fileInfo.status;
                    // Any task that is neither COMPLETE nor FAILED, including one with a null
                    // status, means work remains.
                    if (status != PreDownloadPkg.DownloadStatus.COMPLETE && status != PreDownloadPkg.DownloadStatus.FAILED)
                    {
                        return false;
                    }
                }
            }

            return true;
        }
        catch ( Throwable e )
        {
            LogUtil.e(TAG, "[BgPreDownloadProxy]: isTaskFinish fail by " + e.getMessage());
        }
        return true;
    }

    public void setCallbackImpl()
    {
        try
        {
            // Not gated by isSDKUsable, so this can run before init.
            BgPreDownloadManager.getInstance().setBgPreDownloadCallback(new IBgPreDownloadCallback()
            {
                // Each call creates one adapter holding one BgPreDownloadCallbackImpl, and every
                // callback method passes its argument on to it unchanged.
                final BgPreDownloadCallbackImpl mWrapper = new BgPreDownloadCallbackImpl();

                @Override
                public void notifyCurrentBgDownloadInfo(String info)
                {
                    mWrapper.notifyCurrentBgDownloadInfo(info);
                }

                @Override
                public void onTotalProgressChange(int progress)
                {
                    mWrapper.onTotalProgressChange(progress);
                }

                @Override
                public void reportInGamePreDownload(HashMap<String, String> params)
                {
                    mWrapper.reportInGamePreDownload(params);
                }
            });
        }
        catch ( Throwable e )
        {
            LogUtil.e(TAG, "[BgPreDownloadProxy]: setCallbackImpl fail by " + e.getMessage());
        }
    }

    public void start()
    {
        try
        {
            if (isSDKUnavailable())
            {
                return;
            }
            BgPreDownloadManager.getInstance().start();
        }
        catch ( Throwable e )
        {
            LogUtil.e(TAG, "[BgPreDownloadProxy]: start fail by " + e.getMessage());
        }
    }

    public void startHotfix(String url)
    {
        try
        {
            if (isSDKUnavailable())
            {
                return;
            }
            BgPreDownloadManager.getInstance().startHotfix(url);
        }
        catch ( Throwable e )
        {
            LogUtil.e(TAG, "[BgPreDownloadProxy]: start fail by " + e.getMessage());
        }
    }

    public void stop()
    {
        try
        {
            if (isSDKUnavailable())
            {
                return;
            }

            BgPreDownloadManager.getInstance().stop();
        }
        catch ( Throwable e )
        {
            LogUtil.e(TAG, "[BgPreDownloadProxy]: stop fail by " + e.getMessage());
        }
    }

    public void updateBgPreDownloadNewTask()
    {
        try
        {
            if (isSDKUnavailable())
            {
                return;
            }

            BgPreDownloadManager.getInstance().updateTask();
        }
        catch ( Throwable e )
        {
            LogUtil.e(TAG, "[BgPreDownloadProxy]: updateTask fail by " + e.getMessage());
        }
    }
}
