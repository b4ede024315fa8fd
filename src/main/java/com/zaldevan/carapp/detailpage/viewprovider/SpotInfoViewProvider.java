/*
 * Shows the car's defect photos in a swipeable ViewFlow with a page indicator and a title plus
 * count caption. The whole block is hidden when there are no photos. Tapping a photo posts a
 * CarPageListItem that points at the matching position in the page's full image list. unbind swaps
 * in an empty adapter so the flow stops holding the previous car's URLs.
 */
package com.zaldevan.carapp.detailpage.viewprovider;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.customview.CarImageDescTextView;
import com.zaldevan.carapp.detailpage.info.CarPageListItem;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.view.viewflow.FlowIndicator;
import com.zaldevan.carapp.view.viewflow.ViewFlow;

import java.util.ArrayList;

public class SpotInfoViewProvider extends BaseViewProvider {

    /**
     * Loaded in createView and read by bindView, so createView must run first.
     */
    private String flawTitle, flawCountFormat;

    public SpotInfoViewProvider(@NonNull DetailPageController host) {
        super(host);
    }

    @Override
    public View createView(ViewGroup parent) {
        flawTitle = parent.getResources().getString(R.string.detailpage_flaw);
        flawCountFormat = parent.getResources().getString(R.string.detailpage_flaw_desc);
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.detail_car_spot_info, parent, false);
    }

    @Override
    public void bindView(View view, @Nullable final DetailPageData data, int position) {
        if (data == null || !data.checkModelDataVaild()) {
            return;
        }
        view.getResources();
        ViewFlow flow = (ViewFlow) view.findViewById(R.id.spot_img_flow);
        flow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The post happens only when defect_detail and images have equal sizes. The index
                // assumes the defect photos are the last entries of carPageInfos. For example, 20
                // page images, 5 defect photos and position 0 give 20 - (5 - 0) = 15.
                if(data.defect_images.defect_detail != null && data.defect_images.images != null &&
                        data.defect_images.defect_detail.size() == data.defect_images.images.size()) {
                    CarPageListItem item = new CarPageListItem(host.getPosition(),
                            data.carPageInfos,
                            data.carPageInfos.size() -
                                    (data.defect_images.images.size() - position));
                    EventDispatcher.post(item);
                }
            }
        });
        final BaseListAdapter<String> adapter =
                new BaseListAdapter<String>(view.getContext(),
                        R.layout.detail_img_view,
                        data.defect_images.images) {
                    @Override
                    protected void convert(ItemViewHolder helper, String url) {
                        // Null URLs leave the recycled image view untouched.
                        if (url != null) {
                            helper.setImageUrl(R.id.detail_car_img, url);
                        }
                    }
                };
        View indicator = view.findViewById(R.id.spot_img_flow_indicator);
        // The adapter and indicator are attached before the count check, so a car without photos
        // still replaces any earlier adapter.
        flow.setAdapter(adapter);
        flow.setFlowIndicator((FlowIndicator) indicator);

        int imageCount = data.defect_images.images.size();
        CarImageDescTextView desc = (CarImageDescTextView)
                view.findViewById(R.id.spot_desc);
        // The indicator, caption and flow are hidden together and later re-shown together, keeping
        // recycled views consistent.
        if(imageCount <= 0){
            indicator.setVisibility(View.GONE);
            desc.setVisibility(View.GONE);
            flow.setVisibility(View.GONE);
            return;
        }
        indicator.setVisibility(View.VISIBLE);
        desc.setVisibility(View.VISIBLE);
        flow.setVisibility(View.VISIBLE);
        // The caption pattern receives the photo count, e.g. 3 photos give flawCountFormat
        // formatted with 3.
        String descContent = String.format(flawCountFormat, imageCount);
        desc.setTitleAndDesc(flawTitle, descContent);
    }

    @Override
    public void unbind(View view, DetailPageData dataModel) {
        ViewFlow flow = (ViewFlow)view.findViewById(R.id.spot_img_flow);
        final BaseListAdapter<String> adapter =
                new BaseListAdapter<String>(view.getContext(),
                        R.layout.home_universal_imageview,
                        new ArrayList<String>()) {
                    @Override
                    protected void convert(ItemViewHolder helper, String url) {
                        if (url != null) {
                            helper.setImageUrl(R.id.common_niv_layout, url);
                        }
                    }
                };
        flow.setAdapter(adapter);
    }
}
