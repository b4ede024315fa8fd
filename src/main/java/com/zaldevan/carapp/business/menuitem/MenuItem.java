package com.zaldevan.carapp.business.menuitem;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

/**
 * 导航栏信息封装
 */
public class MenuItem {
    /**
     * 排列顺序
     */
    public int pos;
    /**
     * 导航名称
     */
    @NonNull
    public String name;
    /**
     * 导航对应的url
     */
    @NonNull
    public String url;
    /**
     * 筛选参数
     */
    @Nullable
    public Map<String, String> filter;
}
