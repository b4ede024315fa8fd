/*
 * Shows an explanation card for selling owners with a submit button. bindOwner stores the target
 * URI and logs a show event. A tap routes to that URI inside the app through the Router, but only
 * when the URI is present and valid.
 */
package com.zaldevan.carapp.business.mine;

import android.support.annotation.Nullable;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.PresenterViewHolder;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

/**
 * 卖车客户走过场说明
 */
public class MineOwnerDescHolder extends PresenterViewHolder {

    /**
     * Null until bindOwner runs, and a later bind can set it back to null.
     */
    @Nullable
    private CustomURI ownerUri;

    public MineOwnerDescHolder(View itemView, MineContract.Presenter presenter) {
        super(itemView, presenter);
        itemView.findViewById(R.id.owner_submit).setOnClickListener(
                new NoDoubleClickListener() {

                    @Override
                    protected void onSingleClick(View v) {
                        StatisticUtils.logEvent("mine_owner_desc_click");
                        // A tap before any bind, or one with an invalid URI, is logged but
                        // otherwise does nothing.
                        if (ownerUri != null && ownerUri.isValid()) {
                            Router.getInstance().routeUri(ownerUri, RoutingPolicy.OpenMode.INNER);
                        }
                    }
                }
        );
    }

    @Override
    public void bindData(@Nullable Object data) {
        bindOwner((CustomURI) data);
    }

    public void bindOwner(@Nullable CustomURI uri) {
        ownerUri = uri;
        // Logged on every bind, so rebinding the same card counts as another show.
        StatisticUtils.logEvent("mine_owner_desc_show");
    }
}
