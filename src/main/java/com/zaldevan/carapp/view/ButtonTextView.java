/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it has focus
 * and non-empty text. Text, focus and visibility changes each call updateClearIcon, and a tap
 * released near the icon notifies an OnClearClickListener. The icon is resized in every onDraw to
 * two thirds of the content height. Detaching drops the icon, and the next attach reloads it and
 * arms one more deferred refresh.
 */
package com.zaldevan.carapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.ThreadUtil;

public class ButtonTextView extends EditText {

    /**
     * Widens the tap area by 100 pixels beyond the icon on each side, so a slightly missed tap
     * still counts.
     */
    private static final int CLEAR_AREA_PADDING = 100;
    /**
     * Holds the icon bounds read on the last ACTION_UP and is cleared on detach.
     */
    private Rect clearBounds;

    private Drawable clearDrawable;
    /**
     * Set by the first onDraw and reset only when onAttachedToWindow reloads the icon.
     */
    private boolean clearPosted;

    private Context context;

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Re-evaluates the icon each time the view becomes visible, since text or focus may have
        // changed while it was hidden.
        if (visibility == VISIBLE) {
            updateClearIcon();
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // The right argument is ignored: the right slot always gets clearDrawable, even when it
        // should be hidden, until the next updateClearIcon.
        super.setCompoundDrawables(left, top, clearDrawable, bottom);
        invalidate();
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, clearDrawable, bottom);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 根据View的高度动态设置图片大小
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // For example, a measured height of 100 with 5 px padding top and bottom gives a content
        // height of 90, so the icon is 60 by 60.
        clearDrawable.setBounds(0, 0, height * 2 / 3, height * 2 / 3);

        // Posted once per attach, so updateClearIcon runs after the first draw, when the icon has
        // bounds. clearPosted is reset when the view is attached.
        if (!clearPosted) {
            clearPosted = true;
            ThreadUtil.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    updateClearIcon();
                }
            });
        }

        super.onDraw(canvas);
    }

    public interface OnClearClickListener {
        void onClear(ButtonTextView target);
    }

    private OnClearClickListener clickListener;

    public ButtonTextView(Context context) {
        super(context);
        init(context);
    }

    public ButtonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ButtonTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context customContext) {
        context = customContext;
        clearDrawable = context.getResources().getDrawable(R.drawable.search_clear);
        setClickable(true);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // clearDrawable is null while detached, so such touches skip the clear check. Touches
        // also skip it while the clear icon is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && clearDrawable != null
                && getCompoundDrawables()[2] != null) {
            // The bounds are the ones onDraw last set, so the hit test follows the drawn icon
            // size.
            clearBounds = clearDrawable.getBounds();

            int x = (int) event.getX();
            int y = (int) event.getY();
            // For example, in a 600 px wide view with a 60 px icon, any release at x of 440 or
            // more counts. The vertical band goes 100 px beyond the padding, so in practice it
            // spans the whole height.
            if (x >= (this.getWidth() - clearBounds.width() - CLEAR_AREA_PADDING) &&
                    x <= (this.getWidth() - this.getPaddingRight()) + CLEAR_AREA_PADDING &&
                    y >= (this.getPaddingTop() - CLEAR_AREA_PADDING) &&
                    y <= (this.getHeight() - this.getPaddingBottom()) + CLEAR_AREA_PADDING) {
                onClearClicked();
                // Passing the event on as a cancel keeps the superclass from also handling this
                // release as a normal tap.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Runs on every edit, so the icon appears with the first character and disappears when the
        // text becomes empty.
        this.updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    public void updateClearIcon() {
        String searchText = getText().toString();
        if (searchText == null || searchText.length() == 0 || !isFocused()) {
            // Calls the superclass directly to get past this class's override, which would always
            // put the icon back. The other three slots are kept as they are.
            super.setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1],
                    null,
                    getCompoundDrawables()[3]);
        } else {
            super.setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1],
                    clearDrawable,
                    getCompoundDrawables()[3]);
        }
    }

    /**
     * Only notifies; clearing the text, if wanted, is left to the listener.
     */
    private void onClearClicked() {
        if (clickListener != null) {
            clickListener.onClear(this);
        }
    }

    public void setOnButtonClickedListener(OnClearClickListener listener) {
        // Replaces any earlier listener; passing null stops clear notifications.
        clickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only runs after a detach has cleared the icon, so the first attach after construction
        // keeps the icon made in init.
        if (clearDrawable == null) {
            clearDrawable = context.getResources().getDrawable(R.drawable.search_clear);
            clearPosted = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Touches that arrive after this skip the clear check until the view is attached again.
        clearDrawable = null;
        clearBounds = null;
    }
}
