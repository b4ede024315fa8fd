/*
 * Response model holding a nullable list of Offer records with only a getter; callers must handle
 * a null list as well as an empty one.
 */
package com.zaldevan.carapp.ctrl.gsonmodel;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.mine.Offer;
import com.zaldevan.carapp.model.response.BaseResponse;

import java.util.List;

/**
 * 卖车记录收到的出价记录
 */
@NoProguard
public class OfferRecordResponse extends BaseResponse {
    @Nullable
    private List<Offer> offer_record;

    @Nullable
    public List<Offer> getOffer_record() {
        return offer_record;
    }
}
