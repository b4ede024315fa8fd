/*
 * Plain holder for one bottom module's image, title, link and frame value, with no logic.
 */
package com.zaldevan.carapp.data.banner.entity;

import android.support.annotation.NonNull;

public class BottomModuleEntry {
    // 小模块的图片
    @NonNull
    public String imageUrl;
    // 小模块的标题
    @NonNull
    public String title;
    // 小模块的跳转链接
    @NonNull
    public String url;
    // 区分文字还是GIF标示
    public int frame;
}
