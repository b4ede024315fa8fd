/*
 * Drives a buyer-demand form shown on the car list page. It inflates the form once, fills brand,
 * series, age and price from the current list filters, offers age and pick-up time in
 * single-choice dialogs, and builds a detail description from the other active filters. Submitting
 * reads the price, rejects a negative one, then sends a BuyerInfo through SubmitCtrl when logged
 * in, or opens a BUYER-tagged login dialog whose outcome returns through onLoginEvent. The brand
 * picker's result must be forwarded to handleBrandResult, and the needsRefresh flag keeps a result
 * that arrives before createView from being overwritten. The list page's CarListView is told to
 * retry when a submit starts and to refresh when it finishes.
 */
package com.zaldevan.carapp.carlistpage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.Filter.FilterType;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.filter.FilterParser;
import com.zaldevan.carapp.business.login.LoginContract;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.data.httpdataCtrl.SubmitCtrl;
import com.zaldevan.carapp.data.httpdataCtrl.SubmitCtrl.BuyerInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.event.LoginEvent;
import com.zaldevan.carapp.library.VerifyCodeCallback;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.ui.listbuy.RubiconBrandListActivity;
import com.zaldevan.carapp.ui.presenter.CarListView;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.SoftInputUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ThreadUtil;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.dialog.CommonDialog;
import com.zaldevan.carapp.view.dialog.SingleChoiceDialogContent;
import com.zaldevan.carapp.view.textview.ImeEditText;

import java.util.Map;

public class BuyerFormController {

    private static final String TAG = "car_list_buyer";
    /**
     * Bundle keys used by saveState and restoreState; each value is written only when it holds a
     * real choice, except the additional age, which is always written.
     */
    private static final String KEY_BRAND = "car_list_buyer_brand";
    private static final String KEY_SERIES = "car_list_buyer_series";
    private static final String KEY_AGE = "car_list_buyer_age";
    private static final String KEY_AGE_ADDITIONAL = "car_list_buyer_age_additional";
    private static final String KEY_PRICE = "car_list_buyer_price";
    private static final String KEY_GET_CAR_TIME = "car_list_buyer_get_car_time";
    private static final String KEY_CAR_DETAIL_REQUIREMENT = "car_list_buyer_car_detail_requirement";
    /**
     * Marks no chosen index for age, additional age and pick-up time; restoreState also uses it as
     * the default for a missing key.
     */
    private static final int UNSET_INDEX = -1;
    /**
     * Marks a missing or unparsable price; validatePrice rejects any negative price, so a submit
     * with this value stops at the toast.
     */
    private static final float UNSET_PRICE = -1;

    public Activity activity;
    public Resources resources;
    public Fragment fragment;

    private View rootView;

    // 列表页回调
    private CarListView callback;

    // brand filter
    private TextView brandView;
    private TextView seriesView;
    private String brand;
    private String series;

    // age
    private TextView ageView;
    private String ageText;
    private String[] ageOptions;
    /**
     * Position in ageOptions, picked in the dialog or derived from the age filter; UNSET_INDEX
     * when nothing maps onto the list.
     */
    private int ageIndex;
    private String ageDialogTitle;
    /**
     * Age taken from the filter's upper bound when it does not land on a list entry; a dialog pick
     * clears it, and buildSubmitRequest sends it only when no usable list index exists.
     */
    private int additionalAge;

    // price
    private float price;
    private ImeEditText priceInput;

    // get car time
    private TextView getCarTimeView;
    private String getCarTimeText;
    private String[] getCarTimeOptions;
    private String getCarTimeDialogTitle;
    private int getCarTimeIndex;

    // detail description
    private ImeEditText detailInput;
    /**
     * Detail text captured at submit or save time; buildSubmitRequest sends it as the remark.
     */
    private String carDetailRequirement;
    private TextView emptyNoticeView;
    /**
     * True while the detail field shows the generated description with its grey hint, as set by
     * refresh; the first focus change after that rewrites the field as plain text and clears the
     * flag.
     */
    private boolean detailInputActive = false;

    // 品牌选择结果在视图创建前返回时为true，此时不从筛选条件恢复品牌
    private boolean needsRefresh;

    /**
     * Placeholder shown in the series slot, in brandHintColor, whenever no series is set.
     */
    private String brandHint;
    private int brandHintColor;
    private int brandValueColor;

    public BuyerFormController(@NonNull Activity activity,
                               @NonNull Fragment fragment,
                               @NonNull CarListView callback) {
        // Indices start unset so saveState skips age and pick-up time until a choice exists.
        this.additionalAge = UNSET_INDEX;
        this.ageIndex = UNSET_INDEX;
        this.getCarTimeIndex = UNSET_INDEX;

        this.activity = activity;
        this.fragment = fragment;
        this.resources = activity.getResources();

        this.callback = callback;
        // These arrays set the valid ranges for ageIndex and getCarTimeIndex used throughout.
        this.ageOptions = resources.getStringArray(R.array.list_buyer_age_list);
        this.ageDialogTitle = resources.getString(R.string.list_buyer_age_dialog_title);
        this.getCarTimeOptions = resources.getStringArray(R.array.list_buyer_get_car_time_list);
        this.getCarTimeDialogTitle = resources.getString(R.string.list_buyer_get_car_time_dialog_title);

        this.brandHint = resources.getString(R.string.list_buyer_car_brand_hint);
        this.brandHintColor = resources.getColor(R.color.icon_fd521d);
        this.brandValueColor = resources.getColor(R.color.black);
    }

    public void release() {
    }

    /**
     * The price is read straight from the input, so an edit not yet submitted is still saved; only
     * a positive price goes into the Bundle, so 0 and unparsable text are both dropped.
     */
    public void saveState(@NonNull Bundle outState) {
        // Series is saved only together with a brand.
        if (!TextUtils.isEmpty(this.brand)) {
            outState.putString(KEY_BRAND, this.brand);
            if (!TextUtils.isEmpty(this.series)) {
                outState.putString(KEY_SERIES, this.series);
            }
        }

        if (this.ageIndex >= 0 && this.ageIndex < this.ageOptions.length) {
            outState.putInt(KEY_AGE, this.ageIndex);
        }

        outState.putInt(KEY_AGE_ADDITIONAL, this.additionalAge);

        if (this.priceInput != null) {
            try {
                // Float.valueOf also throws on empty text, so an empty field lands on UNSET_PRICE.
                this.price = Float.valueOf(this.priceInput.getText().toString());
            } catch (NumberFormatException e) {
                this.price = UNSET_PRICE;
            }
        } else {
            this.price = UNSET_PRICE;
        }

        if (this.price > 0) {
            outState.putFloat(KEY_PRICE, this.price);
        }

        if (this.getCarTimeIndex >= 0 && this.getCarTimeIndex < this.getCarTimeOptions.length) {
            outState.putInt(KEY_GET_CAR_TIME, this.getCarTimeIndex);
        }

        // While the field is still in its generated state, this returns the rebuilt description
        // without the grey hint that the field shows.
        this.carDetailRequirement = getDetailRequirement();
        if (!TextUtils.isEmpty(this.carDetailRequirement)) {
            outState.putString(KEY_CAR_DETAIL_REQUIREMENT, this.carDetailRequirement);
        }
    }

    /**
     * Fragment 历史栈恢复，恢复原始用户行为场景
     */
    public void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.brand = savedInstanceState.getString(KEY_BRAND, "");
            this.series = savedInstanceState.getString(KEY_SERIES, "");

            this.ageIndex = savedInstanceState.getInt(KEY_AGE, UNSET_INDEX);
            // saveState writes the index only after checking it against the array, so it is looked
            // up directly; an absent key gives -1 and empty text.
            this.ageText = (this.ageIndex == -1) ? "" : this.ageOptions[this.ageIndex];
            this.additionalAge = savedInstanceState.getInt(KEY_AGE_ADDITIONAL, UNSET_INDEX);

            this.price = savedInstanceState.getFloat(KEY_PRICE, UNSET_PRICE);

            this.getCarTimeIndex = savedInstanceState.getInt(KEY_GET_CAR_TIME, UNSET_INDEX);
            this.getCarTimeText = (this.getCarTimeIndex == -1) ? "" : this.getCarTimeOptions[this.getCarTimeIndex];

            this.carDetailRequirement = savedInstanceState.getString(KEY_CAR_DETAIL_REQUIREMENT, "");

            LogUtil.logValue(TAG, "Buyer is restored, just use the restored info to submit(if needed): "
                    + "brand: " + this.brand + " series: " + this.series + " age: " + this.ageText
                    + " price: " + this.price + " getCarTime: " + this.getCarTimeText
                    + " detailRequirements: " + this.carDetailRequirement);
        }
    }

    /**
     * Inflates and binds the form on the first call only; later calls reuse the same view. Every
     * call ends with refresh, so the form is reloaded from the current filters each time it is
     * shown.
     */
    public View createView(final ViewGroup container) {

        if (rootView == null) {
            // attachToRoot is false, so the returned view is not added to the container here.
            rootView = activity.getLayoutInflater().inflate(R.layout.list_temp_car_less_view, container, false);

            if (rootView != null) {
                rootView.findViewById(R.id.list_empty_submit_btn).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        StatisticUtils.logEvent("buy_list_submit_buyer_btn");
                        // The price is parsed again at click time, so validatePrice checks the
                        // latest typed value; empty or invalid text becomes UNSET_PRICE.
                        try {
                            price = Float.valueOf(priceInput.getText().toString());
                        } catch (NumberFormatException e) {
                            price = UNSET_PRICE;
                        }
                        // Captured here because buildSubmitRequest reads carDetailRequirement, not
                        // the field.
                        carDetailRequirement = getDetailRequirement();
                        BuyerFormController.this.submitOrLogin();
                    }
                });

                TextView phoneHint = (TextView) rootView.findViewById(R.id.list_empty_phone_hint);
                // The hint shows the help text followed by the phone number, and the same number
                // string is dialed on tap.
                phoneHint.setText(resources.getString(R.string.list_empty_help) +
                        resources.getString(R.string.list_empty_phone)
                );
                phoneHint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticUtils.logEvent("list_empty_phone");
                        IntentUtil.callPhone(activity, resources.getString(R.string.list_empty_phone));
                    }
                });

                emptyNoticeView = (TextView) rootView.findViewById(R.id.list_empty_notice_icontv);

                rootView.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Taps on the image or the form background take focus away from the detail field.
                rootView.findViewById(R.id.list_empty_imageview).setOnClickListener(clearFocusListener);
                rootView.findViewById(R.id.buyer_form).setOnClickListener(clearFocusListener);
                // The bind calls must run before refresh, since the load methods write into the
                // views they look up.
                bindBrandView(rootView);
                bindAgeView(rootView);
                bindPriceView(rootView);
                bindGetCarTimeView(rootView);
                bindDetailView(rootView);
            }
        }
        refresh();
        return rootView;
    }

    /**
     * Order matters. loadBrandFilter reads needsRefresh before it is cleared at the end, and
     * resetGetCarTime runs before refreshDetail so the generated description does not carry an old
     * pick-up time. Age and price are reloaded from the filters on every call.
     */
    public void refresh() {
        loadBrandFilter();
        loadAgeFilter();
        loadPriceFilter();
        resetGetCarTime();
        refreshDetail();
        StatisticUtils.logEvent("buy_list_buyer_page_view");

        // Once consumed, the next refresh takes the brand from the filters again.
        needsRefresh = false;
    }

    private void bindBrandView(View rootView) {
        brandView = (TextView) rootView.findViewById(R.id.car_brand);
        seriesView = (TextView) rootView.findViewById(R.id.car_series);

        View brandContainer = rootView.findViewById(R.id.car_brand_container);
        brandContainer.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                StatisticUtils.logEvent("buy_list_buyer_brand");
                // Dropping detail focus first lets the focus listener turn a generated description
                // into plain text.
                if (detailInput != null && detailInput.isFocused()) {
                    detailInput.clearFocus();
                }
                Intent intent = new Intent(activity, RubiconBrandListActivity.class);
                // The current brand and series go along with the request; the result comes back
                // through the fragment with REQUEST_CODE_BRAND and is read by handleBrandResult.
                intent.putExtra("param_brand_name", brand);
                intent.putExtra("param_brand_series", series);
                intent.putExtra("param_brand_show_all_series", false);
                fragment.startActivityForResult(intent, CarListConstants.REQUEST_CODE_BRAND);
            }
        });
    }

    private void loadBrandFilter() {
        // Skipped when handleBrandResult stored a choice before the views existed, so that choice
        // wins over the filters.
        if (!needsRefresh) {
            // restore brand
            FilterManager manager = FilterManager.getInstance();
            FilterInfo brandfilter = manager.getFilterInfo(FilterType.FILTER_BRAND);
            FilterInfo seriesFilter = manager.getFilterInfo(FilterType.FILTER_CAR_SERIES);
            // A series filter is used only when a brand filter is present; no brand filter clears
            // both.
            if (brandfilter == null) {
                this.brand = "";
                this.series = "";
            } else if (seriesFilter == null) {
                this.brand = brandfilter.filterValue;
                this.series = "";
            } else {
                this.brand = brandfilter.filterValue;
                this.series = seriesFilter.filterValue;
            }
        }
        updateBrandText();
    }

    private void updateBrandText() {
        brandView.setText(this.brand);
        if (TextUtils.isEmpty(this.series)) {
            // 暂不设置车系
            seriesView.setTextColor(brandHintColor);
            seriesView.setText(brandHint);
        } else {
            seriesView.setTextColor(brandValueColor);
            seriesView.setText(this.series);
        }
    }

    private void bindAgeView(View rootView) {

        ageView = (TextView) rootView.findViewById(R.id.car_age);
        View ageContainer = rootView.findViewById(R.id.car_age_container);
        ageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("buy_list_buyer_age");
                if (detailInput != null && detailInput.isFocused()) {
                    detailInput.clearFocus();
                }
                // The dialog opens on the current ageIndex.
                new CommonDialog(activity, R.style.common_dialog,
                        new SingleChoiceDialogContent()
                                .setSelectedIndex(ageIndex)
                                .setTitle(ageDialogTitle)
                                .setItems(ageOptions)
                                .setListener(new SingleChoiceDialogContent.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(int index) {
                                        ageIndex = index;
                                        // A list pick clears any out-of-range age taken from the
                                        // filter.
                                        additionalAge = UNSET_INDEX;
                                        ageText = ageOptions[index];
                                        ageView.setText(ageText);
                                    }
                                }))
                        .show();
            }
        });
    }

    private void loadAgeFilter() {
        // All three age fields are reset first, so a missing or unparsable age filter leaves the
        // field empty.
        ageIndex = UNSET_INDEX;
        additionalAge = UNSET_INDEX;
        ageText = "";

        FilterInfo info = FilterManager.getInstance().getFilterInfo(FilterType.FILTER_AGE);
        if (info != null) {
            // Only the upper bound of the range is used.
            float[] range = FilterParser.parseRange(info.filterValue);
            if (range != null) {
                int age = (int) range[1];
                // Only bounds from 1 to length-1 map to an entry, at index bound-1. With five
                // options, an upper bound of 3 selects ageOptions[2], while 0 or 8 goes into
                // additionalAge and the field stays empty.
                if (age > 0 && age < ageOptions.length) {
                    ageIndex = age - 1;
                    ageText = ageOptions[ageIndex];
                } else {
                    additionalAge = age;
                }
            }
        }

        ageView.setText(ageText);
    }

    private void bindPriceView(View rootView) {
        priceInput = (ImeEditText) rootView.findViewById(R.id.car_price_input);
        priceInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        StatisticUtils.logEvent("buy_list_buyer_price");
                        break;
                }
                // return false so that showSoftInput will be invoked
                return false;
            }
        });
        priceInput.setBackPressedListener(new ImeEditText.BackPressedListener() {
            @Override
            public void onBackPressed(ImeEditText editText) {
                // 使输入框失去光标焦点
                BuyerFormController.this.rootView.requestFocus();
            }
        });
    }

    private void loadPriceFilter() {
        // Reset first, so a missing filter or a non-positive upper bound leaves the price unset
        // and the field empty.
        price = UNSET_PRICE;
        FilterInfo info = FilterManager.getInstance().getFilterInfo(FilterType.FILTER_PRICE);
        if (info != null) {
            float[] range = FilterParser.parseRange(info.filterValue);
            // 只取价格区间的上限
            if (range != null && range[1] > 0) {
                price = range[1];
            }
        }

        // A whole price drops its decimal part, so 15.0 shows as "15" and 12.5 as "12.5"; an unset
        // price shows as empty text.
        final String text = price > 0 ?
                ((price % 1 == 0) ? String.valueOf((int) price) : String.valueOf(price)) : "";
        ThreadUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                priceInput.setText(text);
            }
        });
    }

    private void bindGetCarTimeView(View rootView) {
        View getCarTimeContainer = rootView.findViewById(R.id.get_car_time_container);
        getCarTimeView = (TextView) rootView.findViewById(R.id.get_car_time);
        getCarTimeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("buy_list_buyer_get_car_time");
                new CommonDialog(activity, R.style.common_dialog,
                        new SingleChoiceDialogContent()
                                .setSelectedIndex(getCarTimeIndex)
                                .setTitle(getCarTimeDialogTitle)
                                .setItems(getCarTimeOptions)
                                .setListener(new SingleChoiceDialogContent.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(int index) {
                                        // Picking a time rebuilds the generated description so
                                        // that it ends with the new time.
                                        getCarTimeIndex = index;
                                        getCarTimeText = getCarTimeOptions[index];
                                        getCarTimeView.setText(getCarTimeText);
                                        refreshDetailText();
                                    }
                                }))
                        .show();
            }
        });
    }

    private void resetGetCarTime() {
        // Pick-up time has no filter to load from, so every refresh clears it.
        getCarTimeText = "";
        getCarTimeIndex = UNSET_INDEX;
        getCarTimeView.setText(getCarTimeText);
    }

    private void bindDetailView(View rootView) {
        final View hintView = rootView.findViewById(R.id.list_empty_hint_atv);
        detailInput = (ImeEditText) rootView.findViewById(R.id.detail_input);
        // Each focus change shows or hides the hint below the field; updateDetailText(false) turns
        // a still-generated description into plain text once.
        detailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatisticUtils.logEvent("buy_list_buyer_detail");
                    hintView.setVisibility(View.VISIBLE);
                } else {
                    hintView.setVisibility(View.INVISIBLE);
                }
                updateDetailText(false);
            }
        });
        detailInput.setBackPressedListener(new ImeEditText.BackPressedListener() {
            @Override
            public void onBackPressed(ImeEditText editText) {
                // 使输入框失去光标焦点
                BuyerFormController.this.rootView.requestFocus();
            }
        });
        // While a finger is down, the parent is asked not to intercept touches, so drags reach the
        // field; up and cancel hand them back. Returning false keeps the field's normal handling.
        // The cast requires the inflated root to be a ViewGroup.
        detailInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((ViewGroup) BuyerFormController.this.rootView).requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        ((ViewGroup) BuyerFormController.this.rootView).requestDisallowInterceptTouchEvent(true);
                        break;
                }
                return false;
            }
        });
    }

    private View.OnClickListener clearFocusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (detailInput != null && detailInput.isFocused()) {
                detailInput.clearFocus();
            }
        }
    };

    /**
     * Called by refresh to force the field into the generated, highlighted state.
     */
    private void refreshDetail() {
        updateDetailText(true);
    }

    /**
     * A count of 0 picks the empty-list message and any other count the few-results message;
     * createView must have run first so that emptyNoticeView is set.
     */
    public void updateEmptyNotice(int count) {
        this.emptyNoticeView.setText(resources.getString(count == 0 ? R.string.list_tempcar_empty_info : R.string.list_tempcar_less_info));
    }

    /**
     * Update the text of detail input.
     *
     * @param initialize 是否以高亮格式显示自动生成的描述
     */
    private void updateDetailText(boolean initialize) {
        // Proceeds when the field is in its generated state or when initialize is true. Refresh
        // passes true, always rewrites the field and sets the flag. The first focus change passes
        // false while the flag is true, rewrites the field as plain text and clears the flag. A
        // later focus change passes false with the flag false and returns here, so typed text is
        // not overwritten.
        if (detailInput == null || (!this.detailInputActive && this.detailInputActive == initialize)) {
            return;
        }

        this.detailInputActive = initialize;
        String detailDescription = buildDetailDescription();
        // An empty description is set as plain empty text, since buildHighlightedText would return
        // null.
        if (initialize && !TextUtils.isEmpty(detailDescription)) {
            Spannable text = buildHighlightedText(detailDescription);
            detailInput.setText(text);
        } else {
            detailInput.setText(detailDescription);
        }
    }

    private void refreshDetailText() {
        this.carDetailRequirement = buildDetailDescription();
        // carDetailRequirement is always updated, but the field is rewritten only while it still
        // shows generated text, so typed text is left alone.
        if (detailInputActive && !TextUtils.isEmpty(carDetailRequirement)) {
            detailInput.setText(buildHighlightedText(carDetailRequirement));
        }
    }

    /**
     * 获取详情内容，以如下格式显示
     * detailDescription 已添加信息
     * @param text 详情
     * @return 带格式详情
     */
    @Nullable
    public Spannable buildHighlightedText(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String hint = DisplayUtils.getString(R.string.list_empty_added_info);
        // The hint follows one space, and the grey span covers exactly its last hint.length()
        // characters. For text "A" and a four-character hint the result has six characters, of
        // which characters 2 to 5 are grey.
        String detailDescription = text+ " " + hint;
        Spannable span = new SpannableString(detailDescription);
        span.setSpan(new ForegroundColorSpan(
                        DisplayUtils.getColor(R.color.grey_divider_ccc)
                ),
                (span.length() - hint.length()),
                (span.length()),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );
        return span;
    }

    public String getDetailRequirement() {
        // An empty field gives an empty string, even in the generated state.
        if (detailInput == null || TextUtils.isEmpty(detailInput.getText())) {
            return "";
        }

        // In the generated state the rebuilt description is returned, without the grey hint suffix
        // shown in the field.
        return detailInputActive ? buildDetailDescription() : detailInput.getText().toString();
    }

    /**
     * 判断是否登录，如果登录直接提交，未登录，弹出登录框
     */
    private void submitOrLogin() {
        // Nothing is sent unless the price check passes; without a login the dialog is tagged
        // BUYER, so onLoginEvent can submit after a successful login.
        if (validatePrice()) {
            if (UserSession.getInstance().isLogin()) {
                submit(buildSubmitRequest());
            } else {
                ((BaseActivity) activity).showLoginDialog(new LoginContract.LoginInfo(
                        DisplayUtils.getString(R.string.list_empty_login_hint), "",
                        "list_user_demand", LoginContract.LoginInfo.LoginSource.BUYER));
            }
        }
    }

    /**
     * 构建用户的需求信息
     *
     * @return 提交的需求信息
     */
    private BuyerInfo buildSubmitRequest() {
        BuyerInfo info = new BuyerInfo();
        // In the generated state the description already ends with the pick-up time, so the time
        // is appended only to typed text; with no time chosen, that leaves a trailing space.
        info.remark = detailInputActive ? carDetailRequirement : carDetailRequirement + " " + getCarTimeText;
        info.city = LocationUtil.getCityOrDefault();
        info.series = series;
        info.brand = brand;
        // An unset price is sent as an empty string.
        info.price = (price < 0D) ? "" : String.valueOf(price);
        // Age goes out as a 1-based list position when ageIndex is between 0 and length-2, so with
        // five options index 2 sends "3". The last option and an unset index fall back to
        // additionalAge, which sends "" when it is -1 and the stored filter bound otherwise.
        info.age = (ageIndex < 0 || ageIndex >= ageOptions.length - 1)
                ?
                (additionalAge <= -1) ? "" : String.valueOf(additionalAge)
                :
                String.valueOf(ageIndex + 1);
        return info;
    }

    private boolean validatePrice() {
        // Only a negative price fails, so 0 passes; on failure the field gets focus and the
        // keyboard opens.
        if (price < 0d) {
            ToastUtil.showToast(R.string.list_buyer_invalid_price_hint, Toast.LENGTH_LONG);
            priceInput.requestFocus();
            SoftInputUtils.showSoftInput(priceInput);
            return false;
        }
        return true;
    }

    public void submit(@NonNull BuyerInfo buyerInfo) {
        // The first attempt carries no verification code; SubmitCallback sends the request again
        // once a code is entered.
        doSubmit(buyerInfo, null, new SubmitCallback(activity, buyerInfo));
    }

    /**
     * 这个最终的提交代码就可以直接将用户的需求推送上去
     */
    private void doSubmit(BuyerInfo buyerInfo, String verifyCode, SubmitCallback callback) {
        SubmitCtrl.submitBuyerIntent(buyerInfo, verifyCode, callback);
    }

    /**
     * Links a submit to the list page: a start makes the list view retry and a finish makes it
     * refresh. A failure shows a toast, and a success does nothing more.
     */
    private class SubmitCallback extends VerifyCodeCallback<SubmitResponse> {

        private BuyerInfo buyerInfo;

        public SubmitCallback(@NonNull Activity activity, BuyerInfo buyerInfo) {
            super(activity);
            this.buyerInfo = buyerInfo;
        }

        @Override
        public void onStart() {
            super.onStart();
            BuyerFormController.this.callback.onRetry();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            BuyerFormController.this.callback.refresh();
        }

        @Override
        protected void onVerifyCodeSubmit(@Nullable String verifyCode) {
            // Sends the same BuyerInfo again with the entered code, reusing this callback.
            doSubmit(buyerInfo, verifyCode, this);
        }

        @Override
        protected void onSubmitSuccess(@NonNull SubmitResponse response) {
            // do nothing.
        }

        @Override
        protected void onSubmitFailed(@Nullable SubmitResponse response) {
            ToastUtil.showToast(R.string.list_submit_buyer_fail);
        }
    }

    public String buildDetailDescription() {
        StringBuilder builder = new StringBuilder();
        FilterManager manager = FilterManager.getInstance();

        // Walks the filter types in enum declaration order, so the description follows that order.
        for (FilterType t : FilterType.values()) {
            // Skips the types that have their own form field (brand, series, price, age), along
            // with the other listed types.
            if (t == FilterType.FILTER_CITY ||
                    t == FilterType.FILTER_BRAND ||
                    t == FilterType.FILTER_CAR_SERIES ||
                    t == FilterType.FILTER_PRICE ||
                    t == FilterType.FILTER_SEQ ||
                    t == FilterType.FILTER_SORT ||
                    t == FilterType.FILTER_START ||
                    t == FilterType.FILTER_ROWS ||
                    t == FilterType.FILTER_AGE) {
                continue;
            }

            Map<String, FilterInfo> filterInfoMap = manager.getFilterInfos(t);
            if (filterInfoMap != null && !filterInfoMap.isEmpty()) {
                // Each description is followed by one space. Descriptions "A" and "B" with pick-up
                // time "C" give "A B C"; with no time, a trailing space remains.
                for (FilterInfo filterInfo : filterInfoMap.values()) {
                    builder.append(filterInfo.filterDesc);
                    builder.append(" ");
                }
            }
        }
        if (!TextUtils.isEmpty(getCarTimeText)) {
            builder.append(getCarTimeText);
        }
        return builder.toString();
    }

    /*
        登录事件的处理
     */

    public boolean onLoginEvent(LoginEvent e) {
        // Any BUYER-sourced event counts as handled, even a failed login, which simply submits
        // nothing.
        boolean handled = false;
        if (e.loginInfo != null && e.loginInfo.source == LoginContract.LoginInfo.LoginSource.BUYER) {
            if (e.isLogin) {
                // 直接提交
                submit(buildSubmitRequest());
            }
            handled = true;
        }
        return handled;
    }

    /**
     * 更新品牌车系
     */
    public boolean handleBrandResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        // A result that is not OK is never handled, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            return handled;
        }
        if (requestCode == CarListConstants.REQUEST_CODE_BRAND) {
            final String brand = data.getStringExtra("param_brand_name");
            String series = "";
            // Series is read only when a brand came back; null values become empty strings.
            if (!TextUtils.isEmpty(brand)) {
                series = data.getStringExtra("param_brand_series");
            }

            this.brand = (brand == null) ? "" : brand;
            this.series = (series == null) ? "" : series;

            // The views exist only after createView; before that, needsRefresh makes the next
            // refresh keep this brand instead of reloading it from the filters.
            if (brandView != null && seriesView != null) {
                updateBrandText();
                needsRefresh = false;
            } else {
                needsRefresh = true;
            }
            handled = true;
        }
        return handled;
    }

    public interface IndexProvider {
        public int getIndex();
    }
}
