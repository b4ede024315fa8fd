/*
 * Flattens detail-page data into one ordered list of gallery pages: annotation images first, then
 * a single clue page, then the grouped images except the group whose part equals the flaw label,
 * then the defect images under that flaw label. Each page's position is its index in the returned
 * list, so callers can go from a page to its slot. Null input, or input that fails the validity
 * check, yields an empty list rather than null.
 */
package com.zaldevan.carapp.business.detailgallery;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.model.detail.CarPageInfo;
import com.zaldevan.carapp.model.detail.ClueInfo;
import com.zaldevan.carapp.model.detail.DetailImage;
import com.zaldevan.carapp.util.DisplayUtils;

import java.util.ArrayList;

/**
 * 相册数据构建类。
 */
public class DetailGalleryBuilder {

    /**
     * Localized label loaded once in the constructor and used as the part of both the annotation
     * images and the clue page.
     */
    private String wholeDesc;

    public DetailGalleryBuilder() {
        wholeDesc = DisplayUtils.getString(R.string.detail_gallery_whole_desc);
    }

    /**
     * Positions are taken from the list size just before each add, so page i always has position
     * i. Example: two annotation images get positions 0 and 1, the clue page gets 2, and the first
     * grouped image gets 3.
     */
    @NonNull
    public ArrayList<CarPageInfo> buildCarPages(@Nullable DetailPageData modelData) {
        ArrayList<CarPageInfo> carPageInfoList;
        // Only a non-null object that passes checkModelDataVaild is read; the base fields are then
        // read with no further null check.
        if ((modelData != null) && modelData.checkModelDataVaild()) {
            carPageInfoList = new ArrayList<>();
            // 这些图片属于 “整车”
            if (modelData.annotation_images != null) {
                for (DetailPageData.Annotation annotationImage : modelData.annotation_images) {
                    DetailImage detailImage = new DetailImage();
                    detailImage.name = modelData.base.title;
                    // Image pages use type 1, and the clue page uses type 0.
                    detailImage.type = 1;
                    detailImage.sold = modelData.base.sold;
                    detailImage.part = wholeDesc;
                    detailImage.img_url = annotationImage.img_url;
                    detailImage.desc = annotationImage.desc;
                    detailImage.title = annotationImage.title;
                    detailImage.position = carPageInfoList.size();
                    carPageInfoList.add(detailImage);
                }
            }

            // clue info type 定义为 0
            ClueInfo clueInfo = new ClueInfo();
            clueInfo.type = 0;
            clueInfo.sold = modelData.base.sold;
            // A missing car id becomes an empty string.
            clueInfo.carId = modelData.car_id == null ? "" : modelData.car_id;
            clueInfo.price = modelData.base.price;
            clueInfo.part = wholeDesc;
            // When the report or its tester is absent, all four tester fields become empty strings
            // instead of null.
            boolean hasTestReportTester = (modelData.test_report != null)
                    && (modelData.test_report.tester != null);
            clueInfo.testerName = hasTestReportTester ? modelData.test_report.tester.name : "";
            clueInfo.testerTitle = hasTestReportTester ? modelData.test_report.tester.title : "";
            clueInfo.headPortrait = hasTestReportTester ? modelData.test_report.tester.photo_url : "";
            clueInfo.testerReport = hasTestReportTester ? modelData.test_report.tester.tester_desc : "";
            clueInfo.position = carPageInfoList.size();
            carPageInfoList.add(clueInfo);

            // Groups whose part matches this label are skipped in the loop below, because their
            // pictures come from defect_images, which are added last with this same part.
            String flawName = DisplayUtils.getString(R.string.detail_flaw_conversision);

            // images 图片
            if (modelData.images != null) {
                for (DetailPageData.ImageGroup insAndOutImageData : modelData.images) {
                    // 瑕疵部件单独处理
                    if (TextUtils.equals(insAndOutImageData.part, flawName)) {
                        continue;
                    }
                    // Each URL string in a group becomes its own page; desc and title are left
                    // unset.
                    for (String image : insAndOutImageData.image) {
                        DetailImage detailImage = new DetailImage();
                        detailImage.name = modelData.base.title;
                        detailImage.type = 1;
                        detailImage.sold = modelData.base.sold;
                        detailImage.part = insAndOutImageData.part;
                        detailImage.img_url = image;
                        // do not deal with desc
                        detailImage.position = carPageInfoList.size();
                        carPageInfoList.add(detailImage);
                    }
                }
            }

            // 处理瑕疵图片
            if ((modelData.defect_images != null)
                    && (modelData.defect_images.defect_detail != null)) {
                for (DetailPageData.DefectDetail defectDetail : modelData.defect_images.defect_detail) {
                    DetailImage detailImage = new DetailImage();
                    detailImage.name = modelData.base.title;
                    detailImage.type = 1;
                    detailImage.sold = modelData.base.sold;
                    detailImage.part = flawName;
                    detailImage.img_url = defectDetail.img_url;
                    detailImage.desc = defectDetail.desc;
                    detailImage.title = defectDetail.title;
                    detailImage.position = carPageInfoList.size();
                    carPageInfoList.add(detailImage);
                }
            }
        } else {
            // Invalid data still returns a non-null, empty list.
            carPageInfoList = new ArrayList<>();
        }
        return carPageInfoList;
    }

}
