/*
 * Full-screen dialog that shows a car summary and a bid price slider, and collects an inspection
 * time, licensed city, address and call center choice. Every user action goes to the presenter,
 * which is attached once the views exist and drives them back through the BidView methods, while a
 * BidPriceManager sends slider prices to the same presenter. The host must register a Callback,
 * which receives the result and a close notice; without one the dialog dismisses itself on resume.
 */
package com.zaldevan.carapp.business.c2additional;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.IntentInfo;
import com.zaldevan.carapp.business.c2additional.result.SeeCarResult;
import com.zaldevan.carapp.business.maps.suggestion.MapSuggestionData;
import com.zaldevan.carapp.business.maps.suggestion.SuggestionDialogs;
import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.business.selladditional.InspectTimeAdapter;
import com.zaldevan.carapp.business.selladditional.InspectTimeItem;
import com.zaldevan.carapp.detailpage.html.TextSizeTagHandler;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.ui.activity.CompleteCityListActivity;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.ImageDisplayUtil;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.NumberFormatUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.image.ImageOptions;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.gridview.SimpleGridLayout;
import com.zaldevan.carapp.view.textview.ExtendedTextView;

import java.util.Map;

/**
 * c2信息补充页
 */
public class BuyAdditionalFragment extends DialogFragment implements BidContract.BidView {
    /**
     * Arguments key for the IntentInfo; newInstance writes it and onCreateView reads it.
     */
    private static final String KEY_INTENT_INFO = "key_intent_info";

    /**
     * Created with the fragment, attached in onCreateView and detached in onDestroy.
     */
    @NonNull
    private BidContract.Presenter presenter = new AppointPresenter();
    private ImageView carImageView;
    private TextView carTitleView;
    private TextView carAddressView;
    private TextView carPriceView;
    private String carPricePattern; //车辆价格标签格式
    private TextView noticeView;
    private BaseListAdapter inspectTimeAdapter;
    private View callCenterContainer;
    private View callSelectedIcon;
    private View callStateView;
    private TextView licensedCityView;
    private TextView addressView;
    private ExtendedTextView submitView;
    /**
     * Request code that onActivityResult matches for the city picker.
     */
    private static final int REQUEST_CODE_CITY = 0;
    /**
     * Plain field, not saved with the fragment state, so after recreation it stays null until
     * setCallback runs again.
     */
    @Nullable
    private Callback callback;

    /**
     * Passes the IntentInfo through the arguments bundle, so the framework restores it with the
     * fragment.
     */
    public static BuyAdditionalFragment newInstance(IntentInfo intentInfo) {
        BuyAdditionalFragment fragment = new BuyAdditionalFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_INTENT_INFO, intentInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a full-screen dialog theme instead of the default dialog window.
        setStyle(STYLE_NORMAL, R.style.Dialog_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.buy_additional, container, false);

        // A dialog window exists only when the fragment is shown as a dialog. Pan mode keeps the
        // focused field visible, and the keyboard starts hidden.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        initTitleBar(view);

        carPricePattern = DisplayUtils.getString(R.string.buyAdditionalCarPricePattern);
        carImageView = (ImageView) view.findViewById(R.id.car_image);
        carTitleView = (TextView) view.findViewById(R.id.car_title);
        carPriceView = (TextView) view.findViewById(R.id.car_price);
        carAddressView = (TextView) view.findViewById(R.id.car_address);
        noticeView = (TextView) view.findViewById(R.id.appoint_notice);
        licensedCityView = (TextView) view.findViewById(R.id.licensed_city);
        view.findViewById(R.id.licensed_city_container).setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onSingleClick(View v) {
                StatisticUtils.logEvent("c2_intent_extra_city_select_click");
                presenter.onCityClick();
            }
        });

        SimpleGridLayout simpleGridLayout = (SimpleGridLayout) view.findViewById(R.id.simple_grid_layout);
        // Each item view gets its own click listener; bindTimeItem and bindSelection are inherited
        // from InspectTimeAdapter.
        inspectTimeAdapter = new InspectTimeAdapter(getActivity(),
                R.layout.inspect_time_item) {
            @Override
            protected void convert(ItemViewHolder holder, final InspectTimeItem item) {
                View itemView = holder.getItemView();
                bindTimeItem(holder, item);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new ArrayMap<>();
                        if (item != null) {
                            params.put("time", item.getTimeSlotLabel());
                            // is_selecting logs the state the item would switch to, which is the
                            // inverse of its current selection.
                            params.put("is_selecting", String.valueOf(!item.isSelected()));
                        }
                        StatisticUtils.logEventWithParams("c2_intent_extra_appoint_time_item_click", params);

                        presenter.onInspectTimeClick(item);
                    }
                });
                bindSelection(holder, item.isSelected());
                holder.setText(R.id.date, getDayLabel(item.getDayOffset()));
            }
        };
        simpleGridLayout.setAdapter(inspectTimeAdapter);

        callCenterContainer = view.findViewById(R.id.connect_call_center_container);
        callCenterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCallCenterClick();
            }
        });
        callSelectedIcon = view.findViewById(R.id.inspect_call_selected_icon);
        callStateView = view.findViewById(R.id.inspect_call_state);

        addressView = (TextView) view.findViewById(R.id.c2Address);
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("c2_intent_extra_address_input");
                SuggestionDialogs.show(getActivity(), LocationUtil.getCityOrDefault(),
                        new SuggestionDialogs.OnSuggestionSelectedListener() {
                            @Override
                            public void onSuggestionSelected(@NonNull MapSuggestionData.Suggestion suggestion) {
                                // The suggestion is passed on only when both b and c are positive;
                                // otherwise the presenter gets an empty address with both numbers
                                // zero.
                                if (suggestion.c > 0 && suggestion.b > 0) {
                                    presenter.onAddressSelected(suggestion.a, suggestion.b, suggestion.c);
                                } else {
                                    presenter.onAddressSelected("", 0, 0);
                                }
                            }
                        });
            }
        });
        submitView = (ExtendedTextView) view.findViewById(R.id.submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("c2_intent_extra_submit");
                presenter.onSubmitClick();
            }
        });

        // Attached only after every view and the adapter exist, so calls back through the BidView
        // methods find them bound.
        presenter.attachView(this);
        bindInspectTimes();

        if (getArguments() != null) {
            IntentInfo intentInfo = getArguments().getParcelable(KEY_INTENT_INFO);
            if (intentInfo != null) {
                // BidPriceManager takes IntentInfo.getPrice as the top of the slider and
                // getOwnerPrice as the bid, and reports slider moves to the presenter.
                presenter.setIntentInfo(intentInfo);

                new BidPriceManager(presenter).bind(view, intentInfo.getPrice(), intentInfo.getOwnerPrice());
            }
        }

        return view;
    }

    @Override
    public void bindInspectTimes() {
        // Replaces the grid's items with the presenter's current list, whereas
        // notifyInspectTimesChanged only redraws them.
        inspectTimeAdapter.setItems(presenter.getInspectTimes());
    }

    @Override
    public void setSubmitProgressing(boolean progressing) {
        submitView.setProgressing(progressing);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the dialog when no Callback was registered, for example after recreation, since
        // results would have nowhere to go.
        if (callback == null) {
            this.dismiss();
        }
    }

    @Override
    public void showNotice(int noticeTextId) {
        // The string resource is parsed as HTML, so it may carry markup.
        noticeView.setText(Html.fromHtml(DisplayUtils.getString(noticeTextId)));
    }

    @Override
    public void showCarImage(String url) {
        ImageDisplayUtil.display(carImageView, url, ImageOptions.placeholderOptions());
    }

    /**
     * 显示车辆名称
     */
    @Override
    public void showCarTitle(String title) {
        carTitleView.setText(title);
    }

    @Override
    public void showCarAddress(String address) {
        carAddressView.setText(address);
    }


    @Override
    public void showCarPrice(double carPrice) {
        // The pattern is filled with the formatted price and parsed as HTML, with
        // TextSizeTagHandler handling tags that Html does not know.
        carPriceView.setText(Html.fromHtml(String.format(carPricePattern, NumberFormatUtil.formatPrice(carPrice)), null, new TextSizeTagHandler()));
    }

    private void initTitleBar(View view) {
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        titleBar.setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("c2_intent_page_close");
                dismiss();
            }
        });

        // The extended title dials the buy phone number from PhoneNumberConfig.
        titleBar.setExtendTitleClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                IntentUtil.callPhone(getActivity(), PhoneNumberConfig.getInstance().getBuyPhone());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches before notifying the host, so the presenter no longer holds this view when
        // onClose runs.
        presenter.detachView(this);
        if (callback != null) {
            callback.onClose();
        }
    }

    @Override
    public void openCitySelect(@Nullable String licensedProvince,
                               @Nullable String licensedCity) {
        Intent intent = new Intent(getActivity(), CompleteCityListActivity.class);
        intent.putExtra("param_province", licensedProvince);
        intent.putExtra("param_city", licensedCity);
        // The picker's answer arrives in onActivityResult under the same two extra keys.
        startActivityForResult(intent, REQUEST_CODE_CITY);
    }

    @Override
    public void showLicensedCity(@Nullable String licensedCity) {
        // Tolerates calls made before onCreateView has bound the view.
        if (licensedCityView != null) {
            licensedCityView.setText(licensedCity);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        StatisticUtils.logPageView(new String[]{"c2信息补充页", "c2_additional"});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick is handled; a cancelled picker leaves the presenter's city
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CITY) {
                String licensedCity = data.getStringExtra("param_city");
                String licensedProvince = data.getStringExtra("param_province");

                presenter.onCitySelected(licensedProvince, licensedCity);
            }
        }
    }

    /**
     * Must be called before the dialog resumes, or onResume dismisses it.
     */
    public void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }


    @Override
    public void notifyInspectTimesChanged() {
        inspectTimeAdapter.notifyDataSetChanged();
    }

    @Override
    public void setCallCenterSelected(boolean callCenterSelected) {
        // When selected, the icon shows and the state text hides; when unselected, the reverse.
        callCenterContainer.setSelected(callCenterSelected);
        callSelectedIcon.setVisibility(callCenterSelected ? View.VISIBLE : View.GONE);
        callStateView.setVisibility(callCenterSelected ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showAddress(String address) {
        if (addressView != null) {
            addressView.setText(address);
        }
    }

    @Override
    public void showResult(SeeCarResult result) {
        // Results are dropped when no Callback is set.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Host-side listener for the submit result and for the dialog's destruction.
     */
    public interface Callback {
        void onResult(SeeCarResult result);

        void onClose();
    }
}
