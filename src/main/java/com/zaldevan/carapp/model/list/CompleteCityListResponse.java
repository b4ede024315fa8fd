/*
 * Persists a city list response by flattening each province group into one CompleteCityModel per
 * city, copying the group's first char and province onto every city. After invalid models are
 * removed, the table is cleared and refilled inside one transaction. The stored list is therefore
 * replaced as a whole rather than merged.
 */
package com.zaldevan.carapp.model.list;

import com.activeandroid.query.Delete;
import com.activeandroid.util.SQLiteUtils;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.storage.ModelBatchWriter;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

@NoProguard
public class CompleteCityListResponse extends BaseResponse {

    private List<ProvinceCityGroup> cities;

    @Override
    public void save() {
        super.save();
        //临时数组，用来将所有子项对象放到一个数组里面去
        final List<CompleteCityModel> cityModels = new ArrayList<>();
        if (cities != null && cities.size() > 0) {
            for (ProvinceCityGroup cityGroup : cities) {
                // Null groups in the payload are skipped, and a group with a null or empty city
                // list adds nothing.
                if (cityGroup == null) {
                    continue;
                }
                String firstChar = cityGroup.getFirst_char();
                String province = cityGroup.getProvince();
                List<String> cityList = cityGroup.getCity_list();
                if (cityList != null && cityList.size() > 0) {
                    for (String city : cityList) {
                        CompleteCityModel completeCity = new CompleteCityModel();
                        completeCity.setFirstChar(firstChar);
                        completeCity.setProvince(province);
                        completeCity.setCity(city);
                        cityModels.add(completeCity);
                    }
                }
            }
        }
        ValidationUtil.removeInvalidModels(cityModels);
        ModelBatchWriter.runInTransaction(new Runnable() {
            @Override
            public void run() {
                // The delete runs only when at least one valid city remains, so an empty or fully
                // invalid payload leaves the previously stored cities in place.
                if (cityModels.size() > 0) {
                    SQLiteUtils.execSql(new Delete().from(CompleteCityModel.class).toSql());
                    ModelBatchWriter.saveEach(cityModels);
                }
            }
        });
    }
}
