/*
 * Navigation bar icon: a title plus the images shown before and after a press, with four constants
 * for the home, buy, sold and mine entries.
 */
package com.zaldevan.carapp.model.navigation;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;

@NoProguard
public class NavigationIconModel implements ValidatableModel {

    // 首页
    public static final String NAVIGATION_BAR_ICON_HOME = "home";
    // 购买
    public static final String NAVIGATION_BAR_ICON_BUY = "buy";
    // 卖出
    public static final String NAVIGATION_BAR_ICON_SOLD = "sold";
    // 我的
    public static final String NAVIGATION_BAR_ICON_MINE = "mine";

    // 标题
    private String title;

    // 点击前图片url
    private String img_press_up;

    //点击后图片url
    private String img_press_down;

    public String getTitle() {
        return title;
    }

    public String getImg_press_up() {
        return img_press_up;
    }

    public String getImg_press_down() {
        return img_press_down;
    }

    @Override
    public boolean checkModelDataVaild() {
        // All three strings must be non-empty. NavigationBarModel rejects the whole bar if any
        // single icon fails this check, so one bad icon hides the full configuration.
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(img_press_up) && !TextUtils.isEmpty(img_press_down);
    }
}
