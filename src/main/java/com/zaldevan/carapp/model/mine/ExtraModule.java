/*
 * Getter-only holder for a description with an optional link and phone number; validity needs only
 * the description, so url and tel may both be null.
 */
package com.zaldevan.carapp.model.mine;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;

/**
 * 交易进度中的附加模块: 描述文字, 以及点击后打开的链接或拨打的电话.
 */
@NoProguard
public class ExtraModule implements ValidatableModel {
    private String url;
    private String tel;
    private String desc;

    public String getUrl() {
        return url;
    }

    public String getTel() {
        return tel;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public boolean checkModelDataVaild() {
        return !TextUtils.isEmpty(desc);
    }
}
