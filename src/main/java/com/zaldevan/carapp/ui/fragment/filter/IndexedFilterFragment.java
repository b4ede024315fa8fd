/*
 * Base fragment for a two-list filter screen: a section list and an index list beside it, each
 * driven by callbacks that subclasses create. onViewCreated measures the list width and header
 * height; subclasses then call initViews, which builds both lists with those values, and must do
 * so before refreshSelection, setSeriesData or the other delegating helpers, which use the lists.
 * Scrolling of the section list comes back through onContentScrolled, which slides the index list
 * up under the header. Selection and scrolling of the index list depend on whether the section
 * chosen on screen equals the subclass's default value.
 */
package com.zaldevan.carapp.ui.fragment.filter;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.ui.fragment.RouteFragment;
import com.zaldevan.carapp.ui.fragment.filter.brand.BrandListView;
import com.zaldevan.carapp.ui.fragment.filter.brand.SeriesListView;

import java.util.List;

public abstract class IndexedFilterFragment extends RouteFragment {

    protected LayoutInflater inflater;
    private Resources resources;

    private BrandListView seriesSection;
    private SeriesListView indexSection;
    private int listWidth;

    private int headerHeight;

    /**
     * -1 until the content first scrolls past the header, then 0.
     */
    private int lastScrollState = -1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        resources = getResources();

        // 列表宽度为屏幕宽度减去索引栏宽度后的一半
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int indicatorWidth = getResources().getDimensionPixelSize(R.dimen.list_filter_brand_index_scroll_view_width);
        // Example: 1080 px wide with a 60 px index bar gives (1080 - 60) / 2 = 510 px.
        listWidth = (metrics.widthPixels - indicatorWidth) / 2;

        headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height_48dp);
    }

    protected void initViews(View view) {
        // 指标
        indexSection = new SeriesListView(inflater, createItemCallback());
        indexSection.bind(view);
        // The cast assumes the index list sits in a FrameLayout.
        ViewGroup.LayoutParams layoutParams = indexSection.getLayoutParams();
        ((FrameLayout.LayoutParams) layoutParams).width = listWidth;
        indexSection.setLayoutParams(layoutParams);

        // 品牌Section
        seriesSection = new BrandListView(listWidth,
                inflater,
                resources,
                createSeriesCallback());
        seriesSection.bind(view);

        // With no header rows there is nothing to sit below, so the index list starts flush at the
        // top.
        if (seriesSection.getHeaderCount() == 0) {
            indexSection.setTopMargin(0);
        }

    }

    protected void onContentScrolled(int scrollY) {
        if (indexSection != null) {
            // Example: a 144 px header scrolled by 44 px leaves a 100 px top margin, reaching 0 at
            // 144 px.
            if (scrollY <= headerHeight) {
                indexSection.setTopMargin(headerHeight - scrollY);
            } else {
                // 首次滚过头部，或索引栏仍有上边距时归零
                if (lastScrollState != 0
                        || ((FrameLayout.LayoutParams)
                        indexSection.getLayoutParams()).topMargin != 0) {
                    indexSection.setTopMargin(0);
                }
                lastScrollState = 0;
            }
        }
    }

    abstract public SeriesListView.SeriesListener createItemCallback();

    abstract public BrandListView.BrandListListener createSeriesCallback();

    abstract public List<String> getIndexItems();

    abstract public String getSelectedValue();

    abstract public String getDefaultValue();

    protected void refreshSelection() {
        String defaultValue = getDefaultValue();
        if (!TextUtils.isEmpty(defaultValue)) {
            // The result of selecting the default brand becomes the animate flag for the index
            // scroll.
            boolean isTop = this.seriesSection.selectBrand(defaultValue);
            List<String> indexItems = getIndexItems();
            showIndexItems(indexItems, isTop);
        } else {
            selectDefaultSeries();
        }
    }

    protected void selectDefaultSeries() {
        boolean isTop = seriesSection.selectTop();
        List<String> indexItems = getIndexItems();
        showIndexItems(indexItems, isTop);
    }

    protected void setIndexItems(List<String> items) {
        showIndexItems(items, false);
    }

    protected void showIndexItems(List<String> items, boolean animate) {
        // Null or empty lists leave the index list unchanged.
        if (indexSection == null || items == null || items.isEmpty()) {
            return;
        }
        indexSection.setSeriesList(items);
        // 判断item是否选中
        boolean haveSelected = false;
        // The selected value is only looked for while the section on screen is the default one;
        // otherwise, or when no row matches, the list scrolls to row 0. Example: items [all, A, B]
        // with selected value B scrolls to position 2.
        if (isSeriesSelected()) {
            for (int index = 0; index < items.size(); index++) {
                if (TextUtils.equals(getSelectedValue(), items.get(index))) {
                    haveSelected = true;
                    indexSection.scrollToPosition(index, animate);
                    break;
                }
            }
        }

        if (!haveSelected) {
            indexSection.scrollToPosition(0, animate);
        }
    }

    public void setSeriesData(List<String> sections,
                              List<String> indexs,
                              List<Integer> indexOwnerCount,
                              List<Integer> indexItemCount) {
        seriesSection.setData(sections,
                indexs,
                indexOwnerCount,
                indexItemCount);
    }

    public void resetSeries() {
        seriesSection.reset();
    }

    protected String getSelectedSeries() {
        return seriesSection.getSelectedBrand();
    }

    protected boolean isSeriesSelected() {
        // True when the section selected on screen is the default one given by the subclass.
        return TextUtils.equals(getDefaultValue(), getSelectedSeries());
    }

    protected String getSeriesTitle() {
        return seriesSection.getSelectedSection();
    }

    protected int getSeriesScrollOffset() {
        return seriesSection.getSelectedPosition();
    }

    protected View getSeriesView() {
        return seriesSection.findHeaderView();
    }

    protected void clearSeriesScroll() {
        seriesSection.notifyAdapterChanged();
    }
}
