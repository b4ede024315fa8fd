/*
 * Shows a two-level list of provinces grouped by initial, with a header row for the device's
 * located city, and reports the chosen province and city to the host activity. Arguments give the
 * preselected province, city and title. CityLoader delivers the city models to CityLoadCallback,
 * which builds a CityIndex and the grouped lists passed to setSeriesData. The two callback classes
 * turn header clicks into the list of cities and item clicks into onCitySelected. A background
 * task separately checks whether the city list needs a refresh, and a CitySelectedEvent rewrites
 * the located-city header text.
 */
package com.zaldevan.carapp.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.httpdataCtrl.CityListCtrl;
import com.zaldevan.carapp.event.CitySelectedEvent;
import com.zaldevan.carapp.model.list.CompleteCityModel;
import com.zaldevan.carapp.ui.fragment.citydata.CityIndex;
import com.zaldevan.carapp.ui.fragment.citydata.CityLoader;
import com.zaldevan.carapp.ui.fragment.filter.IndexedFilterFragment;
import com.zaldevan.carapp.ui.fragment.filter.brand.BrandListView;
import com.zaldevan.carapp.ui.fragment.filter.brand.SeriesListView;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class CompleteCityListFragment extends IndexedFilterFragment {
    /**
     * Static, so one value is shared by all instances; it is read by bindSection and set in
     * onViewCreated from an integer resource, in sp units.
     */
    private static int textSize;
    /**
     * Built in onCitiesLoaded and cleared in onCitiesReset; while null, index lookups return
     * nothing and a header click is ignored.
     */
    private CityIndex cityIndex;
    private CityLoader cityLoader;
    private String province;
    private String city;
    private int titleResId;
    /**
     * Stays null if the host activity does not implement the interface, and then a selection is
     * dropped silently.
     */
    private OnCitySelectedListener listener;

    private EventSubscriber eventSubscriber = new EventSubscriber();

    public static CompleteCityListFragment newInstance(Bundle args) {
        CompleteCityListFragment fragment = new CompleteCityListFragment();
        if (null != args) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Single exit point for a selection, used by item clicks and by a click on the located-city
     * header.
     */
    public void onCitySelected(String province, String city) {
        if (null != listener) {
            listener.onCitySelected(province, city);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is only printed, so a host that does not implement OnCitySelectedListener
        // still gets a working list that reports nothing.
        try {
            listener = (OnCitySelectedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            province = args.getString("param_province");
            city = args.getString("param_city");
            // getInt yields 0 when the key is absent, and 0 makes onViewCreated fall back to the
            // default title.
            titleResId = args.getInt("param_title_res_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_major_and_secondary_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        titleBar.setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleBar.setTitle(titleResId == 0 ? R.string.title_activity_complete_city_list : titleResId);

        // Set before initViews so the size is in place before any section binding that view setup
        // triggers.
        textSize = getResources().getInteger(R.integer.list_filter_brand_common_header_text_size);
        initViews(view);
        loadCityList();

        // Runs alongside the loader started just above; it only decides whether a fresh city list
        // should be fetched.
        new LoadCityTask().execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroy, so header updates can arrive while the
        // fragment exists, even with no visible view.
        EventDispatcher.register(eventSubscriber);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.unregister(eventSubscriber);
    }

    private void loadCityList() {
        cityLoader = new CityLoader(getActivity(), new CityLoadCallback());
        cityLoader.startLoading();
    }

    @Override
    public BrandListView.BrandListListener createSeriesCallback() {
        return new CityListAdapterCallbacks();
    }

    @Override
    public SeriesListView.SeriesListener createItemCallback() {
        return new ItemSelectionHandler();
    }

    @Override
    public String getSelectedValue() {
        return city;
    }

    @Override
    public String getDefaultValue() {
        return province;
    }

    @Override
    public List<String> getIndexItems() {
        // Returns null until the index is built or while no province is selected; otherwise it
        // returns that province's cities.
        return cityIndex == null || TextUtils.isEmpty(getSelectedSeries()) ?
                null : cityIndex.getCities(getSelectedSeries());
    }

    private String getLocationCityName() {
        // The GPS city is preferred, and the other location value is used only when the GPS result
        // is null or empty.
        String gpsCity = LocationUtil.getGpsCity();
        if (TextUtils.isEmpty(gpsCity)) {
            gpsCity = LocationUtil.getCity();
        }
        return gpsCity;
    }

    private void onLocationHeaderClick() {
        TextView textView = getHeaderNameView();
        if (null != textView) {
            String displayName = textView.getText().toString();
            if (!TextUtils.isEmpty(displayName) && null != cityIndex) {
                // The text shown in the header is passed as the city, and the index lookup on that
                // name supplies the first argument; empty text does nothing.
                onCitySelected(cityIndex.findInitialForCity(displayName), displayName);
            }
        }
    }

    private TextView getHeaderNameView() {
        TextView textView = null;
        View headerView = getSeriesView();
        if (null != headerView) {
            View nameView = headerView.findViewById(R.id.major_list_view_head_name);
            if (null != nameView) {
                textView = (TextView) nameView;
            }
        }
        return textView;
    }

    public interface OnCitySelectedListener {
        public void onCitySelected(String province, String city);
    }

    /**
     * For each province seen for the first time, brandPositions gets the province index where a
     * new initial begins, and seriesPositions gets the initial group of each province. Example:
     * provinces P0 with initial A, P1 with A and P2 with B give brandNames [P0,P1,P2], seriesNames
     * [A,B], brandPositions [0,2] and seriesPositions [0,0,1].
     */
    private class CityLoadCallback implements CityLoader.CityLoadListener {
        @Override
        public void onCitiesLoaded(List<CompleteCityModel> data) {
            String brandName, seriesName;
            List<String> brandNames = new ArrayList<String>();
            List<String> seriesNames = new ArrayList<String>();
            List<Integer> brandPositions = new ArrayList<Integer>();
            List<Integer> seriesPositions = new ArrayList<Integer>();
            // Start at -1 so the first increment gives index 0; a province whose first initial is
            // empty records -1.
            int brandCount = -1;
            int seriesCount = -1;
            cityIndex = new CityIndex(data);
            for (int i = 0; i < data.size(); i++) {
                CompleteCityModel model = data.get(i);
                if (null != model) {
                    brandName = model.getProvince();
                    if (!TextUtils.isEmpty(brandName)) {
                        // Only a province's first row counts; later rows for the same province,
                        // one per city, are skipped here because the CityIndex holds the cities.
                        if (!brandNames.contains(brandName)) {
                            brandCount++;
                            brandNames.add(brandName);

                            seriesName = model.getFirstChar();
                            if (!TextUtils.isEmpty(seriesName) && !seriesNames.contains(seriesName)) {
                                seriesNames.add(seriesName);
                                brandPositions.add(brandCount);
                                seriesCount++;
                            }
                            seriesPositions.add(seriesCount);
                        }
                    }
                }
            }
            setSeriesData(brandNames, seriesNames, brandPositions, seriesPositions);
            // Called after the new data is set so the preselected province can be matched against
            // the fresh lists.
            refreshSelection();
        }

        @Override
        public void onCitiesReset() {
            resetSeries();
            // Cleared after resetSeries, so getIndexItems returns null until the next load.
            cityIndex = null;
        }
    }

    private class ItemSelectionHandler implements SeriesListView.SeriesListener {
        @Override
        public void onSeriesClick(int seriesPosition, String series) {
            // The city list belongs to the currently selected province, so that province goes with
            // the clicked city name.
            String province = getSelectedSeries();
            String city = series;
            onCitySelected(province, city);
        }

        @Override
        public boolean isSelected(int seriesPosition, String series) {
            // An item shows as selected only when a province is selected and the item text equals
            // the city from the arguments.
            return isSeriesSelected() && TextUtils.equals(
                    getSelectedValue(), series);
        }

        @Override
        public boolean shouldAnimate() {
            return false;
        }
    }

    private class CityListAdapterCallbacks implements BrandListView.BrandListListener {
        @Override
        public boolean matchesSection(String section) {
            return true;
        }

        @Override
        public void onScrolled(int headerPosition) {
            onContentScrolled(headerPosition);
        }

        @Override
        public View getHeaderView() {
            // Inflated with no parent, so layout params from the root tag are not applied against
            // a container.
            View header = inflater.inflate(R.layout.major_list_view_complete_city_header, null, false);
            TextView cityNameView = ((TextView) header.findViewById(R.id.major_list_view_head_name));
            // The text is fixed at creation from the located city and changes afterwards only
            // through CitySelectedEvent.
            cityNameView.setText(getLocationCityName());
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLocationHeaderClick();
                }
            });
            return header;
        }

        @Override
        public View createItemView() {
            View cityView = inflater.inflate(R.layout.major_list_view_complete_city_item, null, false);
            return cityView;
        }

        @Override
        public void bindHeader(View headerView, String brandName) {
            ((TextView) headerView.findViewById(R.id.major_list_item_name)).setText(brandName);
        }

        @Override
        public void onBrandSelected(int headerPosition, String brandName, String seriesName) {
            // Replaces the second-level list with the cities of the chosen province from the index
            // built on load.
            List<String> cities = cityIndex.getCities(brandName);
            setIndexItems(cities);
        }

        @Override
        public void bindSection(TextView textView, String section) {
            textView.setText(section);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }

        @Override
        public boolean shouldAnimate() {
            return false;
        }
    }

    private class LoadCityTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a background thread; its result is handed to onPostExecute on the main
            // thread.
            return CityListCtrl.needsUpdate();
        }

        @Override
        protected void onPostExecute(Boolean update) {
            if (update) {
                // The fetch is only started here; new data reaches the list through the CityLoader
                // callbacks.
                CityListCtrl.fetchCompleteCityList();
            }
        }
    }

    private class EventSubscriber {
        /**
         * Updates only the header text, not the selection, and resets the list scroll so the
         * header comes into view; nothing happens if the header view is not found.
         */
        public void onEventMainThread(CitySelectedEvent event) {
            TextView textView = getHeaderNameView();
            if (null != textView) {
                textView.setText(event.cityName);
                clearSeriesScroll();
            }
        }
    }
}
