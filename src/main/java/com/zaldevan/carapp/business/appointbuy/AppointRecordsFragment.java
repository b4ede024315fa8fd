/*
 * Shows appointment records as a list, each row binding a record's time, destination, contact and
 * phone, plus an optional car card. The fragment owns an AppointRecordsPresenter, attaches to it
 * once the view exists and detaches in onDestroy. The presenter pushes rows back through
 * showItems. isReady builds the adapter that showItems fills, so isReady must run before any items
 * arrive. Tapping the phone dials it, and tapping the car opens that car's page inside the app.
 */
package com.zaldevan.carapp.business.appointbuy;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListAdapter;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.listpage.BaseListFragment;
import com.zaldevan.carapp.listpage.ListPresenter;
import com.zaldevan.carapp.stringcache.ResourceStrings;
import com.zaldevan.carapp.data.appointrecord.AppointRecordResponse;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.common.ListFooter;
import com.zaldevan.carapp.view.emptypage.EmptyPageType;

import java.util.List;

public class AppointRecordsFragment extends BaseListFragment<AppointRecordRow, ListPresenter> implements AppointRecordsContract.View2 {

    /**
     * Created along with the fragment; both getPresenter and getRecordsPresenter return this one
     * instance.
     */
    @NonNull
    private final AppointRecordsContract.Presenter presenter = new AppointRecordsPresenter();
    private BaseListAdapter<AppointRecordRow> adapter;

    /**
     * Only creates a new fragment and loads nothing itself.
     */
    public static AppointRecordsFragment loadData() {
        return new AppointRecordsFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // From here until detachView in onDestroy, the presenter holds this fragment as its view.
        presenter.attachView(this);
    }

    @Override
    protected ListAdapter isReady() {
        adapter = new BaseListAdapter<AppointRecordRow>(getActivity(),
                R.layout.appoint_record_item) {
            @Override
            protected void convert(ItemViewHolder holder, final AppointRecordRow adapterItem) {
                final AppointRecordItem item = adapterItem.getValue();
                // A row without a value returns before any binding, so its views keep whatever
                // they held.
                if (item == null) {
                    return;
                }
                holder.setText(R.id.appoint_record_time, item.getTime());
                holder.setText(R.id.appoint_record_destination, item.getDestination());
                holder.setText(R.id.appoint_record_contact, item.getContact());
                holder.setText(R.id.appoint_record_phone, item.getPhone());
                holder.setOnClickListener(R.id.appoint_record_phone, new NoDoubleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        IntentUtil.callPhone(AppointRecordsFragment.this.getActivity(), item.getPhone());
                    }
                });
                final AppointRecordResponse.AppointRecord.CarInfo car = item.getCar();
                // When the record has no car, the car listener and views are cleared.
                if (car != null) {
                    holder.setVisible(R.id.appoint_record_car_image, true);
                    // The listener appends the car's id as a path segment to the car URI and
                    // routes it in INNER mode.
                    holder.setOnClickListener(R.id.appoint_record_car, new NoDoubleClickListener() {
                        @Override
                        protected void onSingleClick(View v) {
                            CustomURI uri = new CustomURI("rrc://car");
                            uri.addPathSegment(car.getId());
                            Router.getInstance().routeUri(uri, RoutingPolicy.OpenMode.INNER);
                        }
                    });
                    holder.setImageUrl(R.id.appoint_record_car_image, car.getImageUrl());
                    holder.setText(R.id.appoint_record_car_title, car.getTitle());
                    // For example, a mileage of 3.5 yields the formatted licensed date followed by
                    // " / 3.5万公里".
                    String desc = FormatUtils.formatDateChinese(car.getLicensedDate()) + " / "
                            + car.getMileage() + "万公里";
                    holder.setText(R.id.appoint_record_desc, desc);
                    String price = String.format(
                            ResourceStrings.getInstance().getString(R.string.price_template),
                            car.getPrice());
                    holder.setText(R.id.appoint_record_price, price);
                    // A sold car's image is dimmed to 40 percent opacity and the sold tag is
                    // shown. Other cars are fully opaque, with the tag hidden.
                    holder.setAlpha(R.id.appoint_record_car_image, car.getSold() ? 0.4f : 1f);
                    holder.setVisible(R.id.sold_tag, car.getSold());
                } else {
                    // The cast picks the View.OnClickListener overload for the null argument.
                    holder.setOnClickListener(R.id.appoint_record_car, (View.OnClickListener) null);
                    holder.setVisible(R.id.appoint_record_car_image, false);
                    holder.setText(R.id.appoint_record_car_title, "");
                    holder.setText(R.id.appoint_record_desc, "");
                    holder.setText(R.id.appoint_record_price, "");
                    holder.setVisible(R.id.sold_tag, false);
                }
            }
        };
        return adapter;
    }

    @Override
    public void onDestroy() {
        presenter.detachView(this);
        super.onDestroy();
    }

    @Override
    protected EmptyPageType getEmptyPageType() {
        return EmptyPageType.APPOINTRECORDS;
    }

    @NonNull
    @Override
    public ListPresenter getPresenter() {
        // Returns the records presenter typed as the raw ListPresenter the base class expects.
        return getRecordsPresenter();
    }

    @NonNull
    public AppointRecordsContract.Presenter getRecordsPresenter() {
        return presenter;
    }

    @Override
    public void showItems(List items) {
        // Uses the adapter that isReady built, so isReady must have run first.
        adapter.setItems(items);
    }

    /**
     * Footer states sent by the presenter are not acted on here.
     */
    @Override
    public void showError(ListFooter.ListFooterState state) {

    }
}
