/*
 * Binds the detail page's car-info block to a DetailPageData. It fills an image carousel with a
 * page indicator and dealer label, the title and prices, a price-analysis panel with an interval
 * diagram, a credit installment row, a guide text, and a grid of advance-info cells drawn on a
 * canvas. createView inflates the layout and caches strings, drawables, sizes and colors into
 * fields that bindView and its helpers read later, so createView must run before bindView. Most
 * user actions go to DetailPageController (appointments, dialogs, scrolling) or are posted as item
 * objects through EventDispatcher. One BargainInputController is shared: bindBargain registers it
 * with the page, and unbind hides it and refreshes the page.
 */
package com.zaldevan.carapp.detailpage.viewprovider;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointConstants;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.business.appoint.price.PriceAppointInfo;
import com.zaldevan.carapp.business.appoint.price.PriceAppointUtil;
import com.zaldevan.carapp.business.offerprice.OfferPriceState;
import com.zaldevan.carapp.data.installment.InstallmentInfo;
import com.zaldevan.carapp.data.installment.InstallmentMapper;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.bargain.BargainInputController;
import com.zaldevan.carapp.detailpage.data.DetailInfoHelper;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.detailpage.html.StrikethroughTagHandler;
import com.zaldevan.carapp.detailpage.html.TextSizeTagHandler;
import com.zaldevan.carapp.detailpage.info.CarPageListItem;
import com.zaldevan.carapp.detailpage.info.EditableItem;
import com.zaldevan.carapp.detailpage.info.LinkItem;
import com.zaldevan.carapp.detailpage.info.SimpleTextItem;
import com.zaldevan.carapp.detailpage.viewprovider.assurance.ServiceChargeViewProvider;
import com.zaldevan.carapp.guide.GuideDocUseCase;
import com.zaldevan.carapp.home.SimpleGridView;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.PriceIntervalView;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.textview.CombinePriceInput;
import com.zaldevan.carapp.view.textview.ExtendedTextView;
import com.zaldevan.carapp.view.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarInfoViewProvider extends BaseViewProvider {
    private String priceTitle;  // 格式字串
    private String soldPriceTitle;  // 格式字串
    private String newPriceTitle;  // 格式字串
    private String ownerPriceTitle;  // 格式字串
    /**
     * Takes the down payment and the monthly fee; used only when the installment has no ready-made
     * detail page text.
     */
    private String creditDescFormat;
    private String giftAfterSaleTitle;
    /**
     * Vertical gap in pixels between the content line and the title line inside each advance-info
     * grid cell.
     */
    private int itemSpaceSize;
    /**
     * Created anew in every createView call and bound in bindAdvanceInfo, so bindView must not run
     * before createView.
     */
    private ServiceChargeViewProvider priceAnalysisHelper;
    /**
     * Created once per provider and reused across binds; each bindBargain registers it with the
     * page, and unbind hides it again.
     */
    private BargainInputController bargainHelper = new BargainInputController();

    private DetailPageController detailPage;

    private int mainColor;
    /**
     * These three drawables get their bounds in createView because setCompoundDrawables draws them
     * with whatever bounds they already have.
     */
    private Drawable priceAnalysisIcon;
    private Drawable unfoldArrowIcon;
    private Drawable downArrowIcon;
    /**
     * Pixel sizes, applied with COMPLEX_UNIT_PX in bindView; the smaller one is used when the sold
     * price is shown.
     */
    private int priceTextSize;
    private int smallPriceTextSize;
    /**
     * A single Animation instance that every page switch reuses to fade out the dealer label.
     */
    private Animation fadeOutAnimation;

    private String newCarPriceLabel;
    private String carPriceLabel;
    private String dealerCarPriceLabel;

    /**
     * Texts for the price-analysis chip, chosen in bindView from the OfferPriceState of the price
     * remind type.
     */
    private String priceGreatLabel;
    private String priceProperLabel;
    private String priceHighLabel;

    private String paramDetailTitle;
    /**
     * Builds a one-based page indicator, for example position 2 of 12 images gives "3/12".
     */
    private static final String PAGE_INDEX_FORMAT = "%d/%d";

    /**
     * Filled with base.mileage to form the content of the first grid cell.
     */
    private String mileageContentFormat;
    private String mileageTitle;
    private String licensedDataTitle;
    private String cityTitle;
    private String emissionTitle;
    private String transmissionTitle;
    private String displacementTitle;
    /**
     * Read by the grid's drawItem, which switches paint color and size between the content line
     * and the title line.
     */
    private int contentColor;
    private int titleColor;
    private int titleTextSize;
    private int contentTextSize;

    /**
     * Keeps its own typed reference to the controller, because the helpers call controller methods
     * such as appoint, scrollToView and getPosition.
     */
    public CarInfoViewProvider(@NonNull DetailPageController detailPage) {
        super(detailPage);
        this.detailPage = detailPage;
    }

    @Override
    public View createView(ViewGroup parent) {
        // Inflated without attaching, so the caller adds the returned view to the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_car_info, parent, false);
        priceAnalysisHelper = new ServiceChargeViewProvider(detailPage);
        // 加载默认的title字串
        Resources res = view.getResources();
        newCarPriceLabel = res.getString(R.string.common_new_car_price);
        carPriceLabel = res.getString(R.string.common_car_price);
        dealerCarPriceLabel = res.getString(R.string.common_dealer_car_price);
        priceGreatLabel = res.getString(R.string.detail_price_great);
        priceProperLabel = res.getString(R.string.detail_price_proper);
        priceHighLabel = res.getString(R.string.detail_price_high);
        priceAnalysisIcon = res.getDrawable(R.drawable.priceanalysis_red_42);
        // Bounds use the minimum width and height; without them setCompoundDrawables would show
        // nothing for these icons.
        priceAnalysisIcon.setBounds(0, 0, priceAnalysisIcon.getMinimumWidth(), priceAnalysisIcon.getMinimumHeight());
        unfoldArrowIcon = res.getDrawable(R.drawable.down_unfold_red_24);
        unfoldArrowIcon.setBounds(0, 0, unfoldArrowIcon.getMinimumWidth(), unfoldArrowIcon.getMinimumHeight());
        downArrowIcon = res.getDrawable(R.drawable.down_red_24);
        downArrowIcon.setBounds(0, 0, downArrowIcon.getMinimumWidth(), downArrowIcon.getMinimumHeight());
        paramDetailTitle = res.getString(R.string.detail_param_detail_title);
        // getDimensionPixelSize rounds the sp dimension to whole pixels, which is why the sizes
        // are later applied as pixel units.
        priceTextSize = res.getDimensionPixelSize(R.dimen.tv_25_sp);
        smallPriceTextSize = res.getDimensionPixelSize(R.dimen.tv_12_sp);
        // Price strings, the main color and the fade animation must be loaded here, since bindView
        // formats and applies them on every bind.
        loadPriceStrings(res);
        loadAdvanceInfoStrings(res);
        return view;
    }


    /**
     * Loads the labels, sizes and colors of the advance-info grid; the offsets are truncated to
     * whole pixels by getDimensionPixelOffset.
     */
    private void loadAdvanceInfoStrings(Resources res) {
        mileageContentFormat = res.getString(R.string.detail_advance_info_mileage_content);
        mileageTitle = res.getString(R.string.detail_advance_info_mileage_title);
        // A format string that takes a year part and a month part, filled in bindAdvanceInfo from
        // the split licensed date.
        licensedDataTitle = res.getString(R.string.detail_licensed_data); //首次上牌时间
        cityTitle = res.getString(R.string.detail_advance_info_city_title);
        emissionTitle = res.getString(R.string.detail_advance_info_emission_title);
        transmissionTitle = res.getString(R.string.detail_advance_info_transmission_title);
        displacementTitle = res.getString(R.string.detail_advance_info_displacement_title);

        contentTextSize = res.getDimensionPixelOffset(R.dimen.detail_advance_info_content_text_size);
        titleTextSize = res.getDimensionPixelOffset(R.dimen.detail_advance_info_title_text_size);
        contentColor = res.getColor(R.color.detail_advance_info_content);
        titleColor = res.getColor(R.color.detail_advance_info_title);

        itemSpaceSize = res.getDimensionPixelOffset(R.dimen.detail_advance_info_space);
    }

    /**
     * Hands the confirm button, the combined price input and the statistics keys to the shared
     * bargain controller, then registers it with the page.
     */
    private void bindBargain(View priceBargain, @NonNull DetailPageData dataObj) {
        bargainHelper.bind(
                dataObj,
                (ExtendedTextView) priceBargain.findViewById(R.id.price_analysis_part_bargain_confirm),
                (CombinePriceInput) priceBargain.findViewById(R.id.price_analysis_part_bargain_input),
                detailPage,
                new BargainInputController.ButtonClick("detailpage_bargain_pos_3", "detail_price_evaluate")
        );
        // Runs on every bind; unbind calls hideActionItem with the same controller.
        detailPage.addBargainListener(bargainHelper);
    }

    /**
     * The appointment button builds its request from the data at click time; NoDoubleClickListener
     * filters repeated taps.
     */
    private void bindAppoint(View priceBargain, @NonNull final DetailPageData dataObj) {
        priceBargain.findViewById(R.id.car_info_part_appoint).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // createInfo can return null, in which case the click does nothing at all.
                PriceAppointInfo info = PriceAppointUtil.createInfo(
                        dataObj, "详情页-Android-降价通知-1", "detailpage_appoint_pos_2"
                );
                if (info != null) {
                    detailPage.appoint(info);
                }
            }
        });
    }

    /**
     * The consult dial button always sends a DETAIL type appointment for this car id.
     */
    private void bindPriceDial(final View priceBargain, @NonNull final DetailPageData dataObj) {
        priceBargain.findViewById(R.id.price_analysis_desc_normal_price_dial).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailPage.appoint(
                                new AppointRequest(
                                        dataObj.car_id,
                                        "详情页-Android-预约咨询-1",
                                        "detailpage_consult_pos_1",
                                        AppointConstants.AppointType.DETAIL
                                )
                        );
                    }
                }
        );
    }

    /**
     * Returns without binding either the service-charge helper or the grid when the data fails its
     * validity check.
     */
    private void bindAdvanceInfo(View carInfo, @NonNull DetailPageData dataObj) {
        if (!dataObj.checkModelDataVaild()) {
            return;
        }
        priceAnalysisHelper.bind(carInfo, dataObj);

        SimpleGridView gridView = (SimpleGridView) carInfo.findViewById(R.id.advance_info);
        // Captured by both the grid adapter and the click listener; list order is the grid index,
        // so the emission cell stays fourth.
        final List<AdvanceInfoItem> items = new ArrayList<>();
        String mileageContent = String.format(mileageContentFormat, dataObj.base.mileage);
        items.add(new AdvanceInfoItem(mileageTitle, mileageContent));

        // splitPair's first two entries go into licensedDataTitle as year and month, while the
        // cell content shows base.licensed.
        String[] splitLicensedYearMonth = DetailInfoHelper.splitPair(dataObj.base.licensed_date);
        items.add(new AdvanceInfoItem(String.format(licensedDataTitle, splitLicensedYearMonth[0], splitLicensedYearMonth[1]), dataObj.base.licensed));

        items.add(new AdvanceInfoItem(cityTitle, dataObj.base.licensed_city));

        // The emission cell's title is the emission format filled with the emission value, and its
        // content is the raw value.
        String emissionContent = String.format(emissionTitle, dataObj.base.emission);
        // Intrinsic bounds are set here because drawItem draws the icon directly and reads its
        // bounds height for centering.
        Drawable icon = carInfo.getResources().getDrawable(R.drawable.ic_detail_warning);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        // Only the emission cell carries a listener; it opens the controller's simple dialog.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailPage.showSimpleDialog();
            }
        };

        items.add(new AdvanceInfoItem(emissionContent, dataObj.base.emission, icon, clickListener));
        items.add(new AdvanceInfoItem(transmissionTitle, dataObj.base.transmission));
        items.add(new AdvanceInfoItem(displacementTitle, dataObj.base.displacement));
        // getItemText returns an empty string because drawItem paints both lines itself.
        gridView.setAdapter(new SimpleGridView.GridAdapter() {
            @Override
            public String getItemText(int index) {
                return "";
            }

            @Override
            public boolean drawItem(Canvas canvas, int index, int l, int r, Paint paint) {
                AdvanceInfoItem item = items.get(index);

                // Height of the two-line block: content size plus title size plus the gap.
                int realHeight = contentTextSize + titleTextSize + itemSpaceSize;
                paint.setColor(contentColor);
                paint.setTextSize(contentTextSize);
                Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();

                int startX = 0;
                // Centers the block in the span r and moves down by the ascent to reach the
                // baseline. For example, with r = 120, content 40, title 24 and gap 8, realHeight
                // is 72, the top is 24, and an ascent of -37 gives a baseline of 61.
                int startY = (r - realHeight) / 2 - fontMetricsInt.ascent;
                canvas.drawText(item.content, startX, startY, paint);
                // 画图标
                if (item.icon != null) {
                    // The icon sits 3 pixels to the right of the measured content text.
                    float iconX = paint.measureText(item.content) + 3;
                    // Centers the icon within the ascent area under the block's top and shifts it
                    // down by a quarter of the descent.
                    float iconY = (r - realHeight) / 2 + (-fontMetricsInt.ascent - item.icon.getBounds().height()) / 2 + fontMetricsInt.descent / 4;
                    // save and restore keep the translate from moving the title text drawn
                    // afterwards.
                    canvas.save();
                    canvas.translate(iconX, iconY);
                    item.icon.draw(canvas);
                    canvas.restore();
                }
                // The title baseline is one content size plus the gap lower; in the example above
                // 61 + 40 + 8 gives 109.
                startY = startY + contentTextSize + itemSpaceSize;

                paint.setColor(titleColor);
                paint.setTextSize(titleTextSize);
                canvas.drawText(items.get(index).title, startX, startY, paint);
                return true;
            }
        });
        // Calls the cell's listener with a null view; cells built with the two-argument
        // constructor have no listener and ignore taps.
        gridView.setItemClickListener(new SimpleGridView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                AdvanceInfoItem item = items.get(position);
                if (item.clickListener != null) {
                    item.clickListener.onClick(null);
                }
            }
        });
    }

    /**
     * An immutable grid cell; the two-argument constructor leaves icon and click listener null.
     */
    private static class AdvanceInfoItem {
        public final String title;
        public final String content;
        public final Drawable icon;
        public final View.OnClickListener clickListener;

        public AdvanceInfoItem(String title, String content) {
            this(title, content, null, null);
        }

        public AdvanceInfoItem(String title, String content, Drawable icon, View.OnClickListener clickListener) {
            this.title = title;
            this.content = content;
            this.icon = icon;
            this.clickListener = clickListener;
        }
    }

    /**
     * Hides the guide container when base is missing or invalid, when the car is sold, or when no
     * text resolves for it.
     */
    private void bindGuideDoc(View carInfo, @NonNull final DetailPageData dataObj) {
        if (dataObj.base == null || !dataObj.base.checkModelDataVaild() || dataObj.base.sold) {
            carInfo.findViewById(R.id.guide_container).setVisibility(View.GONE);
            return;
        }

        // GuideDocUseCase picks the text to show from the guide doc, the repeated doc and the car
        // id.
        final String guideDoc = GuideDocUseCase.getInstance().resolveCity(dataObj.base.guide_doc, dataObj.base.repeated_doc, dataObj.car_id);
        if (TextUtils.isEmpty(guideDoc)) {
            carInfo.findViewById(R.id.guide_container).setVisibility(View.GONE);
            return;
        }

        // The show event is logged on every bind in which the guide text is visible.
        Map<String, String> params = new ArrayMap<>();
        params.put("guide_doc", guideDoc);
        params.put("car_id", dataObj.car_id);
        StatisticUtils.logEventWithParams("detail_guide_doc_show", params);

        carInfo.findViewById(R.id.guide_container).setVisibility(View.VISIBLE);
        ((TextView) carInfo.findViewById(R.id.detail_guide_doc)).setText(guideDoc);
        // This appointment is sent with an empty position key, unlike the other appointment
        // buttons.
        carInfo.findViewById(R.id.detail_guide_doc_appoint).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                detailPage.appoint(new AppointRequest(
                        dataObj.car_id,
                        "详情页-Android-预约咨询-8",
                        "",
                        AppointConstants.AppointType.DETAIL
                ));
            }
        });
    }

    /**
     * Returns an empty list when there is no evaluation or display is 0. Otherwise it returns five
     * helpers in a fixed order: the high and low individual prices as boundaries, the new car
     * price, the dealer retail price, and the owner price.
     */
    private List<PriceIntervalView.PriceHelper> buildPriceIntervals(@Nullable DetailPageData.PriceEvaluate dataObj, boolean isDealer) {
        List<PriceIntervalView.PriceHelper> priceIntervalList;
        if (dataObj == null || dataObj.display == 0) {
            priceIntervalList = new ArrayList<>(0);
            return priceIntervalList;
        }
        priceIntervalList = new ArrayList<>();
        PriceIntervalView.PriceHelper price;
        price = new PriceIntervalView.PriceHelper(dataObj.individual_high_price);
        price.setBoundary(true);
        priceIntervalList.add(price);
        price = new PriceIntervalView.PriceHelper(dataObj.individual_low_price);
        price.setBoundary(true);
        priceIntervalList.add(price);
        price = new PriceIntervalView.PriceHelper(dataObj.new_car_price, newCarPriceLabel);
        priceIntervalList.add(price);
        price = new PriceIntervalView.PriceHelper(dataObj.dealer_retail_price, dealerCarPriceLabel);
        // The dealer entry always stays in the list but is hidden unless the car is a dealer car.
        price.setHidden(!isDealer);
        priceIntervalList.add(price);
        // The owner price is the only entry built with the third argument true.
        price = new PriceIntervalView.PriceHelper(dataObj.owner_price, carPriceLabel, true);
        priceIntervalList.add(price);

        return priceIntervalList;
    }

    /**
     * Loads price format strings, the main color used for the suggested price span, and the label
     * fade animation.
     */
    private void loadPriceStrings(Resources res) {
        priceTitle = res.getString(R.string.detail_price);
        soldPriceTitle = res.getString(R.string.detail_sold_price);
        newPriceTitle = res.getString(R.string.detail_new_price);
        ownerPriceTitle = res.getString(R.string.detail_owner_price);
        creditDescFormat = res.getString(R.string.detail_credit_desc);
        giftAfterSaleTitle = res.getString(R.string.detail_gift_after_sale_contain);
        mainColor = res.getColor(R.color.mainColor500);
        // Loaded with the application instance rather than the view context, so a single animation
        // object serves every bind.
        fadeOutAnimation = AnimationUtils.loadAnimation(
                CarApp.getInstance(), R.anim.b2c_label_fade_out);
    }

    /**
     * Leaves the view untouched when data is null or invalid. Otherwise the images, bargain,
     * appointment and guide sections are bound first, then prices, credit, price analysis and
     * config, and the advance-info grid last.
     */
    @Override
    public void bindView(View carInfo, @Nullable final DetailPageData dataObj, int position) {
        if (dataObj == null || !dataObj.checkModelDataVaild()) {
            return;
        }

        // The controller refreshes the view before any section is bound.
        detailPage.refreshView(carInfo, dataObj);
        // 详情页上方的图片 和图片下面的 车id b2c标签
        bindImages(carInfo, dataObj);

        // 降价和预约
        bindBargain(carInfo, dataObj);
        bindAppoint(carInfo, dataObj);

        bindGuideDoc(carInfo, dataObj);

        View bottomPart = carInfo.findViewById(R.id.car_info_part_container);
        View splitLineView = carInfo.findViewById(R.id.car_info_spit_line);
        // Sold cars hide the bottom part and its split line; the else branch restores them on a
        // recycled view.
        if (dataObj.base.sold) {
            bottomPart.setVisibility(View.GONE);
            splitLineView.setVisibility(View.GONE);
        } else {
            bottomPart.setVisibility(View.VISIBLE);
            splitLineView.setVisibility(View.VISIBLE);
        }

        bindPriceDial(carInfo, dataObj);

        // The bargain button logs with an empty params map, records the first submit, then asks
        // the page to perform the car-info action.
        carInfo.findViewById(R.id.car_info_part_bargain).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<>();
                        detailPage.recordFirstSubmit("砍价");
                        StatisticUtils.logEventWithParams(
                                "detailpage_price_analysis_below_bargain_click", params
                        );
                        detailPage.performAction("detail_pos_car_info");
                    }
                }
        );

        // 车辆型号  标题内容
        ((TextView) carInfo.findViewById(R.id.car_name)).setText(dataObj.base.title);

        boolean useSold;
        // The sold price is used only if the car is sold, sold_price is positive, and the page was
        // opened from bookmark, bargain_record or sell_page. For example, a sold car with
        // sold_price 0 still shows the regular price.
        useSold = dataObj.base.sold && dataObj.base.sold_price > 0 && (TextUtils.equals(dataObj.first_hop, "bookmark") || TextUtils.equals(dataObj.first_hop, "bargain_record") || TextUtils.equals(dataObj.first_hop, "sell_page"));

        // 车的价格
        String carPrice = String.format(
                useSold ? soldPriceTitle : priceTitle,
                useSold ? dataObj.base.sold_price : dataObj.base.price
        );
        TextView priceTv = (TextView) carInfo.findViewById(R.id.price);
        // The cached sizes are already pixels, so COMPLEX_UNIT_PX prevents a second scaling; sold
        // prices use the smaller size.
        priceTv.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                useSold ? smallPriceTextSize : priceTextSize
        );
        // The price text is HTML, and TextSizeTagHandler handles its custom size tags.
        priceTv.setText(
                Html.fromHtml(carPrice, null, new TextSizeTagHandler()));

        // 新车价
        String newCarPrice = String.format(
                useSold ? ownerPriceTitle : newPriceTitle,
                useSold ? dataObj.base.price : dataObj.base.newcar_price
        );
        TextView newCarPriceTv = (TextView) carInfo.findViewById(R.id.new_car_price);
        newCarPriceTv.setText(
                Html.fromHtml(newCarPrice, null, new StrikethroughTagHandler()));
        // Tapping opens a dialog with the pre-tax new car price and the tax, then logs an event.
        newCarPriceTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                detailPage.showPriceDialog(dataObj.base.pre_tax_newcar_price, dataObj.base.tax);
                StatisticUtils.logEvent("detail_new_car_price_click");
            }
        });

        bindCreditInstallment(carInfo, dataObj);

        // 车辆价格分析
        final TextView priceAnalysisView = (TextView) carInfo.findViewById(R.id.price_analysis);
        // Reset to INVISIBLE on every bind so a recycled view without an evaluation hides the chip
        // but keeps its space.
        priceAnalysisView.setVisibility(View.INVISIBLE);
        // The panel needs an evaluation with display 1, an unsold car, and a valid price remind
        // whose state is not EVALUATE_PRICE_EMPTY.
        if (dataObj.price_evaluate != null &&
                dataObj.price_evaluate.display == 1 &&
                !dataObj.base.sold &&
                dataObj.price_evaluate.price_remind != null &&
                dataObj.price_evaluate.price_remind.checkModelDataVaild() &&
                OfferPriceState.fromCode(dataObj.price_evaluate.price_remind.type) !=
                        OfferPriceState.EVALUATE_PRICE_EMPTY) {
            priceAnalysisView.setVisibility(View.VISIBLE);
            final View descContainer = carInfo.findViewById(R.id.price_analysis_desc_container);
            View normalPriceContainerView = carInfo.findViewById(R.id.price_analysis_desc_normal_price_container);
            TextView bargainDescView = (TextView) carInfo.findViewById(R.id.price_analysis_part_bargain_desc);
            TextView suggestedPriceDescView = (TextView) carInfo.findViewById(R.id.price_analysis_part_suggested_price_desc);
            View bargainContainerView = carInfo.findViewById(R.id.price_analysis_part_bargain_container);

            // All four description parts are hidden first, then the grade shows some again; grades
            // other than 0 and 1 show none of them.
            normalPriceContainerView.setVisibility(View.GONE);
            bargainDescView.setVisibility(View.GONE);
            suggestedPriceDescView.setVisibility(View.GONE);
            bargainContainerView.setVisibility(View.GONE);

            // Grade 0 shows only the plain description with the dial button; grade 1 shows the
            // bargain description, the bargain input and, if present, the suggested price text.
            if (dataObj.price_evaluate.evaluate_grade == 0) {
                normalPriceContainerView.setVisibility(View.VISIBLE);
                TextView normalPriceView = (TextView) carInfo.findViewById(R.id.price_analysis_desc_normal_price);
                normalPriceView.setText(dataObj.price_evaluate.evaluate_desc);
            } else if (dataObj.price_evaluate.evaluate_grade == 1) {
                bargainDescView.setText(dataObj.price_evaluate.evaluate_desc);
                bargainDescView.setVisibility(View.VISIBLE);
                bargainContainerView.setVisibility(View.VISIBLE);

                String desc = DetailInfoHelper.getPriceRemindDesc(dataObj);
                if (!TextUtils.isEmpty(desc)) {
                    SpannableString spannableString = new SpannableString(desc);
                    // Colors from index 3 to the end in the main color; for a 10-character text,
                    // characters 3 to 9 are colored.
                    spannableString.setSpan(new ForegroundColorSpan(mainColor), 3, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    suggestedPriceDescView.setText(spannableString);
                    suggestedPriceDescView.setVisibility(View.VISIBLE);
                }
            }
            // 区间图
            final View diagramContainer = carInfo.findViewById(R.id.price_analysis_diagram_container);
            carInfo.findViewById(R.id.look_same_series_car_trade_history)
                    .setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onSingleClick(View v) {
                            LogUtil.log("lookSameSeriesCarTradeHistoryView click.....");
                            StatisticUtils.logEvent("detail_same_series_car_trade_history_btn_click");
                            // Posts the brand, series and page position so that a listener of
                            // EventDispatcher can open the series trade history.
                            EditableItem item = new EditableItem(dataObj.base.brand, dataObj.base.car_series, detailPage.getPosition());
                            EventDispatcher.post(item);
                        }
                    });
            PriceIntervalView priceIntervalView = (PriceIntervalView) carInfo.findViewById(R.id.price_analysis_diagram);
            // The dealer flag decides whether the dealer retail price entry is hidden in the
            // diagram.
            priceIntervalView.setPriceHelperList(buildPriceIntervals(dataObj.price_evaluate, dataObj.base.isDealerCar()));
            // A less-than-evaluate offer gives the great label, more-than gives the high label,
            // and any other state gives the proper label.
            OfferPriceState state = OfferPriceState.fromCode(dataObj.price_evaluate.price_remind.type);
            priceAnalysisView.setText(state == OfferPriceState.OFFER_LESS_THAN_EVALUATE_PRICE?
                    priceGreatLabel: state == OfferPriceState.OFFER_MORE_THAN_EVALUATE_PRICE?
                    priceHighLabel: priceProperLabel);
            // The arrow follows the diagram's current visibility, so a rebind keeps the icon
            // consistent with an already expanded panel.
            priceAnalysisView.setCompoundDrawables(priceAnalysisIcon, null,
                    diagramContainer.getVisibility() == View.VISIBLE ? downArrowIcon : unfoldArrowIcon, null);
            final View titleContainer = carInfo.findViewById(R.id.detail_price_title_container);
            // Each tap toggles the diagram and the description together and swaps the arrow;
            // expanding first scrolls the title container into view.
            priceAnalysisView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.umeng.analytics.MobclickAgent.onEvent(CarApp.getInstance(), "detail_price_analysis");
                    if (diagramContainer.getVisibility() == View.VISIBLE) {
                        diagramContainer.setVisibility(View.GONE);
                        descContainer.setVisibility(View.GONE);
                        priceAnalysisView.setCompoundDrawables(priceAnalysisIcon, null,
                                unfoldArrowIcon, null);
                    } else {
                        // 展开区间图的时候,滑动到顶部
                        detailPage.scrollToView(titleContainer);
                        diagramContainer.setVisibility(View.VISIBLE);
                        descContainer.setVisibility(View.VISIBLE);
                        priceAnalysisView.setCompoundDrawables(priceAnalysisIcon, null,
                                downArrowIcon, null);
                    }
                }
            });
        }

        // 配置详情
        carInfo.findViewById(R.id.param_detail).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                StatisticUtils.logEvent("detailpage_config");
                // Posts the params URL with the config title and page position for a listener to
                // open.
                EventDispatcher.post(new LinkItem(dataObj.base.params_url, paramDetailTitle, detailPage.getPosition()));
            }
        });

        // 承诺
        View promise = carInfo.findViewById(R.id.assume_info);
        // Sold cars hide the promise block; unsold ones show it again on a recycled view.
        if (dataObj.base.sold) {
            promise.setVisibility(View.GONE);
        } else {
            promise.setVisibility(View.VISIBLE);
        }
        // Bound last; it also binds the service-charge helper created in createView.
        bindAdvanceInfo(carInfo, dataObj);
    }

    /**
     * Hidden when there is no installment data or the car is sold.
     */
    private void bindCreditInstallment(View carInfo, @Nullable final DetailPageData dataObj) {
        View creditView = carInfo.findViewById(R.id.credit_container);
        if (dataObj.car_installment == null || dataObj.base.sold) {
            creditView.setVisibility(View.GONE);
            return;
        }

        creditView.setVisibility(View.VISIBLE);

        String detailPageDoc = dataObj.car_installment.getDetail_page_doc();
        // The server's detail page text wins; only when it is empty is the text built from the
        // down payment and the monthly fee.
        String creditDesc = TextUtils.isEmpty(detailPageDoc) ? String.format(
                creditDescFormat,
                dataObj.car_installment.getDown_payment(),
                dataObj.car_installment.getMonth_fee()
        ) : detailPageDoc;
        TextView creditDescView = (TextView) carInfo.findViewById(R.id.credit_desc);
        creditDescView.setText(creditDesc);
        View bargainContainer = creditView.findViewById(R.id.credit_button);
        bargainContainer.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("fh", dataObj.first_hop);
                // The popup parameter is added only while the controller reports content showing.
                if(detailPage.isContentShowing()) {
                    params.put("popup", "collect");
                }
                StatisticUtils.logEventWithParams("detail_instalment", params);
                // The mapper can return null; then nothing is posted and only a log message is
                // written.
                InstallmentInfo installmentInfo = InstallmentMapper.fromDetailPage(dataObj);
                if(installmentInfo != null){
                    // The installment is sent as JSON inside a SimpleTextItem together with the
                    // page position.
                    EventDispatcher.post(new SimpleTextItem(JsonUtil.toJson(installmentInfo), detailPage.getPosition()));
                } else {
                    LogUtil.logMessage("instalmentData is null!");
                }
            }
        });
    }

    /**
     * Public and also called from bindView; it returns early on null or invalid data, as bindView
     * does.
     */
    public void bindImages(View view, DetailPageData dataObj) {
        if (dataObj == null || !dataObj.checkModelDataVaild()) {
            return;
        }
        View soldFlag = view.findViewById(R.id.sold_flag);
        // INVISIBLE rather than GONE keeps the flag's space in the layout for unsold cars.
        soldFlag.setVisibility(dataObj.base.sold ? View.VISIBLE : View.INVISIBLE);

        TextView carId = (TextView) view.findViewById(R.id.car_id);
        // A null id shows an empty text; otherwise it is shown in upper case.
        carId.setText(dataObj.base.rrc_id == null ? "" : dataObj.base.rrc_id.toUpperCase());

        final TextView indicator = (TextView) view.findViewById(R.id.image_page_indicator);
        List<String> imageUrls = new ArrayList<>();
        // Flattens all image groups in order into one list, which sets both the carousel pages and
        // the indicator total.
        for (DetailPageData.ImageGroup imageGroup : dataObj.images) {
            imageUrls.addAll(imageGroup.image);
        }

        final int imagesCount = imageUrls.size();
        final boolean isDealerCar = dataObj.base.isDealerCar();

        final View b2cLabel = view.findViewById(R.id.b2c_label);
        ViewFlow detailCarImgViewFlow = (ViewFlow) view.findViewById(R.id.detail_car_img_viewflow);
        detailCarImgViewFlow.setAdapter(
                new BaseListAdapter<String>(view.getContext(), R.layout.detail_img_view, imageUrls) {
                    @Override
                    protected void convert(ItemViewHolder viewHolder, String item) {
                        // Null URLs are skipped, so that page keeps whatever image the recycled
                        // view already had.
                        if (item != null) {
                            viewHolder.setImageUrl(R.id.detail_car_img, item);
                        }
                    }
                }
        );
        detailCarImgViewFlow.setOnViewSwitchListener(
                new ViewFlow.OnViewSwitchListener() {
                    @Override
                    public void onSwitched(View view, int position) {
                        indicator.setText(String.format(PAGE_INDEX_FORMAT, position + 1,
                                imagesCount));
                        // The dealer label shows only on the first page of a dealer car; leaving
                        // that page fades it out once, since the fade runs only while it is
                        // visible.
                        if (isDealerCar && position == 0) {
                            // Clearing the animation first stops a running fade from hiding the
                            // label again.
                            b2cLabel.clearAnimation();
                            b2cLabel.setVisibility(View.VISIBLE);
                        } else if (b2cLabel.getVisibility() == View.VISIBLE) {
                            b2cLabel.startAnimation(fadeOutAnimation);
                            b2cLabel.setVisibility(View.GONE);
                        }
                    }
                }
        );
        detailCarImgViewFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                com.umeng.analytics.MobclickAgent.onEvent(CarApp.getInstance(), "detailpage_detail_image");
                // The full image page is requested only when carPageInfos is present; otherwise
                // the tap just logs the event.
                if (dataObj.carPageInfos != null) {
                    EventDispatcher.post(
                            new CarPageListItem(detailPage.getPosition(), dataObj.carPageInfos)
                    );
                }
            }
        });
        // Read after the adapter is set so the initial indicator and label match the page actually
        // shown, for example index 0 of 8 gives "1/8".
        int currentIndex = detailCarImgViewFlow.getmCurrentAdapterIndex();
        indicator.setText(String.format(PAGE_INDEX_FORMAT, currentIndex + 1, imagesCount));
        b2cLabel.setVisibility(isDealerCar && currentIndex == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the shared bargain controller's action item and refreshes the page, undoing what
     * bindBargain registered.
     */
    @Override
    public void unbind(View carInfo, DetailPageData dataObj) {
        detailPage.hideActionItem(bargainHelper);
        detailPage.refresh();
    }

}
