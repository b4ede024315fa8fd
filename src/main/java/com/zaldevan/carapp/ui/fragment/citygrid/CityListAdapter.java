/*
 * Drives the city selection list as three kinds of rows. Row 0 is the licensed city, row 1 is the
 * currently selected cities, and each row from 2 on is one group of selectable cities. The
 * selected list and the licensed city live only here. The holders report clicks back through the
 * three listener interfaces, and the adapter changes that state, refreshes only the affected rows
 * and passes changes on to the presenter. The groups come from setBrandSeries, which merges
 * consecutive records with the same brand into one group and moves the recommended group to the
 * top.
 */
package com.zaldevan.carapp.ui.fragment.citygrid;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.model.common.BrandSeries;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 该类用于维护城市和车源种类的列表
 */
public class CityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements LicensedCityHolder.LicensedCityListener,
        CitySelectedHolder.CityClickListener,
        CityViewHolder.CitySelectListener {

    /**
     * These values double as fixed adapter positions: row 0 and row 1 are passed straight to
     * notifyItemChanged.
     */
    public static final int TYPE_LICENSED_CITY = 0;
    public static final int TYPE_SELECTED_CITIES = 1;
    public static final int TYPE_SELECTABLE_CITIES = 2;

    private String licensedCity;                    // 上牌城市
    private final List<String> selectedCities = new ArrayList<>();  // 已选车源城市列表
    private final List<CityGroup> cityGroups = new ArrayList<>();   // 城市分组详情

    @NonNull
    private Activity activity;
    private CitySelectContract.Presenter presenter;
    /**
     * Read once in the constructor. setBrandSeries compares each group title with it to find the
     * group to move to the top.
     */
    private final String recommendCityTitle;

    public CityListAdapter(@NonNull Activity activity, CitySelectContract.Presenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
        recommendCityTitle = DisplayUtils.getString(R.string.filter_recommend_city);
    }

    // 设定上牌城市（只有一个）
    public void setLicensedCity(@NonNull String city) {
        // Ignores empty names, the default city name and repeats of the current value, so the
        // licensed-city row only rebinds when the value really changes.
        if (TextUtils.isEmpty(city) || TextUtils.equals(LocationUtil.DEFAULT_CITY_NAME, city) || TextUtils.equals(licensedCity, city)) {
            return;
        }
        licensedCity = city;
        notifyItemChanged(TYPE_LICENSED_CITY);
    }

    // 设置已选车源城市（默认城市/多个）
    public void setSelectedCities(Set<String> cities) {
        // Only applies while nothing is selected or the default city is still selected. Once the
        // user has a real selection, later calls leave it unchanged.
        if (selectedCities.isEmpty() || selectedCities.contains(LocationUtil.DEFAULT_CITY_NAME)) {
            Set<String> updatedCities = new HashSet<>(selectedCities);
            selectedCities.clear();
            // A null or empty set falls back to the default city, so the selection is never left
            // empty.
            if (CollectionUtils.isEmpty(cities)) {
                selectedCities.add(LocationUtil.DEFAULT_CITY_NAME);
                updatedCities.add(LocationUtil.DEFAULT_CITY_NAME);
            } else {
                selectedCities.addAll(cities);
                updatedCities.addAll(cities);
            }
            // The union of the old and new cities is refreshed, so groups that lose or gain a
            // highlight are both redrawn.
            updateSelectionHighlight(updatedCities);
        }
    }

    // 填充城市分组数据
    public void setBrandSeries(List<BrandSeries> data) {
        // Null or empty data returns early and keeps the existing groups instead of clearing them.
        if (CollectionUtils.isEmpty(data)) {
            return;
        }
        cityGroups.clear();
        String currentTitle = "";
        List<String> currentCities = new ArrayList<>();
        for (BrandSeries brandSeries : data) {
            String itemTitle = brandSeries.getBrand();
            // Groups are built from runs of equal brands. For example, brands A, A, B give groups
            // A[2] and B[1]. A brand that appears again later, as in A, B, A, makes a second A
            // group. Records with an empty or null brand are dropped, because a run with an empty
            // title is never added.
            if (!TextUtils.equals(itemTitle, currentTitle)) {
                if (!TextUtils.isEmpty(currentTitle) && !CollectionUtils.isEmpty(currentCities)) {
                    cityGroups.add(new CityGroup(currentTitle, currentCities));
                }
                currentCities = new ArrayList<>();
                currentTitle = itemTitle;
            }
            currentCities.add(brandSeries.getSeries());
        }
        // The loop only closes a run when the brand changes, so the last run has to be added after
        // the loop.
        if (!TextUtils.isEmpty(currentTitle) && !CollectionUtils.isEmpty(currentCities)) {
            cityGroups.add(new CityGroup(currentTitle, currentCities));
        }
        // 查找推荐城市分组
        CityGroup recommendCity = null;
        for (CityGroup group : cityGroups) {
            if (TextUtils.equals(group.title, recommendCityTitle)) {
                recommendCity = group;
                break;
            }
        }
        // 将推荐城市分组放到第一项
        if (recommendCity != null) {
            // Removes the first matching group and puts it back at index 0, so it becomes row 2.
            cityGroups.remove(recommendCity);
            cityGroups.add(0, recommendCity);
        }
        notifyDataSetChanged();
    }

    public void clearGroups() {
        cityGroups.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_LICENSED_CITY:
                holder = new LicensedCityHolder(LayoutInflater
                        .from(activity).inflate(R.layout.city_license, parent, false), this);
                break;
            case TYPE_SELECTED_CITIES:
                holder = new CityViewHolder(LayoutInflater.
                        from(activity).inflate(R.layout.city_selected, parent, false), this);
                break;
            case TYPE_SELECTABLE_CITIES:
                holder = new CitySelectedHolder(LayoutInflater.
                        from(activity).inflate(R.layout.city_selectable_cities_item, parent, false), this);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Relies on the same position mapping as getItemViewType. Group i is bound at position i +
        // 2, so the cast always matches the holder that was created.
        if (position == 0) {
            ((LicensedCityHolder) holder).bindLicensedCity(licensedCity);
        } else if (position == 1) {
            ((CityViewHolder) holder).bindCities(activity, selectedCities);
        } else {
            ((CitySelectedHolder) holder).bindGroup(activity, selectedCities, cityGroups.get(position - 2));
        }
    }

    @Override
    public int getItemCount() {
        // The licensed-city row and the selected-cities row are always present, even when there
        // are no groups.
        return cityGroups.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_LICENSED_CITY;
        } else if (position == 1) {
            return TYPE_SELECTED_CITIES;
        } else {
            return TYPE_SELECTABLE_CITIES;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 响应已选车源城市的点击
    @Override
    public void onCitySelected(String city) {
        // A click on a city in the selected row removes it. When only one city is left, the click
        // only shows a toast, so the selection never becomes empty.
        if (selectedCities.size() == 1) {
            ToastUtil.showToast(R.string.city_select_car_at_least_one);
        } else {
            Set<String> updatedCities = new HashSet<>();
            selectedCities.remove(city);
            updatedCities.add(city);

            updateSelectionHighlight(updatedCities);
            presenter.onSelectedCitiesChanged(new HashSet<>(selectedCities));
        }
    }

    // 响应车源城市下的城市点击
    @Override
    public void onCityClick(String city) {
        // Clicking a group city toggles it. Removing the last selected city is refused in the same
        // way as in onCitySelected.
        if (selectedCities.size() == 1 && selectedCities.contains(city)) {
            ToastUtil.showToast(R.string.city_select_car_at_least_one);
        } else {
            Set<String> updatedCities = new HashSet<>();
            if (selectedCities.contains(city)) {
                selectedCities.remove(city);
                updatedCities.add(city);
            } else {
                // 如果选择了默认城市，需要将其他选择项都去掉
                if (TextUtils.equals(city, LocationUtil.DEFAULT_CITY_NAME)) {
                    updatedCities.addAll(selectedCities);
                    selectedCities.clear();
                    // 如果选择了其它城市，则将默认城市选项去掉
                } else if (selectedCities.remove(LocationUtil.DEFAULT_CITY_NAME)) {
                    updatedCities.add(LocationUtil.DEFAULT_CITY_NAME);
                }
                // Up to 8 cities can be selected. With 8 non-default cities selected, a ninth
                // click shows the max-choice toast and nothing is added.
                if (selectedCities.size() >= 8) {
                    ToastUtil.showToast(R.string.city_select_car_max_choice);
                    return;
                } else {
                    selectedCities.add(city);
                    updatedCities.add(city);
                    // 如果没有设定上牌城市，则将当前选择的城市设为上牌地
                    if (!TextUtils.equals(city, LocationUtil.DEFAULT_CITY_NAME) && TextUtils.isEmpty(licensedCity)) {
                        licensedCity = city;
                        notifyItemChanged(TYPE_LICENSED_CITY);
                        presenter.onLicenseCityChanged(licensedCity, false);
                    }
                }
            }
            updateSelectionHighlight(updatedCities);
            // Sends a copy, so the presenter never holds a reference to the adapter's live list.
            presenter.onSelectedCitiesChanged(new HashSet<>(selectedCities));
        }
    }

    private void updateSelectionHighlight(@NonNull Set<String> updatedCities) {
        // 刷新已选列表
        notifyItemChanged(TYPE_SELECTED_CITIES);

        // 刷新可选列表
        int count = cityGroups.size();
        for (int i = 0; i < count; i++) {
            List<String> groupCities = cityGroups.get(i).cities;
            for (String city : groupCities) {
                // A group row is redrawn only if it holds one of the changed cities. The break
                // stops a row from being refreshed twice when several of its cities changed.
                if (updatedCities.contains(city)) {
                    notifyItemChanged(i + 2);
                    break;
                }
            }
        }
    }

    // 响应上牌城市的点击
    @Override
    public void onLicensedCityClick() {
        presenter.onLicenseCityClick(licensedCity);
    }
}
