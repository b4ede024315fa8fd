/*
 * Lets several focus listeners observe one field. A single dispatcher, installed through the
 * superclass setter, forwards each focus change to every registered listener in the order they
 * were added. The overridden setOnFocusChangeListener replaces the list with one entry and leaves
 * the dispatcher in place.
 */
package com.zaldevan.carapp.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以添加多个焦点变化监听的输入框
 */
public class ExtendedEditText extends EditText {

    private final List<OnFocusChangeListener> focusListeners = new ArrayList<>();

    public ExtendedEditText(Context context) {
        this(context, null);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calling super installs the dispatcher on the View itself, and the override below never
        // replaces it.
        super.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Iterates over a copy so a listener can add or replace listeners during dispatch
                // without a ConcurrentModificationException.
                for (OnFocusChangeListener listener : new ArrayList<>(focusListeners)) {
                    listener.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    public void addOnFocusChangeListener(OnFocusChangeListener listener) {
        // Null and duplicate listeners are ignored, so each listener runs at most once per focus
        // change.
        if (listener != null && !focusListeners.contains(listener)) {
            focusListeners.add(listener);
        }
    }

    /**
     * 设置后只保留这一个监听
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        // Passing null leaves the list empty.
        focusListeners.clear();
        addOnFocusChangeListener(listener);
    }
}
