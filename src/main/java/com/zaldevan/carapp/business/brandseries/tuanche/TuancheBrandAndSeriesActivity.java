/*
 * loadBrands fetches the brands for the current city. showBrands fills the left list and opens
 * either the brand from the incoming TuancheInfo or the first brand, and selectBrand fills the
 * right list, highlighting the series chosen before. A tap on a series returns the new choice. The
 * subscription is dropped in onDestroy.
 */
package com.zaldevan.carapp.business.brandseries.tuanche;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.selladditional.TuancheInfo;
import com.zaldevan.carapp.data.brandseries.TuancheBrandRepository;
import com.zaldevan.carapp.data.brandseries.TuancheBrandResponse;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

/**
 * 团车新车的品牌车系选择页: 左边品牌列表, 右边所选品牌的车系列表. 选中车系后把
 * TuancheInfo 以 "key_tuanche_info" 返回给卖车补充信息页.
 */
public class TuancheBrandAndSeriesActivity extends BaseActivity {
    /**
     * 传入 (当前已选的团车信息) 与返回 (新选的团车信息) 使用同一个 key.
     */
    public static final String KEY_TUANCHE_INFO = "key_tuanche_info";

    /**
     * The brand list and the series list each get their own adapter, so each keeps its own
     * highlight.
     */
    private final NameAdapter brandAdapter = new NameAdapter();
    private final NameAdapter seriesAdapter = new NameAdapter();
    /**
     * Kept in the same order as brandAdapter's names, so a clicked position indexes straight into
     * this list.
     */
    private final List<TuancheBrandResponse.Brand> brands = new ArrayList<>();
    /**
     * The brand whose series are shown; a series click indexes into its series list.
     */
    @Nullable
    private TuancheBrandResponse.Brand selectedBrand;
    /**
     * The earlier choice passed in by the caller; null when none was passed.
     */
    @Nullable
    private TuancheInfo selectedInfo;
    @Nullable
    private Subscription subscription;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuanche_brand_series);
        // Null when the intent has no such extra, and then nothing is pre-highlighted.
        selectedInfo = getIntent().getParcelableExtra(KEY_TUANCHE_INFO);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setReturnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });
        loadingView = findViewById(R.id.tuanche_loading);

        ListView brandList = (ListView) findViewById(R.id.tuanche_brand_list);
        brandList.setAdapter(brandAdapter);
        brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match because showBrands fills the names in the same order as brands.
                selectBrand(brands.get(position));
            }
        });

        ListView seriesList = (ListView) findViewById(R.id.tuanche_series_list);
        seriesList.setAdapter(seriesAdapter);
        seriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a tap before any brand is selected, or on a brand without series.
                if (selectedBrand != null && selectedBrand.series != null) {
                    onSeriesSelected(selectedBrand, selectedBrand.series.get(position));
                }
            }
        });

        loadBrands();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the callbacks from touching views after the activity is destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void loadBrands() {
        loadingView.setVisibility(View.VISIBLE);
        // observeOn moves the callbacks to the main thread because they update views.
        subscription = TuancheBrandRepository.getInstance()
                .fetchBrands(LocationUtil.getCityOrDefault())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TuancheBrandResponse.Brand>>() {
                    @Override
                    public void onNext(List<TuancheBrandResponse.Brand> result) {
                        // The result may be null or empty; showBrands handles both.
                        showBrands(result);
                    }

                    @Override
                    public void onCompleted() {
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the lists keep whatever they showed before.
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.showFailToast(R.string.common_loading_fail);
                    }
                });
    }

    /**
     * 没有品牌数据 (请求失败且没有未过期的缓存) 时提示加载失败. 已选过团车信息时先展开那个品牌.
     */
    private void showBrands(@Nullable List<TuancheBrandResponse.Brand> result) {
        // Cleared first, so a failed load leaves no brands to click.
        brands.clear();
        if (result == null || result.isEmpty()) {
            ToastUtil.showFailToast(R.string.common_loading_fail);
        } else {
            brands.addAll(result);
        }
        List<String> names = new ArrayList<>();
        // Starts at the first brand and is replaced by the brand matching the earlier choice; if
        // several brands match, the last one wins.
        TuancheBrandResponse.Brand initial = brands.isEmpty() ? null : brands.get(0);
        for (TuancheBrandResponse.Brand brand : brands) {
            names.add(brand.name);
            // Brands are matched by id, not by name.
            if (selectedInfo != null && brand.brand_id == selectedInfo.getBrandId()) {
                initial = brand;
            }
        }
        brandAdapter.setNames(names);
        if (initial != null) {
            selectBrand(initial);
        }
    }

    private void selectBrand(TuancheBrandResponse.Brand brand) {
        selectedBrand = brand;
        // The highlight position is looked up in brands, which works because the brand object came
        // from that list.
        brandAdapter.setSelected(brands.indexOf(brand));
        List<String> names = new ArrayList<>();
        // -1 highlights nothing, which is the case when the shown brand is not the earlier choice.
        int selected = -1;
        if (brand.series != null) {
            for (int i = 0; i < brand.series.size(); i++) {
                TuancheBrandResponse.Series series = brand.series.get(i);
                names.add(series.name);
                // Both ids must match, so a series with the same id under another brand is not
                // highlighted.
                if (selectedInfo != null && brand.brand_id == selectedInfo.getBrandId()
                        && series.series_id == selectedInfo.getSeriesId()) {
                    selected = i;
                }
            }
        }
        seriesAdapter.setNames(names);
        seriesAdapter.setSelected(selected);
    }

    private void onSeriesSelected(TuancheBrandResponse.Brand brand, TuancheBrandResponse.Series series) {
        Intent data = new Intent();
        // The result carries both ids and both names under the same key used for input.
        data.putExtra(KEY_TUANCHE_INFO,
                new TuancheInfo(brand.brand_id, series.series_id, brand.name, series.name));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 品牌和车系列表共用的名称列表, 选中的一项高亮.
     */
    private static class NameAdapter extends BaseAdapter {
        private final List<String> names = new ArrayList<>();
        /**
         * -1 means no row is highlighted.
         */
        private int selected = -1;

        void setNames(List<String> list) {
            names.clear();
            names.addAll(list);
            notifyDataSetChanged();
        }

        void setSelected(int position) {
            selected = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused, so the highlight must be set on every bind.
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tuanche_brand_series_item, parent, false);
            }
            TextView nameView = (TextView) convertView.findViewById(R.id.tuanche_item_name);
            nameView.setText(names.get(position));
            // The selected state drives the highlight from the row layout's background.
            convertView.setSelected(position == selected);
            return convertView;
        }
    }
}
