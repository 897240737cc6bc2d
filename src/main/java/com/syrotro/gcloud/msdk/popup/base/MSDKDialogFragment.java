/*
 * Hosts a pop-up dialog whose content view comes from a shared IMSDKDialogLayout, kept as one
 * instance reached through getInstance. Callers give it content with loadLayout, which attaches
 * the view at once if the fragment's view exists; otherwise onCreateView attaches it. onCreateView
 * also sets up the window and background. The isShowed flag stops repeated show calls until
 * dismiss clears it and drops the singleton. The isShowed flag and background settings are saved
 * and restored across recreation, and resume, pause and dismiss are passed on to the content
 * layout.
 */
package com.syrotro.gcloud.msdk.popup.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.MSDKWindowUtils;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;
import com.syrotro.gcloud.msdk.popup.utils.ScreenUtils;

public class MSDKDialogFragment extends DialogFragment {

    private boolean isShowed = false;

    private RelativeLayout layout;

    /**
     * Static so the content survives the fragment being recreated; onCreateView re-attaches it to
     * the new container and lifecycle calls reach it from whichever instance is live.
     */
    private static IMSDKDialogLayout dialogLayout;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile MSDKDialogFragment instance;

    public static int BG_IMAGE_RES = 1;
    public static int BG_COLOR = 2;
    /**
     * -1 matches neither BG_IMAGE_RES nor BG_COLOR, so updateDialogBg leaves the layout's own
     * background until setBackgroundRes is called.
     */
    private int bgResType = -1;
    private int bgRes = 0;

    private static final String MSDK_DIALOG_LAYOUT = "msdkpopup_dialog_fragment_layout";

    /**
     * Lazily creates one fragment; after dismiss sets instance to null, the next call builds a
     * fresh one.
     */
    public static MSDKDialogFragment getInstance(){
        if ( instance == null){
            synchronized (MSDKDialogFragment.class){
                if ( instance == null){
                    instance = new MSDKDialogFragment();
                }
            }
        }
        return instance;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the framework re-creates after a configuration change replaces the cached
        // one, so getInstance returns the attached fragment.
        instance = this;
        setStyle(STYLE_NORMAL, ResUtils.getStyleId(getActivity(), "MSDKPopupDefaultDialog"));        
    }
	
	public void setBackgroundRes(int bgResType, int bgRes) {
		this.bgResType = bgResType;
		this.bgRes = bgRes;
		updateDialogBg();
	}
	
	/**
	 * Can be called before or after the view exists: the layout is always stored, and the view is
	 * attached immediately only when the container is already inflated.
	 */
	public void loadLayout(IMSDKDialogLayout layout){
        dialogLayout = layout;
        if(dialogLayout != null && this.layout != null){
            View view = dialogLayout.getLayout();
            ViewGroup parent = (ViewGroup) view.getParent();

            // Skips the re-add when the view is already in this container, avoiding needless
            // removal and relayout.
            if ( parent != this.layout){
                this.layout.removeAllViews();
                // A View may have only one parent; addView would throw if the content were still
                // attached to an earlier container.
                dialogLayout.removeFromParent();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                this.layout.addView(view, lp);
            }
        }
        if(this.layout != null)
        	this.layout.invalidate();
    }
	
    @Override
    public void onStart() {
        Dialog dialog = getDialog();

        if ( dialog != null){
            // The window call is applied just before super.onStart shows the dialog and reverted
            // right after, so it only covers the moment of showing.
            MSDKWindowUtils.focusNotAle(dialog.getWindow());
        }

        super.onStart();

        if ( dialog != null) {
            MSDKWindowUtils.clearFocusNotAle(dialog.getWindow());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(dialogLayout != null){
            dialogLayout.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(dialogLayout != null){
            dialogLayout.onPause();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {    	
    	super.onSaveInstanceState(outState);
    	// The saved keys must match those read in onViewStateRestored, and the restore defaults
    	// (false, -1, 0) match the field initializers.
    	if (outState != null) {
    		outState.putBoolean("isShowed", isShowed);
        	outState.putInt("bgResType", bgResType);
        	outState.putInt("bgRes", bgRes);
    	}
    }
    
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
    	super.onViewStateRestored(savedInstanceState);
    	if (savedInstanceState != null) {
        	isShowed = savedInstanceState.getBoolean("isShowed", false);
        	bgResType = savedInstanceState.getInt("bgResType", -1);
        	bgRes = savedInstanceState.getInt("bgRes", 0);
        	
        	// The view already exists at this point, so the restored background can be applied at
        	// once.
        	updateDialogBg();
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root; size comes from the window attributes set in
        // updateDialogConfig.
        layout = (RelativeLayout) inflater.inflate(ResUtils.getLayoutId(getActivity(), MSDK_DIALOG_LAYOUT), null);
        
        if(dialogLayout != null){
            dialogLayout.removeFromParent();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layout.addView(dialogLayout.getLayout(), lp);
        }

        // Relies on the dialog already existing when onCreateView runs, since updateDialogConfig
        // reads getDialog().getWindow().
        updateDialogConfig();

        return layout;
    }

    /**
     * For BG_IMAGE_RES, bgRes is a drawable resource id; for BG_COLOR it is used as an ARGB colour
     * int.
     */
    private void updateDialogBg() {
    	if(layout != null) {
    		if(bgResType == BG_IMAGE_RES)
        		layout.setBackgroundResource(bgRes);
        	else if(bgResType == BG_COLOR)
        		layout.setBackgroundDrawable(new ColorDrawable(bgRes));
    	}    	    	
    }
    
    private void updateDialogConfig(){
        Activity activity = getActivity();

        Window window = this.getDialog().getWindow();

        // The dialog copies the host activity's full-screen state, so showing it does not toggle
        // the status bar.
        if ( ScreenUtils.isSystemFullScreenSupport(activity)){
            if ( ScreenUtils.isFullScreen(activity)){
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }else{
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        
        updateDialogBg();
        
        // A fully transparent window background and zero decor padding let the layout's own
        // background fill the screen edge to edge.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setPadding(0,0,0,0);
        window.setWindowAnimations(ResUtils.getStyleId(activity, "MSDKPopupDialogWindowAnim"));

        // Back presses and outside touches do not close the dialog; only dismiss does.
        setCancelable(false);

        // Copies the activity's system UI visibility onto the dialog so hidden bars stay hidden
        // while it is shown.
        int oldFlags = activity.getWindow().getDecorView().getSystemUiVisibility();

        window.getDecorView().setSystemUiVisibility(oldFlags);
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        // Title views exist only on some styles; when findViewById returns null, the resulting
        // exception is caught and logged so setup continues.
        try {
            int titleDividerId = activity.getResources().getIdentifier("android:id/titleDivider",null, null);
            View titleDivider = getDialog().findViewById(titleDividerId);
            titleDivider.setBackgroundColor(0);
            titleDivider.setVisibility(View.GONE);
            int titleId = activity.getResources().getIdentifier("android:id/title", null, null);
            View title = getDialog().findViewById(titleId);
            title.setVisibility(View.GONE);
        } catch (Exception e) {
        	MSDKPopupLog.d(e.toString());
        }
    }
    
    @Override
    public void show(FragmentManager manager, String tag) {
 
        // Repeated show calls are ignored until dismiss resets the flag.
        if ( !isShowed){
            isShowed = true;
            try{
                super.show(manager, tag);
            }catch (Exception e){
        		MSDKPopupLog.d(e.toString());
            }
        }
    }
    
    @Override
    public void dismiss() {
        // With no FragmentManager the fragment is not attached, so super.dismiss is skipped, but
        // the flag, singleton and content are still reset below.
        if(getFragmentManager() != null){
            try{
                super.dismiss();
            } catch (Exception e){
        		MSDKPopupLog.d(e.toString());
            }
        }

        isShowed = false;
        instance = null;

        if(dialogLayout != null){
            dialogLayout.onDestroy();
        }
    }
}
