/*
 * Server response carrying a maintenance URL and a repair URL; fetchUserMaintain copies both into
 * UserRepository when isSuccess passes.
 */
package com.zaldevan.carapp.data.user;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

@NoProguard
public class UserMaintainResponse extends BaseResponse {
    private String url;
    private String repair_url;

    public String getUrl() {
        return url;
    }

    public String getRepairUrl() {
        return repair_url;
    }
}
