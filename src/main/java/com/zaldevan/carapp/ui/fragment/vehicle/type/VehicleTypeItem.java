/*
 * Holds one vehicle model, filled in through setters and read under list-facing names. The model
 * name and id come back as name and index, and the year and its label come back as section id and
 * title.
 */
package com.zaldevan.carapp.ui.fragment.vehicle.type;

/**
 * 车型列表的一项: 按年款分组, 年款是分组 id, 年款文字是分组标题.
 */
public class VehicleTypeItem {
    private int year;
    private String yearLabel;
    private String modelName;
    private int modelId;

    public void setYear(int year) {
        this.year = year;
    }

    public void setYearLabel(String yearLabel) {
        this.yearLabel = yearLabel;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public String getName() {
        return modelName;
    }

    public int getIndex() {
        return modelId;
    }

    /**
     * The int year widens to a long, so all models of the same year share one section id.
     */
    public long getSectionId() {
        return year;
    }

    public String getSectionTitle() {
        return yearLabel;
    }
}
