/*
 * Base for pluggable activity features. Every lifecycle hook is a no-op for subclasses to
 * override, and Init stores the host in a static field shared by all feature instances, so the
 * most recent Init call decides it.
 */
package com.tencent.lolm;

import android.content.Intent;
import android.os.Bundle;

public class lgameFeature {
	protected static lgameFeatureLifeCycle mainActivity;

	public void Init(lgameFeatureLifeCycle la){
		mainActivity = la;
	}

	protected void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onRestart() {
	}

	public void onNewIntent(Intent data) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
