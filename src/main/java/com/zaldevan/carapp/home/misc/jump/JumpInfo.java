/*
 * Holds one jump button's title, description and hex colors, parsed from JSON.
 */
package com.zaldevan.carapp.home.misc.jump;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;

/**
 * Content of a home jump button.
 */
@NoProguard
public class JumpInfo implements ValidatableModel{

    public String title;

    public String desc;

    public String press_up_color;

    public String press_down_color;

    /**
     * Validity needs both title and desc non-empty; the colors are not checked here.
     */
    @Override
    public boolean checkModelDataVaild() {
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc);
    }
}
