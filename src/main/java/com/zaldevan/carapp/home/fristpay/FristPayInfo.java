/*
 * Data model for the first-pay module: a title, a text and optional filter map for the "more"
 * entry, and a list of series, each with one car's down payment and monthly fee. FristPayView
 * fills its layout only when the series list has exactly three entries.
 */
package com.zaldevan.carapp.home.fristpay;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;

import java.util.List;
import java.util.Map;

@NoProguard
public final class FristPayInfo {
    public String title;
    public String guide_doc;//更多车型文案
    @Nullable
    public Map<String, String> guide_link;//更多车型链接
    public List<SeriesInfo> series;

    @NoProguard
    public static class SeriesInfo {
        public String series_name;
        public String img;
        public CarInfo car;
        public Map<String, String> link;//车系链接，跳到车源列表，而不是车源详情
        public String brand_name;//车系对应品牌名
        public String b_pinyin;
        public String s_pinyin;
    }

    @NoProguard
    public static class CarInfo implements ValidatableModel {
        public String id;
        public String encrypt_id;
        public String title;
        /**
         * A value of zero or less makes the view show the free image instead of the amount flag.
         */
        public double down_payment;
        public String month_fee;
        public String month_fee_formula;//月供公式

        @Override
        public boolean checkModelDataVaild() {
            // A car counts as valid only when its id is non-empty; the other fields are not
            // checked.
            return !TextUtils.isEmpty(id);
        }
    }
}
