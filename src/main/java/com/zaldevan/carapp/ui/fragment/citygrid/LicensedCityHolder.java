/*
 * Shows the licensed city as one clickable entry and reports clicks through LicensedCityListener.
 */
package com.zaldevan.carapp.ui.fragment.citygrid;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;

/**
 * 该类用于维护上牌城市区域
 */
public class LicensedCityHolder extends RecyclerView.ViewHolder {
    private TextView licensedCityView;
    private LicensedCityListener listener;

    public LicensedCityHolder(View itemView, LicensedCityListener listener) {
        super(itemView);
        licensedCityView = (TextView) itemView.findViewById(R.id.licensed_city_select_entrance);
        this.listener = listener;
    }

    public void bindLicensedCity(@Nullable String licensedCityName) {
        // The listener is attached again on every bind, so each bind replaces the one set before.
        licensedCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLicensedCityClick();
                }
            }
        });
        // A null or empty name leaves the text as it was, whether the layout's own text or the
        // last bound city.
        if (!TextUtils.isEmpty(licensedCityName)) {
            licensedCityView.setText(licensedCityName);
        }
    }

    public interface LicensedCityListener {
        void onLicensedCityClick();
    }
}
