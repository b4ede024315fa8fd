/*
 * Lets the user pick a brand and series through BrandListFragment and returns them to the caller
 * under the same extra keys that came in. onCreate copies the incoming extras into the fragment's
 * arguments and remembers where the page was opened from. When a series is picked from the sell
 * flow, a vehicle-type dialog runs first, and its choice is added to the result. Every path ends
 * in deliverResult, which sets RESULT_OK and finishes.
 */
package com.zaldevan.carapp.ui.listbuy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.ui.fragment.filter.BrandListFragment;
import com.zaldevan.carapp.ui.fragment.vehicletype.VehicleTypeDialog;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.dialog.CommonDialog;
import com.zaldevan.carapp.view.swipeback.SwipeBackActivity;

/**
 * 品牌车系选择页: 返回选中的品牌和车系, 从卖车页进入时选完车系还要选车型.
 * 结果使用与输入相同的 extra key.
 */
public class RubiconBrandListActivity extends SwipeBackActivity implements BrandListFragment.BrandSelectListener {

    public static final String EXTRA_BRAND_NAME = "param_brand_name";
    public static final String EXTRA_BRAND_SERIES = "param_brand_series";
    public static final String EXTRA_SHOW_ALL_SERIES = "param_brand_show_all_series";
    public static final String EXTRA_FROM = "param_from";
    public static final String EXTRA_VEHICLE_TYPE = "param_brand_series_vehicle_type";
    public static final String EXTRA_VEHICLE_TYPE_ID = "param_brand_series_vehicle_type_id";
    /**
     * Compared against the EXTRA_FROM value to decide whether a vehicle type must also be chosen.
     */
    public static final String FROM_SELL = "param_from_sell";

    /**
     * Null when there is no intent or no EXTRA_FROM, which always leads to the plain brand and
     * series result.
     */
    private String fromPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rubicon_brand_list);

        Bundle params = new Bundle();
        Intent intent = getIntent();
        // The fragment reads the same keys; a missing show-all flag keeps its default of true.
        if (intent != null) {
            params.putString(EXTRA_BRAND_NAME, intent.getStringExtra(EXTRA_BRAND_NAME));
            params.putString(EXTRA_BRAND_SERIES, intent.getStringExtra(EXTRA_BRAND_SERIES));
            params.putBoolean(EXTRA_SHOW_ALL_SERIES, intent.getBooleanExtra(EXTRA_SHOW_ALL_SERIES, true));
            fromPage = intent.getStringExtra(EXTRA_FROM);
            params.putString(EXTRA_FROM, fromPage);
        }

        // After recreation the fragment manager restores the fragment it already had.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_brand_container, BrandListFragment.newInstance(params))
                    .commit();
        }
    }

    @Override
    public void onBrandSelected(final String brand, final String series) {
        LogUtil.log("deliver brand = " + brand + " series = " + series);
        // 卖车页选了具体车系时，再选车型
        if (TextUtils.equals(fromPage, FROM_SELL) && !TextUtils.isEmpty(series)) {
            VehicleTypeDialog dialog = new VehicleTypeDialog(series, new VehicleTypeDialog.OnVehicleTypeSelectedListener() {
                @Override
                public void onSelected(String vehicleTypeName, int index) {
                    // The result is built only when a type is chosen. Until then no result is set
                    // and the activity stays open.
                    Intent data = buildResult(brand, series);
                    data.putExtra(EXTRA_VEHICLE_TYPE, vehicleTypeName);
                    data.putExtra(EXTRA_VEHICLE_TYPE_ID, index);
                    deliverResult(data);
                }
            });
            // The dialog supplies its own theme to the CommonDialog that hosts it.
            new CommonDialog(this, dialog.getThemeResId(), dialog).show();
        } else {
            deliverResult(buildResult(brand, series));
        }
    }

    private Intent buildResult(String brand, String series) {
        Intent data = new Intent();
        data.putExtra(EXTRA_BRAND_NAME, brand);
        data.putExtra(EXTRA_BRAND_SERIES, series);
        return data;
    }

    /**
     * setResult must come before finish for the caller to receive the data.
     */
    private void deliverResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected String[] getExtraPageNames() {
        return new String[]{StatisticUtils.PAGE_ALL_BRAND_SERIES_SELECT, StatisticUtils.RUB_ICON_BRAND_LIST};
    }
}
