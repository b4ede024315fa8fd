/*
 * Extends BaseResponse with two public strings, notice_message and action_id, and adds no behavior
 * of its own.
 */
package com.zaldevan.carapp.data.favorite.response;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

@NoProguard
public class OperateFavoriteCarResponse extends BaseResponse {

    public String notice_message;
    public String action_id;

}
