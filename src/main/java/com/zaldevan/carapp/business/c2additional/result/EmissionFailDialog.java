/*
 * Shows a dialog built from a city name, an emission id and an emission name, which newInstance
 * passes as fragment arguments. The close button only dismisses the dialog. The main button
 * replaces the car-list filters with a single emission filter, routes to the car list and then
 * dismisses. Showing the dialog and pressing either button log statistic events, and every
 * dismissal is passed on to an optional DismissCallback.
 */
package com.zaldevan.carapp.business.c2additional.result;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.buyextra.DismissCallback;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.StatisticUtils;

public class EmissionFailDialog extends DialogFragment {
    public static final String KEY_CITY = "city";
    public static final String KEY_CITY_EMISSION = "city_emission";
    public static final String KEY_CITY_EMISSION_NAME = "city_emission_name";
    @Nullable
    private DismissCallback dismissListener;

    /**
     * Arguments must be set through this factory, because onCreateView reads all three values from
     * them.
     */
    public static EmissionFailDialog newInstance(String cityName, String emissionId, String emissionName) {
        EmissionFailDialog dialog = new EmissionFailDialog();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_CITY, cityName);
        arguments.putString(KEY_CITY_EMISSION, emissionId);
        arguments.putString(KEY_CITY_EMISSION_NAME, emissionName);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.animationTransparentDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View emissionFailView = inflater.inflate(R.layout.c2_appoint_fail, container, false);
        String cityName = null;
        String emission = null;
        String emissionName = null;
        // Without arguments all three strings stay null and are formatted as such into the texts
        // below.
        if (getArguments() != null) {
            emission = getArguments().getString(KEY_CITY_EMISSION);
            emissionName = getArguments().getString(KEY_CITY_EMISSION_NAME);
            cityName = getArguments().getString(KEY_CITY);
        }

        emissionFailView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("c2_intent_fail_close");
                dismiss();
            }
        });

        TextView title = (TextView) emissionFailView.findViewById(R.id.title);
        title.setText(String.format(DisplayUtils.getString(R.string.c2AppointFailTitlePattern), cityName, emissionName));

        TextView desc = (TextView) emissionFailView.findViewById(R.id.desc);
        desc.setText(String.format(DisplayUtils.getString(R.string.c2AppointFailDescPattern), cityName));

        TextView button = (TextView) emissionFailView.findViewById(R.id.button);
        button.setText(String.format(DisplayUtils.getString(R.string.c2AppointFailButtonPattern), emissionName));
        // Copied to final locals so the click listener below can capture them.
        final String emissionArg = emission;
        final String emissionNameArg = emissionName;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("c2_intent_fail_filter_emission");
                FilterManager filterManager = FilterManager.getInstance();
                // Existing filters are cleared first so that only the emission filter applies. The
                // filter is committed after the route call, and then the dialog closes.
                filterManager.clearFilter();
                filterManager.addFilter(Filter.FilterType.FILTER_EMISSION, emissionArg, new FilterInfo(emissionNameArg));
                Router.getInstance().routeString("rrc://cars", RoutingPolicy.OpenMode.INNER);
                filterManager.commitFilters();
                dismiss();
            }
        });
        return emissionFailView;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Logs the event before the dialog is shown.
        StatisticUtils.logEvent("c2_intent_not_meet_emission_page_show");
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs the parent's dismissal first, then notifies the listener if one is set.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    public void setDismissListener(@Nullable DismissCallback dismissListener) {
        this.dismissListener = dismissListener;
    }
}
