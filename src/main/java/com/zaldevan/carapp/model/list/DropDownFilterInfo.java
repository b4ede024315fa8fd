/*
 * A stored drop-down filter menu item with a name, a url, a unique position and a filter map. The
 * map is not a column itself: addExtraInfo serializes it to JSON in filter_info, which is the
 * value that gets stored and that validity depends on. addExtraInfo must therefore run before the
 * validity check.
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
 * 下拉筛选menu项
 */
@NoProguard
@Table(name = "drop_down_filter_info", id = "_id")
public final class DropDownFilterInfo extends AbstractModel {

    public static final String NAME = "name";
    public static final String URL = "url";
    public static final String POS = "pos";
    public static final String FILTER = "filter";
    @Column
    protected String name;
    @Column
    protected String url;
    /**
     * Unique column, so each stored row has its own position.
     */
    @Column(unique = true)
    protected int pos;
    protected Map<String, String> filter;
    @Column(name = FILTER)
    protected String filter_info;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getPos() {
        return pos;
    }

    public Map<String, String> getFilter() {
        return filter;
    }

    private void transformFilter() {
        if (filter != null) {
            filter_info = JsonUtil.toJson(filter);
        } else {
            // A null map becomes an empty string, which checkModelDataVaild then rejects.
            filter_info = "";
        }

    }

    @Override
    public void addExtraInfo() {
        transformFilter();
    }

    @Override
    public boolean checkModelDataVaild() {
        // A missing name or url is replaced by an empty string rather than failing the check. Only
        // filter_info and a non-negative pos decide validity.
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        return !TextUtils.isEmpty(filter_info) && pos >= 0;
    }
}
