/*
 * Model of the suggestion reply's JSON, with a validity check at each level. The reply counts as
 * valid only with a non-empty result list, an item only with a location and a non-empty name, and
 * a location only when neither coordinate is NaN. SuggestionResponseParser uses these checks to
 * decide what to keep.
 */
package com.zaldevan.carapp.business.maps.suggestion;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.util.CollectionUtils;

import java.util.List;

@NoProguard
class SuggestionResponse implements ValidatableModel {

    public int status;

    public String message;

    @Nullable
    public List<SuggestionItem> result;

    @NoProguard
    static class SuggestionItem implements ValidatableModel {
        public String uid;
        public String name;
        public String city;
        public String district;
        public String business;
        @Nullable
        public SuggestionLocation location;
        public String cityid;

        @Override
        public boolean checkModelDataVaild() {
            // An item missing either its location or its name fails this check.
            return location != null
                    && !TextUtils.isEmpty(name);
        }
    }

    @NoProguard
    static class SuggestionLocation implements ValidatableModel {
        public double lng;
        public double lat;

        @Override
        public boolean checkModelDataVaild() {
            return !Double.isNaN(lat) && !Double.isNaN(lng);
        }
    }

    @Override
    public boolean checkModelDataVaild() {
        // status and message play no part in validity; only a non-empty result list does.
        return !CollectionUtils.isEmpty(result);
    }
}
