/*
 * Activity base that fans its lifecycle out to registered lgameFeature objects. AddFeatureClass
 * appends a feature and calls its Init with this activity. Each overridden callback first runs the
 * superclass version, then calls the same hook on each feature in the order they were added. A
 * feature added after onCreate has run never sees onCreate, and nothing stops the same object
 * being added twice, in which case it receives every callback twice.
 */
package com.tencent.lolm;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class lgameFeatureLifeCycle extends PandoraRecord {
	private  List<lgameFeature> featureClass = new ArrayList<lgameFeature>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (int i =0; i< featureClass.size(); i++){
			featureClass.get(i).onCreate(savedInstanceState);
		}
	}

	/**
	 * Call this before onCreate, as lgame's constructor does, so the feature receives onCreate.
	 */
	protected void AddFeatureClass(lgameFeature ft)
	{
		featureClass.add(ft);
		ft.Init(this);

	}

	@Override
	public void onStart() {
		super.onStart();
		for (int i =0; i< featureClass.size(); i++){
			featureClass.get(i).onStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		for (int i =0; i< featureClass.size(); i++){
			featureClass.get(i).onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		for (int i =0; i< featureClass.size(); i++){
			featureClass.get(i).onPause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		for (int i =0; i< featureClass.size(); i++){
			featureClass.get(i).onStop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (int i =0; i< featureClass.size(); i++){
			featureClass.get(i).onDestroy();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		for (int i =0; i< featureClass.size(); i++){
			featureClass.get(i).onRestart();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		for (int i =0; i< featureClass.size(); i++){
			featureClass.get(i).onNewIntent(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (int i =0; i< featureClass.size(); i++){
			featureClass.get(i).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (int i =0; i< featureClass.size(); i++){
			featureClass.get(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
