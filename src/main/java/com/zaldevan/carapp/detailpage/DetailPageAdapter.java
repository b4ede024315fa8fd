/*
 * ListView adapter for the car detail page. Rows are, in order: a header, a summary, one row per
 * annotation image, a contact row, a trade-flow row and a bottom bar. Each row type has a fixed
 * view provider stored at the index equal to its type value, and that provider creates and binds
 * the row. getView stores the row's type in the view's tag, so recycleView can later send unbind
 * to the right provider. releaseAll resets all six providers.
 */
package com.zaldevan.carapp.detailpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.detailpage.viewprovider.BaseViewProvider;
import com.zaldevan.carapp.detailpage.viewprovider.BottomBarViewProvider;
import com.zaldevan.carapp.detailpage.viewprovider.CarAssuranceTradeFlowViewProvider;
import com.zaldevan.carapp.detailpage.viewprovider.CarImageDescViewProvider;
import com.zaldevan.carapp.detailpage.viewprovider.CarInfoViewProvider;
import com.zaldevan.carapp.detailpage.viewprovider.OwnerQualityViewProvider;
import com.zaldevan.carapp.detailpage.viewprovider.SpotInfoViewProvider;

/**
 * detail page adapter. Contains some views.
 */
class DetailPageAdapter extends BaseAdapter {

    /**
     * Types 0 to 5 are also indices into providers. Every range check uses HEADER and FOOTER as
     * its bounds, so a new type must fall inside them or those checks must change.
     */
    public static final int VIEW_TYPE_NONE = -1;
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_SUMMARY = 1;
    public static final int VIEW_TYPE_IMAGE = 2;
    public static final int VIEW_TYPE_CONTACT = 3;
    public static final int VIEW_TYPE_BOTTOM = 4;
    public static final int VIEW_TYPE_FOOTER = 5;

    /**
     * Must match the number of types 0 to 5, since it sizes providers and is what getViewTypeCount
     * reports.
     */
    private static final int VIEW_TYPE_COUNT = 6;

    /**
     * Owner provider will generate views and show data
     */
    private BaseViewProvider[] providers = new BaseViewProvider[VIEW_TYPE_COUNT];

    /**
     * When null or invalid, getCount returns 0, so no row is created or bound.
     */
    @Nullable
    private DetailPageData detailPageData;

    /**
     * construct function
     *
     * @param detailPageData
     * @param controller     controller to control view and user operation
     */
    public DetailPageAdapter(@Nullable DetailPageData detailPageData,
                             @NonNull DetailPageController controller) {
        this.detailPageData = detailPageData;
        providers[VIEW_TYPE_HEADER] = new CarInfoViewProvider(controller);
        providers[VIEW_TYPE_SUMMARY] = new OwnerQualityViewProvider(controller);
        providers[VIEW_TYPE_IMAGE] = new CarImageDescViewProvider(controller);
        providers[VIEW_TYPE_CONTACT] = new SpotInfoViewProvider(controller);
        providers[VIEW_TYPE_BOTTOM] = new CarAssuranceTradeFlowViewProvider(controller);
        providers[VIEW_TYPE_FOOTER] = new BottomBarViewProvider(controller);
    }

    /**
     * notifyDataSetChanged makes the list ask for getCount and the rows again with the new data.
     */
    public void setData(DetailPageData data) {
        this.detailPageData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // The list reads this once, when the adapter is set (before any data), so it is fixed:
        // with a single type it would hand rows of one type to the provider of another.
        return VIEW_TYPE_COUNT;
    }

    /**
     * Gives 5 fixed rows plus one per annotation image; 3 images give 8 rows. annotation_images is
     * read only after the validity check has passed.
     */
    @Override
    public int getCount() {
        if (detailPageData == null || !detailPageData.checkModelDataVaild()) {
            return 0;
        }

        // Header
        int count = 1;
        // Summary
        count += 1;
        // Images and desc
        count += detailPageData.annotation_images.size();
        // Contact
        count += 1;
        // Trade flow
        count += 1;
        //Bottom bar
        count += 1;

        return count;
    }

    /**
     * The last three rows are counted from the end, so with 8 rows: 0 header, 1 summary, 2 to 4
     * image, 5 contact, 6 bottom, 7 footer. With no images (5 rows), row 2 matches count-3 and
     * becomes contact, because the checks from the end run before the image default.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        }

        if (position == 1) {
            return VIEW_TYPE_SUMMARY;
        }

        if (position == getCount() - 1) {
            return VIEW_TYPE_FOOTER;
        }

        if (position == getCount() - 2) {
            return VIEW_TYPE_BOTTOM;
        }

        if (position == getCount() - 3) {
            return VIEW_TYPE_CONTACT;
        }

        return VIEW_TYPE_IMAGE;
    }

    /**
     * Rows carry no item object, and the id is simply the position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A reused convertView arrives with the same type, because the list separates views by
     * getItemViewType. So only new views need creating, and every view is rebound.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position, parent);
        }

        // The tag is rewritten on every bind, so it always names the type of the data the view
        // currently shows.
        if (convertView != null) {
            convertView.setTag(R.id.detail_view_type_tag, getItemViewType(position));
            bindView(position, convertView, parent);
        }
        return convertView;
    }

    private View createView(int position, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType < VIEW_TYPE_HEADER || viewType > VIEW_TYPE_FOOTER) {
            return null;
        }

        return providers[viewType].createView(parent);
    }

    /**
     * Image rows get their index within annotation_images: position 2 is image 0. Every other type
     * is bound with 0.
     */
    private void bindView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_IMAGE) {
            providers[viewType].bindView(convertView, detailPageData, position - 2);
        } else if (viewType < VIEW_TYPE_HEADER || viewType > VIEW_TYPE_FOOTER) {
        } else {
            providers[viewType].bindView(convertView, detailPageData, 0);
        }
    }

    /**
     * Ignores views this adapter never tagged. The tag is an Object, so it goes through
     * String.valueOf before parsing; a value that does not parse becomes -1 and is ignored.
     */
    public void recycleView(@Nullable View view) {
        if (view == null) {
            return;
        }

        if (view.getTag(R.id.detail_view_type_tag) == null) {
            return;
        }

        int viewType = -1;
        try {
            viewType = Integer.parseInt(String.valueOf(view.getTag(R.id.detail_view_type_tag)));
        } catch (NumberFormatException e) {
            viewType = -1;
        }

        if (viewType < VIEW_TYPE_HEADER || viewType > VIEW_TYPE_FOOTER) {
            return;
        }

        providers[viewType].unbind(view, detailPageData);
    }

    /**
     * The constructor fills all six slots, so no provider here is null.
     */
    public void releaseAll() {
        for (BaseViewProvider provider : providers) {
            provider.reset();
        }
    }
}
