/*
 * Shows a brand list and a series list for picking a car brand and series, and reports the pick to
 * the hosting activity through BrandSelectListener. Arguments read in onCreate supply the preset
 * brand and series, the all-series flag and the source page, and the overridden getters hand these
 * to the filter base class. After the view is built, initViews wires the two lists through
 * BrandSectionCallback and BrandItemCallback, and LoadBrandsTask checks whether brand data needs a
 * refresh. Header taps and series taps end in findOptions, which forwards the brand and series
 * strings to the listener; brand taps only refill the series list.
 */
package com.zaldevan.carapp.ui.fragment.filter;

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
import com.zaldevan.carapp.data.httpdataCtrl.RubiconBrandCtrl;
import com.zaldevan.carapp.ui.fragment.filter.brand.BrandListView;
import com.zaldevan.carapp.ui.fragment.filter.brand.SeriesListView;
import com.zaldevan.carapp.view.TitleBar;

import java.util.List;

/**
 * 品牌/车系筛选页
 */
public class BrandListFragment extends BaseFilterFragment {
    private static final String TAG = BrandListFragment.class.getSimpleName();

    /**
     * Defaults to true so the all-series option is offered when no argument overrides it;
     * showAllOption returns it.
     */
    private boolean showAllSeries = true;

    private String brandName;
    private String brandSeries;
    private String fromPage;
    private BrandSelectListener listener;

    /**
     * A null bundle leaves the arguments unset, so onCreate keeps every field at its default.
     */
    public static BrandListFragment newInstance(Bundle bundle) {
        BrandListFragment fragment = new BrandListFragment();
        if (null != bundle) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Does nothing when the activity did not implement BrandSelectListener; an empty string for
     * either value means that part of the selection is cleared.
     */
    public void findOptions(String brand, String series) {
        if (null != listener) {
            this.listener.onBrandSelected(brand, series);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that is not a BrandSelectListener only logs the cast failure, leaving
        // listener null so picks are silently dropped.
        try {
            this.listener = (BrandSelectListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle fragmentArgument = getArguments();
        if (fragmentArgument != null) {
            this.brandName = fragmentArgument.getString("param_brand_name");
            this.brandSeries = fragmentArgument.getString("param_brand_series");
            // Missing keys give null strings, and the flag falls back to true.
            this.showAllSeries = fragmentArgument.getBoolean("param_brand_show_all_series", true);
            fromPage = fragmentArgument.getString("param_from");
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
        // Only the exact "param_from_sell" source picks the sell-flow title; any other or null
        // value picks the plain title.
        titleBar.setTitle(TextUtils.equals(fromPage, "param_from_sell") ? R.string.title_activity_rubicon_brand_list_from_sell
                    : R.string.title_activity_rubicon_brand_list);

        initViews(view);
        new LoadBrandsTask().execute();
    }

    public static interface BrandSelectListener {
        public void onBrandSelected(String brand, String series);
    }

    @Override
    public String[] getBrandNames() {
        return new String[]{
                "top_brands_rubicon",
                "brand_rubicon"
        };
    }

    @Override
    public String[] getSeriesNames() {
        return new String[]{
                "brand_type_hot_rubicon",
                "brand_type_common_rubicon"
        };
    }

    @Override
    public boolean showAllOption() {
        return showAllSeries;
    }

    @Override
    public BrandListView.BrandListListener createSeriesCallback() {
        return new BrandSectionCallback();
    }

    @Override
    public SeriesListView.SeriesListener createItemCallback() {
        return new BrandItemCallback();
    }

    /**
     * The preset series is compared against series rows to mark the checked one; the preset brand
     * below is what refreshSelection selects in the brand list.
     */
    @Override
    public String getSelectedValue() {
        return brandSeries;
    }

    @Override
    public String getDefaultValue() {
        return brandName;
    }

    private class LoadBrandsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread and only asks whether the stored brand data is stale.
            return needsRefresh(params);
        }

        protected Boolean needsRefresh(Void... params) {
            return RubiconBrandCtrl.needsRubiconBrandRefresh();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            applyLoadResult(result);
        }

        /**
         * Runs on the main thread after the check; brands are reloaded only when the check
         * returned true.
         */
        protected void applyLoadResult(Boolean result) {
            if (result) {
                RubiconBrandCtrl.loadRubiconBrands();
            }
        }
    }

    private class BrandSectionCallback implements BrandListView.BrandListListener {

        @Override
        public boolean matchesSection(String seriesValue) {
            return isValueSelected(seriesValue);
        }

        @Override
        public void onScrolled(int scrollY) {
            onContentScrolled(scrollY);
        }

        @Override
        public View getHeaderView() {
            // Built fresh on each call and inflated without a parent.
            View view = inflater.inflate(R.layout.major_list_view_brand_series_header, null, false);

            // 点击头部时清空品牌和车系
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findOptions("", "");
                }
            });

            return view;
        }

        @Override
        public View createItemView() {
            return BrandListFragment.this.createItemView();
        }

        @Override
        public void bindHeader(View view, String seriesValue) {
            bindSeriesItem(view, seriesValue);
        }

        @Override
        public void onBrandSelected(int scrollOffset, String brandValue, String sectionValue) {
            // Hot-section rows are looked up as brands and all other rows as types; a null
            // brandData or an unknown key leaves the list null before the all-series fallback is
            // applied, and showIndexItems ignores a null or empty result.
            List<String> modelLists = null;
            if (brandData != null) {
                if (TextUtils.equals(sectionValue, hotWordText)) {
                    modelLists = brandData.containsBrand(brandValue) ? brandData
                            .getSeriesForBrand(brandValue) : null;
                } else {
                    modelLists = brandData.containsType(brandValue) ? brandData
                            .getSeriesForType(brandValue) : null;
                }
            }

            modelLists = BrandListFragment.this.withAllSeriesFallback(modelLists);
            setIndexItems(modelLists);
        }

        @Override
        public void bindSection(TextView header, String seriesValue) {
            // The hot section gets its localized caption and the larger first-header size; any
            // other section shows its own value at the common size.
            if (TextUtils.equals(seriesValue, hotWordText)) {
                header.setText(getString(R.string.list_filter_brand_hot));
                header.setTextSize(TypedValue.COMPLEX_UNIT_SP, firstHeaderTextSize);
            } else {
                header.setText(seriesValue);
                header.setTextSize(TypedValue.COMPLEX_UNIT_SP, commonHeaderTextSize);
            }
        }

        @Override
        public boolean shouldAnimate() {
            return false;
        }
    }

    private class BrandItemCallback implements SeriesListView.SeriesListener {

        @Override
        public void onSeriesClick(int position, String seriesValue) {
            // Picking the all-series row sends the current brand with an empty series, so only the
            // brand part of the filter applies.
            if (TextUtils.equals(seriesValue, allSeriesText)) {
                findOptions(getSelectedSeries(), "");
            } else {
                findOptions(getSelectedSeries(), seriesValue);
            }
        }

        @Override
        public boolean isSelected(int position, String seriesValue) {
            // Highlights a row only while the brand on screen is the preset brand. Example: with
            // an empty preset series, row 0 holding the all-series text gives true; with preset
            // series "X", only the row whose value is "X" gives true.
            return isSeriesSelected() && ((TextUtils.isEmpty(getSelectedValue())
                    && position == 0
                    && TextUtils.equals(seriesValue, allSeriesText))
                    || TextUtils.equals(getSelectedValue(), seriesValue));
        }

        @Override
        public boolean shouldAnimate() {
            return false;
        }
    }
}
