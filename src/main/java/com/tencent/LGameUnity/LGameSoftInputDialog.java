/*
 * A bottom-anchored dialog whose EditText stands in for Unity's keyboard input, feeding text,
 * selection and keyboard area back to LGameUnityPlayer. The constructor builds the views through
 * createSoftInputView, sets window flags and input options, and creates a layout listener that
 * onStart attaches to the player view and onStop removes. Every edit reports the full string and
 * the selection. All submit and cancel paths lead to reportStrAndHide: the OK button, the back key
 * or back press, IME actions, Enter on a single-line field and an outside touch. Views are found
 * through ids from the nested id class, and public setters do nothing when the EditText is absent.
 */
package com.tencent.LGameUnity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.lolm.NotchUtils;
import com.unity3d.player.UnityPlayer;

/**
 * LGameUnityPlayerSoftInputDialog is a simple dialog to edit Unity soft-keyboard facilities
 * This file just contains the dialog specific classes and functions.
 */
public class LGameSoftInputDialog extends Dialog implements android.view.View.OnClickListener, android.text.TextWatcher
{
        /**
         * Return-key type from the caller; getImeOptionByReturnKey maps it to the IME action in
         * setupTextInput, so it must be set before that call.
         */
        public int iReturnKey;
        /**
         * View ids generated once when the class loads; they link the views built in
         * createSoftInputView to every later findViewById and to the LEFT_OF layout rule.
         */
        static final class id {
                private static final int okButton = View.generateViewId();
                private static final int txtInput = View.generateViewId();
                private static final int inputView = View.generateViewId();

                private id() {}
        }

        private Context mContext;
        private LGameUnityPlayer mUnityPlayer;
        /**
         * When false, touches outside the dialog reach the game and also arrive here as
         * ACTION_OUTSIDE; when true, the dialog stays modal.
         */
        public boolean mConsumeOutsideTouches;
        /**
         * Read by dispatchTouchEvent, which swallows touches while the field is collapsed.
         */
        private boolean mIsInputFieldHidden;
        private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

        private int defaultTextColor;
        private static int backgroundColor = Color.WHITE;

        private static int hintColor = 0x61 << 24; // default: 38% black

        /**
         * Builds and configures the window; the layout listener created here runs only between
         * onStart and onStop.
         */
        public LGameSoftInputDialog(Context context, final LGameUnityPlayer unityPlayer, String initialText,
                                    int keyboardType, boolean autocorrection, boolean multiline, boolean secure, boolean alert,
                                    String hint, int characterLimit, boolean hideInputField, boolean consumeOutsideTouches, int returnKeyType)
        {
                super(context);
                mContext = context;
                mUnityPlayer = unityPlayer;
                // Stored before setupTextInput, which reads it to pick the IME action.
                this.iReturnKey = returnKeyType;
                Window window = getWindow();
                mConsumeOutsideTouches = consumeOutsideTouches;

                // Must come before setContentView, because Android rejects feature requests once
                // content has been added.
                window.requestFeature(Window.FEATURE_NO_TITLE);

                WindowManager.LayoutParams wmlp = window.getAttributes();

                // Anchors the full-width, wrap-height window to the bottom edge, so it sits just
                // above the keyboard when the keyboard opens.
                wmlp.gravity = Gravity.BOTTOM;
                wmlp.x = 0;
                wmlp.y = 0;
                window.setAttributes(wmlp);

                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                final View inputDialogView = createSoftInputView();
                setContentView(inputDialogView);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,  WindowManager.LayoutParams.WRAP_CONTENT);

                // Clears dimming and the translucent bars, so the game behind the input strip is
                // not darkened.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // NOT_TOUCH_MODAL lets outside touches pass to the windows behind, and
                // WATCH_OUTSIDE_TOUCH still delivers ACTION_OUTSIDE to this dialog, which
                // dispatchTouchEvent turns into a submit.
                if(!mConsumeOutsideTouches)
                {
                        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                        window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                }

                final EditText editText = (EditText) findViewById(id.txtInput);
                Button okButton = (Button) findViewById(id.okButton);

                setupTextInput(editText, initialText, keyboardType, autocorrection, multiline, secure, alert, hint, characterLimit);
                okButton.setOnClickListener(this);

                defaultTextColor = editText.getCurrentTextColor();

                setHideInputField(hideInputField);

                // Works out from the player view's visible frame and the display size whether the
                // keyboard is up and where it sits.
                mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                                if (inputDialogView.isShown()) {
                                        Rect rectVisible = new Rect();
                                        mUnityPlayer.getWindowVisibleDisplayFrame(rectVisible);
                                        int[] location = new int[2];
                                        mUnityPlayer.getLocationOnScreen(location);
                                        // point.y is where the dialog's top falls in the visible
                                        // frame: the visible height minus the dialog height.
                                        Point point = new Point(rectVisible.left - location[0], rectVisible.height() - inputDialogView.getHeight());
                                        Point point2 = new Point();
                                        getWindow().getWindowManager().getDefaultDisplay().getSize(point2);
                                        int top = point.y;
                                        int keyBoardHeight = mUnityPlayer.getHeight() - top;
                                        int virtualButtonHeight = inputDialogView.getHeight();
                                        // The value keyBoardHeight takes with no keyboard: player
                                        // height minus display height, plus the dialog. With
                                        // player and display both 1080 and a 100-pixel dialog, no
                                        // keyboard gives visible height 1080, top 980 and
                                        // keyBoardHeight 100, matching the target 100, so hidden;
                                        // a 600-pixel visible frame gives top 500 and
                                        // keyBoardHeight 580, so visible.
                                        int targetVirtualButtonHeight = mUnityPlayer.getHeight() - point2.y + virtualButtonHeight;
                                        if (keyBoardHeight != targetVirtualButtonHeight) {
                                                mUnityPlayer.reportSoftInputIsVisible(true);
                                        } else {
                                                mUnityPlayer.reportSoftInputIsVisible(false);
                                        }
                                        // The Rect fields carry the x offset, the top, the dialog
                                        // width and the computed keyboard height, in that order.
                                        Rect softInputArea = new Rect(point.x, top, inputDialogView.getWidth(), keyBoardHeight);
                                        mUnityPlayer.reportSoftInputArea(softInputArea);
                                }
                        }
                };

                // Requests the keyboard whenever the window gains focus; the focus request below
                // makes the EditText its target.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                editText.requestFocus();
        }

        @Override
        protected void onStart() {
                super.onStart();
                // The listener is attached only while the dialog is started, and onStop removes it
                // before calling super, so the player view never calls it for a stopped dialog.
                mUnityPlayer.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }

        @Override
        protected void onStop() {
                mUnityPlayer.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
                super.onStop();
        }

        /**
         * Collapses or restores the input strip without removing any view.
         */
        public void setHideInputField(boolean hideInputField)
        {
                mIsInputFieldHidden = hideInputField;

                EditText editText = (EditText) findViewById(id.txtInput);
                Button okButton = (Button) findViewById(id.okButton);
                View inputView = findViewById(id.inputView);

                if (hideInputField)
                {
                        RelativeLayout.LayoutParams edittextLayoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
                        // A 1-pixel height keeps the views in the layout, unlike GONE, while using
                        // almost no space; the zero padding and INVISIBLE then hide the strip.
                        edittextLayoutParams.height = 1;
                        editText.setLayoutParams(edittextLayoutParams);

                        RelativeLayout.LayoutParams okButtonLayoutParams = (RelativeLayout.LayoutParams) okButton.getLayoutParams();
                        okButtonLayoutParams.height = 1;
                        okButton.setLayoutParams(okButtonLayoutParams);
                        inputView.setPadding(0, 0, 0, 0);
                        inputView.setVisibility(View.INVISIBLE);
                }
                else
                {
                        inputView.setVisibility(View.VISIBLE);
                        // Restores the 16-pixel padding first set in createSoftInputView.
                        inputView.setPadding(16, 16, 16, 16);
                        RelativeLayout.LayoutParams edittextLayoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
                        edittextLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        editText.setLayoutParams(edittextLayoutParams);

                        RelativeLayout.LayoutParams okButtonLayoutParams = (RelativeLayout.LayoutParams) okButton.getLayoutParams();
                        okButtonLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        okButton.setLayoutParams(okButtonLayoutParams);
                }
                // Forces a redraw and relayout so the height changes take effect.
                inputView.invalidate();
                inputView.requestLayout();
        }

        private void setupTextInput(EditText editText, String initialText, int keyboardType,
                                    boolean autocorrection, boolean multiline, boolean secure, boolean alert,
                                    String hint, int characterLimit)
        {
                int ime = getImeOptionByReturnKey(iReturnKey);
                // NO_FULLSCREEN keeps the IME from switching to its fullscreen extract editor, for
                // example in landscape.
                int action = ime | EditorInfo.IME_FLAG_NO_FULLSCREEN;

                editText.setBackgroundColor(backgroundColor);
                editText.setImeOptions(action);
                editText.setText(initialText);
                editText.setHint(hint);
                editText.setHintTextColor(hintColor);
                editText.setInputType(convertInputType(keyboardType, autocorrection, multiline, secure));
                //<limit the text size>
                if(characterLimit > 0)
                {
                        // A limit of 0 or less adds no filter. The filter is set after setText, so
                        // it applies only to later edits, and an initial text longer than the
                        // limit stays whole.
                        editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(characterLimit) });
                }
                // Added after setText, so the initial text is not reported as an edit.
                editText.addTextChangedListener(this);
                // Places the cursor after the initial text.
                editText.setSelection(editText.getText().length());
                editText.setClickable(true);
        }

        @Override
        public void afterTextChanged(Editable s) {
                // Reports the whole text on every change with flag 0 and canceled false;
                // reportStrAndHide uses flag 1 for the final value.
                mUnityPlayer.reportSoftInputStr(s.toString(), 0, false);
                // Report selection
                EditText editText = (EditText) findViewById(id.txtInput);
                int selectionStart = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();
                // Selection is sent as start and length, e.g. start 2 and end 5 give (2, 3).
                mUnityPlayer.reportSoftInputSelection(selectionStart, selectionEnd - selectionStart);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        private int convertInputType(int keyboardType, boolean autocorrection, boolean multiline, boolean secure)
        {
                // keyboardType is a cross-platform abstraction of keyboard types.
                int newVariant = (autocorrection == true) ? InputType.TYPE_TEXT_FLAG_AUTO_CORRECT : InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                // newVariant always holds AUTO_CORRECT or NO_SUGGESTIONS, plus MULTI_LINE and the
                // password variation when requested.
                newVariant |= (multiline == true) ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0;
                newVariant |= (secure == true) ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0;

                // Codes 0 to 11 index the table; any other code returns newVariant alone, with no
                // input class bits.
                if (keyboardType >= 0 && keyboardType <= 11)
                {
                        int[] InputTypeTable = new int[] {
                                InputType.TYPE_CLASS_TEXT,                                                                              // keyboardType = 0
                                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,                                     // keyboardType = 1
                                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,   // keyboardType = 2
                                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,                                          // keyboardType = 3
                                InputType.TYPE_CLASS_NUMBER,                                                                            // keyboardType = 4
                                InputType.TYPE_CLASS_PHONE,                                                                             // keyboardType = 5
                                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS, // keyboardType = 6
                                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,                                // keyboardType = 7
                                InputType.TYPE_CLASS_TEXT,                                                                              // keyboardType = 8
                                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, // keyboardType = 9
                                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,                                          // keyboardType = 10
                                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,                                       // keyboardType = 11
                        };

                        // Example: keyboardType 1 with only autocorrection set gives TEXT |
                        // CAP_SENTENCES | AUTO_CORRECT.
                        int result = InputTypeTable[keyboardType];
                        // Number and phone types take no text flags
                        if ((result & InputType.TYPE_CLASS_NUMBER) != 0)
                        {
                                return result;
                        }
                        return result | newVariant;
                }

                return newVariant;
        }

        /**
         * End point of every submit and cancel path. Moving the selection to the start makes
         * onSelectionChanged report (0, 0) if it moved. It then sends the mapped return key to
         * "RootScripts" and reports the string with flag 1 and the canceled state. The dialog
         * itself is not dismissed here.
         */
        private void reportStrAndHide(String str, boolean canceled, int actionID)
        {
                EditText edit = (EditText) findViewById(id.txtInput);
                edit.setSelection(0, 0);

                UnityPlayer.UnitySendMessage("RootScripts", "InputActionChanged", "" + getReturnKeyByImeOption(actionID));
                mUnityPlayer.reportSoftInputStr(str, 1, canceled);
        }

        @Override
        public void onClick(View v) {
                // The OK button submits uncanceled with action ID 0, which maps to return key 0.
                reportStrAndHide(getSoftInputStr(), false, 0);
        }

        @Override
        public void onBackPressed() { // Back button
                // A back press reports the current text as canceled.
                reportStrAndHide(getSoftInputStr(), true, 4);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event)
        {
                // Reachable only when outside touches are not consumed. An outside touch submits
                // uncanceled with action ID 6. While the field is hidden, every other touch is
                // swallowed too, so the invisible strip takes no taps.
                if (!mConsumeOutsideTouches && (event.getAction() == MotionEvent.ACTION_OUTSIDE || mIsInputFieldHidden)) {
                        if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
                                reportStrAndHide(getSoftInputStr(), false, 6);
                        return true;
                }
                return super.dispatchTouchEvent(event);
        }

        protected View createSoftInputView()
        {
                RelativeLayout relativeLayout = new RelativeLayout(mContext);
                relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                relativeLayout.setBackgroundColor(backgroundColor);
                relativeLayout.setId(id.inputView);

                // EditText subclass that handles keys before the IME sees them and reports
                // selection moves. It is local to this method so it can reach the dialog's
                // reportStrAndHide and mUnityPlayer.
                class EditTextLGIME extends EditText
                {
                        public EditTextLGIME(Context context) {
                                super(context);
                        }

                        @Override
                        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                                // Back submits as canceled, with the key code as the action ID,
                                // and is consumed so the default back handling does not run.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        // Back key cancels the input
                                        reportStrAndHide(getSoftInputStr(), true, keyCode);
                                        return true;
                                }
                                else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                                        // The search key is swallowed and nothing is reported.
                                        return true;
                                }
                                // ENTER on a single-line field submits the input
                                else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                                {
                                        // Enter on key down submits only on single-line fields; on
                                        // multi-line fields it falls through so the newline is
                                        // typed.
                                        if((this.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0)
                                        {
                                                reportStrAndHide(getSoftInputStr(), false, keyCode);
                                                return true;
                                        }
                                }
                                return super.onKeyPreIme(keyCode, event);
                        }

                        @Override
                        public void onWindowFocusChanged(boolean hasFocus) {
                                super.onWindowFocusChanged(hasFocus);
                                // Each time the window regains focus, the field takes focus and
                                // the keyboard is shown again.
                                if (hasFocus) {
                                        requestFocus();
                                        InputMethodManager imm = (InputMethodManager) LGameSoftInputDialog.this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.showSoftInput(this, 0);
                                }
                        }

                        @Override
                        protected void onSelectionChanged(int selStart, int selEnd) {
                                // Reports every selection move to the player as start and length.
                                mUnityPlayer.reportSoftInputSelection(selStart, selEnd - selStart);
                        }
                }

                EditText editText = new EditTextLGIME(mContext);
                RelativeLayout.LayoutParams editTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                editTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                editTextLayoutParams.addRule(RelativeLayout.LEFT_OF, id.okButton);

                // On screens with a notch, the field's left margin is set to the notch size so the
                // text is not hidden behind it.
                if (NotchUtils.hasNotchInScreen(mContext)) {
                        editTextLayoutParams.leftMargin = NotchUtils.getNotchSize(mContext);
                        Log.i("lgame", "Setting InputDialog leftMargin:" + editTextLayoutParams.leftMargin);
                }

                editText.setLayoutParams(editTextLayoutParams);
                editText.setId(id.txtInput);
                relativeLayout.addView(editText);

                Button okButton = new Button(mContext);
                // The button label uses the platform's own "ok" string resource, looked up by
                // name.
                okButton.setText(mContext.getResources().getIdentifier("ok", "string", "android"));
                RelativeLayout.LayoutParams okButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                okButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                okButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                okButton.setLayoutParams(okButtonLayoutParams);
                okButton.setId(id.okButton);
                okButton.setBackgroundColor(Color.TRANSPARENT);
                relativeLayout.addView(okButton);

                ((EditText) relativeLayout.findViewById(id.txtInput)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // These four IME actions submit the text; any other action is
                                // ignored.
                                if (actionId == EditorInfo.IME_ACTION_DONE ||
                                        actionId == EditorInfo.IME_ACTION_SEND ||
                                        actionId == EditorInfo.IME_ACTION_GO ||
                                        actionId == EditorInfo.IME_ACTION_SEARCH) {
                                        String str = getSoftInputStr();
                                        reportStrAndHide(str, false, actionId);
                                        return false; // still need deal with soft input keyboard
                                }
                                return false;
                        }
                });
                relativeLayout.setPadding(16, 16, 16, 16);

                return relativeLayout;
        }

        /**
         * Returns null only when the EditText cannot be found.
         */
        private String getSoftInputStr()
        {
                EditText edit = (EditText) findViewById(id.txtInput);
                if(edit == null)
                {
                        return null;
                }

                return edit.getText().toString();
        }

        public void setSoftInputStr(String str)
        {
                EditText edit = (EditText) findViewById(id.txtInput);
                if(edit != null)
                {
                        edit.setText(str);
                        // Moves the cursor to the end after replacing the text.
                        edit.setSelection(edit.getText().length());
                }
        }

        public void setCharacterLimit(int characterLimit)
        {
                EditText edit = (EditText) findViewById(id.txtInput);
                if(edit != null)
                {
                        if(characterLimit > 0)
                        {
                                edit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(characterLimit) });
                        }
                        else
                        {
                                // A limit of 0 or less clears every filter, removing any earlier
                                // limit.
                                edit.setFilters(new InputFilter[0]);
                        }
                }
        }

        public void setSelection(int start, int length)
        {
                EditText edit = (EditText) findViewById(id.txtInput);
                if(edit != null)
                {
                        int editStrCount = edit.getText().length();
                        // Ignored unless the range fits in the text; with 5 characters, start 2
                        // and length 3 select 2 to 5, but length 4 does nothing.
                        if(editStrCount >= start + length)
                        {
                                edit.setSelection(start, start + length);
                        }
                }
        }

        public String getKeyboardLayout()
        {
                InputMethodManager inputMgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Returns null when no input method subtype is active.
                InputMethodSubtype ims = inputMgr.getCurrentInputMethodSubtype();
                if(ims == null)
                {
                        return null;
                }

                String str = ims.getLocale();

                // Fall back to the mode and extra value if no locale is provided.
                if(str == null || str.equals(""))
                {
                        // The fallback joins the mode and the extra value with a space.
                        str = ims.getMode() + " " + ims.getExtraValue();
                }

                return str;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        //input action type
        public int getImeOptionByReturnKey(int returnType)
        {
                // 1, 2 and 3 give SEND, GO and SEARCH; 0 and any other value give DONE.
                if(returnType == 1)
                {
                        return EditorInfo.IME_ACTION_SEND;
                }
                else if(returnType == 2)
                {
                        return EditorInfo.IME_ACTION_GO;
                }
                else if(returnType == 3)
                {
                        return EditorInfo.IME_ACTION_SEARCH;
                }
                else
                {
                        return EditorInfo.IME_ACTION_DONE;
                }
        }

        //input result type
        public int getReturnKeyByImeOption(int option) {
                // Inverse of getImeOptionByReturnKey; an action ID that matches none of the four
                // gives 0.
                if (option == EditorInfo.IME_ACTION_DONE) {
                        return 0;
                } else if (option == EditorInfo.IME_ACTION_SEND) {
                        return 1;
                } else if (option == EditorInfo.IME_ACTION_GO) {
                        return 2;
                } else if (option == EditorInfo.IME_ACTION_SEARCH) {
                        return 3;
                } else
                        return 0;
        }
}
