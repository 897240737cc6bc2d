/*
 * Forwards keyboard input to PxInputSystem through an invisible EditText that ignores touches.
 * Typed text is sent to OnKeyboardInput and the field is then cleared, so it never keeps content.
 * Newlines are filtered out of inserted text. Delete and enter key releases from the input method
 * arrive through a wrapped input connection and are reported as key codes.
 */
package com.pelronix.embedded;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.util.HashMap;

public class PxInputEditText extends EditText
{
    /**
     * Wraps the connection the input method uses, so key events it sends are seen here before
     * being passed on.
     */
    class PxInputConnection extends InputConnectionWrapper
    {
        private HashMap<Integer, Integer> mKeyMap;
        public PxInputConnection(InputConnection target, boolean mutable)
        {
            super(target, mutable);
            mKeyMap = new HashMap<>();
            // 退格 -> 8，回车 -> 13
            mKeyMap.put(KeyEvent.KEYCODE_DEL, 8);
            mKeyMap.put(KeyEvent.KEYCODE_ENTER, 13);
        }

        /**
         * Returns -1 for keys outside the map: KEYCODE_DEL gives 8, while a letter key gives -1.
         */
        private int TranslateKeyCode(int code)
        {
            if (!mKeyMap.containsKey(code))
            {
                return -1;
            }

            return mKeyMap.get(code);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event)
        {
            // Only key releases are reported, so each press counts once; the event still goes to
            // the wrapped connection.
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                int keyCode = TranslateKeyCode(event.getKeyCode());
                if (keyCode != -1)
                {
                    PxInputSystem.OnKeyEvent(keyCode);
                }
            }

            return super.sendKeyEvent(event);
        }
    }

    private InputFilter mFilter=null;
    public PxInputEditText(Context context)
    {
        super(context);
        setFocusable(true);
        setAlpha(0);
        setClickable(false);

        setWidth(100);
        setHeight(100);
        setGravity(Gravity.BOTTOM);

        mFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Strips newlines from inserted text, e.g. "a\nb" becomes "ab"; enter reaches the
                // engine as key code 13 instead.
                return (source.toString()).replace("\n", "");
            }
        };

        this.setFilters(new InputFilter[]{(mFilter)});

        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count)
            {
                // setText("") below fires this callback again with empty text; this check stops
                // that empty text from being forwarded.
                if( str.length() == 0 )
                    return;

                PxInputSystem.OnKeyboardInput(str.toString(),false,false,false);
                PxInputEditText.this.setText("");
            }
            @Override
            public void afterTextChanged(Editable s) {}
        };

        addTextChangedListener(mTextWatcher);
    }

    private TextWatcher mTextWatcher=null;
    /**
     * After Dispose, typed text is no longer forwarded.
     */
    public void Dispose()
    {
        if( mTextWatcher != null )
            removeTextChangedListener(mTextWatcher);
        mTextWatcher = null;
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        return new PxInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        //阻断输入框点击事件
        return false;
    }

    @Override

    public boolean checkInputConnectionProxy(View view) {

        // Accepts any view as a proxy for this editor's input connection.
        return true;

    }

}
