/*
 * Shows the empty state of the same-car list. Its only behaviour is the empty page's button, which
 * asks the presenter to open the guide; bindData does nothing, because the view shows no bound
 * data.
 */
package com.zaldevan.carapp.business.mine;

import android.support.annotation.Nullable;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.BaseViewHolder;
import com.zaldevan.carapp.view.emptypage.CommonEmptyPage;

/**
 * 相同车型空页面Holder.
 */
public class SameCarEmptyHolder extends BaseViewHolder {

    public SameCarEmptyHolder(View itemView, final MineContract.Presenter presenter) {
        super(itemView);
        CommonEmptyPage emptyView = (CommonEmptyPage) itemView.findViewById(R.id.no_same_car_histoy);
        emptyView.setListener(new CommonEmptyPage.ActionListener() {
            @Override
            public void onButtonClick() {
                presenter.openEvacuateGuide();
            }
        });
    }

    /**
     * Nothing to bind: all content comes from the layout and the constructor.
     */
    @Override
    public void bindData(@Nullable Object data) {
    }
}
