/*
 * Wraps a CarSummary with an integer type tag so that one object can serve as both a ListedCar and
 * a SoldCar. The basic summary getters pass straight through to the wrapped source, which is a
 * fixed empty summary when the constructor gets null. The extended getters check at runtime
 * whether the source also implements ListedCar or SoldCar, and fall back to 0 or null when it does
 * not. Equality and hashing use only the type and the car ID, so the compare panel matches cars by
 * that pair and never by the source object.
 */
package com.zaldevan.carapp.business.compare.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.model.CarTag;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.presenter.CarSummary;
import com.zaldevan.carapp.presenter.ListedCar;
import com.zaldevan.carapp.presenter.SoldCar;

import java.util.List;

/**
 * 待比较车辆
 */
public class ComparableCar implements ListedCar, SoldCar {
    /**
     * Category tags returned by getType. They take part in equals and hashCode, so the same car ID
     * under two different tags counts as two different cars.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_REMOTE = 2;
    public static final int TYPE_HISTORY = 3;
    public static final int TYPE_HOT = 4;
    public static final int TYPE_SOLD = 5;
    public static final int TYPE_PENDING = 6;
    public static final int TYPE_COMPARE = 7;
    public static final int TYPE_OTHER = 8;
    /**
     * 空Source
     */
    private static final CarSummary EMPTY_CAR = new CarSummary() {
        @Override
        public String getImageUrl() {
            return "";
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public String getFormatLicensedDate() {
            return "";
        }

        @Override
        public String getFormatMileage() {
            return "";
        }

        @Override
        public boolean isSold() {
            return false;
        }

        @Override
        public float getPrice() {
            return 0;
        }

        @Override
        public String getCarID() {
            return "";
        }
    };
    private final int type;
    @NonNull
    private final CarSummary source;

    public ComparableCar(@Nullable CarSummary source, int type) {
        this.source = source == null ? EMPTY_CAR : source;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ComparableCar) {
            ComparableCar another = (ComparableCar) o;
            // TextUtils.equals treats two null IDs as equal, so two wrappers with the same type
            // and no ID compare equal whatever their sources are.
            return type == another.type && TextUtils.equals(getCarID(), another.getCarID());
        }
        return false;
    }

    @Override
    public int hashCode() {
        String carID = getCarID();
        // Hashes the same two fields that equals compares, so the two stay consistent. For
        // example, type 1 with a null ID gives 31 * 1 + 0 = 31.
        return 31 * type + (carID == null ? 0 : carID.hashCode());
    }

    public boolean isLocalCar() {
        // Needs both a local or hot tag and a CompareCarItem source, so a local-tagged wrapper
        // around any other summary returns false.
        return (type == TYPE_LOCAL || type == TYPE_HOT) && source instanceof CompareCarItem;
    }

    @Override
    public String getCarID() {
        return source.getCarID();
    }

    public String getCityName() {
        // Returns the brand of a CompareCarItem source, and an empty string for any other source.
        return source instanceof CompareCarItem ? ((CompareCarItem) source).getBrand() : "";
    }

    @Override
    public String getImageUrl() {
        return source.getImageUrl();
    }

    @Override
    public String getTitle() {
        return source.getTitle();
    }

    @Override
    public String getFormatLicensedDate() {
        return source.getFormatLicensedDate();
    }

    @Override
    public String getFormatMileage() {
        return source.getFormatMileage();
    }

    @Override
    public boolean isSold() {
        return source.isSold();
    }

    @Override
    public float getPrice() {
        return source.getPrice();
    }

    @Override
    public String getCityInfo(@Nullable CarListLabels carListLabels) {
        // Returns fixed values whatever the source is.
        return "";
    }

    @Override
    public boolean isNewIconVisible() {
        return false;
    }

    @Override
    public float getDiscount() {
        // Returns 0 when the source does not implement ListedCar, which includes the empty
        // summary.
        return source instanceof ListedCar ? ((ListedCar) source).getDiscount() : 0;
    }

    @Nullable
    @Override
    public List<CarTag> getTags() {
        // Returns null when the source is not a ListedCar.
        return source instanceof ListedCar ? ((ListedCar) source).getTags() : null;
    }

    @Override
    public double getSoldPrice() {
        // Returns 0 when the source is not a SoldCar.
        return source instanceof SoldCar ? ((SoldCar) source).getSoldPrice() : 0;
    }
}
