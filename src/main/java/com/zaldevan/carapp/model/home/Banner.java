/*
 * ActiveAndroid row in home_banner whose columns take the field names.
 */
package com.zaldevan.carapp.model.home;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.zaldevan.carapp.annoation.NoProguard;

/**
 * 首页 banner: 图片、跳转链接、位置、标题和类型.
 */
@NoProguard
@Table(name = "home_banner", id = "_id")
public class Banner extends Model {

    /**
     * 点击后在 WebView 中打开链接的 banner 类型
     */
    public static final String BANNER_TYPE_WEBVIEW = "webview";

    @Column
    public String img_url;
    @Column
    public String banner_link;
    @Column
    public int banner_pos;
    @Column
    public String title;
    /**
     * Holds a banner type such as BANNER_TYPE_WEBVIEW.
     */
    @Column
    public String type;
}
