/*
 * Getter-only share card holding a URL and a description; it is valid whenever the URL is
 * non-empty, even without a description.
 */
package com.zaldevan.carapp.model.mine;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;

/**
 * 交易明信片: 分享链接和描述.
 */
@NoProguard
public class Postcard implements ValidatableModel {
    private String url;
    private String desc;

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public boolean checkModelDataVaild() {
        return !TextUtils.isEmpty(url);
    }
}
