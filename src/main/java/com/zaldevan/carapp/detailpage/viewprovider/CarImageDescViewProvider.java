/*
 * Binds one annotated car photo, with its title and description, into a detail page row picked by
 * position. bindView reads the annotation at that position and sets the image and text. A tap on
 * the row logs a statistics event and, when the page info list is present, posts a CarPageListItem
 * through EventDispatcher. unbind clears the image URL so that a reused row does not keep the old
 * picture.
 */
package com.zaldevan.carapp.detailpage.viewprovider;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.customview.CarImageDescTextView;
import com.zaldevan.carapp.detailpage.info.CarPageListItem;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.imageView.UniversalImageView;

public class CarImageDescViewProvider extends BaseViewProvider {
    public CarImageDescViewProvider(@NonNull DetailPageController host) {
        super(host);
    }

    @Override
    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_car_img_desc, parent, false);
    }

    /**
     * position is both the index into annotation_images and the index sent with the tap event.
     */
    @Override
    public void bindView(View convertView, final DetailPageData data, final int position) {
        if (data == null || !data.checkModelDataVaild()) {
            return;
        }
        // Skips rows outside the list; for example, with 3 annotations, position 3 gives 3 < 4 and
        // returns, while position 2 gives 3 < 3, which is false, and binds.
        if (data.annotation_images.size() < position + 1) {
            return;
        }
        DetailPageData.Annotation ann = data.annotation_images.get(position);

        ((UniversalImageView) convertView.findViewById(R.id.car_img)).setImageUrl(ann.img_url);
        ((CarImageDescTextView) convertView.findViewById(R.id.car_desc)).setTitleAndDesc(ann.title, ann.desc);
        // The listener captures data and position, so a later tap reports the values from this
        // bind.
        convertView.findViewById(R.id.container).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                StatisticUtils.logEvent("detailpage_detail_annotation_image");
                if(data.carPageInfos != null) {
                    // The event carries the host's position, the page info list and this row's
                    // position.
                    CarPageListItem carPageListItem = new CarPageListItem(host.getPosition(),data.carPageInfos,position);
                    EventDispatcher.post(carPageListItem);
                }
            }
        });
    }

    @Override
    public void unbind(View convertView, DetailPageData data) {
        ((UniversalImageView) convertView.findViewById(R.id.car_img)).setImageUrl(null);
    }
}
