/*
 * Car list response whose save is overridden with an empty body, so the inherited save chain is
 * not run.
 */
package com.zaldevan.carapp.model.response;

import com.zaldevan.carapp.annoation.NoProguard;

@NoProguard
public class DetailedCarListResponse extends TempCarListResponse {
    // 不需要持久化
    @Override
    public void save() {
    }
}
