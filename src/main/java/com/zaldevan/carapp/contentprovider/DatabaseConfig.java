/*
 * Builds the ActiveAndroid Configuration for the app's database, registering each model class to
 * be stored through ActiveAndroid one by one on a builder bound to the given Context.
 */
package com.zaldevan.carapp.contentprovider;

import android.content.Context;

import com.activeandroid.Configuration;
import com.zaldevan.carapp.detailpage.data.DetailPageModel;
import com.zaldevan.carapp.home.hotTag.HomeHotTag;
import com.zaldevan.carapp.home.misc.HomeMiscInfoModel;
import com.zaldevan.carapp.model.AbstractModel;
import com.zaldevan.carapp.model.CityModel;
import com.zaldevan.carapp.model.bargain.BargainListItemModel;
import com.zaldevan.carapp.model.common.BrandSeries;
import com.zaldevan.carapp.model.home.Banner;
import com.zaldevan.carapp.model.home.HotSeries;
import com.zaldevan.carapp.model.list.CompleteCityModel;
import com.zaldevan.carapp.model.list.DropDownFilterInfo;
import com.zaldevan.carapp.model.list.DropDownHotTagInfo;
import com.zaldevan.carapp.model.list.SearchFilterModel;
import com.zaldevan.carapp.model.mine.Coupon;
import com.zaldevan.carapp.model.mine.LocalScanRecord;
import com.zaldevan.carapp.model.mine.OrderProcess;
import com.zaldevan.carapp.model.mine.SaleRecord;
import com.zaldevan.carapp.model.mine.ScanRecord;
import com.zaldevan.carapp.model.mine.Subscription;
import com.zaldevan.carapp.search.SearchInfo;
import com.zaldevan.carapp.ui.fragment.HomeDocument;

public class DatabaseConfig {
    /**
     * Each call creates a new builder and Configuration; nothing is cached between calls.
     */
    public static Configuration create(Context context) {
        Configuration.Builder builder = new Configuration.Builder(context);

        // Only the classes added here are listed in this configuration, so a new persisted model
        // needs its own addModelClass line.
        builder.addModelClass(AbstractModel.class);
        builder.addModelClass(CityModel.class);
        builder.addModelClass(BrandSeries.class);
        builder.addModelClass(Banner.class);
        builder.addModelClass(HotSeries.class);
        builder.addModelClass(DropDownFilterInfo.class);
        builder.addModelClass(DropDownHotTagInfo.class);
        builder.addModelClass(SearchFilterModel.class);
        builder.addModelClass(Coupon.class);

        builder.addModelClass(LocalScanRecord.class);
        builder.addModelClass(SaleRecord.class);
        builder.addModelClass(ScanRecord.class);
        builder.addModelClass(HomeDocument.class);
        builder.addModelClass(HomeHotTag.class);
        builder.addModelClass(SearchInfo.class);

        builder.addModelClass(DetailPageModel.class);
        builder.addModelClass(OrderProcess.class);
        builder.addModelClass(Subscription.class);

        builder.addModelClass(HomeMiscInfoModel.class);

        builder.addModelClass(CompleteCityModel.class);
        builder.addModelClass(BargainListItemModel.class);
        // create() turns the context and the accumulated class list into the finished
        // Configuration object.
        return builder.create();
    }
}
