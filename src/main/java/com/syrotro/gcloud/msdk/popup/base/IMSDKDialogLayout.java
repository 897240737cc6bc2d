package com.syrotro.gcloud.msdk.popup.base;

import android.view.View;

/**
 * A popup's content, hosted by MSDKDialogFragment.
 */
public interface IMSDKDialogLayout {
    View getLayout();

    void onResume();

    void onPause();

    void onDestroy();

    void removeFromParent();
}
