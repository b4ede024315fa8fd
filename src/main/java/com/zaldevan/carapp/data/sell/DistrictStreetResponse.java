/*
 * Response body listing a city's districts, each with its streets. Ids are longs, the lists are
 * nullable, and every value is read through getters.
 */
package com.zaldevan.carapp.data.sell;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

import java.util.List;

/**
 * 城市的区县和街道
 */
@NoProguard
public class DistrictStreetResponse extends BaseResponse {
    @Nullable
    private List<District> districts;

    @Nullable
    public List<District> getDistricts() {
        return districts;
    }

    @NoProguard
    public static class District {
        private long district_id;
        private String district_name;
        @Nullable
        private List<Street> streets;

        public long getDistrict_id() {
            return district_id;
        }

        public String getDistrict_name() {
            return district_name;
        }

        /**
         * May be null for a district, so iterate only after a null check.
         */
        @Nullable
        public List<Street> getStreets() {
            return streets;
        }
    }

    @NoProguard
    public static class Street {
        private long street_id;
        private String street_name;

        public long getStreet_id() {
            return street_id;
        }

        public String getStreet_name() {
            return street_name;
        }
    }
}
