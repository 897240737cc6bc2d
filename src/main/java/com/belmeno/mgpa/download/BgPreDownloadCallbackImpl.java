/*
 * Turns background pre-download progress into show and hide notification callbacks and forwards
 * reports and info to the beacon reporter and dispatcher. Notifications go out only when the
 * shared config has a pre-download section with its flag set.
 */
package com.belmeno.mgpa.download;

import com.belmeno.mgpa.gradish.CallbackDispatcher;
import com.belmeno.mgpa.gradish.BeaconReporter;
import com.belmeno.mgpa.gradish.CallbackMessage;
import com.belmeno.mgpa.gradish.ConfigHolder;
import com.belmeno.mgpa.report.entity.BeaconEvent;
import com.belmeno.mgpa.toolkit.constant.CallbackKey;
import com.belmeno.mgpa.toolkit.model.DataRecorder;

import java.util.HashMap;

class BgPreDownloadCallbackImpl {

    /**
     * Values 0 to 99 show progress; anything else hides. For example 42 sends "42", then 100 sends
     * "100" and clears the showing state.
     */
    public void onTotalProgressChange(int percent) {
        if (percent >= 0 && percent <= 99) {
            showNotification(percent);
        } else {
            hideNotification(percent);
        }
    }

    public void onFetchTaskSuccess() {

    }

    public void reportInGamePreDownload(HashMap<String, String> hashMap) {
        // Adds the current scene ID to the caller's map in place, overwriting any existing
        // scenesID entry.
        hashMap.put("scenesID", DataRecorder.getCurrentSceneId());
        BeaconReporter.report(BeaconEvent.VMP_IN_GAME_PRE_DOWNLOAD, hashMap);
    }

    // callback key used for the background pre-download notification
    private int tmpBgPreDownloadNotifyKey = -75;
    private boolean isShowingNotfify = false;

    private void hideNotification(int progress) {
        if (isBgPreDownloadConfigInvalid()) {
            return;
        }
        // A hide fires only after a show has set isShowingNotfify, so repeated out-of-range values
        // send at most one hide.
        if (ConfigHolder.getInstance().config.preDownload.flag && isShowingNotfify) {
            isShowingNotfify = false;
            CallbackDispatcher.getInstance().callback(tmpBgPreDownloadNotifyKey, String.valueOf(progress));
        }
    }

    private boolean isBgPreDownloadConfigInvalid() {
        return ConfigHolder.getInstance().config.preDownload == null;
    }

    private void showNotification(int progress) {
        if (isBgPreDownloadConfigInvalid()) {
            return;
        }
        if (ConfigHolder.getInstance().config.preDownload.flag) {
            isShowingNotfify = true;
            CallbackDispatcher.getInstance().callback(tmpBgPreDownloadNotifyKey, String.valueOf(progress));
        }
    }

    public void notifyCurrentBgDownloadInfo(String info) {
        // Dropped unless the recorded callback switch is on; otherwise it is posted as a message
        // rather than sent through the direct callback.
        if (!DataRecorder.isCallbackFucOpen()) {
            return;
        }
        CallbackDispatcher.getInstance().post(new CallbackMessage(CallbackKey.VACANT_DOWNLOAD, info));
    }
}
