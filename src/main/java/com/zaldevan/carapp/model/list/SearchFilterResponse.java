/*
 * Saves the main search filter response. It tags each parsed filter list with its category name,
 * turns brands, city groups and top brands into BrandSeries rows (in that order), and writes
 * filters and series to their shared tables. Drop-down menu items go to MenuItemCache and the
 * series go to BrandSeriesCache on the main thread. Hot tags are validated and saved directly, and
 * hot search words go to SearchManager. Each table refresh deletes every row except the Rubicon
 * ones and inserts the new set in its own transaction, leaving RubiconBrandResponse's rows intact.
 */
package com.zaldevan.carapp.model.list;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Delete;
import com.activeandroid.util.SQLiteUtils;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.business.menuitem.MenuItemCache;
import com.zaldevan.carapp.business.menuitem.MenuItemResponse;
import com.zaldevan.carapp.data.brandseries.BrandSeriesCache;
import com.zaldevan.carapp.model.common.BrandSeries;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.search.SearchInfo;
import com.zaldevan.carapp.search.SearchManager;
import com.zaldevan.carapp.storage.ModelBatchWriter;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.ThreadUtil;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@NoProguard
public class SearchFilterResponse extends BaseResponse {

    private Map<String, String> tel;

    /**
     * 筛选项数据，各项筛选的具体值是在各个对应的字段里面
     */
    private List<SearchFilterModel> brands;
    private List<CityBrandGroup> city;//城市筛选
    private List<SearchFilterModel> top_brands;
    private List<SearchFilterModel> special_tags;
    private List<SearchFilterModel> price;
    private List<SearchFilterModel> age;
    private List<SearchFilterModel> mileage;
    private List<SearchFilterModel> level;
    private List<SearchFilterModel> gearbox;
    private List<SearchFilterModel> displacement;
    private List<SearchFilterModel> emission;
    private List<SearchFilterModel> car_color;
    /**
     * Drop-down menu definitions, pushed to MenuItemCache as they are rather than stored by this
     * class.
     */
    private List<MenuItemResponse> drop_down;
    /**
     * Passed to SearchManager as they are, including when null.
     */
    private List<SearchInfo> hot_search;
    /**
     * Saved to their own table through ModelBatchWriter, outside the transactions below.
     */
    private List<DropDownHotTagInfo> hot_tags;

    private List<SearchFilterModel> brand_country;
    private List<SearchFilterModel> fuel_type;
    private List<SearchFilterModel> drive;
    private List<SearchFilterModel> carload;
    private List<SearchFilterModel> star_config;

    @Override
    public void save() {
        super.save();
        // Both lists are final so the transaction and main-thread runnables below can capture
        // them. They are fully filled on this thread before any of those runnables is created.
        final List<BrandSeries> brandSerieses = new ArrayList<>();
        final List<SearchFilterModel> filters = new ArrayList<>();
        // Each list below is tagged in place with its filterName before joining filters, because
        // checkModelDataVaild rejects any item without one.
        if (price != null && price.size() > 0) {
            for (SearchFilterModel price : price) {
                price.setFilterName(SearchFilterModel.FILTER_PRICE);
            }
            // addAll appends the same objects, so the tags set above are what gets saved.
            filters.addAll(price);
        }
        // 添加常用品牌数据
        BrandFilterHelper.addCommonBrands(brands, brandSerieses, filters, SearchFilterModel
                .FILTER_BRAND, "brand_type_common");
        //城市这里单独处理
        if (city != null && city.size() > 0) {
            // Each city group becomes BrandSeries rows with brand type "city". A group with a
            // blank name or no cities returns null and is skipped.
            for (int i = 0; i < city.size(); i++) {
                List<BrandSeries> brandSeries = city.get(i).toBrandSeries();
                if (brandSeries != null) {
                    brandSerieses.addAll(brandSeries);
                }
            }
        }
        if (special_tags != null && special_tags.size() > 0) {
            for (SearchFilterModel specialTag : special_tags) {
                specialTag.setFilterName(SearchFilterModel.FILTER_SPECIAL_TAGS);
            }
            filters.addAll(special_tags);
        }
        if (level != null && level.size() > 0) {
            for (SearchFilterModel level : level) {
                level.setFilterName(SearchFilterModel.FILTER_LEVEL);
            }
            filters.addAll(level);
        }
        if (age != null && age.size() > 0) {
            for (SearchFilterModel age : age) {
                age.setFilterName(SearchFilterModel.FILTER_AGE);
            }
            filters.addAll(age);
        }
        if (mileage != null && mileage.size() > 0) {
            for (SearchFilterModel mile : mileage) {
                mile.setFilterName(SearchFilterModel.FILTER_MILEAGE);
            }
            filters.addAll(mileage);
        }
        if (gearbox != null && gearbox.size() > 0) {
            for (SearchFilterModel gear : gearbox) {
                gear.setFilterName(SearchFilterModel.FILTER_GEARBOX);
            }
            filters.addAll(gearbox);
        }
        if (emission != null && emission.size() > 0) {
            for (SearchFilterModel emi : emission) {
                emi.setFilterName(SearchFilterModel.FILTER_EMISSION);
            }
            filters.addAll(emission);
        }
        if (displacement != null && displacement.size() > 0) {
            for (SearchFilterModel dis : displacement) {
                dis.setFilterName(SearchFilterModel.FILTER_DISPLACEMENT);
            }
            filters.addAll(displacement);
        }

        if (car_color != null && car_color.size() > 0) {
            for (SearchFilterModel color : car_color) {
                color.setFilterName(SearchFilterModel.FILTER_COLOR);
            }
            filters.addAll(car_color);
        }

        // From here on, null entries are skipped when tagging but are still added to filters.
        if (brand_country != null && brand_country.size() > 0) {
            for (SearchFilterModel bc : brand_country) {
                if (bc != null) {
                    bc.setFilterName(SearchFilterModel.FILTER_BRAND_COUNTRY);
                }
            }
            filters.addAll(brand_country);
        }
        if (fuel_type != null && fuel_type.size() > 0) {
            for (SearchFilterModel ft : fuel_type) {
                if (ft != null) {
                    ft.setFilterName(SearchFilterModel.FILTER_FUEL_TYPE);
                }
            }
            filters.addAll(fuel_type);
        }
        if (drive != null && drive.size() > 0) {
            for (SearchFilterModel d : drive) {
                if (d != null) {
                    d.setFilterName(SearchFilterModel.FILTER_DRIVE);
                }
            }
            filters.addAll(drive);
        }
        if (carload != null && carload.size() > 0) {
            for (SearchFilterModel carload : carload) {
                if (carload != null) {
                    carload.setFilterName(SearchFilterModel.FILTER_CAR_LOAD);
                }
            }
            filters.addAll(carload);
        }
        if (star_config != null && star_config.size() > 0) {
            for (SearchFilterModel sc : star_config) {
                if (sc != null) {
                    sc.setFilterName(SearchFilterModel.FILTER_STAR_CONFIG);
                }
            }
            filters.addAll(star_config);
        }

        // The cache update is handed to the main thread instead of running on the saving thread.
        if (drop_down != null) {
            ThreadUtil.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    MenuItemCache.getInstance().push(drop_down);
                }
            });
        }

        // addExtraInfo must run first so that filter_info holds the serialized map that the hot
        // tags' validity check requires.
        if (hot_tags != null && hot_tags.size() > 0) {
            for (DropDownHotTagInfo d : hot_tags) {
                d.addExtraInfo();
            }
            ModelBatchWriter.validateAndSave(hot_tags);
        }
        SearchManager.getInstance().setHotWords(hot_search);
        // 添加热门品牌数据
        BrandFilterHelper.addTopBrands(top_brands, brandSerieses, filters, SearchFilterModel
                .FILTER_TOP_BRANDS, "brand_type_hot");

        // Runs after every list, including top brands, has been added, so all entries go through
        // the same check.
        ValidationUtil.removeInvalidModels(brandSerieses);
        ValidationUtil.removeInvalidModels(filters);
        // do save
        ModelBatchWriter.runInTransaction(new Runnable() {
            @Override
            public void run() {
                // An empty series list skips the delete, so stored series survive a response with
                // no valid brands or cities. Otherwise every non-Rubicon series, including city
                // rows, is replaced.
                if (brandSerieses.size() > 0) {
                    SQLiteUtils.execSql(new Delete()
                            .from(BrandSeries.class).where("brand_type != \""
                                    + "brand_type_hot_rubicon"
                                    + "\" and brand_type != \""
                                    + "brand_type_common_rubicon"
                                    + "\"").toSql());
                    int count = ModelBatchWriter.saveEach(brandSerieses);
                    // Observers of the BrandSeries content URI are notified only when saveEach
                    // reports a positive count.
                    if (count > 0) {
                        CarApp application = CarApp.getInstance();
                        application.getContentResolver().notifyChange(ContentProvider.createUri(BrandSeries
                                .class, null), null);
                    }
                }
            }
        });
        // The cache receives the same filtered list even when it is empty and the database kept
        // its old rows.
        ThreadUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                BrandSeriesCache.getInstance().setBrandSeries(brandSerieses);
            }
        });
        ModelBatchWriter.runInTransaction(new Runnable() {
            @Override
            public void run() {
                // Same rule for filters: skipped when the list is empty; otherwise all non-Rubicon
                // filter rows, across every category at once, are deleted and replaced.
                if (filters.size() > 0) {
                    // The clause excludes exactly the two Rubicon filter names that
                    // RubiconBrandResponse writes and deletes.
                    SQLiteUtils.execSql(new Delete()
                            .from(SearchFilterModel.class).where("" + SearchFilterModel
                                    .FILTER_FILTER_NAME + " != \"" + SearchFilterModel
                                    .FILTER_BRAND_RUBICON + "\" and " +
                                    SearchFilterModel.FILTER_FILTER_NAME + " != \"" +
                                    SearchFilterModel.FILTER_TOP_BRANDS_RUBICON + "\"").toSql());
                    ModelBatchWriter.saveEach(filters);
                }
            }
        });
    }
}
