/*
 * Drives a form of entry rows whose taps either open a single-choice dialog, open a year-month
 * picker dialog, or hand off to the presenter, which calls back the view methods below to fill in
 * text, show or hide rows, or start a picker activity. Every user choice is pushed into the
 * presenter and never kept in the fragment, except the local-license label and the phone number
 * returned on success. Picker activities report back through onActivityResult, where the request
 * code picks the presenter setter. The presenter is attached at the end of onCreateView and
 * detached in onDestroy, and it saves and restores its own state through the fragment's bundle
 * callbacks.
 */
package com.zaldevan.carapp.business.selladditional;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.brandseries.tuanche.TuancheBrandAndSeriesActivity;
import com.zaldevan.carapp.picker.YearMonthPicker;
import com.zaldevan.carapp.ui.activity.CompleteCityListActivity;
import com.zaldevan.carapp.ui.fragment.RouteFragment;
import com.zaldevan.carapp.ui.listbuy.RubiconBrandListActivity;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.dialog.CommonDialog;
import com.zaldevan.carapp.view.dialog.SingleChoiceDialogHelper;
import com.zaldevan.carapp.view.textview.AutoFilterNumberEditText;
import com.zaldevan.carapp.view.textview.ExtendedTextView;

/**
 * 二手车补充信息页面
 */
public class SellAdditionalFragment extends RouteFragment
        implements DirectInspectContract.SellDetailView {

    /**
     * Tag for the LogUtil call in onDestroy.
     */
    private static final String LOG_TAG = "SellAdditionalFragment";

    /**
     * Created in initLicensedDate and shared by every CommonDialog opened from the date row, so a
     * picked year and month stay in place the next time the dialog opens; setLicensedDate updates
     * it from the presenter side.
     */
    private YearMonthPicker licenseDateModel;

    /**
     * Null until setSellPhone runs; onSubmitSuccess puts whatever value it holds into the result
     * intent.
     */
    private String sellPhone;

    /**
     * Request codes route results in onActivityResult and must stay distinct. REQUEST_CITY and
     * REQUEST_CAR_CITY arrive through showCityPicker, so the presenter picks which one applies.
     */
    static final int REQUEST_BRAND = 0;
    static final int REQUEST_CITY = 1;
    static final int REQUEST_CAR_CITY = 2;
    /**
     * Used only by the new-car-brand row; its result carries a TuancheInfo parcelable under
     * "key_tuanche_info".
     */
    static final int REQUEST_TUANCHE = 3;

    /**
     * Created once with the fragment instance rather than with its view, so presenter state
     * outlives a view rebuild; it is attached in onCreateView and detached in onDestroy.
     */
    private
    @NonNull
    final DirectInspectContract.SellDetailPresenter presenter = new
            SellAdditionalPresenter();


    /**
     * View references are bound in onCreateView and its init helpers; the show methods dereference
     * them, so they rely on the view having been created.
     */
    private TextView licensedCityInfo;
    private TextView licensedDateInfo;
    private ExtendedTextView submitButton;

    private ScrollView scrollView;

    /**
     * These three views, together with tuancheNotice, are shown or hidden as one group by
     * showTuancheInfoEntry.
     */
    private View newCarBrandItem;
    private View newCarBrandDivider;
    private TextView newCarBrandDescView;
    private View tuancheNotice;

    /**
     * Toggled together by showTuancheEntry; planDescView takes its text only from showBuyPlan.
     */
    private View planItem;
    private View planDivider;
    private TextView planDescView;

    /**
     * Item and divider are toggled as a pair by showLastTransferDateEntry.
     */
    private View lastTransferDateItem;
    private View lastTransferDateDivider;
    private TextView brandView;
    private TextView carCityView;
    private TextView localLicenseInfo;
    private TextView carConditionView;
    private TextView transferCountView;
    private TextView lastTransferDateView;
    /**
     * Toggled as a pair by showLicensedCityEntry.
     */
    private View cityItem;
    private View cityDivider;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_sell_additional, container,
                false);

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.container);
        // getLayoutTransition is non-null only if the container layout declares animated layout
        // changes, so the layout must keep that setting. The listener makes rows that appear or
        // disappear at the bottom of the form end up in view.
        linearLayout.getLayoutTransition().addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                // scrollView is assigned a few lines below, which works because transitions fire
                // only after onCreateView has returned.
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        titleBar.setReturnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // Back on the title bar closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        scrollView = (ScrollView) view.findViewById(R.id.scroll);

        submitButton = (ExtendedTextView) view.findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses a plain listener, so repeat taps are blocked only once the presenter
                // calls showLoading(true) and the button is disabled.
                presenter.submitSellInfo();
            }
        });
        View brandItem = view.findViewById(R.id.brand_item);
        brandItem.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                StatisticUtils.logEvent("sell_additional_brand_click");
                // The tap only notifies the presenter; within this class the brand list activity
                // is started only from showBrandPicker.
                presenter.loadInitialData();
            }
        });
        brandView = (TextView) view.findViewById(R.id.brand);

        View licensedCityItem = view.findViewById(R.id.car_city_item);
        licensedCityItem.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                StatisticUtils.logEvent("sell_additional_car_city_click");
                // As with the brand row, no picker is opened here; city pickers start only through
                // showCityPicker, with a request code the presenter supplies.
                presenter.startInspect();
            }
        });
        carCityView = (TextView) view.findViewById(R.id.car_city);

        // Every init helper runs before attachView, so all view fields are bound before the
        // presenter gets a reference to this view.
        initMileage(view);
        initLicensedDate(view);
        initLicensedCity(view);
        initLocalLicense(view);
        initTransferCount(view);
        initLastTransferDate(view);
        initCarCondition(view);
        initPlanAndNewCarBrand(view);

        presenter.attachView(this);
        return view;
    }

    void initPlanAndNewCarBrand(View view) {
        planItem = view.findViewById(R.id.plan);
        planDivider = view.findViewById(R.id.plan_divider);
        planDescView = (TextView) view.findViewById(R.id.plan_desc);

        newCarBrandItem = view.findViewById(R.id.new_car_brand);
        tuancheNotice = view.findViewById(R.id.tuanche_notice);
        newCarBrandDivider = view.findViewById(R.id.new_car_brand_divider);
        newCarBrandDescView = (TextView) view.findViewById(R.id.new_car_brand_desc);

        String title = getString(R.string.plan);
        // The dialog hands back the chosen string itself, so the presenter stores entry text
        // rather than an index; the same text passed to showWithSelected marks the current choice.
        final String[] contents = getResources().getStringArray(R.array.additional_plan_items);

        final SingleChoiceDialogHelper helper = new SingleChoiceDialogHelper(getActivity(), title, contents,
                new SingleChoiceDialogHelper.OnChoiceListener() {
                    @Override
                    public void onChoice(int index, String content) {
                        // Only the presenter is updated; the plan row's description changes only
                        // through showBuyPlan.
                        presenter.setAppointTime(content);
                    }
                });

        planItem.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                helper.showWithSelected(presenter.getAppointTime());
            }
        });

        newCarBrandItem.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                Intent intent = new Intent(getActivity(), TuancheBrandAndSeriesActivity.class);
                // The current selection is sent to the picker so it can start from it; the reply
                // comes back in the REQUEST_TUANCHE branch of onActivityResult.
                intent.putExtra("key_tuanche_info", presenter.getTuancheInfo());
                startActivityForResult(intent, REQUEST_TUANCHE);
            }
        });
    }

    /**
     * The array must hold at least two entries: index 0 means local and index 1 means other, and
     * only this yes/no flag is stored in the presenter.
     */
    void initLocalLicense(View view) {
        localLicenseInfo = (TextView) view.findViewById(R.id.sell_additional_local_license_info);
        String title = getString(R.string.local_licensed_city);
        final String[] contents =
                getResources().getStringArray(R.array.additional_local_licensed);

        final String localLabel = contents[0];
        final String otherLabel = contents[1];
        final SingleChoiceDialogHelper helper = new SingleChoiceDialogHelper(getActivity(), title, contents,
                new SingleChoiceDialogHelper.OnChoiceListener() {
                    @Override
                    public void onChoice(int index, String content) {
                        // Agreed is true only when the chosen text equals the first entry. For
                        // example, picking the second entry stores false. Unlike the other rows,
                        // the label text is set here directly rather than through a presenter
                        // callback.
                        presenter.setAgreed(TextUtils.equals(localLabel, content));
                        localLicenseInfo.setText(content);
                    }
                });

        view.findViewById(R.id.sell_additional_local_license).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored boolean is mapped back to one of the two labels so the dialog can
                // mark it; any entry past index 1 can never be pre-selected.
                helper.showWithSelected(presenter.isAgreed() ? localLabel : otherLabel);
            }
        });
    }

    /**
     * The choice goes to presenter.setPhone and the pre-selected entry is read from
     * presenter.getAddress; the row text is set only by showCarCondition.
     */
    void initCarCondition(View view) {
        String title = getString(R.string.additional_car_condition);
        final String[] contents = getResources().getStringArray(R.array.additional_car_condition_contents);

        final SingleChoiceDialogHelper helper = new SingleChoiceDialogHelper(getActivity(), title, contents,
                new SingleChoiceDialogHelper.OnChoiceListener() {
                    @Override
                    public void onChoice(int index, String content) {
                        presenter.setPhone(content);
                    }
                });
        view.findViewById(R.id.car_condition_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.showWithSelected(presenter.getAddress());
            }
        });
        carConditionView = (TextView) view.findViewById(R.id.car_condition);
    }

    /**
     * The choice goes to presenter.setMobileNumber and the pre-selected entry comes from
     * getMobileNumber; the row text is set by showLastTransferDate.
     */
    private void initLastTransferDate(View view) {
        String[] contents = getResources().getStringArray(R.array.additional_last_transfer_date_contents);
        String title = getString(R.string.additional_last_transfer_date);
        final SingleChoiceDialogHelper helper = new SingleChoiceDialogHelper(getActivity(), title, contents,
                new SingleChoiceDialogHelper.OnChoiceListener() {
                    @Override
                    public void onChoice(int index, String content) {
                        presenter.setMobileNumber(content);
                    }
                });
        lastTransferDateDivider = view.findViewById(R.id.last_transfer_date_divider);
        lastTransferDateItem = view.findViewById(R.id.last_transfer_date_item);
        lastTransferDateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.showWithSelected(presenter.getMobileNumber());
            }
        });
        lastTransferDateView = (TextView) view.findViewById(R.id.last_transfer_date);
    }

    /**
     * GONE rather than INVISIBLE frees the space, which fires the container's layout transition
     * and the scroll-to-bottom listener.
     */
    @Override
    public void showLastTransferDateEntry(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        lastTransferDateItem.setVisibility(visibility);
        lastTransferDateDivider.setVisibility(visibility);
    }

    @Override
    public void showTuancheEntry(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        planItem.setVisibility(visibility);
        planDivider.setVisibility(visibility);
    }

    /**
     * The scroll is posted so it runs after the next layout pass, once the newly visible rows
     * count toward the scroll height; the transition listener scrolls again when the animation
     * ends.
     */
    @Override
    public void showTuancheInfoEntry(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        newCarBrandItem.setVisibility(visibility);
        newCarBrandDivider.setVisibility(visibility);
        tuancheNotice.setVisibility(visibility);

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void showBuyPlan(CharSequence content) {
        planDescView.setText(content);
    }

    /**
     * Public way in for the host to set the plan value; it goes through the same presenter setter
     * as the plan dialog.
     */
    public void setPlan(String city) {
        presenter.setAppointTime(city);
    }

    @Override
    public void showTuancheInfo(CharSequence content) {
        newCarBrandDescView.setText(content);
    }

    /**
     * The choice goes to presenter.setStreet and the pre-selected entry comes from getStreet; the
     * row text is set by showTransferCount.
     */
    private void initTransferCount(View view) {
        String[] contents = getResources().getStringArray(R.array.additional_transfer_count_contents);
        String title = getString(R.string.additional_transfer_count);
        final SingleChoiceDialogHelper helper = new SingleChoiceDialogHelper(getActivity(), title, contents,
                new SingleChoiceDialogHelper.OnChoiceListener() {
                    @Override
                    public void onChoice(int index, String content) {
                        presenter.setStreet(content);
                    }
                });
        view.findViewById(R.id.transfer_count_item).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                helper.showWithSelected(presenter.getStreet());
            }
        });
        transferCountView = (TextView) view.findViewById(R.id.transfer_count);
    }

    /**
     * Detaches the same presenter that onCreateView attached, so the presenter stops holding this
     * view.
     */
    @Override
    public void onDestroy() {

        //解注册监听器
        presenter.detachView(this);

        LogUtil.logValue(LOG_TAG, "onDestroy");
        super.onDestroy();
    }

    private void initLicensedDate(View view) {
        View licensedDatePicker = view.findViewById(R.id.licensed_date_picker);
        licensedDateInfo = (TextView) view.findViewById(
                R.id.licensed_date_info);
        // A new model is built each time the view is created, so it is refilled below from the
        // presenter's stored values.
        licenseDateModel = new YearMonthPicker();
        CharSequence stringuilder = getText(R.string.licensd_time);
        licenseDateModel.setTitle(stringuilder);

        licenseDateModel.setOnDateSelectedListener(new YearMonthPicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull String year, @NonNull String month) {
                // The picked year and month are forwarded as plain strings, in that order, to
                // presenter.setCityAndDistrict.
                presenter.setCityAndDistrict(year, month);
            }
        });

        // The model is pre-filled only when both values are non-empty; if either one is missing,
        // the picker keeps its own defaults.
        if (!TextUtils.isEmpty(presenter.getPhone()) && !TextUtils.isEmpty
                (presenter.getCity
                ())) {
            licenseDateModel.setYear(presenter.getPhone());
            licenseDateModel.setMonth(presenter
                    .getCity());
        }

        licensedDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticUtils.logEvent("sell_additional_licensed_date_click");
                // Each tap builds a fresh dialog around the same model, so the last selection
                // shows again.
                new CommonDialog(getActivity(), R.style
                        .common_dialog, (licenseDateModel)).show();
            }
        });
    }

    private void initMileage(View view) {
        AutoFilterNumberEditText mileageEditText = (AutoFilterNumberEditText) view.findViewById(R.id
                .mileage_info_edt);
        // 99.99 is the limit handed to AutoFilterNumberEditText, which does the filtering itself.
        mileageEditText.setMaxValue(99.99);
        mileageEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("sell_additional_mileage_click");
            }
        });
        mileageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends the whole current text, so clearing the field sends an empty
                // string; null is passed through as null.
                presenter.setVehicleType(s == null ? null : s.toString());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, leave the presenter untouched.
        // On RESULT_OK, data is dereferenced without a null check.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CITY) {
                String city = data.getStringExtra("param_city");
                String province = data.getStringExtra("param_province");
                // The province comes first in the argument order here and in the REQUEST_CAR_CITY
                // branch; the two branches differ only in the presenter setter they call.
                presenter.setCityAndPhone(province, city);
            } else if (requestCode == REQUEST_CAR_CITY) {
                String city = data.getStringExtra("param_city");
                String province = data.getStringExtra("param_province");
                presenter.setStreetInfo(province, city);
            } else if (requestCode == REQUEST_BRAND) {
                String brandName = data.getStringExtra("param_brand_name");
                String brandSeriesName = "";
                String vehicleType = "";
                int vehicleTypeId = -1;
                // Series, vehicle type and type id are read only when a brand name came back. With
                // no brand, the call becomes setAppointment(brandName, "", "", -1), which clears
                // the dependent fields along with the brand.
                if (!TextUtils.isEmpty(brandName)) {
                    brandSeriesName = data.getStringExtra("param_brand_series");
                    vehicleType = data.getStringExtra("param_brand_series_vehicle_type");
                    vehicleTypeId = data.getIntExtra(
                            "param_brand_series_vehicle_type_id", -1);
                }
                presenter.setAppointment(brandName, brandSeriesName, vehicleType, vehicleTypeId);
            } else if (requestCode == REQUEST_TUANCHE) {
                // A result without the extra clears the stored info by passing null.
                if (data.hasExtra("key_tuanche_info")) {
                    TuancheInfo tuancheInfo = data.getParcelableExtra("key_tuanche_info");
                    presenter.setTuancheInfo(tuancheInfo);
                } else {
                    presenter.setTuancheInfo((TuancheInfo) null);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The presenter writes into the same bundle the framework saves, so its keys must not
        // clash with the fragment's own.
        presenter.saveState(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This runs after onCreateView, so the presenter is already attached when it restores. The
        // bundle is null on first creation, and restoreState receives it as is.
        presenter.restoreState(savedInstanceState);
    }

    @Override
    public void showLoading(boolean isLoading) {
        // Disabling the button is the only guard against repeated submits, so the presenter must
        // call this with false again after a failure for the user to retry.
        submitButton.setEnabled(!isLoading);
        submitButton.setProgressing(isLoading);
    }

    @Override
    public void showCarModel(@Nullable String brandName) {
        brandView.setText(brandName);
    }

    @Override
    public void showLicensedCity(@Nullable String cityName) {
        licensedCityInfo.setText(cityName);
    }

    @Override
    public void showLicensedDate(@Nullable String purChaseTime) {
        licensedDateInfo.setText(purChaseTime);
    }

    private void initLicensedCity(View view) {
        cityItem = view.findViewById(R.id.sell_additional_city);
        cityItem.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                StatisticUtils.logEvent("sell_additional_city_click");
                presenter.release();
            }
        });
        cityDivider = view.findViewById(R.id.sell_additional_city_divider);
        licensedCityInfo = (TextView) view.findViewById(R.id.licensed_city_info);
    }

    /**
     * The current province and city are sent so the list can mark them, and the title is passed as
     * a resource id. The caller's requestCode decides which onActivityResult branch handles the
     * answer.
     */
    @Override
    public void showCityPicker(
            @Nullable String province,
            @Nullable String city,
            int requestCode,
            int titleResId) {
        Intent intent = new Intent(getActivity(), CompleteCityListActivity.class);
        intent.putExtra("param_province", province);
        intent.putExtra("param_city", city);
        intent.putExtra("param_title_res_id", titleResId);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void showCarCity(@Nullable String city) {
        carCityView.setText(city);
    }

    @Override
    public void showTransferCount(String times) {
        transferCountView.setText(times);
    }

    @Override
    public void showLastTransferDate(@Nullable String transferDate) {
        lastTransferDateView.setText(transferDate);
    }

    @Override
    public void showCarCondition(@Nullable String address) {
        carConditionView.setText(address);
    }

    @Override
    public void showLicensedCityEntry(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        cityDivider.setVisibility(visibility);
        cityItem.setVisibility(visibility);
    }

    @Override
    public void showBrandPicker(String brand, String series) {
        StatisticUtils.logEvent("sell_additional_brand_click");
        // The picker is asked not to show all series and is told the request comes from the sell
        // flow; its reply is handled under REQUEST_BRAND.
        Intent intent = new Intent(getActivity(), RubiconBrandListActivity.class);
        intent.putExtra("param_brand_name", brand);
        intent.putExtra("param_brand_series", series);
        intent.putExtra("param_brand_show_all_series", false);
        intent.putExtra("param_from", "param_from_sell");
        startActivityForResult(intent, REQUEST_BRAND);
    }

    /**
     * This only syncs the picker model so the dialog opens on the presenter's date; the row text
     * changes only through showLicensedDate.
     */
    @Override
    public void setLicensedDate(@NonNull String year, @NonNull String month) {
        licenseDateModel.setYear(year);
        licenseDateModel.setMonth(month);
    }

    /**
     * The phone is kept in two places: the presenter gets it for submission, and the fragment
     * keeps its own copy to return in onSubmitSuccess.
     */
    public void setSellPhone(@NonNull String phone) {
        presenter.setSellPhone(phone);
        sellPhone = phone;
    }

    @Override
    public void onSubmitSuccess() {
        // The result carries the stored phone under "sell_additional_extra_sell_phone" with
        // RESULT_OK, then the host activity is closed.
        Intent intent = new Intent();
        intent.putExtra("sell_additional_extra_sell_phone", sellPhone);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onSubmitFailed() {
        // Only a toast is shown; the page stays open and keeps every entered value for a retry.
        ToastUtil.showToast(R.string.common_submit_failed);
    }

    @Override
    protected String[] getTrackingArgs() {
        // Page name and key handed to RouteFragment for its page tracking.
        return new String[]{"卖车信息补充页", "sell_additional"};
    }
}
