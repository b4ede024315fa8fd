/*
 * Feeds the search images of one car into an adapter-backed view, one image per position.
 * setCarInfo replaces the URL list and refreshes. getView loads each URL into a recycled row,
 * opens the car's detail page on an image click and shows the hint view only on the last position.
 */
package com.zaldevan.carapp.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.route.RouteNavigator;
import com.zaldevan.carapp.ui.fragment.carlist.CarItem;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.view.imageView.UniversalImageView;

import java.util.ArrayList;
import java.util.List;

public class CarImageAdapter extends BaseAdapter {

    @NonNull
    private List<String> imageUrls = new ArrayList<>();

    @Nullable
    private CarItem car;

    private LayoutInflater inflater;

    public CarImageAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the URL.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        final ViewHolder holder;

        // Rows are recycled: a new row gets a ViewHolder stored as its tag, and a reused row takes
        // the stored one.
        if (view == null) {
            view = inflater.inflate(R.layout.list_nwi_carimage, null);

            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        UniversalImageView imageView = holder.findView(R.id.list_networkimage);
        imageView.setImageUrl(imageUrls.get(i));
        imageView.setClickable(true);
        // The listener reads the car field at click time, so a later setCarInfo changes which car
        // opens; a null car makes the click do nothing.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (car != null) {
                    RouteNavigator
                            .openDetailFromList(car.getId(), car.getLogId(), car.getTraffic(), car.getPrice());
                }
            }
        });

        ((ViewHolder) view.getTag()).findView(R.id.viewflowhint)
                .setVisibility(i == getCount() - 1 ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * Clears the old URLs first, so a null car or one without images leaves zero positions.
     */
    public void setCarInfo(@Nullable CarItem car) {
        this.car = car;
        imageUrls.clear();
        if (car != null && !CollectionUtils.isEmpty(car.getSearchImageUrls())) {
            imageUrls.addAll(car.getSearchImageUrls());
        }
        notifyDataSetChanged();
    }
}
