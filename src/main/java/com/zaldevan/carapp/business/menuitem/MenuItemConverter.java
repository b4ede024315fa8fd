/*
 * Turns the server's menu entries into MenuItem objects, dropping entries that ValidationUtil
 * rejects. Null names and URLs become empty strings so the NonNull fields of MenuItem hold.
 */
package com.zaldevan.carapp.business.menuitem;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 将服务端返回的导航信息 {@link MenuItemResponse} list 转化为 {@link MenuItem} list
 */
public class MenuItemConverter {
    /**
     * @param menuItems 服务端返回的导航信息list
     * @return 转化后的导航list
     */
    @NonNull
    public List<MenuItem> convert(@Nullable List<MenuItemResponse> menuItems) {
        // Null or empty input returns this empty list, never null.
        List<MenuItem> result = new ArrayList<>();
        if (!CollectionUtils.isEmpty(menuItems)) {
            ValidationUtil.removeInvalidModels(menuItems);
            for (MenuItemResponse menuItemResponse : menuItems) {
                MenuItem item = new MenuItem();
                item.name = menuItemResponse.name == null ? "" : menuItemResponse.name;
                item.pos = menuItemResponse.pos;
                item.url = menuItemResponse.url == null ? "" : menuItemResponse.url;
                CollectionUtils.removeNullEntries(menuItemResponse.filter);
                // The item shares the response's filter map rather than a copy, so a change
                // through either object shows in both. The map may still be null.
                item.filter = menuItemResponse.filter;
                result.add(item);
            }
        }
        return result;
    }
}
