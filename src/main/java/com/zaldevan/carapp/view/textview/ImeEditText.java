/*
 * Reports the back key to a listener before the input method handles it, so a caller can react
 * when the user presses back while typing. Only the key-up of back is forwarded, and then the
 * default handling runs.
 */
package com.zaldevan.carapp.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 能感知输入法打开时按返回键的输入框
 */
public class ImeEditText extends EditText {

    public interface BackPressedListener {
        void onBackPressed(ImeEditText editText);
    }

    private BackPressedListener backPressedListener;

    public ImeEditText(Context context) {
        super(context);
    }

    public ImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBackPressedListener(BackPressedListener listener) {
        this.backPressedListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of back is reported, so one press gives one callback. The default
        // result is returned unchanged, so this check does not consume the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && backPressedListener != null) {
            backPressedListener.onBackPressed(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
