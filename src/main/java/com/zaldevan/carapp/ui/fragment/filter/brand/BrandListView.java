/*
 * Drives a sticky-header list of brands grouped into sections, with a fast-scroll index. bind must
 * run before setData and the selection methods: it finds the list, adds the optional header view,
 * installs scroll tracking and creates the SectionAdapter. setData then fills the adapter with
 * parallel lists. The listener supplies item and header views, binds their content, and hears
 * about clicks and scroll distance. The selected row is held in selectedPosition, which is shared
 * by selectBrand and selectTop, the adapter's click handler, and getView, which highlights it.
 */
package com.zaldevan.carapp.ui.fragment.filter.brand;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.library.stickylistheaders.StickyListHeadersAdapter;
import com.zaldevan.carapp.library.stickylistheaders.StickyListHeadersListView;
import com.zaldevan.carapp.view.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌下拉列表视图
 */
public class BrandListView {

    /**
     * Delay before redrawing and positioning when the selection changed and the listener wants
     * animation.
     */
    private static final int SCROLL_DELAY_MS = 500;
    @NonNull
    private LayoutInflater inflater;
    @NonNull
    private Resources resources;
    @NonNull
    private final BrandListListener listener;

    private StickyListHeadersListView listView;
    private SectionAdapter adapter;

    /**
     * Index into the adapter's brand list; list header views are not counted.
     */
    private int selectedPosition = 0;// 保存选中项
    /**
     * Pixel width forced onto each row's info view and each section label.
     */
    private final int itemWidth;
    /**
     * Marks the listener's header view so findHeaderView can locate it again.
     */
    private static final String HEADER_TAG = "major_list_view_header";

    public BrandListView(int itemWidth, @NonNull LayoutInflater inflater,
                         @NonNull Resources resources, @NonNull BrandListListener listener) {
        this.itemWidth = itemWidth;
        this.inflater = inflater;
        this.resources = resources;
        this.listener = listener;
    }

    /**
     * Callbacks through which the owner supplies views and receives selection and scroll events;
     * matchesSection lets selectBrand skip rows that have the same brand under another section.
     */
    public interface BrandListListener {
        View getHeaderView();// 品牌列表headerView

        void bindHeader(View headerView, String brand);// 更新品牌列表每项

        void onBrandSelected(int position, String brand, String section);// 点击品牌

        View createItemView();// 品牌列表每项

        void onScrolled(int y);// 品牌列表滑动距离

        void bindSection(TextView sectionView, String section);// 每项对应的section

        boolean shouldAnimate();// 是否需要滚动动画

        boolean matchesSection(String sectionName);// 是否匹配对应的section
    }

    public void bind(View parentView) {
        listView = (StickyListHeadersListView) parentView.findViewById(R.id.list_filter_brand_lv);
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int previewWidth = resources.getDimensionPixelSize(R.dimen.list_filter_brand_index_scroll_view_width);
        int margin = resources.getDimensionPixelSize(R.dimen.list_filter_brand_index_scroll_preview_right_margin);
        int halfPreviewWidth = previewWidth / 2;
        int previewOffset = halfPreviewWidth + margin;
        // The selection offset is a quarter of the screen width plus half the index preview width
        // and its right margin. E.g. 1080 px wide, 40 px preview and 8 px margin give
        // previewOffset 28 and offset (1080+28)/4 = 277.
        listView.setSelectionOffset((metrics.widthPixels + previewOffset) / 4);

        // Scroll tracking is installed only when the listener supplies a header view.
        View headerView = listener.getHeaderView();
        if (headerView != null) {
            headerView.setTag(HEADER_TAG);
            listView.addHeaderView(headerView);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    View c = view.getChildAt(0);
                    if (c != null) {
                        // Total scroll is estimated from the first visible child: the number of
                        // rows above it times its height, plus how far it sits above the top,
                        // which assumes equal row heights. E.g. first visible position 3, height
                        // 100 and top -40 give 340.
                        int scrollY = -c.getTop();
                        // 滑动的总距离
                        scrollY += view.getFirstVisiblePosition() * c.getHeight();
                        listener.onScrolled(scrollY);
                    }
                }
            });
        }
        // 设置listview实现，用于渲染显示
        adapter = new SectionAdapter();
        listView.setAdapter(adapter);
    }

    public View findHeaderView() {
        return listView.findViewWithTag(HEADER_TAG);
    }

    public int getHeaderCount() {
        return listView.getHeaderViewsCount();
    }

    /**
     * Selects the first row whose brand matches and whose section the listener accepts, then
     * scrolls to it. It returns true only if the selection moved; with no match, nothing changes
     * and false is returned.
     */
    public boolean selectBrand(String brand) {
        final int size = adapter.getCount();
        boolean changed = false;
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(adapter.getBrand(i), brand)
                    && listener.matchesSection(adapter.getSectionName(i))) {
                if (getSelectedPosition() != i) {
                    setSelectedPosition(i);
                    changed = true;
                }
                // changed doubles as the smooth flag: a moved selection redraws rows before
                // positioning, while an unchanged one just jumps.
                scrollToSelection(changed);
                break;
            }
        }
        return changed;
    }

    /**
     * Selects the first brand row and scrolls to it; returns whether the selection moved.
     */
    public boolean selectTop() {
        boolean changed = false;
        if (getSelectedPosition() != 0) {
            setSelectedPosition(0);
            changed = true;
        }
        scrollToSelection(changed);
        return changed;
    }

    /**
     * 滚轮位置
     */
    private void scrollToSelection(boolean smooth) {
        // A changed selection redraws the rows before positioning, after a delay when animating.
        // An unchanged one only calls listView.setSelection, without notifying the adapter.
        if (smooth) {
            // The delay here is always SCROLL_DELAY_MS because this branch runs only when smooth
            // is true. The delayed run rechecks the selected position against the list count,
            // since the data may have changed in the meantime.
            if (listener.shouldAnimate()) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 视图已销毁时避免NPE
                        if (listView != null) {
                            if (getSelectedPosition() < listView.getCount()) {
                                refreshSelection();
                            }
                        }
                    }
                }, smooth ? SCROLL_DELAY_MS : 0);
            } else {
                // 不需要动画
                refreshSelection();
            }
        } else {
            // Adding the header count turns the adapter index into a list position, because header
            // views come first. E.g. selected 5 with one header calls setSelection(6).
            listView.setSelection(getSelectedPosition() + getHeaderCount());
        }
    }

    public void setData(List<String> brands, List<String> sections,
                        List<Integer> sectionPositions, List<Integer> sectionIndices) {
        // The lists are parallel. brands and sectionIndices hold one entry per row, sections holds
        // the section names, and sectionPositions gives each section's starting row per the
        // SectionIndexer contract. The adapter stores these list references as they are.
        adapter.update(brands, sections, sectionPositions, sectionIndices);
    }

    public void reset() {
        // clearData calls clear on the lists that setData passed in, so the caller's own lists are
        // emptied too; sections becomes null.
        adapter.clearData();
        notifyAdapterChanged();
    }

    public void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新
     */
    private void refreshSelection() {
        notifyAdapterChanged();
        listView.setSelection(getSelectedPosition() + getHeaderCount());
    }

    public String getSelectedBrand() {
        // Returns null before bind creates the adapter, or when selectedPosition is past the end
        // of the brands.
        return adapter == null ? null : adapter.getBrand(selectedPosition);
    }

    public String getSelectedSection() {
        // Yields an empty string when the selected row has no section.
        return adapter.getSectionName(selectedPosition);
    }

    private void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 列表适配 通过设置SectionIndexer接口
     * 支持快速定位指定section
     * <br>
     * 通过设置StickyListHeadersAdapter接口支持显示section头
     */
    private class SectionAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

        /**
         * Per-row brand names; sectionIndices holds each row's section number, and
         * sectionPositions holds the starting row of each section.
         */
        private List<String> brands = new ArrayList<String>();
        /**
         * Null until update receives a non-empty section list, and again after clearData.
         */
        private String[] sections;
        private List<Integer> sectionPositions = new ArrayList<Integer>();
        private List<Integer> sectionIndices = new ArrayList<Integer>();

        @Override
        public Object getItem(int position) {
            return getBrand(position);
        }

        @Override
        public Object[] getSections() {
            return getSectionNames();
        }

        /**
         * 更新品牌数据
         */
        private void update(List<String> brands, List<String> sections,
                            List<Integer> sectionPositions, List<Integer> sectionIndices) {
            // The previous lists are emptied in place before the new ones are stored.
            clearData();
            this.brands = brands;
            // An empty section list leaves sections null, as clearData set it, so getSections then
            // returns null.
            if (!sections.isEmpty()) {
                this.sections = sections.toArray(new String[sections.size()]);
            }
            this.sectionPositions = sectionPositions;
            this.sectionIndices = sectionIndices;
            notifyDataSetChanged();
        }

        /**
         * 清理
         */
        private void clearData() {
            brands.clear();
            sections = null;
            sectionPositions.clear();
            sectionIndices.clear();
        }

        /**
         * 在fastScrollbar或者preview的时候被获取 所以更新数据后将自动更新显示的section
         */
        public String[] getSectionNames() {
            return sections;
        }

        /**
         * FastScrollbar或者preview的时候被调用
         */
        @Override
        public int getPositionForSection(int section) {
            // Out-of-range sections map to -1. E.g. with sectionPositions [0, 4, 9], section 1
            // gives row 4 and section 3 gives -1.
            if (sectionPositions.isEmpty() || section >= sectionPositions.size()) {
                return -1;
            }
            return sectionPositions.get(section);
        }

        /**
         * 对于给定的Item position返回其对应的section
         */
        @Override
        public int getSectionForPosition(int position) {
            if (sectionIndices == null) {
                return -1;
            }
            // Reads the row's section number directly from sectionIndices at that position.
            return sectionIndices.get(position);
        }

        /**
         * 显示头view
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new header view gets its label width set to itemWidth and a ViewHolder in its tag;
            // recycled views reuse that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.major_list_view_section, parent, false);
                View section = convertView.findViewById(R.id.major_list_view_section_name);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) section
                        .getLayoutParams();
                param.width = itemWidth;
                section.setLayoutParams(param);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String section = getSectionName(position);

            // Rows with no section name leave the label's existing text unchanged.
            if (!TextUtils.isEmpty(section)) {
                TextView view = (TextView) holder.findView(R.id.major_list_view_section_name);
                listener.bindSection(view, section);
            }

            return convertView;
        }

        /**
         * 获取头Id
         */
        @Override
        public long getHeaderId(int position) {
            // Rows in the same section share a header id taken from the section name's hash; rows
            // without a section get -1.
            String section = getSectionName(position);
            if (TextUtils.isEmpty(section)) {
                return -1;
            } else {
                return section.hashCode();
            }
        }

        /**
         * 根据position获取section
         */
        private String getSectionName(int position) {
            // An empty string comes back when the row has no section index or its index falls
            // outside sections. E.g. sections [A, B] and sectionIndices [0, 0, 1]: row 2 gives B,
            // row 3 gives an empty string.
            if (position >= sectionIndices.size()) {
                return "";
            }
            int index = sectionIndices.get(position);
            if (sections == null || sections.length <= 0 || index >= sections.length) {
                return "";
            }
            return sections[index];
        }

        /**
         * item个数
         */
        @Override
        public int getCount() {
            return brands.size();
        }

        /**
         * 根据position获取Brand
         */
        public String getBrand(int position) {
            // Positions at or past the end give null instead of throwing.
            return position >= brands.size() ? null : brands.get(position);
        }

        /**
         * item的位置为position
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 显示item内容
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New rows come from the listener and get their info view width set to itemWidth;
            // recycled rows keep the width they already have.
            if (convertView == null) {
                convertView = listener.createItemView();
                View info = convertView.findViewById(R.id.major_list_item_info);
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) info
                        .getLayoutParams();
                param.width = itemWidth;
                info.setLayoutParams(param);
            }

            final String brand = getBrand(position);
            // Rows with an empty brand are left unbound and get no new click listener.
            if (!TextUtils.isEmpty(brand)) {
                listener.bindHeader(convertView, brand);
                View info = convertView.findViewById(R.id.major_list_item_info);
                // The selected state is set on every bind because row views are recycled.
                if (selectedPosition == position) {
                    info.setSelected(true);
                } else {
                    info.setSelected(false);
                }
                info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click stores the row and redraws so the highlight moves, then reports
                        // brand and section to the listener; no scrolling happens here.
                        selectedPosition = position;
                        notifyDataSetChanged();
                        listener.onBrandSelected(position, brand, getSectionName(position));
                    }
                });
            }
            return convertView;
        }
    }
}
