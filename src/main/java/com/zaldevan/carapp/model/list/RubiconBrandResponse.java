/*
 * Saves the Rubicon brand response into the shared BrandSeries and SearchFilterModel tables, under
 * Rubicon-specific brand types and filter names. BrandFilterHelper fills both lists from common
 * and top brands, and invalid entries are then removed. Each table is updated in its own
 * transaction that deletes only the Rubicon rows before inserting the new ones.
 * SearchFilterResponse deletes everything except these rows, so the two responses refresh their
 * own data without erasing each other's.
 */
package com.zaldevan.carapp.model.list;

import com.activeandroid.query.Delete;
import com.activeandroid.util.SQLiteUtils;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.common.BrandSeries;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.storage.ModelBatchWriter;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

@NoProguard
public class RubiconBrandResponse extends BaseResponse {

    private List<SearchFilterModel> brands;
    private List<SearchFilterModel> top_brands;

    @Override
    public void save() {
        super.save();
        final List<BrandSeries> brandSerieses = new ArrayList<>();
        final List<SearchFilterModel> brands_filters = new ArrayList<>();
        // These brand-type strings must match the ones in the delete clause below and the ones
        // SearchFilterResponse excludes; otherwise old rows linger or are wiped.
        BrandFilterHelper.addCommonBrands(brands, brandSerieses, brands_filters, SearchFilterModel
                .FILTER_BRAND_RUBICON,
                "brand_type_common_rubicon");
        BrandFilterHelper.addTopBrands(top_brands, brandSerieses, brands_filters, SearchFilterModel
                .FILTER_TOP_BRANDS_RUBICON,
                "brand_type_hot_rubicon");
        ValidationUtil.removeInvalidModels(brandSerieses);
        ValidationUtil.removeInvalidModels(brands_filters);
        // do save
        ModelBatchWriter.runInTransaction(new Runnable() {
            @Override
            public void run() {
                // Skipped when the list is empty, so a response with no valid series keeps the
                // stored Rubicon series. The two tables are updated independently, so one can
                // change while the other does not.
                if (brandSerieses.size() > 0) {
                    SQLiteUtils.execSql(new Delete()
                            .from(BrandSeries.class).where("brand_type = \""
                                    + "brand_type_hot_rubicon"
                                    + "\" or brand_type = \""
                                    + "brand_type_common_rubicon"
                                    + "\"").toSql());
                    ModelBatchWriter.saveEach(brandSerieses);
                }
            }
        });
        ModelBatchWriter.runInTransaction(new Runnable() {
            @Override
            public void run() {
                if (brands_filters.size() > 0) {
                    SQLiteUtils.execSql(new Delete().from(SearchFilterModel.class).where("" +
                            SearchFilterModel
                                    .FILTER_FILTER_NAME + " = \"" + SearchFilterModel
                            .FILTER_BRAND_RUBICON + "\" or " + SearchFilterModel
                            .FILTER_FILTER_NAME + " = \"" + SearchFilterModel
                            .FILTER_TOP_BRANDS_RUBICON + "\"").toSql());
                    ModelBatchWriter.saveEach(brands_filters);
                }
            }
        });
    }
}
