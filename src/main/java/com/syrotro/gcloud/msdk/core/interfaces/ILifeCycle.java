package com.syrotro.gcloud.msdk.core.interfaces;

import android.content.Intent;
import android.os.Bundle;

/**
 * The activity events an SDK module observes.
 */
public interface ILifeCycle {
    void onCreate(Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
