/*
 * Drives a short list of recommended cars on the home screen, each showing an image, price and
 * brand. Binding a row also starts a fade-and-slide-in animation, but only while the shared
 * HomeZDRecommendManager reports it is visible and not paused. The first animation to finish sets
 * the manager to paused, so rows bound afterwards appear without animation until something else
 * clears the flag. Rows stay invisible but keep their space until the manager says it is ready to
 * show. A click on any row reports only onItemClick, with no position or car.
 */
package com.zaldevan.carapp.zdrecommend.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.BaseViewHolder;
import com.zaldevan.carapp.data.zdrecommend.ZDRecommendItem;
import com.zaldevan.carapp.home.hcrecommend.HomeZDRecommendManager;
import com.zaldevan.carapp.util.DisplayUtils2;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.view.imageView.UniversalImageView;

import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.CarViewHolder> {
    @NonNull
    private final Activity activity;
    OnItemClickListener listener;
    @NonNull
    private List<ZDRecommendItem> items;
    @NonNull
    private HomeZDRecommendManager manager;

    public RecommendAdapter(@NonNull final Activity activity,
                            @NonNull List<ZDRecommendItem> items,
                            @NonNull HomeZDRecommendManager manager) {
        super();
        this.activity = activity;
        this.items = items;
        this.manager = manager;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Positions serve as stable ids, so an id refers to a slot in the list, not to a car.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public CarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CarViewHolder(
                LayoutInflater.from(activity)
                        .inflate(
                                R.layout.home_hc_recommend_item,
                                parent,
                                false
                        )
        );
    }

    @Override
    public void onBindViewHolder(CarViewHolder holder, int position) {
        holder.bindCar(items.get(position));
        // Clearing before the check stops an animation left on a recycled view from running on the
        // new data.
        holder.itemView.clearAnimation();
        if (!manager.isPaused() && manager.isVisible()) {
            LogUtil.log("isRecycleVisibl start animation");
            holder.itemView.clearAnimation();
            animateItem(holder.itemView, position, items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears the animation when a row leaves the window, so a fill-after transform is not carried
     * onto its next use.
     */
    @Override
    public void onViewDetachedFromWindow(CarViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    /**
     * Fades in from 0 to 1 and slides up to rest over 600ms, starting lower for later rows.
     * Example: position 2 with 68dp = 136px starts (2 + 0.7) × 136 = 367.2px down.
     */
    private void animateItem(final View itemView, final int position, @Nullable final ZDRecommendItem item) {
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        TranslateAnimation translate = new TranslateAnimation(
                0, 0,
                (position + 0.7f) * DisplayUtils2.dpToPx(68), 0
        );
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first completed animation pauses the manager, which turns off animation for
                // the binds that follow.
                manager.setPaused(true);
                itemView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        set.addAnimation(alpha);
        set.addAnimation(translate);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(600);
        // Fill before keeps the row hidden and displaced until the animation starts, and fill
        // after holds its end state.
        set.setFillEnabled(true);
        set.setFillAfter(true);
        set.setFillBefore(true);
        set.setStartOffset(0);
        // cancel and reset return the new set to its start state before it is attached.
        set.cancel();
        set.reset();
        itemView.startAnimation(set);
    }

    public interface OnItemClickListener {
        void onItemClick();
    }

    /**
     * Inner, not static: it reads the adapter's listener and manager.
     */
    class CarViewHolder extends BaseViewHolder {
        LinearLayout rootLayout;
        UniversalImageView imageView;
        TextView priceView;
        TextView brandView;

        @Override
        public void bindData(@Nullable Object data) {
            ZDRecommendItem car = (ZDRecommendItem) data;
            bindCar(car);
        }

        public CarViewHolder(View view) {
            super(view);
            rootLayout = (LinearLayout) view.findViewById(R.id.recommend_root);
            imageView = (UniversalImageView) view.findViewById(R.id.car_image);
            priceView = (TextView) view.findViewById(R.id.car_price);
            brandView = (TextView) view.findViewById(R.id.car_brand);
            // The listener is read at click time, so one set later through setListener is still
            // used.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick();
                    }
                }
            });
        }

        /**
         * INVISIBLE keeps the row's space, so the list does not shift in height once the manager
         * is ready. item must not be null, because its fields are read with no check.
         */
        public void bindCar(@Nullable final ZDRecommendItem item) {
            if (manager.isReadyToShow()) {
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.INVISIBLE);
            }
            imageView.setImageUrl(item.getSearch_image_url());
            priceView.setText(String.format(DisplayUtils.getString(R.string.price_template),
                    item.getPrice()));
            brandView.setText(item.getBrand());
        }
    }
}
