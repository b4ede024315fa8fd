/*
 * Declares the operations a presenter can call on a list screen: context and message lookups,
 * showing a non-null list of BuyListItem and refreshing, footer state, progress, dialog and
 * loading control, login results, item checking, and cancel, retry and network-error callbacks.
 */
package com.zaldevan.carapp.ui.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.buylist.BuyListItem;
import com.zaldevan.carapp.business.login.LoginContract;
import com.zaldevan.carapp.view.common.LoadableFooter;

import java.util.List;

public interface CarListView {

    public Context getContext();

    public void showToastRes(int str);

    public void showMessageRes(int str);

    public void showBuyList(@NonNull List<BuyListItem> list);

    public void refresh();

    public void setOnSelectListener(LoadableFooter.FooterState state);

    public void showProgress();

    public void hideProgress();

    public void dismissDialog();

    public void hideLoading();

    /**
     * Either argument may be null.
     */
    public void onLoginResult(@Nullable String wechatCode, @Nullable LoginContract.LoginInfo.LoginSource loginSource);

    public void setItemChecked(int position, boolean checked);

    public void onCancel();

    public void onRetry();

    public void onNetworkError();
}
