/*
 * Response carrying one nullable invitation link, read through getInvitationLink.
 */
package com.zaldevan.carapp.data.user;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

/**
 * 邀请链接的返回
 */
@NoProguard
public class UserInvitationResponse extends BaseResponse {
    @Nullable
    private String invitation_link;

    /**
     * May be null, so check it before use.
     */
    @Nullable
    public String getInvitationLink() {
        return invitation_link;
    }
}
