/*
 * Label colors for the pressed and unpressed states plus a word_hide value, all kept as raw
 * strings.
 */
package com.zaldevan.carapp.model.navigation;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;

@NoProguard
public class NavigationWordsModel implements ValidatableModel {
    // 文字点击前颜色
    private String word_color_press_up;

    // 文字点击后颜色
    private String word_color_press_down;

    // 文字隐藏
    private String word_hide;

    public String getWord_color_press_up() {
        return word_color_press_up;
    }

    public String getWord_color_press_down() {
        return word_color_press_down;
    }

    public String getWord_hide() {
        return word_hide;
    }

    @Override
    public boolean checkModelDataVaild() {
        // All three must be non-empty. No color format is checked here, so any text passes.
        return !TextUtils.isEmpty(word_hide) && !TextUtils.isEmpty(word_color_press_up) && !TextUtils.isEmpty(word_color_press_down);
    }
}
