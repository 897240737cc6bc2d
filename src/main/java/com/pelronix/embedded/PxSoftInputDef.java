/*
 * Gives callers a text-entry keyboard by launching PxFloatEditorActivity, a bottom-docked window
 * holding one PxOverlayedEditText, and ending it again. showInput passes the start text and an
 * input-type code as intent extras. hideInput sends a broadcast limited to this package, which
 * FinishActivityReceiver turns into finish() on the activity stored in the static
 * gCurrentEditorActivity. However the editor closes, onDestroy hands the edited text to
 * PxInputSystem.OnKeyboardInput.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class PxSoftInputDef {
	private boolean mShowKeyboard;
	private Context mContext;

	
	public PxSoftInputDef(Context mainActivity) {
		mContext = mainActivity;
		mShowKeyboard = false;
	}
	
	public void showInput(String text) {
		showInput(InputType.TYPE_CLASS_TEXT, text);
	}
	
	/**
	 * A null text becomes "", so the editor always receives a PX_SOURCE_TEXT extra; nInputType is
	 * either an InputType value or one of the codes 3 and 4 remapped in modifyEditTextAttribute.
	 */
	public void showInput(int nInputType, String text) {
		
		Intent intent = new Intent();
		intent.setClass(mContext, PxFloatEditorActivity.class);
		if(text == null)
			intent.putExtra("PX_SOURCE_TEXT",  "");
		else  intent.putExtra("PX_SOURCE_TEXT",  text);

		intent.putExtra("PX_INPUT_TYPE", nInputType);
		mContext.startActivity(intent);
	}
	
	/**
	 * If no editor is open, the receiver finds gCurrentEditorActivity null and does nothing.
	 */
	public void hideInput() {
		Intent intent = new Intent(PxFloatEditorActivity.RECEIVER_ACTION_FINISH_PxFloatEditorActivity);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}
	
	public boolean IsKeyboardVisible() {
		return mShowKeyboard;
	}
	
	
	public static class PxFloatEditorActivity extends Activity {
		PxOverlayedEditText mET;
		/**
		 * Most recently created editor; the finish broadcast closes only this one.
		 */
		static PxFloatEditorActivity gCurrentEditorActivity = null;
		
		
		/**
		 * The text is set before setSelection, so the cursor lands after the last character of the
		 * new text; et is the same view as mET when called from onCreate.
		 */
		private void modifyEditTextAttribute(EditText et, Intent intent) {
			if (intent != null) {
				et.setText(intent.getStringExtra("PX_SOURCE_TEXT"));
				
				// map the caller's input type codes 4 and 3 to numeric and text password input
				int nInputType = intent.getIntExtra("PX_INPUT_TYPE", InputType.TYPE_CLASS_TEXT);
				if(nInputType == 4) {
					nInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
				} else if(nInputType == 3) {
					nInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				}

				et.setSelection(mET.getText().length());
				
				et.setInputType(nInputType);
			}
			et.requestFocus();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) { 
			super.onCreate(savedInstanceState);
			try {
				Context ctx = PxEmbedMgr.GetMainContext();
		        // Looks up the layout and the edit-text id by name in the main context's package
		        // so an app can supply its own; getIdentifier returns 0 when none exists, which
		        // falls back to this library's R resources.
		        int nId = ctx.getResources().getIdentifier("px_soft_input_delegate", "layout", ctx.getPackageName());
		        if(nId == 0)
		        	setContentView(R.layout.px_soft_input_delegate);
		        else  setContentView(nId);

		        nId = ctx.getResources().getIdentifier("px_edit_text_delegate", "id", ctx.getPackageName());
		        if(nId == 0)
		        	mET = (PxOverlayedEditText)findViewById(R.id.px_edit_text_delegate);
		        else  mET = (PxOverlayedEditText)findViewById(nId);

				// When the view is absent only an error is logged, and onDestroy then reports no
				// text.
				if(mET != null) {
					modifyEditTextAttribute(mET, getIntent());
			        mET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							// Only IME_ACTION_DONE closes the editor, but true is returned for
							// every action, marking each one as handled.
							switch(actionId) {
							case EditorInfo.IME_ACTION_DONE:
		        				PxFloatEditorActivity.this.finish();
								break;
							}
							return true;
						}
			        });
				} else {
					PxLog.Error("findViewById(R.id.px_edit_text_delegate) null");
				}
			} catch (Exception e) {
				// Any failure while loading the layout is only logged; the window is still sized
				// and registered below.
				PxLog.Error("can not found px_soft_input_delegate in layout, Exception:" + e.toString());
			}
			

	        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: a full-width strip as tall as its
	        // content, docked at the bottom of the screen.
	        getWindow().setLayout(-1, -2);
	        getWindow().setGravity(Gravity.BOTTOM);
	        
	        gCurrentEditorActivity = this;
		}
		
		@Override
		protected void onDestroy() {
			// Cleared only while it still points at this instance, so a newer editor registered
			// meanwhile is kept.
			if(gCurrentEditorActivity == this)
				gCurrentEditorActivity = null;
			// The final text is reported on every close path: Done key, broadcast or any other
			// finish.
			if(mET != null)
				PxInputSystem.OnKeyboardInput(mET.getText().toString(), true, true, true);
			super.onDestroy();
		}
		
		static final String RECEIVER_ACTION_FINISH_PxFloatEditorActivity = "receiver_action_finish_";
		public static class FinishActivityReceiver extends BroadcastReceiver {

			   public FinishActivityReceiver() {
			       
			   }

			   @Override
			   public void onReceive(Context context, Intent intent) {
			       String action = intent.getAction();
			       // Broadcasts with any other action are ignored.
			       if (RECEIVER_ACTION_FINISH_PxFloatEditorActivity.equals(action)) {
			           if(gCurrentEditorActivity != null) {
			        	   gCurrentEditorActivity.finish();
			           }
			       }
			   }
			}
	}
}
