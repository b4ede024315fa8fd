/*
 * Shows a foldable grid of car series for the brand currently selected in the filter. It hides the
 * grid when no single brand applies. bind connects the grid, subscribes to cached brand-series
 * data run through BrandSeriesParser, and registers for filter events. Each new data set and each
 * filter change calls refreshView, which picks the brand's series and works out the folded and
 * unfolded row counts. The adapter draws the last cell of the current state as the fold or unfold
 * button, and the click listener toggles folding or applies the tapped series as a filter. release
 * undoes the subscription and the event registration made in bind.
 */
package com.zaldevan.carapp.business.brandseries;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.filter.FilterStub;
import com.zaldevan.carapp.data.brandseries.BrandSeriesCache;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.home.SimpleGridView;
import com.zaldevan.carapp.model.common.BrandSeries;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;
import rx.Subscriber;
import rx.Subscription;

/**
 * 选定品牌的车系选择器
 */
public class SeriesPicker {
    private static final String TAG = "series_picker";

    /**
     * 默认最多折叠2行数据
     */
    private static final int MAX_FOLDED_ROWS = 2;
    @NonNull
    private String pageName;
    private Bitmap arrowUpBitmap;
    private Bitmap arrowDownBitmap;
    /**
     * 是处于折叠状态
     */
    private boolean folded = true;

    /**
     * 折叠按钮文字颜色
     */
    private int highlightColor;
    private String foldText;
    private String unfoldText;

    /**
     * 折叠字体大小
     */
    private int foldTextSize;
    private int iconPadding;

    /**
     * 文本颜色
     */
    private int textColor;

    /**
     * GridView的列数, 默认为4列
     */
    private int columnNum = 4;

    private FilterEventSubscriber filterSubscriber = new FilterEventSubscriber();

    /**
     * 品牌车系分组解析器
     */
    @NonNull
    private BrandSeriesParser seriesParser;

    /**
     * 获取到了品牌车系数据时的订阅
     */
    @Nullable
    private Subscription subscription;

    /**
     * 品牌车系分组数据
     */
    @Nullable
    private BrandSeriesGroup brandGroup;


    @Nullable
    private SimpleGridView gridView;

    @Nullable
    private View bottomShadow;

    /**
     * GridView需要显示的车系名列表
     */
    @Nullable
    private List<String> seriesNames;

    /**
     * 当折叠时, 需要显示的行数
     */
    private int foldedRowNum = 0;

    /**
     * 折叠状态下显示的item总数
     */
    private int foldedItemCount = 0;

    /**
     * 当展开时，需要显示的行数
     */
    private int unfoldedRowNum = 0;

    /**
     * 展开状态下显示的item总数
     */
    private int unfoldedItemCount = 0;

    /**
     * Reads colors, sizes, strings and the two arrow bitmaps once from application resources, so
     * drawing does not reload them for each cell.
     */
    public SeriesPicker(@NonNull final String pageName) {
        this.pageName = pageName;
        seriesParser = new BrandSeriesParser();
        Resources resources = CarApp.getInstance().getResources();
        iconPadding = resources.getDimensionPixelOffset(R.dimen.home_hot_tag_all_drawable_padding);
        arrowUpBitmap = BitmapFactory.decodeResource(resources, R.drawable.arrow_up_red);
        arrowDownBitmap = BitmapFactory.decodeResource(resources, R.drawable.arrow_down_red);
        highlightColor = resources.getColor(R.color.icon_fd521d);
        foldTextSize = resources.getDimensionPixelSize(R.dimen.tv_12_sp);
        textColor = resources.getColor(R.color.text_87000000);
        foldText = resources.getString(R.string.series_picker_fold);
        unfoldText = resources.getString(R.string.series_picker_unfold);
    }

    /**
     * Must run before anything is shown. The view has to contain series_picker and
     * series_picker_bottom_shadow, and the grid's column count replaces the default of 4. Each
     * emission from the cache is parsed and then redraws the picker.
     */
    public void bind(final View view) {
        gridView = (SimpleGridView) view.findViewById(R.id.series_picker);
        columnNum = gridView.getColumnNum();
        bottomShadow = view.findViewById(R.id.series_picker_bottom_shadow);
        subscription
                = BrandSeriesCache.getInstance().observeBrandSeries()
                .map(new Func1<List<BrandSeries>, BrandSeriesGroup>() {
                    @Override
                    public BrandSeriesGroup call(List<BrandSeries> brandSeriesRawList) {
                        return seriesParser.parse(brandSeriesRawList);
                    }
                })
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(@Nullable Object o) {
                        // A null emission is passed on as is. refreshView then hides the picker
                        // because brandGroup is null.
                        onBrandSeriesGroup((BrandSeriesGroup) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.logValue(TAG, "Load brand series failed: " + e);
                    }

                    public void onBrandSeriesGroup(@Nullable BrandSeriesGroup brandSeriesGroup) {
                        brandGroup = brandSeriesGroup;
                        refreshView();
                    }
                });

        // The adapter and click listener read seriesNames and the fold counts, which refreshView
        // fills in later.
        gridView.setAdapter(gridAdapter);
        gridView.setItemClickListener(itemClickListener);
        EventDispatcher.register(filterSubscriber);
    }

    /**
     * 是否需要展示
     *
     * @return 需要展示 true
     */
    private boolean shouldShow() {
        FilterManager filterManager = FilterManager.getInstance();
        List<Filter.FilterType> filterTypes = new ArrayList<>();
        filterTypes.add(Filter.FilterType.FILTER_BRAND);
        filterTypes.add(Filter.FilterType.FILTER_CITY);

        // The picker appears only when FilterManager reports the brand filter type as full, or
        // reports both brand and city as matched.
        return filterManager.isFilterTypeFull(Filter.FilterType.FILTER_BRAND)
                || filterManager.isAllTypesMatched(filterTypes);
    }

    private void setVisible(boolean visible) {
        if (gridView != null) {
            gridView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (bottomShadow != null) {
            bottomShadow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshView() {
        // Hides both the grid and its shadow whenever there is no data or the filter state does
        // not call for the picker.
        if (brandGroup == null || !shouldShow()) {
            LogUtil.logValue(TAG, "Data is invalid or should not show series picker!");
            setVisible(false);
            return;
        }

        // 获取当前选中的品牌
        final FilterInfo filterInfo = FilterManager.getInstance().getFilterInfo(Filter.FilterType.FILTER_BRAND);

        if (filterInfo == null) {
            setVisible(false);
            return;
        }

        final String selectedBrand = filterInfo.filterValue;

        // 获取品牌下的车系列表
        BrandSeriesGroup.SeriesList seriesList = brandGroup.seriesByBrand.get(selectedBrand);

        // 如果车系列表为空, 则隐藏车系选择器
        if (seriesList == null) {
            setVisible(false);
            return;
        }

        setVisible(true);

        // 发送车系选择器打开的统计
        Map<String, String> custom = new ArrayMap<>();
        custom.put("brand", selectedBrand);
        StatisticUtils.logEventWithParams(pageName + "_series_picker_page_view", custom);

        // Shares the group's list rather than copying it. The adapter reads it directly by index.
        seriesNames = seriesList.names;

        // 打印一下车系列表信息
        if (!DeviceInfo.getInstance().isSupported()) {
            for (String seriesName : seriesNames) {
                LogUtil.logValue(TAG, "Get series:" + seriesName + " -> " + selectedBrand);
            }
        }

        int seriesCount = seriesNames.size();

        // The unfolded state always adds an extra row so the last cell is free for the fold
        // button. For example, 9 series in 4 columns gives 9/4+1 = 3 rows and 12 cells, with the
        // button in cell 11. With 8 series, the third row holds only the button.
        unfoldedRowNum = seriesCount / columnNum + 1;// 加一个位置是展示收起按钮
        unfoldedItemCount = unfoldedRowNum * columnNum;

        // 计算折叠状态展示行数
        foldedRowNum = seriesCount / columnNum;
        if (seriesCount % columnNum > 0) {
            foldedRowNum++;// 余数项单独一行
        }
        foldedRowNum = foldedRowNum > MAX_FOLDED_ROWS ? MAX_FOLDED_ROWS : foldedRowNum;
        foldedItemCount = foldedRowNum * columnNum;

        LogUtil.logValue(TAG, "Refresh view, rowNumWhenUnFold:"
                + unfoldedRowNum
                + ", rowNumWhenFold:" + foldedRowNum
                + ", brand:" + selectedBrand);

        // 重新刷新品牌车系视图的时候, 总是选择折起来的
        folded = true;

        // 刷新界面
        refreshRows();
    }

    private boolean isFolded() {
        return folded;
    }

    private void refreshRows() {
        if (gridView != null) {
            // The grid itself decides how many cells to draw from this row count; folding changes
            // only the row count.
            gridView.setRowNum(isFolded() ? foldedRowNum : unfoldedRowNum);
        }
    }

    private SimpleGridView.GridAdapter gridAdapter = new SimpleGridView.GridAdapter() {
        @Override
        public String getItemText(int position) {
            // Cells past the end of the list, such as empty cells in the last row, get an empty
            // label.
            if (CollectionUtils.isEmpty(seriesNames)) {
                return "";
            }

            if (position >= 0 && position <= seriesNames.size() - 1) {
                return seriesNames.get(position);
            }

            return "";
        }

        /**
         * 绘制自定义按键，此处可实现收起、展开等操作
         * @param canvas        画布
         * @param position      绘制按键的位置
         * @param width         按键大小
         * @param height        高度
         * @param paint         画笔
         * @return  是否绘制了按键，若为true则可以覆盖系列名称
         */
        @Override
        public boolean drawItem(Canvas canvas,
                                int position,
                                int width,
                                int height,
                                Paint paint) {

            if (CollectionUtils.isEmpty(seriesNames)) {
                return false;
            }

            // The button sits in the last cell of whichever state is current.
            int positionNum = isFolded() ? foldedItemCount : unfoldedItemCount;

            if (position == positionNum - 1) {// 展示按钮
                // In the folded state, the button is skipped when every series already fits. For
                // example, with 8 series in 8 folded cells, 7 >= 7, so series 7 is shown and there
                // is no button. With 9 series, 7 < 8, so the button covers series 7. The unfolded
                // state always draws the button.
                if (isFolded() && position >= seriesNames.size() - 1) {// 不需要展示
                    return false;
                }

                String content = isFolded() ? unfoldText : foldText;
                Bitmap icon = isFolded() ? arrowDownBitmap : arrowUpBitmap;

                // The paint is shared with the grid's normal cells, so its size and color are
                // saved here and restored after the text is drawn.
                float tempSize = paint.getTextSize();
                int tempColor = paint.getColor();

                paint.setColor(textColor);
                // The text size has to be set before measureText and getFontMetricsInt, so the
                // width and baseline match the drawn text.
                paint.setTextSize(foldTextSize);

                int iconHeight = icon.getHeight();
                int iconWidth = icon.getWidth();
                float contentWidth = paint.measureText(content);
                float totalWidth = iconWidth + contentWidth + iconPadding;

                Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
                // Centres the text box vertically and converts that to a baseline. For example,
                // height 100, top -30 and bottom 8 give (100 - 8 - 30)/2 + 30 = 61 in integer
                // arithmetic.
                float contentStartY = ((height - fontMetricsInt.bottom
                        + fontMetricsInt.top) / 2 - fontMetricsInt.top);

                paint.setColor(highlightColor);

                // Text and icon are centred together as one group. The text starts at (width -
                // totalWidth)/2, and the icon follows after the padding.
                canvas.drawText(content, (width - totalWidth) / 2, contentStartY, paint);

                paint.setTextSize(tempSize);
                paint.setColor(tempColor);

                // The icon is drawn with a null paint and centred vertically by its own height.
                canvas.drawBitmap(icon,
                        (width - totalWidth) / 2 + contentWidth + iconPadding,
                        (height - iconHeight) / 2, null);
                // Returning true tells the grid this cell was drawn here, so the series name
                // behind it is not drawn.
                return true;
            }

            return false;
        }
    };

    private SimpleGridView.OnItemClickListener itemClickListener = new SimpleGridView.
            OnItemClickListener() {

        @Override
        public void onItemClick(int position) {
            if (CollectionUtils.isEmpty(seriesNames)) {
                return;
            }

            // 收起
            if (!isFolded() && position == unfoldedItemCount - 1) {
                setFolded(true);
            } else if (isFolded()
                    && position == foldedItemCount - 1// 展开按钮在最后位置
                    && seriesNames.size() > foldedItemCount// 车系列表数大于收起时的最大数目
                    ) {
                setFolded(false);
            } else if (position >= 0 && position < seriesNames.size()) {
                String seriesName = seriesNames.get(position);


                Map<String, String> custom = new ArrayMap<>();
                custom.put("pos", String.valueOf(position));
                custom.put("car_series", seriesName);
                StatisticUtils.logEventWithParams(pageName + "_series_picker_click", custom);

                // 添加到filter中
                FilterManager filterManager = FilterManager.getInstance();
                // Any earlier series filter is removed before the new one is added. The change is
                // committed, and then the car list page opens.
                filterManager.removeFilterType(Filter.FilterType.FILTER_CAR_SERIES);
                filterManager.addFilter(Filter.FilterType.FILTER_CAR_SERIES, seriesName, new FilterInfo(seriesName));
                filterManager.commitFilters();

                // 跳转到车辆列表页
                Router.getInstance().routeString(
                        "rrc://cars",
                        RoutingPolicy.OpenMode.INNER);
            }
        }
    };


    /**
     * Redraws rows only when the state actually changes.
     */
    private void setFolded(boolean folded) {
        if (folded != this.folded) {
            this.folded = folded;
            refreshRows();
        }
    }

    /**
     * Receives FilterStub events through EventDispatcher, and every filter change recomputes the
     * picker.
     */
    private class FilterEventSubscriber {
        public void onEventMainThread(FilterStub stub) {
            // 刷新界面
            refreshView();
        }
    }

    /**
     * Pairs with bind. After this, neither cache emissions nor filter events refresh the view.
     */
    public void release() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        EventDispatcher.unregister(filterSubscriber);
    }
}
