/*
 * Runs the brand and series picker row of a form. bindViews finds the views and makes both
 * containers open RubiconBrandListActivity through the host fragment. The host fragment passes its
 * activity result to handleActivityResult, which tells the listener about the choice and redraws
 * the row with showSelectedBrand. The listener also supplies the current brand and series, which
 * are sent to the list as its starting selection. bindViews must run before showSelectedBrand or
 * handleActivityResult, because the views and resources are null until it does.
 */
package com.zaldevan.carapp.business.selladditional;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.ui.listbuy.RubiconBrandListActivity;
import com.zaldevan.carapp.util.BrandLogo;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

/**
 * 品牌选择控件
 */
public class BrandSelector {

    /**
     * Alpha out of 255, so the brand logo is drawn at about 70% opacity.
     */
    private static final int DRAWABLE_ALPHA = 178;
    /**
     * The logo is scaled to 80% of its intrinsic size, so a 100x60 drawable gets bounds of 80x48.
     */
    private static final float DRAWABLE_SCALE = 0.8f;

    @NonNull
    private final Fragment fragment;

    @NonNull
    private final BrandSelectionListener listener;

    private LinearLayout brandContainer;
    private TextView brandText;
    private TextView seriesText;
    private View resultContainer;
    private View rightArrow;
    private Resources resources;

    /**
     * Supplies the current selection when the list opens, and receives the new brand and series
     * after the list returns a result.
     */
    public interface BrandSelectionListener {

        @Nullable
        String getBrandName();

        @Nullable
        String getSeriesName();

        void onBrandSelected(@Nullable String brand, @Nullable String series);
    }

    public interface BrandSelectionDetails extends BrandSelectionListener {

        @Nullable
        String getVehicleType();
    }

    public BrandSelector(@NonNull Fragment fragment, @NonNull BrandSelectionListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public void bindViews(@NonNull View rootView) {
        resources = rootView.getResources();
        brandContainer = (LinearLayout) rootView.findViewById(R.id.brand_select_container);
        brandText = (TextView) rootView.findViewById(R.id.brand_select_result_brand);
        seriesText = (TextView) rootView.findViewById(R.id.brand_select_result_series);
        resultContainer = rootView.findViewById(R.id.brand_select_result_container);
        rightArrow = rootView.findViewById(R.id.brand_select_result_right_arrow);

        // One listener instance serves both the empty prompt and the filled result row, so tapping
        // either one reopens the list.
        NoDoubleClickListener brandLayoutClickListener = new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                LogUtil.logValue("showSelectBrand", "execute");
                openBrandList();
            }
        };

        brandContainer.setOnClickListener(brandLayoutClickListener);
        resultContainer.setOnClickListener(brandLayoutClickListener);

    }

    /**
     * Null names are replaced by "" so both extras are always present as strings. The activity is
     * started from the fragment with request code 0, the only code handleActivityResult accepts.
     */
    private void openBrandList() {
        StatisticUtils.logEvent("sell_additional_brand_click");

        Intent intent = new Intent(fragment.getActivity(), RubiconBrandListActivity.class);
        String name = (listener.getBrandName() == null) ? "" : listener.getBrandName();
        String series = (listener.getSeriesName() == null) ? "" : listener.getSeriesName();

        intent.putExtra("param_brand_name", name);
        intent.putExtra("param_brand_series", series);
        fragment.startActivityForResult(intent, 0);
    }

    /**
     * Picks one of three display states. A non-empty vehicleType takes precedence and shows only
     * that text, with no logo or arrow. Otherwise a brand shows the brand, plus the series and the
     * arrow if a series is present. With neither, only the empty prompt container is visible.
     */
    public void showSelectedBrand(String brandName, String seriesName, String vehicleType) {
        if (!TextUtils.isEmpty(vehicleType)) {
            // 有车型类别时只显示车型类别
            seriesText.setText(vehicleType);
            seriesText.setVisibility(View.VISIBLE);
            brandText.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
            brandContainer.setVisibility(View.INVISIBLE);
            resultContainer.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(brandName)) {
            if (TextUtils.isEmpty(seriesName)) {
                brandText.setText(brandName);
                brandText.setVisibility(View.VISIBLE);
                seriesText.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
            } else {
                brandText.setText(brandName);
                seriesText.setText(seriesName);
                brandText.setVisibility(View.VISIBLE);
                seriesText.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            }
            // setup logo
            int brandLogoId = BrandLogo.getBrandDrawableId(brandName);
            Drawable logo = resources.getDrawable(brandLogoId);
            // If no drawable comes back, setCompoundDrawables receives null and clears the left
            // drawable, so no logo is drawn.
            if (logo != null) {
                logo.setBounds(
                        0,
                        0,
                        (int) (logo.getIntrinsicWidth() * DRAWABLE_SCALE),
                        (int) (logo.getIntrinsicHeight() * DRAWABLE_SCALE));
                logo.setAlpha(DRAWABLE_ALPHA);
            }
            brandText.setCompoundDrawables(logo, null, null, null);
            brandContainer.setVisibility(View.INVISIBLE);
            resultContainer.setVisibility(View.VISIBLE);
        } else {
            // Nothing chosen: the prompt container shows again and the result row is hidden but
            // keeps its space.
            brandContainer.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true only for RESULT_OK on request code 0, and leaves every other result to the
     * caller. The series is read only when a brand came back, so an empty brand always pairs with
     * an empty series. The listener is told before the row is redrawn, and vehicleType only
     * affects the display.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            final String brandName = data.getStringExtra("param_brand_name");
            String seriesName = "";
            if (!TextUtils.isEmpty(brandName)) {
                seriesName = data.getStringExtra("param_brand_series");
            }
            final String vehicleType = data.getStringExtra("param_brand_series_vehicle_type");
            listener.onBrandSelected(brandName, seriesName);
            showSelectedBrand(brandName, seriesName, vehicleType);
            return true;
        }
        return false;
    }
}
