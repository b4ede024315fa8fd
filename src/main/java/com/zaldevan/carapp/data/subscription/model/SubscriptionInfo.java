/*
 * One subscription as parsed from the server. checkModelDataVaild accepts it only when the filter
 * map is non-null and non-empty, which removeInvalidModels relies on.
 */
package com.zaldevan.carapp.data.subscription.model;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.model.mine.ScanRecord;

import java.util.List;
import java.util.Map;

/**
 * 订阅车源信息
 */
@NoProguard
public class SubscriptionInfo implements ValidatableModel {
    public int action_id;
    public List<ScanRecord> latest_car;
    public Map<String, String> filter;
    public int new_car_count;
    public int more;

    @Override
    public boolean checkModelDataVaild() {
        return filter != null && filter.size() > 0;
    }
}
