/*
 * Intercepts the back key while the soft keyboard is up and tells an optional listener the current
 * text. It then rewrites the field so that it never holds an empty value or zero. The listener is
 * set through setOnEditTextImeBackListener and may stay null, in which case only the rewrite
 * happens.
 */
package com.melverex.dhammacakkappavattanasutta.kruba.boonchum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A simple extension of EditText which allows handling a back button press.
 * Allows listening for back button presses while the input field is focused
 */
public class EditTextBackEvent extends AppCompatEditText {

    private EditTextImeBackListener mOnImeBack;


    public EditTextBackEvent(Context context) {
        super(context);
    }

    //construct with additional parameter
    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //construct with additional parameters
    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Acting only on ACTION_UP handles each back press once, rather than once for the down
        // event and again for the up event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mOnImeBack != null) {
                mOnImeBack.onImeBack(this, getText().toString());
            }
            // A View's findViewById searches the view itself and its children, so this resolves
            // only when this field carries the idInput id. Empty input or 0 becomes "1", and other
            // numbers are rewritten in plain form, so "007" becomes "7".
            EditText mInput = findViewById(R.id.idInput);
            String checkInput=getText().toString();
            if(checkInput.isEmpty()) {
                mInput.setText("1", TextView.BufferType.EDITABLE);
            }else{
                Integer myInt = Integer.parseInt(checkInput);
                if (myInt == 0) {
                    mInput.setText("1", TextView.BufferType.EDITABLE);
                } else {
                    mInput.setText(myInt.toString(), TextView.BufferType.EDITABLE);
                }
            }
            mInput.setSelection(mInput.getText().length());
        }
        // The event is passed on to the normal key dispatch, and that result decides whether it
        // counts as consumed.
        return super.dispatchKeyEvent(event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }

    public interface EditTextImeBackListener {
        public void onImeBack(EditTextBackEvent ctrl, String text);
    }
}
