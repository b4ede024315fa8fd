/*
 * Mirrors one banner item as the server sends it, with snake_case fields. The validity check looks
 * only at banner_pos; image, link and the other fields are not checked.
 */
package com.zaldevan.carapp.data.banner.rawdata;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;

/**
 * 服务器返回的最原始的数据
 */
@NoProguard
public class RawBanner implements ValidatableModel {
    // Banner 的图片
    public String img_url;
    // Banner 跳转链接
    public String banner_link;
    // Banner 位置
    public int banner_pos;
    // 是否是广告
    public boolean isAd;
    // 每日限制
    public int daily_limit;
    // 总限制
    public int total_limit;
    // 查看id
    public String motion_id;
    public String title;
    public String type;
    public int frame;

    @Override
    public boolean checkModelDataVaild() {
        // Only a strictly positive position is valid. For example, banner_pos 0 or -1 returns
        // false.
        if (banner_pos > 0) {
            return true;
        }
        return false;
    }
}
