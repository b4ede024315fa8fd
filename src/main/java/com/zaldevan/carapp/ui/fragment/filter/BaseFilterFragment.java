/*
 * Abstract filter fragment that fills an indexed list with hot search words, then builds a brand
 * and series lookup used to decide which options belong to a section. Loading runs as a chain:
 * initViews starts HotWordLoader. Its result is grouped into sections by first character and
 * passed to setSeriesData, and only then is BrandSeriesLoader started. That second result becomes
 * brandData and triggers refreshSelection. Until the second load finishes, brandData is null, so
 * getIndexItems returns null. In that state isValueSelected is true only when nothing is selected.
 * Subclasses supply the brand and series name arrays and say whether an all option is shown.
 */
package com.zaldevan.carapp.ui.fragment.filter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.model.common.BrandSeries;
import com.zaldevan.carapp.model.list.SearchFilterModel;
import com.zaldevan.carapp.ui.fragment.filter.brand.BrandSeriesIndex;
import com.zaldevan.carapp.ui.fragment.filter.brand.BrandSeriesLoader;
import com.zaldevan.carapp.ui.fragment.filter.brand.HotWordLoader;
import com.zaldevan.carapp.util.BrandLogo;
import com.zaldevan.carapp.util.image.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFilterFragment extends IndexedFilterFragment {

    /**
     * Both sizes are static, so every instance shares whatever values onViewCreated read from
     * resources most recently.
     */
    protected static int firstHeaderTextSize;
    protected static int commonHeaderTextSize;
    protected String hotWordText;
    protected String allSeriesText;
    @Nullable
    protected BrandSeriesIndex brandData;
    private HotWordLoader searchBinder;
    private BrandSeriesLoader brandBinder;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // createItemView inflates with this field, so it must be set here before any item view is
        // built.
        inflater = LayoutInflater.from(getActivity());
        hotWordText = getString(R.string.list_filter_brand_hot_word);
        allSeriesText = getString(R.string.list_filter_all_series);
        firstHeaderTextSize = getResources().getInteger(
                R.integer.list_filter_brand_first_header_text_size);
        commonHeaderTextSize = getResources().getInteger(
                R.integer.list_filter_brand_common_header_text_size);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        loadSearchFilters();
    }

    /**
     * 加载品牌筛选项
     */
    private void loadSearchFilters() {
        searchBinder = new HotWordLoader(getActivity(), getBrandNames(), new SearchFilterCallback());
        searchBinder.load();
    }

    private void loadBrandSeries() {
        brandBinder = new BrandSeriesLoader(
                getActivity(),
                getSeriesNames(),
                new BrandSeriesCallback()
        );
        brandBinder.load();
    }

    /**
     * 判断某个片段下的某个选项是否被选中
     *
     * @param title 片段的静态标题
     * @return 未选择任何值或所选值属于该片段时返回true
     */
    protected boolean isValueSelected(String title) {
        boolean selected = true;
        String selectedValue = getSelectedValue();
        if (!TextUtils.isEmpty(selectedValue)) {
            // Options are looked up by the default value, not the selected one. The selected value
            // then has to appear among those options for the result to be true.
            List<String> series = findOptions(title, getDefaultValue());
            selected = null != series && !series.isEmpty() && series.contains(selectedValue);
        }
        return selected;
    }

    @Override
    public List<String> getIndexItems() {
        String selectedValue = getSelectedSeries();
        if (null != brandData && !TextUtils.isEmpty(selectedValue)) {
            // The selected series is used as the lookup key. getSeriesTitle decides in findOptions
            // whether that key is treated as a brand or as a type. A missing key still returns a
            // list, via the all-series fallback.
            return withAllSeriesFallback(findOptions(getSeriesTitle(), selectedValue));
        }
        return null;
    }

    @Nullable
    private List<String> findOptions(String title, String keyName) {
        List<String> values = null;
        if (null != brandData) {
            // A title equal to the hot word text treats the key as a brand; any other title treats
            // it as a type. An unknown key, or a null brandData, gives null.
            if (TextUtils.equals(title, hotWordText)) {
                if (brandData.containsBrand(keyName)) {
                    values = brandData.getSeriesForBrand(keyName);
                }
            } else if (brandData.containsType(keyName)) {
                values = brandData.getSeriesForType(keyName);
            }
        }
        return values;
    }

    /**
     * 列表为空时补充“全部车系”选项
     */
    protected List<String> withAllSeriesFallback(@Nullable List<String> items) {
        // A null list gets a new list holding only the all-series text. An empty list gets that
        // entry added in place, so the caller's own list changes. A non-empty list is returned
        // untouched. Example: null gives [all], [] becomes [all], [a] stays [a].
        List<String> seriesList = items;
        if (seriesList == null) {
            seriesList = new ArrayList<>();
            seriesList.add(allSeriesText);
        } else if (seriesList.isEmpty()) {
            seriesList.add(allSeriesText);
        }
        return seriesList;
    }

    protected View createItemView() {
        // The view is inflated with a null parent, so the layout params on the root of the item
        // layout are not applied.
        return inflater.inflate(R.layout.major_list_view_brand_series_item, null, false);
    }

    protected void bindSeriesItem(View view, String item) {
        ((TextView) view.findViewById(R.id.major_list_item_name)).setText(item);
        ImageView indicator = (ImageView) view.findViewById(R.id.major_list_item_indicator);
        // The item text itself is used to pick a brand logo drawable for the indicator.
        ImageLoadHelper.displayDrawable(BrandLogo.getBrandDrawableId(item), indicator);
    }

    public abstract String[] getBrandNames();

    public abstract String[] getSeriesNames();

    public abstract boolean showAllOption();

    private class BrandSeriesCallback
            implements BrandSeriesLoader.BrandSeriesCallback {

        @Override
        public void onLoaded(List<BrandSeries> data) {
            // The index is rebuilt in full on each delivery. refreshSelection then runs against
            // the new data.
            brandData = new BrandSeriesIndex(
                    data,
                    getSeriesNames(),
                    allSeriesText,
                    showAllOption()
            );
            refreshSelection();
        }

        @Override
        public void onReset() {
            // After a reset, every lookup takes its null-brandData path until the next delivery.
            brandData = null;
        }
    }

    private class SearchFilterCallback implements HotWordLoader.HotWordCallback {

        @Override
        public void onLoaded(List<SearchFilterModel> data) {
            List<String> searchWords = new ArrayList<>();
            List<String> first_chars = new ArrayList<>();
            List<Integer> groupPositions = new ArrayList<>();
            List<Integer> headerPositions = new ArrayList<>();
            // Starts at -1 so that the first new first character moves it to section 0.
            int sectionIndex = -1;
            for (int position = 0; position < data.size(); position++) {
                SearchFilterModel model = data.get(position);
                if (null != model) {
                    String first_char = model.getFirst_char();
                    if (!TextUtils.isEmpty(first_char)) {
                        // Only the first appearance of a character opens a section, and
                        // headerPositions records where in searchWords that section starts. A
                        // model with an empty first character joins the current section, or
                        // section -1 if none is open yet. Example: A, A, B gives headers [0, 2]
                        // and groups [0, 0, 1]. A, B, A gives groups [0, 1, 1], because a repeated
                        // character stays in the latest section.
                        if (!first_chars.contains(first_char)) {
                            first_chars.add(first_char);
                            headerPositions.add(Integer.valueOf(searchWords.size()));
                            sectionIndex++;
                        }
                    }
                    String name = model.getName();
                    searchWords.add(name);
                    // Gets one entry per non-null model, matching searchWords.
                    groupPositions.add(Integer.valueOf(sectionIndex));
                }
            }
            setSeriesData(
                    searchWords,
                    first_chars,
                    headerPositions,
                    groupPositions
            );

            // The series load starts only after the hot words have been set. A new
            // BrandSeriesLoader is created on every hot-word delivery.
            loadBrandSeries();
        }

        @Override
        public void onReset() {
            resetSeries();
        }
    }
}
