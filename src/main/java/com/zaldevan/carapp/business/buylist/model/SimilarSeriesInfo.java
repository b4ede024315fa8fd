/*
 * Holds a series name and its list of similar items, together with an optional display position
 * limited to three string constants. Copies made with withPosition carry the position, because the
 * only setter is private.
 */
package com.zaldevan.carapp.business.buylist.model;

import android.support.annotation.StringDef;
import android.text.TextUtils;

import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.util.CollectionUtils;

import java.util.List;

/**
 * 相同品牌车型信息.
 */
public class SimilarSeriesInfo implements ValidatableModel {

    // 显示位置的枚举.
    public static final String POSITION_15 = "position_15";
    /**
     * Only these three values are accepted where PositionInfoEnum is checked.
     */
    public static final String POSITION_30 = "position_30";
    public static final String POSITION_END = "position_end";
    @PositionInfoEnum
    private String position;
    private final String seriesName;
    private final List<SimilarSeriesItem> seriesItems;

    public SimilarSeriesInfo(String seriesName, List<SimilarSeriesItem> seriesItems) {
        this.seriesName = seriesName;
        this.seriesItems = seriesItems;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public List<SimilarSeriesItem> getSeriesItems() {
        return seriesItems;
    }

    @Override
    public boolean checkModelDataVaild() {
        // Valid only with a non-empty name and at least one item.
        return !TextUtils.isEmpty(seriesName) && !CollectionUtils.isEmpty(seriesItems);
    }

    @PositionInfoEnum
    public String getPosition() {
        return position;
    }

    private void setPosition(String position) {
        this.position = position;
    }

    /**
     * Returns a new instance with the position set, leaving this one unchanged; both share the
     * same name and the same item list object.
     */
    public SimilarSeriesInfo withPosition(@PositionInfoEnum String position) {
        SimilarSeriesInfo similarSeriesInfo = new SimilarSeriesInfo(seriesName, seriesItems);
        similarSeriesInfo.setPosition(position);
        return similarSeriesInfo;
    }

    @StringDef({POSITION_15, POSITION_30, POSITION_END})
    public @interface PositionInfoEnum {

    }
}
