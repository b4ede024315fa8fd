/*
 * Hosts the direct-inspection booking screen, where the user picks a time slot, an address, and
 * optionally a call-center contact, then submits. The phone and city arrive as fragment arguments,
 * and onCreate builds the presenter from them. onViewCreated wires every control to that presenter
 * and attaches the fragment to it last. The presenter then pushes results back through the
 * DirectInspectView methods, such as district and address text, loading state, dialogs and
 * navigation. onResume reloads the time slots, and instance state is saved and restored through
 * the presenter rather than here.
 */
package com.zaldevan.carapp.business.selladditional;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.login.LoginDialog;
import com.zaldevan.carapp.business.maps.suggestion.MapSuggestionData;
import com.zaldevan.carapp.business.maps.suggestion.SuggestionDialogs;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.fragment.RouteFragment;
import com.zaldevan.carapp.util.DialogUtil;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.dialog.CommonDialog;
import com.zaldevan.carapp.view.dialog.DialogContentProvider;
import com.zaldevan.carapp.view.gridview.SimpleGridLayout;
import com.zaldevan.carapp.view.textview.ExtendedTextView;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;

import java.util.Map;

public class DirectInspectFragment extends RouteFragment implements DirectInspectContract.DirectInspectView {
    /**
     * Assigned only in onCreate, and only when both argument keys are present.
     */
    private DirectInspectContract.DirectInspectPresenter presenter;
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_PHONE = "phone_tag";

    private static final String KEY_CITY = "city_tag";

    private TextView districtText;

    private TextView extraAddressText;

    private View callCenterContainer;

    private View callCenterIcon;

    private View callCenterState;

    private InspectTimeAdapter timeAdapter;

    private ExtendedTextView submitButton;

    private TextView appointOtherTimeText;
    /**
     * Shown in the city field and passed to the address suggestion dialog.
     */
    private String city;

    /**
     * The values go into the arguments Bundle, which Android keeps across fragment recreation, so
     * onCreate can rebuild the presenter from them.
     */
    public static DirectInspectFragment newInstance(@NonNull String phone, @NonNull String city) {
        DirectInspectFragment fragment = new DirectInspectFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PHONE, phone);
        bundle.putString(KEY_CITY, city);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Both keys must be present; if either is missing, no presenter is created.
        if (args != null && args.containsKey(KEY_PHONE) && args.containsKey(KEY_CITY)) {
            String phone = args.getString(KEY_PHONE);
            city = args.getString(KEY_CITY);
            assert city != null;
            assert phone != null;
            presenter = new DirectInspectPresenter(phone, city);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_direct_inspect, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        titleBar.setReturnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                getActivity().onBackPressed();
            }
        });
        districtText = (TextView) view.findViewById(R.id.district);

        TextView cityText = (TextView) view.findViewById(R.id.inspect_city);
        cityText.setText(city);

        final SimpleGridLayout timeLayout = (SimpleGridLayout) view.findViewById(R.id.simple_grid_layout);
        // Anonymous subclass that supplies convert. It combines the adapter's availability and
        // selection helpers with a click handler per slot.
        timeAdapter = new InspectTimeAdapter(getActivity(), R.layout.inspect_time_item) {
            @Override
            protected void convert(ItemViewHolder viewHolder, final InspectTimeItem infoItem) {
                View itemView = viewHolder.getItemView();
                bindTimeItem(viewHolder, infoItem);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> extras = new ArrayMap<>();
                        // The analytics event carries the slot label only when an item is present,
                        // but the tap is forwarded to the presenter in every case.
                        if (infoItem != null) {
                            extras.put("sell_direct_inspect_time_item_desc", infoItem.getTimeSlotLabel());
                        }
                        StatisticUtils.logEventWithParams("sell_direct_inspect_time_item_click", extras);
                        presenter.selectTime(infoItem);
                    }
                });
                // Must follow bindTimeItem. bindSelection hides the inspect_state text that
                // bindTimeItem just filled when the slot is selected.
                bindSelection(viewHolder, infoItem.isSelected());
                // Offset 0, 1 or 2 maps to today, tomorrow or the day after; any other offset also
                // reads as today.
                viewHolder.setText(R.id.date, getDayLabel(infoItem.getDayOffset()));
            }
        };
        timeLayout.setAdapter(timeAdapter);

        appointOtherTimeText = (TextView) view.findViewById(R.id.appoint_other_time);

        extraAddressText = (TextView) view.findViewById(R.id.extra_address);

        extraAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("sell_direct_inspect_district_click");
                // The suggestion search is scoped to this screen's city, and the chosen suggestion
                // is handed to the presenter.
                SuggestionDialogs.show(
                        getActivity(),
                        city,
                        new SuggestionDialogs.OnSuggestionSelectedListener() {
                            @Override
                            public void onSuggestionSelected(@NonNull MapSuggestionData.Suggestion suggestion) {
                                presenter.selectAddress(suggestion);
                            }
                        }
                );
            }
        });
        submitButton = (ExtendedTextView) view.findViewById(R.id.submit);
        // Submission is left to the presenter; the button is disabled and shows progress only when
        // setSubmitLoading(true) is called.
        submitButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                presenter.submit();
            }
        });
        View mapButton = view.findViewById(R.id.inspect_location);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("sell_direct_inspect_location_click");
                presenter.chooseLocation();
            }
        });
        callCenterContainer = view.findViewById(R.id.connect_call_center_container);
        callCenterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call-center option is switched on only after the user confirms the notice
                // dialog; nothing in this class switches it off.
                DialogUtil.showConfirmDialog(getActivity(), new DialogUtil.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        presenter.setCallCenterChecked(true);
                    }
                }, DisplayUtils.getString(R.string.inspect_connect_call_center_notice));
            }
        });
        callCenterIcon = view.findViewById(R.id.inspect_call_selected_icon);
        callCenterState = view.findViewById(R.id.inspect_call_state);
        // Attached last so that any view method the presenter calls on attach finds all view
        // fields already assigned.
        presenter.attachView(this);
    }

    @Override
    public void setCallCenterSelected(boolean isSelected) {
        callCenterContainer.setSelected(isSelected);
        callCenterIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        callCenterState.setVisibility(isSelected ? View.GONE : View.VISIBLE);
    }

    @Override
    public void isReady() {
        timeAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAppointTime(String label) {
        // Guard for a call that arrives before onViewCreated has found the text view.
        if (null != appointOtherTimeText) {
            appointOtherTimeText.setText(label);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fresh slots replace the adapter's items on every resume, then the presenter is told no
        // slot is chosen.
        timeAdapter.setItems(presenter.getTimeItems());
        presenter.selectTime(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detached in onDestroy, not onDestroyView, so the presenter keeps its view until the
        // fragment itself is gone.
        presenter.detachView(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.saveState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onViewCreated, so the presenter is already attached. savedInstanceState is
        // null on a first launch.
        presenter.restoreState(savedInstanceState);
    }

    @Override
    public void setDistrictText(@NonNull String selectedDistrictName) {
        districtText.setText(selectedDistrictName);
    }

    @Override
    public void showDialog(@NonNull DialogContentProvider dialog) {
        CommonDialog commonDialog = new CommonDialog(getActivity(), R.style.common_dialog, dialog);
        commonDialog.show();
    }

    @Override
    public void navigateToCertification(String phone, @Nullable String time, String address) {
        // The phone, appointment time and address chosen on this screen are passed as query
        // parameters to the certification page.
        CustomURI uri = new CustomURI("rrc://certification_prepare")
                .addQueryParam("mobile_number", phone)
                .addQueryParam("appoint_time", time)
                .addQueryParam("inspect_address", address);
        // The activity closes only when the router accepted the URI; otherwise the user stays on
        // this screen.
        if (Router.getInstance().routeUri(uri, RoutingPolicy.OpenMode.INNER)) {
            getActivity().finish();
        }
    }

    @Override
    public void startLogin(String phone, LoginDialog.LoginDialogListener listener) {
        DialogUtil.showLoginDialog(getActivity(), phone, "direct_inspect", listener);
    }

    @Override
    public void setSubmitLoading(boolean submitLoading) {
        // While loading, the button is disabled and shows progress, so it cannot be tapped again
        // until loading ends.
        submitButton.setEnabled(!submitLoading);
        submitButton.setProgressing(submitLoading);
    }

    @Override
    public void finishPage() {
        getActivity().finish();
    }

    @Override
    public void setExtraAddress(CharSequence label) {
        extraAddressText.setText(label);
    }
}
