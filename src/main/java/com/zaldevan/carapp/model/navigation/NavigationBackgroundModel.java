/*
 * Holds the left, middle and right background image values for the navigation bar, read through
 * getters and checked together.
 */
package com.zaldevan.carapp.model.navigation;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;

@NoProguard
public class NavigationBackgroundModel implements ValidatableModel {
    // 左侧背景图片
    private String background_left;

    // 中间背景图片
    private String background_middle;

    // 右侧背景图片
    private String background_right;

    public String getBackground_left() {
        return background_left;
    }

    public String getBackground_middle() {
        return background_middle;
    }

    public String getBackground_right() {
        return background_right;
    }

    @Override
    public boolean checkModelDataVaild() {
        // Valid only when all three are non-empty; one missing value fails the background and,
        // through it, the whole bar.
        return !TextUtils.isEmpty(background_left) && !TextUtils.isEmpty(background_middle) && !TextUtils.isEmpty(background_right);
    }
}
