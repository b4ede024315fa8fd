/*
 * Drives the appointment form behind BidContract: view callbacks update the shared AppointData,
 * and each change is pushed back to the view if one is attached. Every view call is skipped while
 * view is null, so attachView must come before the view can see any update. setIntentInfo seeds
 * the form from an IntentInfo and from values held by BuyIntentRepository. On submit, input is
 * validated, the data is wrapped in an AppointRequestAdapter and sent through BuyIntentRepository,
 * and a successful response becomes a SeeCarResult whose selected times are grouped by date.
 */
package com.zaldevan.carapp.business.c2additional;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.IntentInfo;
import com.zaldevan.carapp.business.c2additional.result.C2SeeCarTime;
import com.zaldevan.carapp.business.c2additional.result.SeeCarResult;
import com.zaldevan.carapp.business.selladditional.InspectTimeItem;
import com.zaldevan.carapp.data.buyextra.BuyExtraResponse;
import com.zaldevan.carapp.data.buyextra.BuyIntentRepository;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class AppointPresenter implements BidContract.Presenter {
    @NonNull
    private AppointData data = new AppointData();

    @Nullable
    private BidContract.BidView view;

    /**
     * Pattern used to turn each slot's calendar into the date key that groups slots in
     * buildSeeCarTimes.
     */
    @Nullable
    private String datePattern = DisplayUtils.getString(R.string.c2AppointDatePattern);

    /**
     * Shown as the car address when the emission info carries an empty city id.
     */
    private String defaultAddress = DisplayUtils.getString(R.string.defaultCarAddress);

    @Override
    public void onCitySelected(String cityId, String cityName) {
        data.setCity(cityId);
        updateAddress(cityName);
    }

    void updateAddress(String cityName) {
        data.setCityName(cityName);
        if (view != null) {
            view.showLicensedCity(cityName);
        }
    }

    /**
     * Stores the info first so that getEmissionId and getCityId reflect it. It then passes the
     * emission id, emission name, fee and city id to the view's title, image, price and address,
     * in that order.
     */
    private void updateEmissionInfo(@NonNull AppointData.CityEmissionInfo emissionInfo) {
        data.setEmissionInfo(emissionInfo);
        if (view != null) {
            view.showCarTitle(emissionInfo.getEmissionId());
            view.showCarImage(emissionInfo.getEmissionName());
            view.showCarPrice(emissionInfo.getFee());
            view.showCarAddress(TextUtils.isEmpty(emissionInfo.getCityId()) ? defaultAddress : emissionInfo.getCityId());
        }
    }

    @Override
    public void onAddressSelected(String address, double latitude, double longtitude) {
        data.setAddress(address);
        data.setLatitude(latitude);
        data.setLongitude(longtitude);
        refreshAddress();
    }

    /**
     * Unselecting a slot is always allowed. Selecting a slot that is not more than an hour away is
     * refused with a toast, and the view rebinds the slots so the widget goes back to unselected.
     */
    @Override
    public void onInspectTimeClick(@Nullable InspectTimeItem item) {
        if (item == null) {
            return;
        }

        boolean toDisplay = !item.isSelected();
        if (toDisplay && !item.isMoreThanOneHourAway()) {
            // 离交车时间不足一小时
            if (view != null) {
                ToastUtil.showToast(R.string.inspectTimeInvalid);
                // 恢复原样
                view.bindInspectTimes();
            }
        } else {
            item.setSelected(toDisplay);
            if (view != null) {
                view.notifyInspectTimesChanged();
            }
        }

        // Any slot click, accepted or refused, turns off the skipped-time option, so a selected
        // slot and a skipped time never hold at once.
        updateTimeSkipped(false);
    }

    @Override
    public void onCallCenterClick() {
        // 埋点
        Map<String, String> params = new ArrayMap<>();
        // Logs the state this click switches to: is_selecting is true when the option was off and
        // this click turns it on.
        params.put("is_selecting", String.valueOf(!data.isTimeSkipped()));
        StatisticUtils.logEventWithParams("c2_intent_extra_appoint_time_other_click", params);

        // Turning the option on clears all slot selections; turning it off leaves the slots
        // unselected for the user to pick again.
        updateTimeSkipped(!data.isTimeSkipped());
    }

    @Override
    public void setIntentInfo(@Nullable IntentInfo intentInfo) {
        if (intentInfo == null) {
            return;
        }
        // The five constructor slots are filled as cityId from the owner address, cityName from
        // the car id, fee from the price (0 when null), emissionId from the title and emissionName
        // from the image URL. AppointRequestAdapter later reads the car id back from the cityName
        // slot.
        updateEmissionInfo(new AppointData.CityEmissionInfo(intentInfo.getOwnerAddress(),
                intentInfo.getCarId(),
                intentInfo.getPrice() == null ? 0 : intentInfo.getPrice().doubleValue(),
                intentInfo.getTitle(), intentInfo.getImageUrl()));
        // Address and coordinates come from values held by BuyIntentRepository, not from the
        // intent info.
        data.setAddress(BuyIntentRepository.getInstance().getC2Address());
        data.setLatitude(BuyIntentRepository.getInstance().getC2Latitude());
        data.setLongitude(BuyIntentRepository.getInstance().getC2Longitude());
        refreshAddress();
        updateAddress(BuyIntentRepository.getInstance().getSavedLicensedCity());
        data.setNoticeType(intentInfo.getStatus());
        // The intent info's phone is stored in the carName field, which AppointRequestAdapter
        // returns as the request's phone.
        data.setCarName(intentInfo.getPhone());
        data.setPrice(intentInfo.getOwnerPrice());

        if (view != null) {
            // Status 1, 2 and 3 each pick their own notice text; any other status keeps the
            // default appointment notice.
            int noticeRes = R.string.appointNotice;
            switch (intentInfo.getStatus()) {
                case 1:
                    noticeRes = R.string.buyBargainNotice;
                    break;
                case 2:
                    noticeRes = R.string.priceRemindNotice;
                    break;
                case 3:
                    noticeRes = R.string.carConditionNotice;
                    break;
                default:
                    break;
            }
            view.showNotice(noticeRes);
        }
    }

    void refreshAddress() {
        if (view != null) {
            view.showAddress(data.getAddress());
        }
    }

    @Override
    public void onSubmitClick() {
        // Validation shows its own toast, so a failed check stops here without sending a request.
        if (!validateInput()) {
            return;
        }

        if (view != null) {
            view.setSubmitProgressing(true);
        }
        // Keeps a reference, not a copy, to the form data, so the result built on success reads
        // the city and selections as they are when the response arrives.
        final AppointData appointData = this.data;
        BuyIntentRepository.getInstance()
                .submitC2Extra(new AppointRequestAdapter(data))
                .doOnTerminate(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        if (view != null) {
                            view.setSubmitProgressing(false);
                        }
                    }
                })
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        handleResponse((BuyExtraResponse) response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            ToastUtil.showToast(R.string.common_network_error_retry);
                        }
                    }

                    // A null or unsuccessful response only shows a toast; on success the result is
                    // shown only if a view is still attached.
                    public void handleResponse(BuyExtraResponse response) {
                        if (response == null || !response.isSuccess()) {
                            ToastUtil.showToast(R.string.common_submit_failed);
                            return;
                        }

                        if (view != null) {
                            SeeCarResult seeCarResult = new SeeCarResult();
                            seeCarResult.setMeetEmission(response.isMeetEmission());
                            seeCarResult.setCity(appointData.getCityName());
                            // The response's city emission value is converted to its string form
                            // here.
                            seeCarResult.setCityEmission(String.valueOf(response.getCity_emission()));
                            seeCarResult.setCityEmissionName(response.getCity_emission_name());
                            seeCarResult.setEmissionId(appointData.getEmissionId());
                            seeCarResult.setCityId(appointData.getCityId());
                            seeCarResult.setSeeCarTimes(buildSeeCarTimes(appointData.getSelectedInspectTimes()));
                            view.showResult(seeCarResult);
                        }
                    }
                });
    }

    /**
     * Sorts the given list in place by calendar time, then groups slot labels under their
     * formatted date in a LinkedHashMap so dates keep chronological order. For example, slots on
     * day 1 at 16:00, day 2 at 10:00 and day 1 at 9:00 sort to day 1 9:00, day 1 16:00, day 2
     * 10:00, which gives two entries: day 1 with two labels and day 2 with one. The list from
     * getSelectedInspectTimes is a fresh copy, so the stored order is untouched.
     */
    private ArrayList<C2SeeCarTime> buildSeeCarTimes(@NonNull List<InspectTimeItem> inspectTimes) {
        ArrayList<C2SeeCarTime> seeCarTimeList = new ArrayList<>();
        Map<String, List<String>> dateHourMap = new LinkedHashMap<>();
        Collections.sort(inspectTimes, new Comparator<InspectTimeItem>() {

            @Override
            public int compare(InspectTimeItem lhs, InspectTimeItem rhs) {
                return (int) (lhs.getCalendar().getTimeInMillis() - rhs.getCalendar().getTimeInMillis());
            }
        });

        // 按日期归类
        for (InspectTimeItem inspectTimeItem : inspectTimes) {
            String date = FormatUtils.formatDate(inspectTimeItem.getCalendar().getTime(), datePattern);
            if (dateHourMap.containsKey(date)) {
                dateHourMap.get(date).add(inspectTimeItem.getTimeSlotLabel());
            } else {
                List<String> hours = new ArrayList<>();
                hours.add(inspectTimeItem.getTimeSlotLabel());
                dateHourMap.put(date, hours);
            }
        }

        for (Map.Entry<String, List<String>> entry : dateHourMap.entrySet()) {
            seeCarTimeList.add(new C2SeeCarTime(entry.getKey(), entry.getValue()));
        }

        return seeCarTimeList;
    }

    /**
     * Checks run in a fixed order: time, then city name, then address. Only the first failure is
     * logged and shown as a toast. A skipped time passes the first check even when no slot is
     * selected.
     */
    private boolean validateInput() {
        if (!data.isTimeSkipped()
                && CollectionUtils.isEmpty(data.getSelectedInspectTimes())) {
            StatisticUtils.logEvent("c2_intent_need_appoint_time");
            ToastUtil.showToast(R.string.buy_extra_inspect_time_empty_error);
        } else if (TextUtils.isEmpty(data.getCityName())) {
            StatisticUtils.logEvent("c2_intent_need_appoint_city");
            ToastUtil.showToast(R.string.buy_extra_licensed_city_empty_error);
        } else if (TextUtils.isEmpty(data.getAddress())) {
            StatisticUtils.logEvent("c2_intent_need_appoint_address");
            ToastUtil.showToast(R.string.buy_extra_common_address_empty_error);
        } else {
            return true;
        }

        return false;
    }

    @Override
    public void onPriceChanged(BigDecimal price) {
        data.setPrice(price);
    }

    private void updateTimeSkipped(boolean skipped) {
        // Selections are cleared before the flag is stored, so the view hears about the cleared
        // slots before the call-center option is marked.
        if (skipped) {
            clearInspectTimes();
        }

        data.setTimeSkipped(skipped);
        if (view != null) {
            view.setCallCenterSelected(skipped);
        }
    }

    private void clearInspectTimes() {
        for (InspectTimeItem item : data.getInspectTimes()) {
            item.setSelected(false);
        }

        if (view != null) {
            view.notifyInspectTimesChanged();
        }
    }

    @Override
    public void onCityClick() {
        if (view != null) {
            view.openCitySelect(data.getCity(), data.getCityName());
        }
    }

    @Override
    @NonNull
    public List<InspectTimeItem> getInspectTimes() {
        // Each call replaces the stored slots with a newly created set, so earlier selections are
        // dropped and later selection lookups see only the new items.
        data.setInspectTimes(InspectTimeItem.createItems());

        return data.getInspectTimes();
    }

    @Override
    public void attachView(BidContract.BidView view) {
        this.view = view;
    }

    @Override
    public void detachView(BidContract.BidView view) {
        // Clears the view no matter which view is passed in.
        this.view = null;
    }
}
