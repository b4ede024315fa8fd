/*
 * Title and image for a home page button, with two constants for the buy and sold buttons. It is
 * valid only when both title and img_url are non-empty.
 */
package com.zaldevan.carapp.model.navigation;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;

// 首页按钮模型
@NoProguard
public class NavigationHomeButtonModel implements ValidatableModel {
    public static final String HOME_BUTTON_BUY = "buy";
    public static final String HOME_BUTTON_SOLD = "sold";

    // 按钮标题
    private String title;

    // 按钮图片
    private String img_url;

    public String getTitle() {
        return title;
    }

    public String getImg_url() {
        return img_url;
    }

    @Override
    public boolean checkModelDataVaild() {
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(img_url);
    }

}
