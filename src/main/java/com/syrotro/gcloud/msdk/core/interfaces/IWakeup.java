package com.syrotro.gcloud.msdk.core.interfaces;

import android.content.Intent;

/**
 * A lifecycle observer that also wants each intent the activity receives (a wake-up by link or push).
 */
public interface IWakeup {
    void notifyReceiveIntent(Intent intent);
}
