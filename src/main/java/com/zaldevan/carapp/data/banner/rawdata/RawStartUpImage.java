/*
 * Raw start-up image from the server. Its validity check needs image, link, tag and both dates to
 * be non-empty and notice_time to be zero or more.
 */
package com.zaldevan.carapp.data.banner.rawdata;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;

/**
 * 服务器返回的对应开屏图的数据
 */
@NoProguard
public class RawStartUpImage implements ValidatableModel {
    public String  image_url;
    public String  url;
    public String tag;
    public String title;
    public boolean isAd;
    public String start_date;
    public String end_date;
    public int duration;
    public String motion_id;
    public int notice_time;

    @Override
    public boolean checkModelDataVaild() {
        // Side effect of validation: a negative duration is reset to 4 before the checks run, so
        // duration never makes the item invalid. Title and motion_id are not checked.
        if (duration < 0) {
            duration = 4;
        }
        return !(TextUtils.isEmpty(image_url) || TextUtils.isEmpty(url)
                || TextUtils.isEmpty(tag) || TextUtils.isEmpty(start_date)
                || TextUtils.isEmpty(end_date) || notice_time < 0);
    }
}
