/*
 * A display model for one scanned car. The only way to build it is `from()`, which turns a
 * `ScanRecord` into ready-to-show strings; the setters then allow later edits.
 */
package com.zaldevan.carapp.ui.fragment.subscription;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.model.mine.ScanRecord;
import com.zaldevan.carapp.util.FormatUtils;

/**
 *   扫描记录条目
 */
public class ScanRecordItem {
    private String imageUrl;

    private String title;

    private String price;

    private String licensedDate;

    private String mileage;

    private String recordId;

    /**
     * Private, so instances come only from `from()`.
     */
    private ScanRecordItem(){

    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLicensedDate() {
        return licensedDate;
    }

    public void setLicensedDate(String licensedDate) {
        this.licensedDate = licensedDate;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    @NonNull
    public static ScanRecordItem from(@NonNull ScanRecord scanRecord) {
        ScanRecordItem item = new ScanRecordItem();
        item.setImageUrl(scanRecord.search_image_url);
        item.setTitle(scanRecord.title);
        // The price is turned into a string, formatted with the `"0.00"` pattern and given the 万
        // (ten-thousand) unit suffix.
        String rawPrice = String.valueOf(scanRecord.price);
        item.setPrice(FormatUtils.formatFloatString(rawPrice, "0.00") + "万");
        item.setLicensedDate(FormatUtils.formatDateChinese(scanRecord.licensed_date));
        // Mileage is `String.valueOf` with no rounding, followed by 万公里. For example, a value
        // printing as `"3.5"` gives `"3.5万公里"`.
        item.setMileage(String.valueOf(scanRecord.mileage) + "万公里");
        item.setRecordId(scanRecord.id);
        return item;
    }
}
