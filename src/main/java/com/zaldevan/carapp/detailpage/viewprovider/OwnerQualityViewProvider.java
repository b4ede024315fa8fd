/*
 * Builds and fills the detail-page section for seller, price, inspection and insurance
 * information, including the price and bargain input, consult and call buttons, the dealer or
 * individual owner header, the owner description, an insurance grid, car tags, the appraiser card
 * and an inspection-report grid. createView inflates the layout and caches format strings, pixel
 * sizes, colors and decoded bitmaps into fields. bindView reads those fields, so it must run after
 * createView; it fills each sub-part through private bind helpers. Both SimpleGridView sections
 * draw their cells directly on a canvas through adapters that capture lists built during the bind.
 * unbind clears image URLs, releases the question binder and hides the bargain action item that
 * was registered while binding.
 */
package com.zaldevan.carapp.detailpage.viewprovider;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointConstants;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.bargain.BargainInputController;
import com.zaldevan.carapp.detailpage.customview.DialogTextView;
import com.zaldevan.carapp.detailpage.data.DetailInfoHelper;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.detailpage.info.EmptyItem;
import com.zaldevan.carapp.detailpage.info.LinkItem;
import com.zaldevan.carapp.detailpage.info.NamedItem;
import com.zaldevan.carapp.detailpage.question.QuestionFieldBinder;
import com.zaldevan.carapp.home.SimpleGridView;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.CircleImageView;
import com.zaldevan.carapp.view.LeftRightAlignTextView;
import com.zaldevan.carapp.view.ScoreBoardView;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.common.AutoFeedLineViewGroup;
import com.zaldevan.carapp.view.textview.CombinePriceInput;
import com.zaldevan.carapp.view.textview.ExtendedTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnerQualityViewProvider extends BaseViewProvider {

    /**
     * Text placed in an insurance cell when an expiry pair fails isValidExpirePair.
     */
    private static final String EMPTY_VALUE = "-";

    /**
     * Two ideographic spaces used to indent the owner description.
     */
    private static final String IDEOGRAPHIC_INDENT = "\u3000\u3000";

    /**
     * Opened through the in-app webview route when the CADA identification prompt is tapped.
     */
    public static final String XING_REN_ZHENG_URL ="https://m.usedcar.example/xingrenzheng";
    /**
     * Horizontal gaps inside a detect cell: 1 sits between the icon area and the name, 2 follows
     * the name (doubled before the defect count), and 3 separates a text from the icon after it.
     */
    private int detectSpace1, detectSpace2, detectSpace3;

    /**
     * Decoded once in loadDimensions and reused for every detect-cell draw rather than decoded per
     * frame.
     */
    private Bitmap tipIcon;
    private String detectPattern;
    /**
     * Created once for each provider instance and rebound on every bindView; the same instance is
     * registered with the host and later passed to hideActionItem in unbind.
     */
    private BargainInputController bargainController;
    private QuestionFieldBinder qualityReportHelper;
    private int detectTextSize;
    private String ownerNameLabel;
    private String maleLabel;
    private Bitmap passIcon;
    private int smallTextSize;
    /**
     * Pixel offsets and resolved colors used by the detect-grid drawing code.
     */
    private int detectHeaderIconSize, detectIconMarginLeft, detectIconMarginRight,
            detectContentColor, detectDividerColor, arrowRightPadding;
    private Bitmap arrowIcon;
    private String carNumberLabel;
    private String appraiserInfoLabel;
    private String appraiserRejectionLabel;
    private String inspectResultPattern;
    private int paddingLarge;
    private int paddingSmall;

    public OwnerQualityViewProvider(@NonNull DetailPageController host) {
        super(host);
        bargainController = new BargainInputController();
        qualityReportHelper = new QuestionFieldBinder();
    }

    /**
     * The layout is inflated unattached (false) so the parent list can add it itself. The resource
     * loads that follow are done here because bindView and the grid adapters format and draw with
     * these fields. Calling bindView first would leave them null or zero.
     */
    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_owner_quality_info,
                parent, false);
        Resources resources = parent.getResources();
        paddingLarge = resources.getDimensionPixelOffset(R.dimen.common_padding_10dp);
        paddingSmall = resources.getDimensionPixelOffset(R.dimen.common_padding_3dp);
        loadStrings(resources);
        loadDimensions(resources);
        loadInsuranceStrings(resources);
        // The banner click posts an EmptyItem carrying the host's position, so whoever listens on
        // EventDispatcher handles it.
        bindBottomBanner(view);
        return view;
    }

    private void bindBottomBanner(View view) {
        View bannerView = view.findViewById(R.id.detect_bottom_banner);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDispatcher.post(new EmptyItem(host.getPosition()));
            }
        });
    }

    /**
     * These are format patterns consumed by String.format in bindView and bindOwnerInfo, not final
     * display text.
     */
    private void loadStrings(Resources resources) {
        ownerNameLabel = resources.getString(R.string.detail_owner_name);
        maleLabel = resources.getString(R.string.common_male);
        carNumberLabel = resources.getString(R.string.detail_quality_car_number);
        appraiserInfoLabel = resources.getString(R.string.detail_appraiser_info);
        appraiserRejectionLabel = resources.getString(R.string.detail_appraiser_rejection);
        inspectResultPattern = resources.getString(R.string.detail_quality_inspect_result_pattern);
    }

    /**
     * Runs even for sold cars; bindView only hides the surrounding containers.
     */
    private void bindBargain(View view, @NonNull DetailPageData data) {
        ExtendedTextView confirm = (ExtendedTextView) view.findViewById(R.id.owner_info_part_bargain_confirm);
        CombinePriceInput combinePriceInput = (CombinePriceInput)
                view.findViewById(R.id.owner_info_part_bargain_input);
        // The ButtonClick carries two fixed statistics keys that identify this on-page position of
        // the bargain button.
        bargainController.bind(data, confirm, combinePriceInput, host,
                new BargainInputController.ButtonClick("detailpage_bargain_pos_4",
                        "detail_pos_owner_info"));
        // Registration happens on every bind; unbind removes the controller's action item through
        // hideActionItem.
        host.addBargainListener(bargainController);

        TextView priceTextView = (TextView) view.findViewById(R.id.owner_info_part_price);
        // The price is shown as its String.valueOf form plus a fixed unit suffix. For example, a
        // price of 12.5 becomes "12.5" followed by the suffix.
        priceTextView.setText(String.valueOf(data.base.price) + "万");

        TextView suggestedPriceDesc = (TextView) view.findViewById(R.id.owner_info_part_suggested_price_desc);
        // Hidden first so a recycled view does not keep the previous car's reminder when the new
        // car has none.
        suggestedPriceDesc.setVisibility(View.GONE);
        String priceRemindDesc  = DetailInfoHelper.getPriceRemindDesc(data);
        if(!TextUtils.isEmpty(priceRemindDesc)) {
            suggestedPriceDesc.setText(priceRemindDesc);
            suggestedPriceDesc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the consult button and then picks one of three states for the call and question area.
     */
    private void bindConsult(View view, @Nullable final DetailPageData data) {
        View consultButton = view.findViewById(R.id.consult);
        consultButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                host.appoint(new AppointRequest(
                        data.car_id,
                        "\u8be6\u60c5\u9875-Android-\u9884\u7ea6\u54a8\u8be2-4",
                        "",
                        AppointConstants.AppointType.CONSULT));
                // "fh" carries data.first_hop. "popup"="collect" is added only while the host
                // reports its content as showing.
                Map<String, String> params = new HashMap<>();
                params.put("fh", data.first_hop);
                if (host.isContentShowing()) {
                    params.put("popup", "collect");
                }
                StatisticUtils.logEventWithParams("detail_phone_middle1", params);
                EventDispatcher.post(new NamedItem(
                        "detail_phone_middle1", host.getPosition()));
            }
        });
        // A sold car hides both the call button and the question box. Otherwise quiz_display
        // selects the question box, bound through QuestionFieldBinder. Failing that, the plain
        // call button is shown with its own appointment source key.
        if (data.base.sold) {
            view.findViewById(R.id.quality_info_call).setVisibility(View.GONE);
            view.findViewById(R.id.quality_info_question_container).setVisibility(View.GONE);
        } else if (data.test_report.quiz_display) {
            view.findViewById(R.id.quality_info_call).setVisibility(View.GONE);
            view.findViewById(R.id.quality_info_question_container).setVisibility(View.VISIBLE);
            TextView questionField = (TextView) view.findViewById(R.id.question_field);
            qualityReportHelper.bind(questionField, data.car_id, host);
        } else {
            view.findViewById(R.id.quality_info_question_container).setVisibility(View.GONE);
            view.findViewById(R.id.quality_info_call).setVisibility(View.VISIBLE);
            view.findViewById(R.id.quality_info_call).setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    host.appoint(new AppointRequest(
                            data.car_id,
                            "\u8be6\u60c5\u9875-Android-\u9884\u7ea6\u54a8\u8be2-5",
                            "detailpage_phone_pos_3",
                            AppointConstants.AppointType.CONSULT));
                }
            });
        }

    }

    @Override
    public void bindView(View view, @Nullable final DetailPageData data, int position) {
        // An absent or invalid model leaves the view exactly as it was, including any earlier
        // car's content.
        if (data == null || !data.checkModelDataVaild()) {
            return;
        }
        final View priceTag = view.findViewById(R.id.owner_info_part_price_tag);
        final View bargain = view.findViewById(R.id.owner_info_part_bargain);
        final View consult = view.findViewById(R.id.consult);
        // These three containers are toggled in both directions because the view may be reused for
        // a car with a different sold state.
        if (data.base.sold) {
            priceTag.setVisibility(View.GONE);
            bargain.setVisibility(View.GONE);
            consult.setVisibility(View.GONE);
        } else {
            priceTag.setVisibility(View.VISIBLE);
            bargain.setVisibility(View.VISIBLE);
            consult.setVisibility(View.VISIBLE);
        }
        // The helper order matters only for shared views: bindConsult also changes
        // quality_info_call visibility, and bindOwnerInfo sets the phone button state.
        bindBargain(view, data);
        bindConsult(view, data);
        bindOwnerInfo(view, data);
        DialogTextView ownerDesc = (DialogTextView) view.findViewById(R.id.owner_desc);
        ownerDesc.setText(IDEOGRAPHIC_INDENT + data.owner.owner_desc);
        bindInsuranceInfo(view, data);
        bindCarTags(view, data);

        TextView rrcIdField = (TextView) view.findViewById(R.id.evaluate_car_number);
        // A null rrc_id becomes "" so the pattern shows no "null" text; otherwise the ID is
        // upper-cased before formatting.
        rrcIdField.setText(String.format(carNumberLabel, data.base.rrc_id == null ? "" : data.base.rrc_id.toUpperCase()));

        CircleImageView appraiserImg = (CircleImageView) view.findViewById(R.id.appraiser_img);
        appraiserImg.setImageUrl(data.test_report.tester.photo_url);
        TextView nameField = (TextView) view.findViewById(R.id.appraiser_name);
        nameField.setText(data.test_report.tester.name);

        bindCadaCertification(view,data);

        TextView appraiserInfo = (TextView) view.findViewById(R.id.appraiser_brief);

        appraiserInfo.setText(String.format(appraiserInfoLabel,
                data.test_report.tester.title, data.test_report.tester.id));
        appraiserInfo.setSingleLine(true);

        ScoreBoardView scoreView = (ScoreBoardView) view.findViewById(R.id.appraiser_star);
        scoreView.setScore(data.test_report.tester.star);

        TextView appraiserRejectionView = (TextView)view.findViewById(R.id.appraiser_rejection);
        // A negative rejection value hides the line, while zero or above is formatted into the
        // label.
        if(data.test_report.tester.rejection >=0){
            appraiserRejectionView.setVisibility(View.VISIBLE);
            appraiserRejectionView.setText(
                    String.format(appraiserRejectionLabel,data.test_report.tester.rejection));
        } else {
            appraiserRejectionView.setVisibility(View.GONE);
        }

        // The container becomes clickable only when a tester URL exists. The else branch removes
        // the listener and hides the detail marker so a recycled view cannot open the previous
        // appraiser's page.
        if(!TextUtils.isEmpty(data.test_report.tester.tester_url)){
            view.findViewById(R.id.appraiser_info_container)
                    .setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    Router.getInstance().routeUri(
                            new CustomURI("rrc://webview")
                                    .addQueryParam("url",
                                            data.test_report.tester.tester_url),
                            RoutingPolicy.OpenMode.INNER
                    );
                }
            });
            view.findViewById(R.id.appraiser_detail).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.appraiser_info_container).setOnClickListener(null);
            view.findViewById(R.id.appraiser_detail).setVisibility(View.GONE);
        }
        LeftRightAlignTextView detectLabel = (LeftRightAlignTextView)
                view.findViewById(R.id.detect_report);
        detectLabel.setText(String.format(inspectResultPattern, data.test_report.tester.tester_desc));

        bindDetectReport(view, data);
    }

    /**
     * Shows the certification row only when test_report is present and its CADACertification flag
     * is true; the prompt then opens XING_REN_ZHENG_URL inside the app.
     */
    private void bindCadaCertification(View view, @Nullable final DetailPageData data) {
        if(data.test_report != null && data.test_report.CADACertification){
            view.findViewById(R.id.rl_cada_identification_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_cada_identification_prompt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.getInstance().routeUri(new CustomURI("rrc://webview")
                                    .addQueryParam("url", XING_REN_ZHENG_URL),
                            RoutingPolicy.OpenMode.INNER);
                }
            });

        } else {
            view.findViewById(R.id.rl_cada_identification_container).setVisibility(View.GONE);
        }
    }

    /**
     * Dealer cars show the business header and its phone button, and individual cars show the
     * personal header with portrait, name, occupation and address. Whichever phone button is
     * picked gets the shared appointment listener.
     */
    private void bindOwnerInfo(View view, @NonNull final DetailPageData data){
        View callOwnerButton;
        if (data.base.isDealerCar()) {
            view.findViewById(R.id.detail_owner_business_header).setVisibility(View.VISIBLE);
            view.findViewById(R.id.detail_owner_individual_header).setVisibility(View.GONE);
            callOwnerButton = view.findViewById(R.id.owner_business_part_phone);
        } else {
            view.findViewById(R.id.detail_owner_business_header).setVisibility(View.GONE);
            view.findViewById(R.id.detail_owner_individual_header).setVisibility(View.VISIBLE);
            callOwnerButton = view.findViewById(R.id.owner_individual_part_phone);
            CircleImageView ownerImg = (CircleImageView) view.findViewById(R.id.owner_individual_img);
            // The fallback portrait is male only when sex equals the localized male label; any
            // other value, null included, gives the female image. A non-empty avatar URL then
            // replaces the fallback.
            ownerImg.setDefaultImageResId(TextUtils.equals(data.owner.sex, maleLabel) ?
                    R.drawable.car_owner_male_portrait : R.drawable.car_owner_female_portrait);
            if (!TextUtils.isEmpty(data.owner.avatar)) {
                ownerImg.setImageUrl(data.owner.avatar);
            }
            View framePicture = view.findViewById(R.id.good_owner_frame_img);
            // The frame appears only for a good_car_owner value of exactly 1.
            framePicture.setVisibility(data.owner.good_car_owner == 1 ? View.VISIBLE : View.GONE);
            String ownerName = String.format(ownerNameLabel, data.owner.name);
            TextView nameField = (TextView) view.findViewById(R.id.owner_name);
            nameField.setText(ownerName);
            TextView ownerOccupationField = (TextView) view.findViewById(R.id.owner_occupation);
            ownerOccupationField.setText(data.owner.occupation);
            TextView addrField = (TextView) view.findViewById(R.id.owner_address);
            addrField.setText(data.owner.address);
            addrField.setSingleLine(true);
        }
        // A sold car hides the button, but its click listener is still replaced below.
        callOwnerButton .setVisibility(data.base.sold ? View.GONE : View.VISIBLE);
        callOwnerButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {

                host.appoint(new AppointRequest(
                        data.car_id,
                        "\u8be6\u60c5\u9875-Android-\u9884\u7ea6\u54a8\u8be2-3",
                        "detailpage_phone_pos_2",
                        AppointConstants.AppointType.CONSULT));
            }
        });
    }

    @Override
    public void unbind(View view, DetailPageData dataModel) {
        // The individual portrait is cleared only for non-dealer cars, matching where
        // bindOwnerInfo loaded an image URL.
        if (!dataModel.base.isDealerCar()){
            CircleImageView ownerImg = (CircleImageView) view.findViewById(R.id.owner_individual_img);
            ownerImg.setImageUrl(null);
        }
        CircleImageView appraiserImg = (CircleImageView) view.findViewById(R.id.appraiser_img);
        appraiserImg.setImageUrl(null);
        qualityReportHelper.unbind();
        host.hideActionItem(bargainController);
    }

    /**
     * Only the question binder is released here; image URLs and the bargain item are handled in
     * unbind.
     */
    @Override
    public void reset() {
        qualityReportHelper.unbind();
    }


    /**
     * Besides dimensions and colors, this reads the detect pattern and decodes the three bitmaps
     * used by the detect grid.
     */
    private void loadDimensions(Resources resources) {
        detectPattern = resources.getString(R.string.detail_detect_pattern);
        detectTextSize = resources.getDimensionPixelOffset(R.dimen.tv_16_sp);
        smallTextSize = resources.getDimensionPixelOffset(R.dimen.tv_14_sp);
        detectHeaderIconSize = resources.getDimensionPixelOffset(R.dimen.detail_detect_header_icon_size);
        detectIconMarginLeft = resources.getDimensionPixelOffset(R.dimen.detail_detect_icon_margin_left);
        detectIconMarginRight = resources.getDimensionPixelOffset(R.dimen.detail_detect_icon_margin_right);
        detectSpace1 = resources.getDimensionPixelOffset(R.dimen.detail_detect_space_1);
        detectSpace2 = resources.getDimensionPixelOffset(R.dimen.detail_detect_space_2);
        detectSpace3 = resources.getDimensionPixelOffset(R.dimen.detail_detect_space_3);
        arrowRightPadding = resources.getDimensionPixelOffset(R.dimen.detail_detect_arrow_right_padding);
        detectContentColor = resources.getColor(R.color.detail_advance_info_content);
        detectDividerColor = resources.getColor(R.color.grey_divider_DDD);
        passIcon = BitmapFactory.decodeResource(resources, R.drawable.pass_icon);
        tipIcon = BitmapFactory.decodeResource(resources, R.drawable.tip_solid_42);
        arrowIcon = BitmapFactory.decodeResource(resources, R.drawable.right_arrow);
    }

    /**
     * A snapshot of one report row, already holding its decoded logo, so drawItem does no parsing
     * or decoding.
     */
    private static class DetectItem {
        public Bitmap logo;
        public String name;
        public int passCount;
        public int defectCount;

        public DetectItem(Bitmap logo, String name, int passCount, int defectCount, String inspectUrl) {
            this.logo = logo;
            this.name = name;
            this.passCount = passCount;
            this.defectCount = defectCount;
            this.inspectUrl = inspectUrl;
        }

        public String inspectUrl;

    }

    /**
     * Report rows that are null, invalid or whose logo bitmap cannot be obtained are dropped. Grid
     * indices therefore refer to the filtered list, not to data.test_report.report.
     */
    private void bindDetectReport(View view, @NonNull final DetailPageData data) {
        if (!data.checkModelDataVaild()) {
            return;
        }
        final List<DetectItem> items = new ArrayList<>();
        for (DetailPageData.ReportItem item : data.test_report.report) {
            if (item != null && item.checkModelDataVaild()){
                Bitmap logo = DetailInfoHelper.getIconBitmap(item.logo);
                if (logo == null) {
                    continue;
                }
                items.add(new DetectItem(logo, item.name, item.pass, item.defect, item.inspect_url));
            }
        }
        SimpleGridView detectList = (SimpleGridView) view.findViewById(R.id.detect_list);
        int size = items.size();
        int columns = detectList.getColumnNum();
        // The row count is the ceiling of size / columns. For example, 7 items in 2 columns give 3
        // + 1 = 4 rows, while 6 items give exactly 3.
        detectList.setRowNum(size/columns + (((size % columns) >0)?1:0));
        detectList.setAdapter(new SimpleGridView.GridAdapter() {
            // One Paint is reused for every cell, so color and text size are set again before each
            // use inside drawItem.
            private Paint cellPaint = new Paint();

            @Override
            public String getItemText(int index) {
                return "";
            }

            @Override
            public boolean drawItem(Canvas canvas, int index, int cellWidth, int cellHeight, Paint p) {
                // Indices outside the filtered list, such as the empty trailing cell of an odd
                // row, draw nothing but still report handled.
                if (index < 0 || index >= items.size()) {
                    return true;
                }
                DetectItem item = items.get(index);
                cellPaint.setAntiAlias(true);

                int x = detectIconMarginLeft;
                // The logo is centered vertically by its own height, e.g. a cell 100 px high and a
                // logo 40 px high gives y = 30.
                int bitmapY = (cellHeight - item.logo.getHeight()) / 2;
                canvas.drawBitmap(item.logo, x, bitmapY, cellPaint);

                cellPaint.setColor(detectContentColor);
                cellPaint.setTextSize(detectTextSize);
                Paint.FontMetricsInt inter = cellPaint.getFontMetricsInt();
                // The cursor advances by the fixed header icon size rather than the logo's real
                // width, so names line up across rows.
                x += detectHeaderIconSize + detectIconMarginRight + detectSpace1;
                // The baseline centers the text box; FontMetricsInt.top is negative. For example,
                // cellHeight 100, top -30 and bottom 8 give y = (100 - 8 + 30) / 2 = 61.
                int y = (cellHeight - inter.bottom - inter.top) / 2;
                String content = item.name;
                canvas.drawText(content, x, y, cellPaint);
                x += cellPaint.measureText(content) + detectSpace2;

                cellPaint.setTextSize(smallTextSize);
                content = String.format(detectPattern, item.passCount);
                canvas.drawText(content, x, y, cellPaint);
                x += cellPaint.measureText(content) + detectSpace3;

                canvas.drawBitmap(passIcon, x, (cellHeight - passIcon.getHeight()) / 2, cellPaint);

                // The defect segment is drawn only for a positive count. It skips detectTextSize
                // plus twice detectSpace2 past the pass icon, then draws the count at the small
                // text size followed by the tip icon.
                if (item.defectCount > 0) {
                    cellPaint.setColor(detectContentColor);
                    x += detectTextSize + detectSpace2 * 2;
                    content = item.defectCount + "项";
                    canvas.drawText(content, x, y, cellPaint);
                    x += cellPaint.measureText(content) + detectSpace3;
                    canvas.drawBitmap(tipIcon, x, (cellHeight - tipIcon.getHeight()) / 2, cellPaint);
                }
                cellPaint.setColor(detectDividerColor);
                // The arrow is right-aligned at cellWidth - arrowRightPadding - detectTextSize,
                // independent of how far the text reached.
                canvas.drawBitmap(arrowIcon, cellWidth - arrowRightPadding - detectTextSize, (cellHeight - arrowIcon.getHeight()) / 2, cellPaint);
                return true;
            }

        });
        detectList.setItemClickListener(new SimpleGridView.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                if (index < 0 || index > items.size() - 1) {
                    return;
                }
                // Two events are logged, a generic one and one keyed by the cell index (index 2
                // gives "detail_report_2"). Then a LinkItem carries that row's inspect URL and the
                // host position.
                com.umeng.analytics.MobclickAgent.onEvent(CarApp.getInstance(), "detail_report");
                DetectItem item = items.get(index);
                com.umeng.analytics.MobclickAgent.onEvent(CarApp.getInstance(), "detail_report_" + index);
                EventDispatcher.post(new LinkItem(item.inspectUrl, host.getPosition()));
            }
        });
    }


    /**
     * Insurance grid labels and drawing values, filled by loadInsuranceStrings during createView.
     */
    private String transportTestExpireLabel;

    private String compulsoryInsuranceExpireLabel;

    private String commercialInsuranceExpireLabel;
    private String transferTimesLabel;
    private int insuranceSpace;
    private int insuranceDotRadius;
    private int insuranceContentColor;
    private int insuranceDividerColor;

    private void loadInsuranceStrings(Resources resources) {
        transportTestExpireLabel = resources.getString(R.string.detail_insurance_info_transport_test_expire);
        compulsoryInsuranceExpireLabel = resources.getString(R.string.detail_insurance_info_compulsory_insurance_expire);
        commercialInsuranceExpireLabel = resources.getString(R.string.detail_insurance_info_commercial_insurance_expire);
        transferTimesLabel = resources.getString(R.string.detail_insurance_info_transfer_times);

        insuranceContentColor = resources.getColor(R.color.detail_advance_info_content);
        insuranceDividerColor = resources.getColor(R.color.grey_divider_DDD);
        insuranceSpace = resources.getDimensionPixelOffset(R.dimen.detail_insurance_info_space);
        insuranceDotRadius = resources.getDimensionPixelOffset(R.dimen.dimen_4dp);

    }

    /**
     * Both parts must parse to a value above zero, so a zero month or year sends the entry to
     * EMPTY_VALUE.
     */
    private boolean isValidExpirePair(String yearExpire, String monthExpire) {
        return FormatUtils.parseInt(yearExpire) > 0
                && FormatUtils.parseInt(monthExpire) > 0;
    }

    /**
     * Always builds exactly four cells in a fixed order: transport test expiry, compulsory
     * insurance expiry, commercial insurance expiry and transfer count. A missing date still
     * occupies its slot with EMPTY_VALUE, so the positions never shift.
     */
    private void bindInsuranceInfo(View view, @NonNull final DetailPageData data) {
        if (!data.checkModelDataVaild()) {
            return;
        }
        SimpleGridView insuranceList = (SimpleGridView) view.findViewById(R.id.insurance_info);
        final List<String> insuranceInfos = new ArrayList<>(4);

        // The pair is read as [0] year and [1] month, which fill the label's two format arguments
        // in that order.
        String[] items = DetailInfoHelper.splitPair(data.base.transport_test_expire);
        if (isValidExpirePair(items[0], items[1])) {
            insuranceInfos.add(String.format(transportTestExpireLabel, items[0], items[1]));
        } else {
            insuranceInfos.add(EMPTY_VALUE);
        }
        items =DetailInfoHelper.splitPair(data.base.compulsory_insurance_expire);
        if (isValidExpirePair(items[0], items[1])) {
            insuranceInfos.add(String.format(compulsoryInsuranceExpireLabel, items[0], items[1]));
        } else {
            insuranceInfos.add(EMPTY_VALUE);
        }
        items= DetailInfoHelper.splitPair(data.base.commercial_insurance_expire);
        if (isValidExpirePair(items[0], items[1])) {
            insuranceInfos.add(String.format(commercialInsuranceExpireLabel, items[0], items[1]));
        } else {
            insuranceInfos.add(EMPTY_VALUE);
        }
        // The transfer count is formatted without validation, so zero is shown as a real value.
        insuranceInfos.add(String.format(transferTimesLabel, data.base.transfer_times));

        insuranceList.setAdapter(new SimpleGridView.GridAdapter() {

            @Override
            public String getItemText(int index) {
                return "";
            }

            @Override
            public boolean drawItem(Canvas canvas, int index, int cellWidth, int cellHeight, Paint p) {
                // This uses the grid-supplied Paint p, so it sets color and style itself. The
                // dot's center sits at x = radius, so the dot touches the cell's left edge.
                p.setColor(insuranceDividerColor);
                p.setStyle(Paint.Style.FILL);
                canvas.drawCircle(insuranceDotRadius, cellHeight / 2, insuranceDotRadius, p);

                Paint.FontMetricsInt inter = p.getFontMetricsInt();
                // in the middle
                int textY = (cellHeight - inter.bottom - inter.top) / 2;
                p.setColor(insuranceContentColor);
                canvas.drawText(insuranceInfos.get(index), insuranceSpace, textY, p);
                return true;
            }
        });
    }

    /**
     * Existing chips are removed first so rebinding a recycled view does not append tags again; an
     * empty or null list hides the group.
     */
    private void bindCarTags(View view, @NonNull final DetailPageData data) {
        if (!data.checkModelDataVaild()) {
            return;
        }
        AutoFeedLineViewGroup feedLine = (AutoFeedLineViewGroup) view.findViewById(R.id.car_tag);
        feedLine.removeAllViews();
        List<String> tags = data.tags;
        if (tags == null || tags.isEmpty()) {
            feedLine.setVisibility(View.GONE);
            return;
        }
        feedLine.setVisibility(View.VISIBLE);
        for (String tag : tags) {
            // One chip is created for each list entry, so duplicate tags show up as separate
            // chips.
            TextView textView = new TextView(view.getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            textView.setPadding(paddingLarge, paddingSmall, paddingLarge, paddingSmall);
            textView.setBackgroundResource(R.drawable.common_bg);
            textView.setText(tag);
            feedLine.addView(textView);
        }
    }
}
