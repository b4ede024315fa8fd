/*
 * ActiveAndroid model for one home hot tag, stored in the home_hot_tag_info table: a label, a grid
 * position and a filter map that is persisted as a JSON string. The map and its JSON column are
 * kept in step in both directions. getFilter() decodes the column lazily on first use, and
 * addExtraInfo() encodes the map back into the column. checkModelDataVaild() accepts only
 * non-negative positions and fills default text for a missing name or filter.
 */
package com.zaldevan.carapp.home.hotTag;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.AbstractModel;
import com.zaldevan.carapp.util.JsonUtil;

import java.lang.reflect.Type;
import java.util.Map;

@Table(name = "home_hot_tag_info", id = "_id")
@NoProguard
public final class HomeHotTag extends AbstractModel {
    @Column
    protected String name;

    @Column(name = "filter")
    protected String filter_info;

    @Column(unique = true)
    protected int pos;

    /**
     * Not annotated as a column, so it is not stored itself; it is rebuilt from filter_info.
     */
    protected Map<String, String> filter;

    public String getName() {
        return this.name;
    }

    public Map<String, String> getFilter() {
        if (this.filter == null) {
            if (!TextUtils.isEmpty(filter_info)) {
                Type filterType = new com.google.gson.reflect.TypeToken<Map<String, String>>() {
                }.getType();
                this.filter = (Map<String, String>) JsonUtil.fromJson(filter_info, filterType);
            }
        }
        return this.filter;
    }

    private void transformFilter() {
        if (this.filter != null) {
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
        boolean result = pos >= 0;
        if (TextUtils.isEmpty(name)) {
            name = "N/A";
        }

        if (TextUtils.isEmpty(filter_info)) {
            filter_info = "";
        }

        return result;
    }
}
