/*
 * A stored hot keyword for the drop-down filter, unique by name. Its filter map is serialized to
 * JSON in filter_info by addExtraInfo, which must run before validation and storage.
 */
package com.zaldevan.carapp.model.list;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.AbstractModel;
import com.zaldevan.carapp.util.JsonUtil;

import java.util.Map;

/**
 * 下拉筛选关键词
 */

@NoProguard
@Table(name = "drop_down_hot_tags_info", id = "_id")
public final class DropDownHotTagInfo extends AbstractModel {

    public static String NAME = "name";
    public static String FILTER = "filter";
    @Column(unique = true)
    protected String name;
    @Column
    protected String url;
    protected Map<String, String> filter;
    @Column(name = "filter")
    protected String filter_info;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getFilter() {
        return filter;
    }

    /**
     * A null map yields an empty filter_info, which then fails validation.
     */
    private void transformFilter() {
        if (filter != null) {
            filter_info = JsonUtil.toJson(filter);
        } else {
            filter_info = "";
        }
    }

    @Override
    public void addExtraInfo() {
        transformFilter();
    }

    @Override
    public boolean checkModelDataVaild() {
        // Blanks become "N/A" here, unlike DropDownFilterInfo. Because name is the unique column,
        // every blank-named tag ends up with the same "N/A" key.
        if (TextUtils.isEmpty(name)) {
            name = "N/A";
        }
        if (TextUtils.isEmpty(url)) {
            url = "N/A";
        }
        return !TextUtils.isEmpty(filter_info);
    }
}
