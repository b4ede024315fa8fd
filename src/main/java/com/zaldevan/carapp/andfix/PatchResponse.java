/*
 * Has getters only, so version and patches stay null until the private fields are filled directly;
 * callers must allow for null.
 */
package com.zaldevan.carapp.andfix;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

import java.util.List;

/**
 * /v4/patch 的应答: 当前补丁版本和补丁文件地址
 */
@NoProguard
public class PatchResponse extends BaseResponse {
    private String version;
    private List<String> patches;

    public String getVersion() {
        return version;
    }

    public List<String> getPatches() {
        return patches;
    }
}
