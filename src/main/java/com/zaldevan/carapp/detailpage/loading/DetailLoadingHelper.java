/*
 * Controls the detail page's loading overlay. showLoading makes it visible with a title and a
 * spinning wheel and disables the bargain and favourite buttons, while hideLoading fades it out
 * and re-enables them. A loading flag records whether the overlay is up, so dismissIfLoading can
 * hide it at once and tell the caller whether it did.
 */
package com.zaldevan.carapp.detailpage.loading;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zaldevan.carapp.R;

public class DetailLoadingHelper {
    private Activity activity;
    private View loadingView;
    private View bargainView;
    private View favView;
    private boolean loading;
    private View loadingImage;
    private TextView titleView;
    private View loadingWheel;
    private View loadingWheelContainer;
    private Animation.AnimationListener animationListener;

    @SuppressWarnings("unused")
    private DetailLoadingHelper() {
    }

    public DetailLoadingHelper(@NonNull Activity activity) {
        this.activity = activity;
        // Views are looked up in the constructor, so the activity's layout must already be set;
        // missing ids leave null fields that the show and hide methods would dereference.
        bindViews();
        this.animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the overlay at the end of the fade only while the activity is not
                // finishing.
                if (!DetailLoadingHelper.this.activity.isFinishing()) {
                    loadingView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    private void bindViews() {
        this.loadingImage = activity.findViewById(R.id.loading_img);
        this.loadingWheel = activity.findViewById(R.id.loading_wheel);
        this.loadingWheelContainer = activity.findViewById(R.id.loading_wheel_container);
        this.loadingView = activity.findViewById(R.id.detail_loading);
        this.titleView = (TextView) activity.findViewById(R.id.loading_car_title);
        this.bargainView = activity.findViewById(R.id.detail_bargain);
        this.favView = activity.findViewById(R.id.detail_fav);
    }

    public void showLoading(LoadingData data) {
        loadingView.setVisibility(View.VISIBLE);
        titleView.setText(data.title);
        loadingWheel.startAnimation(AnimationUtils
                .loadAnimation(this.activity, R.anim.detail_page_loading_rotate));
        loading = true;
        bargainView.setEnabled(false);
        this.favView.setEnabled(false);
    }

    public void hideLoading() {
        // One animation instance runs on both the image and the wheel container. The overlay
        // itself becomes invisible only from the listener when the fade ends, while the flag and
        // the buttons change at once.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.abc_fade_out);
        animation.setAnimationListener(animationListener);
        loadingImage.startAnimation(animation);
        loadingWheelContainer.startAnimation(animation);
        loading = false;
        bargainView.setEnabled(true);
        this.favView.setEnabled(true);
    }

    public boolean dismissIfLoading() {
        if (loading) {
            // Hides without the fade, so no listener callback is involved.
            loadingView.setVisibility(View.INVISIBLE);
            bargainView.setEnabled(true);
            this.favView.setEnabled(true);
            loading = false;
            return true;
        }
        return false;
    }

    public static class LoadingData {
        public String title;
    }
}
