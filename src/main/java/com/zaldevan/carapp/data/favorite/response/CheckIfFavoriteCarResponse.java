/*
 * Extends BaseResponse with an integer record and an action_id string, both public fields.
 */
package com.zaldevan.carapp.data.favorite.response;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

@NoProguard
public class CheckIfFavoriteCarResponse extends BaseResponse {

    public int record;

    public String action_id;

}
