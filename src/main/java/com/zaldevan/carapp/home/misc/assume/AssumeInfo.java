/*
 * Holds an image URL, a link and a title parsed from JSON. It counts as valid only when image_url
 * is non-empty, whatever url and title hold.
 */
package com.zaldevan.carapp.home.misc.assume;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;

/**
 * Assume info with image, title and url.
 */

@NoProguard
public class AssumeInfo implements ValidatableModel {

    public String image_url;
    public String url;
    public String title;

    @Override
    public boolean checkModelDataVaild() {
        return !TextUtils.isEmpty(image_url);
    }
}
