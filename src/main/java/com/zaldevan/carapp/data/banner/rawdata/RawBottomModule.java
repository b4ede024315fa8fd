/*
 * Raw bottom module from the server. It counts as valid only when both title and image_url are
 * non-empty; url and frame are not checked.
 */
package com.zaldevan.carapp.data.banner.rawdata;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;

@NoProguard
public class RawBottomModule implements ValidatableModel {
    public String image_url;
    public String title;
    public String url;
    public int frame;


    @Override
    public boolean checkModelDataVaild() {
        return !(TextUtils.isEmpty(title) || TextUtils.isEmpty(image_url));
    }
}
