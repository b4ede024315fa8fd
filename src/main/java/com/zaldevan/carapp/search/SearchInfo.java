/*
 * Stores a search keyword with ActiveAndroid; the filter map has no column of its own, so
 * addExtraInfo writes it as JSON into filterInfo, which is the column named filter.
 */
package com.zaldevan.carapp.search;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.AbstractModel;
import com.zaldevan.carapp.util.JsonUtil;

import java.util.Map;

/**
 * 搜索词: 显示的 name 和对应的筛选条件 filter. filter 无法入库, 以 JSON 形式存在 filterInfo 中.
 * type 为 2 表示来自搜索历史; first_hop 是统计用的入口来源.
 */
@NoProguard
@Table(name = "search_info", id = "_id")
public class SearchInfo extends AbstractModel {

    @Column
    public String name;
    public Map<String, String> filter;
    @Column(name = "filter")
    public String filterInfo;
    @Column
    public int type;
    public String first_hop;

    @Override
    public void addExtraInfo() {
        // Overwrites filterInfo on every call; whatever toJson returns for a null filter is what
        // gets stored.
        filterInfo = JsonUtil.toJson(filter);
    }

    @Override
    public boolean checkModelDataVaild() {
        // Needs a non-empty name and at least one filter entry; type and first_hop are not
        // checked.
        return !TextUtils.isEmpty(name) && filter != null && !filter.isEmpty();
    }
}
