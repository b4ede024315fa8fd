/*
 * Hosts the car-source city selection screen and links the list adapter, the presenter and two
 * data loaders. onViewCreated builds the presenter first, because the adapter needs it. It then
 * builds the title bar, the list and the confirm button, and only after that starts the loaders
 * and registers for city events. The presenter is attached in onActivityCreated, after the count
 * text view exists, because attaching it at once requests a car count. Picking a licensed city
 * runs through a second activity and comes back in onActivityResult. Confirm saves through the
 * presenter, closes the activity and logs the choices.
 */
package com.zaldevan.carapp.ui.fragment.citygrid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.content.ModelLoader;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.event.CityChangedEvent;
import com.zaldevan.carapp.event.CityEvent;
import com.zaldevan.carapp.model.common.BrandSeries;
import com.zaldevan.carapp.ui.activity.CompleteCityListActivity;
import com.zaldevan.carapp.ui.fragment.RouteFragment;
import com.zaldevan.carapp.ui.fragment.filter.FilterNotice;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 车源城市选择界面
 */
public class CitySelectFragment extends RouteFragment implements CitySelectContract.View2
        , LoaderManager.LoaderCallbacks {

    private static final int LOADER_ID_CITIES = 1;
    private static final int LOADER_ID_LICENSED = 2;
    /**
     * Request code for the full city list activity, which is checked again in onActivityResult.
     */
    private static final int REQUEST_SELECT_LICENSE_CITY = 0;
    private CityListAdapter cityAdapter;
    private CitySelectContract.Presenter presenter;
    private TextView carCountText;
    /**
     * Read from the "select_from" argument, with 0 as the default. The value 0 is logged as
     * "IndexModule" and any other value as "ListModule", and the presenter uses it to choose how
     * it builds the count filter.
     */
    private int selectFrom = 0;
    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so the same instance has to
     * be used for both.
     */
    private EventSubscriber subscriber = new EventSubscriber();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_city_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectFrom = bundle.getInt("select_from", 0);
        }
        presenter = new CitySelectPresenter(selectFrom);
        initTitleBar(view);
        initCityList(view);
        initConfirmButton(view);
        // onCreateLoader ignores the id, so both loaders run the same city query and each result
        // goes to setBrandSeries.
        getLoaderManager().initLoader(LOADER_ID_CITIES, null, this);
        getLoaderManager().initLoader(LOADER_ID_LICENSED, null, this);

        EventDispatcher.register(subscriber);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.attachView(this);
    }

    private void initTitleBar(View view) {
        final TitleBar titleBar = (TitleBar) view.findViewById(R.id.title_bar);

        titleBar.setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void initCityList(View view) {
        RecyclerView cityView = (RecyclerView) view.findViewById(R.id.city_select_lv);
        cityView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        cityAdapter = new CityListAdapter(getActivity(), presenter);
        // Seeds the rows from the stored location before the adapter is attached. setLicensedCity
        // ignores an empty city or the default city name.
        cityAdapter.setLicensedCity(LocationUtil.getCity());
        cityAdapter.setSelectedCities(LocationUtil.getSelectCarCitiesOrDefault());
        cityView.setAdapter(cityAdapter);
    }

    private void initConfirmButton(View view) {
        carCountText = (TextView) view.findViewById(R.id.city_filter_car_num);
        View confirmButton = view.findViewById(R.id.city_selected_confirm);
        confirmButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // The presenter saves first, so the values read from LocationUtil below reflect
                // what was just confirmed.
                presenter.onConfirm();
                getActivity().finish();

                Map<String, String> trackingArgs = new ArrayMap<>();
                trackingArgs.put("selected_license_city", LocationUtil.getCity());
                trackingArgs.put("selected_select_car_cities", new HashSet<>(LocationUtil.getSelectCarCitiesOrDefault()).toString());
                trackingArgs.put("from", selectFrom == 0 ? "IndexModule" : "ListModule");
                StatisticUtils.logEventWithParams("city_select_confirm_click", trackingArgs);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_LICENSE_CITY && resultCode == Activity.RESULT_OK) {
            // The picked city is expected in the "param_city" extra. An empty value changes
            // nothing.
            String licenseCity = data.getStringExtra("param_city");
            if (!TextUtils.isEmpty(licenseCity)) {
                cityAdapter.setLicensedCity(licenseCity);
                // fromUser true makes the presenter save the city right away.
                presenter.onLicenseCityChanged(licenseCity, true);

                Map<String, String> trackingArgs = new ArrayMap<>();
                trackingArgs.put("from", selectFrom == 0 ? "IndexModule" : "ListModule");
                StatisticUtils.logEventWithParams("city_select_license_change", trackingArgs);

                Activity activity = getActivity();
                // Turns off the transition animation only when the host activity is already
                // finishing.
                if (activity != null && activity.isFinishing()) {
                    activity.overridePendingTransition(0, 0);
                }
            }
        }
    }

    @Override
    public Loader<List<BrandSeries>> onCreateLoader(int id, Bundle args) {
        // Loads the BrandSeries rows whose brand_type is "city", sorted by brand_name.
        // setBrandSeries then groups consecutive rows by brand.
        return new ModelLoader<>(getActivity(),
                ContentProvider.createUri(BrandSeries.class, null),
                null,
                "brand_type=?",
                new String[]{"city"},
                "brand_name");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoadFinished(loader, (List) data);
    }

    public void onLoadFinished(Loader<List<BrandSeries>> loader, List<BrandSeries> data) {
        // An empty result is skipped, so groups that are already shown stay visible until the
        // loader resets.
        if (!CollectionUtils.isEmpty(data)) {
            cityAdapter.setBrandSeries(data);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        cityAdapter.clearGroups();
    }

    @Override
    public Activity isReady() {
        return getActivity();
    }

    @Override
    public void showCompleteCityList() {
        Activity activity = getActivity();
        // Does nothing when the activity is gone or finishing, so no activity is started from a
        // closing screen.
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, CompleteCityListActivity.class);
            intent.putExtra("param_title_res_id", R.string.city_select_license_title);
            startActivityForResult(intent, REQUEST_SELECT_LICENSE_CITY);
            Map<String, String> trackingArgs = new ArrayMap<>();
            trackingArgs.put("from", selectFrom == 0 ? "IndexModule" : "ListModule");
            StatisticUtils.logEventWithParams("city_select_license_click", trackingArgs);
        }
    }

    @Override
    public void showCarCount(int carNumber) {
        // The text comes from FilterNotice. The presenter passes Integer.MAX_VALUE when no cities
        // are selected.
        carCountText.setText(FilterNotice.buildNoticeText(carNumber));
    }

    @Override
    protected String[] getTrackingArgs() {
        return new String[]{"\u57ce\u5e02\u5207\u6362\u9875", "city"};
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.CITY;
    }

    private class EventSubscriber {
        /**
         * Both handlers check cityAdapter, so events that arrive before initCityList are ignored.
         */
        public void onEventMainThread(CityEvent cityEvent) {
            if (cityAdapter != null) {
                cityAdapter.setLicensedCity(cityEvent.city);
            }
        }

        public void onEventMainThread(CityChangedEvent cityChangedEvent) {
            if (cityAdapter != null) {
                // Re-reads the stored city instead of using a value from the event.
                cityAdapter.setLicensedCity(LocationUtil.getCity());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventDispatcher.unregister(subscriber);
        // Detaching clears the presenter's view, so count responses that arrive late are dropped.
        presenter.detachView(this);
    }
}
