/*
 * Model of a car's service charge: a type code, a description URL, the included services and an
 * optional package group, with nested models for packages and service descriptions. Each
 * checkModelDataVaild both normalizes and reports validity. Empty strings become "", and invalid
 * children are pruned through ValidationUtil, so calling it changes the object.
 */
package com.zaldevan.carapp.detailpage.data;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.List;

/**
 * Service charge data.
 */
@NoProguard
public class ServiceChargeData implements ValidatableModel {
    // 低车服费
    private static final int LOW_SERVICE_CHARGE = 0;
    // 高车服费
    private static final int HIGH_SERVICE_CHARGE = 1;
    // 一口价成色费
    private static final int COMPOSITE_SERVICE_CHARGE = 2;

    /**
     * Compared against the three constants above; any other value matches none of the is* checks.
     */
    public int type;
    // 车服费对应的说明页面 url
    public String desc_url;
    // 车服费所包含的服务描述
    public List<ServiceDescription> services;
    // 车服费对应的套餐
    @Nullable
    public ServicePackageGroup packages;

    /**
     * Valid when services is non-null and packages is absent or valid. An empty services list
     * still passes. Because group validation always returns true, packages never makes this
     * invalid.
     */
    @Override
    public boolean checkModelDataVaild() {
        ValidationUtil.removeInvalidModels(services);
        if (TextUtils.isEmpty(desc_url)) {
            desc_url = "";
        }
        return !(services == null
                || (packages != null && !packages.checkModelDataVaild()));
    }

    public boolean isLowServiceCharge() {
        return type == LOW_SERVICE_CHARGE;
    }

    public boolean isHighServiceCharge() {
        return type == HIGH_SERVICE_CHARGE;
    }

    public boolean isCompositeServiceCharge() {
        return type == COMPOSITE_SERVICE_CHARGE;
    }

    /**
     * 车服费对应的套餐信息
     */
    @NoProguard
    public static class ServicePackageGroup implements ValidatableModel {
        // 车服费对应的套餐信息
        @Nullable
        public List<ServicePackage> items;
        // 车服费对应的套餐信息 url
        @Nullable
        public String package_desc_url;

        /**
         * Always reports valid; it only normalizes the URL and prunes invalid items.
         */
        @Override
        public boolean checkModelDataVaild() {
            if (TextUtils.isEmpty(package_desc_url)) {
                package_desc_url = "";
            }
            ValidationUtil.removeInvalidModels(items);
            return true;
        }
    }

    @NoProguard
    public static class ServicePackage implements ValidatableModel {
        // 套餐名称
        public String name;
        // 套餐对应的描述页面
        public String package_desc_url;
        // 套餐的推荐标记
        public boolean recommend;
        // 套餐的价格
        public float price;

        /**
         * Invalid only when name is null or empty. The "" assignment keeps name non-null, but the
         * result is still false.
         */
        @Override
        public boolean checkModelDataVaild() {
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            if (TextUtils.isEmpty(package_desc_url)) {
                package_desc_url = "";
            }
            return !TextUtils.isEmpty(name);
        }
    }

    /**
     * 描述。
     */
    @NoProguard
    public static class ServiceDescription implements ValidatableModel {
        public String text;
        public String desc;

        /**
         * Always valid; it only replaces null or empty strings with "".
         */
        @Override
        public boolean checkModelDataVaild() {
            if (TextUtils.isEmpty(text)) {
                text = "";
            }
            if (TextUtils.isEmpty(desc)) {
                desc = "";
            }
            return true;
        }
    }
}
