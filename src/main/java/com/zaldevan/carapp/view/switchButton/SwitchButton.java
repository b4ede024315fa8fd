/*
 * Wraps the platform switch so that only changes not made through setCheckedImmediately reach the
 * OnSlideListener. The constructor installs one checked-change listener that forwards to
 * onSwitchOn or onSwitchOff, and setCheckedImmediately raises the silent flag around its own
 * setChecked call so that listener returns early.
 */
package com.zaldevan.carapp.view.switchButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * 开关: 用户拨动时回调 OnSlideListener; setCheckedImmediately 设置状态不回调
 */
public class SwitchButton extends Switch {

    public interface OnSlideListener {
        void onSwitchOn();

        void onSwitchOff();
    }

    private OnSlideListener slideListener;
    /**
     * True only while setCheckedImmediately runs; the checked-change listener skips the slide
     * callback while it is set.
     */
    private boolean silent;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // No callback is made when no listener has been set.
                if (silent || slideListener == null) {
                    return;
                }
                if (isChecked) {
                    slideListener.onSwitchOn();
                } else {
                    slideListener.onSwitchOff();
                }
            }
        });
    }

    public void setSlideListener(OnSlideListener listener) {
        this.slideListener = listener;
    }

    public void setCheckedImmediately(boolean checked) {
        silent = true;
        setChecked(checked);
        // Skips the thumb animation so the new state shows at once; silent is cleared only after
        // setChecked, which reports to the listener synchronously.
        jumpDrawablesToCurrentState();
        silent = false;
    }
}
