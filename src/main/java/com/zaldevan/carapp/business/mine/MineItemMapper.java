/*
 * Converts data-layer responses into the listing objects that mine page items display: a draft
 * from a user operation and profile, a state from a sale record, extras from an offer, and a list
 * of related cars. Each method copies fields one by one into a new object. Several fields land
 * under setters whose names differ from their source; for example, an offer's phone goes into
 * address and its price into city, and readers must use the same pairings. Nothing is cached, and
 * each call returns a new object.
 */
package com.zaldevan.carapp.business.mine;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.business.listing.CarListing;
import com.zaldevan.carapp.business.listing.ListingDraft;
import com.zaldevan.carapp.business.listing.ListingExtras;
import com.zaldevan.carapp.business.listing.ListingState;
import com.zaldevan.carapp.data.httpdataCtrl.FetchMineCtrl;
import com.zaldevan.carapp.data.user.UserOperationResult;
import com.zaldevan.carapp.data.user.UserProfile;
import com.zaldevan.carapp.model.mine.CarSummary;
import com.zaldevan.carapp.model.mine.Offer;
import com.zaldevan.carapp.model.mine.SaleRecord;
import com.zaldevan.carapp.util.ValidationUtil;
import com.zaldevan.carapp.view.noreuse.PriceSuggestion;

import java.util.ArrayList;
import java.util.List;

/**
 * Mine item mapper
 *
 * Map data entities defined in Data layer into items used to construct MineItems.
 */
public class MineItemMapper {

    /**
     * Build a listing draft.
     *
     * @param operationResult Operation result.
     * @param profile User profile.
     * @param maxYear Max year.
     * @return Built {@link ListingDraft}.
     */
    @NonNull
    public ListingDraft buildProfile(@NonNull UserOperationResult operationResult,
                                     @NonNull UserProfile profile,
                                     int maxYear) {
        ListingDraft draft = new ListingDraft();
        // Selected reflects whether the operation succeeded, and the operation's message is stored
        // as the brand.
        draft.setSelected(operationResult.isSuccess());
        draft.setBrand(operationResult.getMessage());
        draft.setMinPrice(profile.getMinPrice());
        draft.setMaxPrice(profile.getMaxPrice());
        draft.setMinYear(profile.getMinYear());
        draft.setKeyword(profile.getKeyword());
        // maxYear comes from the caller, while minYear comes from the profile.
        draft.setMaxYear(maxYear);
        return draft;
    }


    /**
     * Build a {@link ListingState}.
     *
     * @param response Item.
     * @param inquiries Inquiries count.
     * @return Built {@link ListingState}.
     */
    @NonNull
    public ListingState buildSaleRecordItem(@NonNull SaleRecord response, int inquiries) {
        ListingState state = new ListingState();
        // Fields are mapped across names: the model id goes into modelName, the search image URL
        // into city, the car series into district, the phone count into year and the visit count
        // into favorites.
        state.setModelName(response.getModelId());
        // The suggestion takes the suggested price, the low and high reference prices and the
        // current price, in that order.
        state.setDetail(new PriceSuggestion(response.getPrice_suggestion(), response.getLow_refer_price(),
                response.getHigh_refer_price(), response.getPrice()));
        state.setCity(response.getSearch_image_url());
        state.setDistrict(response.getCar_series());
        state.setYear(response.getPhone_count());
        state.setFavorites(response.getVisit_count());

        state.setInquiries(inquiries);
        state.setStatus(response.getStatus());
        return state;
    }

    /**
     * Build a {@link ListingExtras}.
     *
     * @param item Item.
     * @param isFirst whether is first item.
     * @return Built {@link ListingExtras}.
     */
    @NonNull
    public ListingExtras buildOfferRecordItem(@NonNull Offer item, boolean isFirst) {
        ListingExtras extras = new ListingExtras();
        extras.setPhone(item.getOffer_time());
        extras.setAddress(item.getPhone());
        extras.setCity(item.getPrice());
        // Only a highest value of exactly 1 marks the offer as agreed; any other value, such as 0
        // or 2, gives false.
        extras.setAgreed(1 == item.getHighest() ? true : false);
        // Verified carries the isFirst flag, not the result of any check.
        extras.setVerified(isFirst);
        // vin and plate hold the car id and the buyer id, which MineFragment.showCarInfo reads
        // back for the bargain submission.
        extras.setVin(item.getCar_id());
        extras.setPlate(item.getBuyerId());
        return extras;
    }

    /**
     * Build related car items.
     *
     * @param response Net response.
     * @return Build list.
     */
    @NonNull
    public List<CarListing> buildRelatedCarItems(@NonNull FetchMineCtrl.RelatedCarResponse response) {
        List<CarListing> items = new ArrayList<>();
        List<CarSummary> relatedList = response.related_recommend;
        // A null or empty related list gives an empty, non-null list.
        if (null == relatedList || relatedList.isEmpty()) {
            return items;
        }

        // Invalid models are removed from the response's own list in place before the loop, so the
        // indexes below count only the kept cars.
        ValidationUtil.removeInvalidModels(relatedList);
        for (int i = 0; i < relatedList.size(); ++i) {
            CarSummary carSummary = relatedList.get(i);
            // Each badge carries the response's log id, traffic and dfr values plus the car's
            // index after filtering; for example, the third kept car gets index 2.
            CarListing.Badge traceEntity = new CarListing.Badge(response.log_id, response.traffic, response.dfr, i);
            CarListing item = new CarListing();
            item.setImageUrl(carSummary.getImageUrl());
            item.setTitle(carSummary.getTitle());
            item.setPrice(carSummary.getPrice());
            item.setLicensedDate(carSummary.getLicensedDate());
            item.setMileage(carSummary.getMileage());
            item.setId(carSummary.getId());
            item.setBadge(traceEntity);
            items.add(item);
        }
        return items;
    }
}
