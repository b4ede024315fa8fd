/*
 * Presents the home hot tag grid. It reads drawing resources in the constructor, builds one slot
 * per grid cell, and registers itself as the grid's adapter source and click listener. Loader 2
 * produces the stored tag list; when it finishes, the row count is derived from the list size,
 * slots are filled by each tag's position and the grid is redrawn. A click on a slot with a
 * non-empty filter logs analytics, replaces the shared filter state with that slot's filter,
 * routes to the car list and commits the filters. hasNextPage() serves throughout as the check for
 * having both an activity and a grid.
 */
package com.zaldevan.carapp.home.hotTag;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;

import com.activeandroid.content.ContentProvider;
import com.umeng.analytics.MobclickAgent;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.filter.FilterParser;
import com.zaldevan.carapp.home.HomeLoaderCallbacks;
import com.zaldevan.carapp.home.SimpleGridView;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.BrandLogo;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeHotTagPresenter implements SimpleGridView.OnItemClickListener, HomeLoaderCallbacks {
    private Activity activity;
    private Resources resources;
    private Bitmap moreIcon;
    private int drawablePadding;
    private int allDrawablePadding;
    private String allText;
    private int accentColor;
    private int textSize;
    private int textColor;
    private SimpleGridView gridView;
    private int iconWidth;
    private int iconHeight;

    /**
     * Passed as the loader's group name.
     */
    private final static String CACHE_KEY = "homeHotTags";

    /**
     * Returns true only when a non-empty list was placed into the slots; null or empty input
     * leaves them as they were.
     */
    @Override
    public boolean filter(Object data) {
        return fillSlots((List<HomeHotTag>)data);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onDataLoaded(loader, (List<HomeHotTag>)data);
    }

    public HomeHotTagPresenter(Activity activity, SimpleGridView gridView) {
        this.activity = activity;
        this.resources = this.activity.getResources();

        this.moreIcon = BitmapFactory.decodeResource(resources, R.drawable.circlemore_red_36_37);
        this.drawablePadding = resources.getDimensionPixelOffset(R.dimen.home_hot_tag_drawable_padding);
        this.allDrawablePadding = resources.getDimensionPixelOffset(R.dimen.home_hot_tag_all_drawable_padding);
        this.allText = resources.getString(R.string.home_hot_tag_all);
        this.accentColor = resources.getColor(R.color.icon_fd521d);

        this.textSize = resources.getDimensionPixelSize(R.dimen.tv_13_sp);
        this.textColor = resources.getColor(R.color.text_FF393939);

        this.gridView = gridView;

        this.iconWidth = resources.getDimensionPixelOffset(R.dimen.common_16dp);
        this.iconHeight = resources.getDimensionPixelOffset(R.dimen.common_16dp);

        if (this.hasNextPage()) {
            setupGrid();
        }
    }

    /**
     * Slots match the grid's cell count, so a tag whose position falls outside it is never shown.
     */
    private void setupGrid() {
        if (this.hasNextPage()) {
            slots = new HotTagSlot[gridView.getItemNum()];
            this.resetSlots();

            gridView.setAdapter(new SimpleGridView.GridAdapter() {
                // Out-of-range or missing slots give an empty label instead of throwing.
                @Override
                public String getItemText(int position) {
                    if (slots == null
                            || position < 0
                            || position >= slots.length
                            || slots[position] == null) {
                        return "";
                    }
                    return slots[position].label;
                }

                // Centres icon plus text horizontally as one block. For example, width 200, text
                // 40 px, padding 4 and icon 16 give a block of 60 and a start of 70, so the icon
                // spans 70 to 86 and the text begins at 90. Returns false without drawing when the
                // label has no brand drawable.
                @Override
                public boolean drawItem(Canvas canvas, int position, int width, int height, Paint paint) {
                    String text = slots[position].label;

                    // 绘制图标和文字
                    Drawable drawable = BrandLogo.getBrandDrawable(text);
                    if (drawable == null) {
                        return false;
                    }


                    paint.setColor(textColor);
                    float textLength = paint.measureText(text) + drawablePadding + iconWidth;
                    float startX = (float) (width - textLength)/2;
                    drawable.setBounds((int)startX,
                            (height - iconHeight)/2,
                            (int)startX + iconWidth,
                            (height - iconHeight)/2 + iconHeight);
                    drawable.draw(canvas);

                    Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
                    // Centres the glyph box vertically. With height 40, top -12 and bottom 3, (40
                    // - 3 - 12)/2 is 12 in integer division, and subtracting top gives a baseline
                    // of 24.
                    float baseline = (float) ((height - fontMetricsInt.bottom + fontMetricsInt.top)/2 - fontMetricsInt.top);

                    canvas.drawText(text, startX + iconWidth + drawablePadding, baseline, paint);


                    LogUtil.log("content-->>>"+text);
                    return true;
                }
            });

            gridView.setItemClickListener(this);
        }
    }

    /**
     * The id 2 used here is the one that onCreateLoader, onDataLoaded and onLoaderReset check for.
     */
    @Override
    public void initLoader(LoaderManager loaderManager) {
        if (this.hasNextPage()) {
            loaderManager.initLoader(2, null, this);
        }
    }

    @Override
    public Loader<List<HomeHotTag>> onCreateLoader(int id, Bundle args) {
        if (id == 2) {
            return new HomeHotTagLoader(
                    activity, ContentProvider.createUri(HomeHotTag.class, null),
                    null, null, null, null, CACHE_KEY,
                    new com.google.gson.reflect.TypeToken<List<HomeHotTag>>(){}.getType()
            );
        } else {
            return null;
        }
    }

    private void refreshGrid() {
        if (gridView != null) {
            gridView.refresh();
        }
    }

    /**
     * Creates any missing slot, but on an existing one only clears the label, so its filter map
     * survives a reset.
     */
    private void resetSlots() {
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == null) {
                    slots[i] = new HotTagSlot();
                } else {
                    slots[i].reset();
                }
            }
        }
    }

    @Override
    public boolean hasNextPage() {
        return this.gridView != null && this.activity != null;
    }

    private HotTagSlot[] slots;

    /**
     * Every slot is blanked first, then each tag writes its name and filter into slots[pos].
     * Positions below 0 or past the last slot are skipped, and a later tag with the same position
     * overwrites an earlier one. With 8 slots, tags at positions 0, 3 and 9 fill slots 0 and 3
     * only.
     */
    public boolean fillSlots(List<HomeHotTag> tags) {
        boolean result = false;
        if (!this.hasNextPage()) {
            return result;
        } else if (tags == null || tags.isEmpty()) {

        } else {
            for (HotTagSlot slot:slots) {
                slot.label = "";
                slot.filter = new HashMap<>();
            }

            for (HomeHotTag homeHotTag:tags) {
                int pos = homeHotTag.pos;
                if (pos > this.slots.length - 1 || pos < 0) {
                    continue;
                } else {
                    slots[pos].label = homeHotTag.name;
                    slots[pos].filter = homeHotTag.filter;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Rows are the list size divided by 4, rounded up: 9 tags give 9/4 = 2, plus 1 for the
     * remainder, so 3 rows.
     */
    public void onDataLoaded(Loader<List<HomeHotTag>> loader, List<HomeHotTag> data) {
        if (loader.getId() == 2 && this.hasNextPage()) {
            //  处理行数
            int size = data.size();
            int maxColSize = 4;
            int row = size/maxColSize;

            if (size%maxColSize > 0)
                row += 1;

            LogUtil.log("row---->>>："+row);

            if (gridView != null)
                gridView.setRowNum(row);

            // 填充数据
            this.resetSlots();

            this.fillSlots(data);

            this.refreshGrid();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (loader.getId() == 2 && this.hasNextPage()) {
            this.resetSlots();
            this.refreshGrid();
        }
    }

    /**
     * The position event is sent before the filter check, so taps on empty slots are counted too.
     * The shared filter is cleared before the slot's filter is set, so nothing from an earlier
     * selection carries over, and the commit comes after routing.
     */
    @Override
    public void onItemClick(int position) {
        if (this.hasNextPage() && slots != null && position < slots.length && position >= 0) {
            MobclickAgent.onEvent(activity, "home_filter_pos_" + position);
            HotTagSlot slot = slots[position];
            if (slot.filter == null || slot.filter.isEmpty()) {
                return;
            }

            FilterManager filterManager = FilterManager.getInstance();
            filterManager.clearFilter();
            Map<String, String> homeFilter = slot.filter;

            if (homeFilter != null) {
                // 事件统计
                Map<String, String> params = new ArrayMap<>();
                params.put("button_name", slot.label);
                params.put("u", "home");
                params.putAll(homeFilter);
                StatisticUtils.logEventWithParams("home_filter_pos_" + position, params);

                // Filter
                filterManager.setFilter(FilterParser.fromMap(homeFilter));

                // Route
                Router.getInstance().routeString("rrc://cars", RoutingPolicy.OpenMode.INNER);
                // Commit
                filterManager.commitFilters();
            }
        }
    }

    /**
     * One grid cell's label and its optional filter map.
     */
    private static class HotTagSlot {
        public String label;
        @Nullable public Map<String, String> filter;

        public void reset() {
            this.label = "";
        }
    }
}
