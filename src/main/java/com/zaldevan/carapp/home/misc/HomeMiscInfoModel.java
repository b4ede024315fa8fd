/*
 * Stores two lists as JSON strings in a table row and tells whether a row carries any data.
 */
package com.zaldevan.carapp.home.misc;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.home.misc.assume.AssumeInfo;
import com.zaldevan.carapp.home.misc.jump.JumpInfo;
import com.zaldevan.carapp.model.AbstractModel;
import com.zaldevan.carapp.util.JsonUtil;

import java.util.List;

/**
 * 首页杂项信息: 跳转按钮和推测信息. 列表无法入库, addExtraInfo 把它们转成 JSON 存在
 * jump_info / assume_info 列中, HomeMiscLoader 读出后再解析回列表.
 */
@NoProguard
@Table(name = "home_misc_info", id = "_id")
public class HomeMiscInfoModel extends AbstractModel {

    @Column
    public String jump_info;
    @Column
    public String assume_info;

    public List<JumpInfo> jumpInfos;
    public List<AssumeInfo> assumeInfos;

    @Override
    public void addExtraInfo() {
        // A null list leaves its column unchanged, so an old JSON value stays rather than being
        // cleared.
        if (jumpInfos != null) {
            jump_info = JsonUtil.toJson(jumpInfos);
        }
        if (assumeInfos != null) {
            assume_info = JsonUtil.toJson(assumeInfos);
        }
    }

    @Override
    public boolean checkModelDataVaild() {
        // An empty but non-null list still counts as valid, while an empty JSON string does not.
        // For example, jumpInfos = [] with both columns empty returns true.
        return jumpInfos != null || assumeInfos != null
                || !TextUtils.isEmpty(jump_info) || !TextUtils.isEmpty(assume_info);
    }
}
