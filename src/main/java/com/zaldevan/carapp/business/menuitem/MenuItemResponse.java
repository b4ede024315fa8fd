/*
 * Public-field holder for one menu entry from the server, with a nullable name, URL and filter.
 */
package com.zaldevan.carapp.business.menuitem;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;

import java.util.Map;

/**
 * 服务端返回的单导航栏信息封装
 */
@NoProguard
public class MenuItemResponse implements ValidatableModel {
    /**
     * 本导航栏顺序
     */
    public int pos;

    /**
     * 导航名称
     */
    @Nullable
    public String name;

    /**
     * 导航对应的url
     */
    @Nullable
    public String url;

    /**
     * 筛选参数
     */
    @Nullable
    public Map<String, String> filter;

    /**
     * Only the position is checked. A negative pos makes the entry invalid, while a null name or
     * URL still passes; for example pos 0 with no name is valid.
     */
    @Override
    public boolean checkModelDataVaild() {
        return pos >= 0;
    }
}
