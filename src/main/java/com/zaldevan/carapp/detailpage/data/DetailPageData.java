/*
 * Holds the parsed detail-page response for one car and defines how each part is checked. Every
 * nested model implements checkModelDataVaild, which both judges the part and rewrites null or
 * empty strings to placeholders such as "N/A" or "", so calling it changes the object. The
 * top-level check chains these calls with && and also requires the inherited status to be 0.
 * convertFromModel rebuilds an instance from the JSON string columns of a DetailPageModel, the
 * reverse of DetailPageModel.convertFromData, and getFirstCarImageUrl picks a cover image from the
 * image groups.
 */
package com.zaldevan.carapp.detailpage.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.business.offerprice.OfferPriceState;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.model.detail.CarPageInfo;
import com.zaldevan.carapp.model.mine.CarSummary;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every part is nullable so a response may omit it. Only checkModelDataVaild decides which parts
 * must exist: price_evaluate is checked only when present, and carPageInfos, current_dfr,
 * car_installment, car_id, dial_number and first_hop are not checked at all.
 */
@NoProguard
public class DetailPageData extends BaseResponse implements ValidatableModel {
    /**
     * Not restored by convertFromModel and has no column in DetailPageModel, so it is lost on a
     * round trip through the database; the same holds for current_dfr, dial_number and first_hop.
     */
    @Nullable
    public ArrayList<CarPageInfo> carPageInfos;

    @Nullable
    public String current_dfr;

    @Nullable
    public CarInfo base;

    @Nullable
    public List<ImageGroup> images;

    @Nullable
    public TestReport test_report;

    @Nullable
    public Owner owner;

    @Nullable
    public List<CarSummary> related_recommend;

    @Nullable
    public DefectImages defect_images;

    @Nullable
    public List<Annotation> annotation_images;

    @Nullable
    public List<String> tags;

    /**
     * Stored and restored with the other parts, but the top-level check never validates it.
     */
    @Nullable
    public CarInstallment car_installment;

    @Nullable
    public PriceEvaluate price_evaluate;

    /**
     * Copied as a plain string in both conversions; DetailPageModel requires it to be non-empty
     * and keeps it in a unique column.
     */
    @Nullable
    public String car_id;

    @Nullable
    public String dial_number;

    @Nullable
    public ServiceChargeData service_price;

    @Nullable
    public String first_hop;

    /**
     * One line of the test report, with counts of passed and defective checks.
     */
    @NoProguard
    public static class ReportItem implements ValidatableModel {
        public int pass = 0;
        public int defect = 0;
        public String logo;
        public String name;
        public String inspect_url = "";

        @Override
        public boolean checkModelDataVaild() {
            if (TextUtils.isEmpty(inspect_url)) {
                inspect_url = "";
            }
            // Both counts must be zero or more and logo and name non-empty; for example pass 3 and
            // defect -1 is invalid whatever the other fields hold.
            return pass >= 0 && defect >= 0 && !TextUtils.isEmpty(logo) && !TextUtils.isEmpty(name);
        }
    }

    /**
     * Has no check of its own; the top-level check only requires the annotation list to pass
     * ValidationUtil.isNotEmpty.
     */
    @NoProguard
    public static class Annotation {
        public String title = "";
        public String img_url = "";
        public String desc = "";
    }

    @NoProguard
    public static class TestReport implements ValidatableModel {
        public boolean quiz_display;

        public Tester tester;

        public List<ReportItem> report;

        public boolean CADACertification;

        @Override
        public boolean checkModelDataVaild() {
            // Runs before the null test, so the helper receives report even when it is null; the
            // return still fails in that case because of report != null.
            ValidationUtil.removeInvalidModels(report);
            // Tester's check always returns true, so only a missing tester or a missing report
            // makes the test report invalid.
            return report != null && tester != null && tester.checkModelDataVaild();
        }
    }

    @NoProguard
    public static class Tester implements ValidatableModel {
        public String name = "";
        public String title = "";
        public String id = "";
        public String photo_url = "";
        public float star = 5.0F;
        public int rejection = -1;
        public String tester_url = "";
        public String tester_desc = "";

        /**
         * Never fails: it only replaces null or empty name, title, id, tester_desc and tester_url
         * with "". photo_url, star (default 5.0) and rejection (default -1) are left as parsed.
         */
        @Override
        public boolean checkModelDataVaild() {
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            if (TextUtils.isEmpty(id)) {
                id = "";
            }
            if (TextUtils.isEmpty(tester_desc)) {
                tester_desc = "";
            }
            if (TextUtils.isEmpty(tester_url)) {
                tester_url = "";
            }
            return true;
        }
    }

    @NoProguard
    public static class CarInfo implements ValidatableModel {
        /**
         * 车辆渠道类型：经销商渠道
         */
        private static final int CAR_CHANNEL_DEALER = 1;

        public int channel = 0;

        public String title = "";

        public float price = 0.0F;

        public float newcar_price = 0.0F;

        public String licensed_date = "";

        public String guide_doc;

        public String car_series = "";

        public String city = "";

        public String licensed_city = "";

        public float mileage = 0.0F;

        public String brand;

        public String emission = "";

        public String transmission = "";

        public String rrc_id = "";

        public String displacement = "";

        public String publish_time = "";

        public boolean sold = false;

        public String transport_test_expire = "";

        public String compulsory_insurance_expire = "";

        public String commercial_insurance_expire = "";

        public String licensed = "";

        public String params_url = "";

        public int service_price = 0;

        public String service_price_desc = "";

        public String log_id;
        public String dfr;
        public String gift_package_desc;
        public float sold_price;
        public float pre_tax_newcar_price;
        public float tax;
        public int transfer_times;
        public String traffic;
        public List<String> service_items;
        public String repeated_doc;

        public boolean isDealerCar() {
            // True only for channel 1; the default 0 makes the car non-dealer.
            return channel == CAR_CHANNEL_DEALER;
        }

        @Override
        public boolean checkModelDataVaild() {
            if (TextUtils.isEmpty(title)) {
                title = "N/A";
            }
            if (TextUtils.isEmpty(licensed_date)) {
                licensed_date = "";
            }
            if (TextUtils.isEmpty(car_series)) {
                car_series = "N/A";
            }
            if (TextUtils.isEmpty(city)) {
                city = "N/A";
            }
            if (TextUtils.isEmpty(licensed_city)) {
                licensed_city = "N/A";
            }
            if (TextUtils.isEmpty(emission)) {
                emission = "N/A";
            }
            if (TextUtils.isEmpty(transmission)) {
                transmission = "N/A";
            }
            if (TextUtils.isEmpty(rrc_id)) {
                rrc_id = "N/A";
            }
            if (TextUtils.isEmpty(displacement)) {
                displacement = "N/A";
            }
            if (TextUtils.isEmpty(publish_time)) {
                publish_time = "";
            }
            if (TextUtils.isEmpty(compulsory_insurance_expire)) {
                compulsory_insurance_expire = "";
            }
            if (TextUtils.isEmpty(transport_test_expire)) {
                transport_test_expire = "";
            }
            if (TextUtils.isEmpty(commercial_insurance_expire)) {
                commercial_insurance_expire = "";
            }
            if (TextUtils.isEmpty(licensed)) {
                licensed = "N/A";
            }
            if (TextUtils.isEmpty(params_url)) {
                params_url = "";
            }
            if (TextUtils.isEmpty(service_price_desc)) {
                service_price_desc = "N/A";
            }
            if (TextUtils.isEmpty(gift_package_desc)) {
                gift_package_desc = "";
            }
            // The five price floats pass through ValidationUtil.clampToMax; mileage and the int
            // service_price are not clamped.
            price = ValidationUtil.clampToMax(price);
            newcar_price = ValidationUtil.clampToMax(newcar_price);
            sold_price = ValidationUtil.clampToMax(sold_price);
            pre_tax_newcar_price = ValidationUtil.clampToMax(pre_tax_newcar_price);
            tax = ValidationUtil.clampToMax(tax);
            // NaN is the only failing case, so a negative or infinite mileage still passes.
            return !Float.isNaN(mileage);
        }
    }

    @NoProguard
    public static class DefectImages implements ValidatableModel {
        public List<String> images;

        public List<DefectDetail> defect_detail;

        @Override
        public boolean checkModelDataVaild() {
            return ValidationUtil.isNotEmpty(images);
        }
    }

    @NoProguard
    public static class DefectDetail {
        public String title;
        public String desc;
        public String img_url;
    }

    public static class TextValue implements ValidatableModel {

        public String value;

        public TextValue(String value) {
            this.value = value;
        }

        @Override
        public boolean checkModelDataVaild() {
            // Valid when value is neither null nor empty; unlike the other models it is built
            // through its constructor.
            return !TextUtils.isEmpty(value);
        }
    }

    @NoProguard
    public static class ImageGroup implements ValidatableModel {
        public List<String> image;
        public String part = "";

        @Override
        public boolean checkModelDataVaild() {
            // part falls back to "N/A", but the group is still rejected when its image list fails
            // ValidationUtil.isNotEmpty.
            if (TextUtils.isEmpty(part)) {
                part = "N/A";
            }
            return ValidationUtil.isNotEmpty(image);
        }
    }

    @NoProguard
    public static class Owner implements ValidatableModel {
        public String name = "";
        public String occupation = "";
        public String address = "";
        public String sex = "";
        public String owner_desc = "";
        public String avatar = "";
        public int good_car_owner = 0;

        @Override
        public boolean checkModelDataVaild() {
            if (TextUtils.isEmpty(name)) {
                name = "N/A";
            }
            if (TextUtils.isEmpty(occupation)) {
                occupation = "N/A";
            }
            if (TextUtils.isEmpty(address)) {
                address = "N/A";
            }
            if (TextUtils.isEmpty(sex)) {
                sex = "N/A";
            }
            if (TextUtils.isEmpty(owner_desc)) {
                owner_desc = "N/A";
            }
            return true;
        }
    }

    @NoProguard
    public static class CarInstallment implements ValidatableModel {
        private double down_payment;
        private float month_fee;
        private int month;
        private String detail_page_doc;

        private List<String> finance_page_doc;

        public double getDown_payment() {
            return down_payment;
        }

        public int getMonth_fee() {
            // Math.round on a float rounds half up to an int: 1999.5 gives 2000 and 1999.4 gives
            // 1999.
            return Math.round(month_fee);
        }

        public int getMonth() {
            return month;
        }

        public String getDetail_page_doc() {
            return detail_page_doc;
        }

        public List<String> getFinance_page_doc() {
            return finance_page_doc;
        }

        @Override
        public boolean checkModelDataVaild() {
            // month_fee is widened to double for the NaN test; month and the text fields are not
            // checked.
            return !Double.isNaN(down_payment) && !Double.isNaN(month_fee);
        }
    }

    @NoProguard
    public static class PriceEvaluate implements ValidatableModel {

        /**
         * Values for evaluate_grade; the check accepts any grade of zero or more, not only these
         * two.
         */
        public static final int EVALUATE_GRADE_HIGH = 1;
        public static final int EVALUATE_GRADE_NORMAL = 0;
        public int display;
        public PriceRemind price_remind;
        public float individual_low_price;
        public float individual_high_price;
        public float dealer_retail_price;
        public float new_car_price;
        public String evaluate_desc = "";
        public float owner_price;
        public int evaluate_grade;

        @Override
        public boolean checkModelDataVaild() {

            // evaluate_desc falls back to "N/A" before the numeric test.
            if (TextUtils.isEmpty(evaluate_desc)) {
                evaluate_desc = "N/A";
            }

            // Fails when any of the five prices is NaN or evaluate_grade is negative; display and
            // price_remind are not checked, so an invalid price_remind does not fail this model.
            return !Float.isNaN(individual_low_price)
                    && !Float.isNaN(individual_high_price)
                    && !Float.isNaN(dealer_retail_price)
                    && !Float.isNaN(new_car_price)
                    && !Float.isNaN(owner_price)
                    && evaluate_grade >= 0;
        }
    }

    @NoProguard
    public static class PriceRemind implements ValidatableModel {
        public int type;
        public String desc = "";

        @Override
        public boolean checkModelDataVaild() {
            if (TextUtils.isEmpty(desc)) {
                desc = "N/A";
            }
            // Valid only when OfferPriceState.fromCode maps type to a state other than DEFAULT;
            // desc is filled with "N/A" first either way.
            return OfferPriceState.fromCode(type) != OfferPriceState.DEFAULT;
        }
    }

    @NoProguard
    public static class InstallmentSummary implements ValidatableModel {

        public int lowest_rate;

        public float lowest_payment;

        public InstallmentDetail installment_detail;

        @Override
        public boolean checkModelDataVaild() {
            // installment_detail is null-tested first so its check, which also fills channel_name
            // and down_percent, runs only on a present object; lowest_rate is not checked.
            return installment_detail != null
                    && installment_detail.checkModelDataVaild()
                    && !Float.isNaN(lowest_payment);
        }
    }

    @NoProguard
    public static class InstallmentDetail implements ValidatableModel {
        public String channel_name;
        public String interest_rate;
        public String down_percent;
        public float down_payment;
        public String loan_range;
        public String brief;
        public String month_limits;
        public String additional_fee;
        public String additional_fee_des;
        public String required_materials;
        public String gps_fee_des;
        public String interest_explain;
        public String pinganyiwai_des;
        public String tag;
        public List<InstallmentPlan> installment;

        @Override
        public boolean checkModelDataVaild() {
            if (TextUtils.isEmpty(channel_name)) {
                channel_name = "";
            }
            if (TextUtils.isEmpty(down_percent)) {
                down_percent = "";
            }
            // Only down_payment and the installment list decide validity; the remaining strings
            // may stay null.
            return !Float.isNaN(down_payment) && ValidationUtil.isNotEmpty(installment);
        }
    }

    @NoProguard
    public static class InstallmentPlan {
        public int month;
        public int month_fee;
        public float interest;
    }

    public String getFirstCarImageUrl() {
        // A null or empty group list yields "" at once.
        if (images == null || images.isEmpty()) {
            return "";
        }
        // Scans groups in order, skips groups with a null or empty image list, and returns the
        // first non-null URL; for groups [{image: null}, {image: [null, "b"]}] the result is "b".
        // An empty string inside a list is returned as is, since only null is skipped.
        for (DetailPageData.ImageGroup image : images) {
            if (image.image == null || image.image.isEmpty()) {
                continue;
            }
            for (String img : image.image) {
                if (img != null) {
                    return img;
                }
            }
        }
        return "";
    }

    /**
     * Always returns a new object: an empty one when model is null or fails its own check,
     * otherwise one whose parts are parsed from the stored JSON columns. The result is not
     * validated here, so callers needing a usable page must still call checkModelDataVaild on it.
     */
    @NonNull
    public static DetailPageData convertFromModel(@Nullable DetailPageModel model) {
        DetailPageData data = new DetailPageData();
        if (model == null || !model.checkModelDataVaild()) {
            return data;
        }
        data.base = JsonUtil.fromJson(model.base, CarInfo.class);
        // List parts pass a Gson TypeToken so the parser knows the element type, which a class
        // literal such as List.class cannot carry; the result is then cast back to the list type.
        data.images = (List<ImageGroup>) JsonUtil.fromJson(model.images,
                new TypeToken<List<ImageGroup>>() {
                }.getType());
        data.test_report = JsonUtil.fromJson(model.test_report, TestReport.class);
        data.owner = JsonUtil.fromJson(model.owner, Owner.class);
        data.related_recommend = (List<CarSummary>) JsonUtil.fromJson(model.related_recommend,
                new TypeToken<List<CarSummary>>() {
                }.getType());
        data.defect_images = JsonUtil.fromJson(model.defect_images, DefectImages.class);
        data.annotation_images = (List<Annotation>) JsonUtil.fromJson(model.annotation_images,
                new TypeToken<List<Annotation>>() {
                }.getType());
        data.car_id = model.car_id;
        data.tags = (List<String>) JsonUtil.fromJson(model.tags,
                new TypeToken<List<String>>() {
                }.getType());
        data.car_installment = JsonUtil.fromJson(model.car_installment, DetailPageData.CarInstallment.class);
        data.price_evaluate = JsonUtil.fromJson(model.price_evaluate, DetailPageData.PriceEvaluate.class);
        data.service_price = JsonUtil.fromJson(model.service_price, ServiceChargeData.class);
        return data;
    }

    @Override
    public boolean checkModelDataVaild() {
        return (price_evaluate == null || price_evaluate.checkModelDataVaild())
                && base != null
                && base.checkModelDataVaild()
                && ValidationUtil.isNotEmpty(images)
                && test_report != null
                && test_report.checkModelDataVaild()
                && owner != null
                && owner.checkModelDataVaild()
                && ValidationUtil.isNotEmpty(related_recommend)
                && defect_images != null
                && defect_images.checkModelDataVaild()
                && ValidationUtil.isNotEmpty(annotation_images)
                && ValidationUtil.isNotEmpty(tags)
                && status == 0
                && service_price != null
                && service_price.checkModelDataVaild();
    }
}
