/*
 * Inflates a ViewStub into a clickable block that opens a web page inside the app, and shows a
 * count from the sell-state stream in its DynamicCountView. show inflates, wires the click,
 * subscribes to SellRepository and logs a shown event. onDestroy ends the subscription if it is
 * still active.
 */
package com.zaldevan.carapp.home.reliablecert;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.sell.SellRepository;
import com.zaldevan.carapp.data.sell.SellState;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import rx.Subscriber;
import rx.Subscription;

public class ReliableCertController {
    private  static  final int REFRESH_INTERVAL_MS = 15 * 1000;

    private ViewStub stub;

    private View root;

    private DynamicCountView countView;

    private int lastCount;

    @Nullable
    private Subscription subscription;

    public ReliableCertController(@NonNull ViewStub stub) {
        this.stub = stub;
    }

    /**
     * A ViewStub has no parent once inflated, and inflating it again throws, so show can run only
     * once per controller.
     */
    public void show() {
        root = stub.inflate();
        root.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                StatisticUtils.logEvent("home_reliable_cert_click");
                Router.getInstance().routeUri(new CustomURI("rrc://webview")
                        .addQueryParam("url", "https://m.usedcars.example/service"), RoutingPolicy.OpenMode.INNER);
            }
        });
        countView = (DynamicCountView) root.findViewById(R.id.home_reliable_cert_buyer_count);

        lastCount = 0;

        subscription = SellRepository.getInstance().observeSellState().subscribe(new Subscriber<SellState>() {
            @Override
            public void onCompleted() {

            }

            // Errors are swallowed, and the count view keeps its previous value.
            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(SellState sellState) {
                // Only a positive count above the last one is shown. unsubscribe() here resolves
                // to the Subscriber's own method, so no more states arrive after the first
                // accepted count.
                int currentCount = sellState.getCount();
                if (currentCount > 0 && currentCount > lastCount) {
                    lastCount = currentCount;
                    countView.setCount(lastCount);
                    unsubscribe();
                }
            }
        });

        StatisticUtils.logEvent("home_reliable_cert_shown");
    }

    public void onDestroy() {
        unsubscribe();
    }

    private void unsubscribe() {
        // The null check lets onDestroy run more than once, or before show, without error.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
