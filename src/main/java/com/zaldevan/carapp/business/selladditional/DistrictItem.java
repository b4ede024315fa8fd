/*
 * Turns a district-and-street server response into option groups for a PriceFilterDialogContent
 * picker. Each district becomes a group labelled with its name, and its streets become that
 * group's options, labelled with their names.
 */
package com.zaldevan.carapp.business.selladditional;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.data.sell.DistrictStreetResponse;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.view.dialog.PriceFilterDialogContent;

import java.util.ArrayList;
import java.util.List;

public class DistrictItem implements PriceFilterDialogContent.OptionGroup {
    private final long districtId;
    private final String districtName;
    private List<StreetItem> streets;

    private DistrictItem(long districtId, String districtName) {
        this.districtId = districtId;
        this.districtName = districtName;
    }

    /**
     * The street list is built from the response. An empty or missing street list yields an empty
     * list, so getOptions never returns null.
     */
    public DistrictItem(@NonNull DistrictStreetResponse.District district) {
        this(district.getDistrict_id(), district.getDistrict_name());
        List<StreetItem> streetItems = new ArrayList<>();
        if (!CollectionUtils.isEmpty(district.getStreets())) {
            for (DistrictStreetResponse.Street street : district.getStreets()) {
                streetItems.add(StreetItem.fromResponse(street));
            }
        }
        this.streets = streetItems;
    }

    @Override
    public List<StreetItem> getOptions() {
        return streets;
    }

    @Override
    public String getLabel() {
        return districtName;
    }

    /**
     * One selectable street, holding its response id and name.
     */
    private static class StreetItem implements PriceFilterDialogContent.OptionItem {
        private final long streetId;
        private final String streetName;

        public StreetItem(long streetId, String streetName) {
            this.streetId = streetId;
            this.streetName = streetName;
        }

        private static StreetItem fromResponse(@NonNull DistrictStreetResponse.Street street) {
            return new StreetItem(street.getStreet_id(), street.getStreet_name());
        }

        @Override
        public String getLabel() {
            return streetName;
        }
    }
}
