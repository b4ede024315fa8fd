/*
 * Response wrapper whose transaction list is nullable, so callers need a null check before
 * iterating.
 */
package com.zaldevan.carapp.transactionhistory;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

import java.util.List;

/**
 * 交易历史的返回
 */
@NoProguard
public class TransactionHistoryData extends BaseResponse {
    @Nullable
    public List<TransactionHistoryItem> transaction;
}
