/*
 * Static card whose only behavior is a tap that opens the remote-purchase help page inside the
 * app; bindData has nothing to fill.
 */
package com.zaldevan.carapp.business.buylist.holder;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.BaseViewHolder;
import com.zaldevan.carapp.route.RouteNavigator;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

public class NearHowToBuyHolder extends BaseViewHolder {
    // 如何购买的url
    private static final String HOW_TO_BUY_URL = "https://m.carapp.example/sjz/p/10/remote_purchase";

    public NearHowToBuyHolder(View view) {
        super(view);
        view.findViewById(R.id.near_how_to_buy).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The page address is wrapped by RouteNavigator.webviewUrl and routed in INNER
                // mode only when that result is non-empty.
                String url = RouteNavigator.webviewUrl(HOW_TO_BUY_URL);
                if (!TextUtils.isEmpty(url)) {
                    Router.getInstance().routeString(url, RoutingPolicy.OpenMode.INNER);
                }
            }
        });
    }

    @Override
    public void bindData(@Nullable Object data) {
    }
}
