/*
 * An ImageView that adds Checkable state: the checked flag is merged into its drawable state, so a
 * state_checked selector picks the image. setChecked either applies the change at once or, when
 * animated and the state actually changes, shrinks to 60%, swaps the state at the smallest size
 * and grows back. toggle always takes the animated path.
 */
package com.zaldevan.carapp.carlistpage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * 收藏、对比等开关图标: 选中状态用带 state_checked 的 selector 区分, 切换时可带一个先缩小再弹回的动画
 */
public class ScaleSwitch extends ImageView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private static final int ANIMATION_DURATION = 120;

    private boolean checked;

    public ScaleSwitch(Context context) {
        super(context);
    }

    public ScaleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    /**
     * @param animate 为 true 时以缩放动画切换
     */
    public void setChecked(final boolean checked, boolean animate) {
        // Cancels any running animation and resets the scale first, so a new call never leaves the
        // view stuck mid-shrink; a cancelled animation does not run its end action, so an old
        // pending state is not applied.
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        if (!animate || checked == this.checked) {
            applyChecked(checked);
            return;
        }
        animate().scaleX(0.6f).scaleY(0.6f).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                applyChecked(checked);
                animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION).withEndAction(null).start();
            }
        }).start();
    }

    private void applyChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked, true);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot for state_checked, which mergeDrawableStates fills when checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
