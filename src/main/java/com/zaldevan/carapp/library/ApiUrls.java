/*
 * Builds every API endpoint address as a static string and provides the entry points for sending
 * requests to them. refreshUrls picks one base address and rewrites all the URL fields from it;
 * the static initializer runs it once, so the fields are set before any other use of the class.
 * The request methods hand a URL, parameters and an ApiCallback to the RequestSender singleton.
 * observe wraps the same call in an RxJava Observable whose callback forwards one result or error
 * to its subscriber. cancelRequests passes a tag to RequestSender.cancelGroup.
 */
package com.zaldevan.carapp.library;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.request.RequestSender;
import com.zaldevan.carapp.request.ViewInfo;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.model.response.BaseResponse;

import java.lang.reflect.Type;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

/**
 * API地址.开发测试和生产使用不同的地址前缀.
 */
public class ApiUrls {

    /**
     * Used when DeviceInfo reports the device as supported and the system property is not set.
     */
    private static final String prodBaseUrl = "https://api.carservice.example";
    /**
     * Last fallback, used when there is no property, the device is not supported and no server
     * address is given.
     */
    private static final String testBaseUrl = "https://apitest.carservice.example";

    /**
     * Java system property naming another address (e.g. http://127.0.0.1:8080); when set, it is
     * used instead of both prefixes above.
     */
    public static final String API_BASE_PROPERTY = "carapp.api.base";

    // API url definition
    public static String secretTokenUrl;
    /**
     * These fields are public and not final, so every refreshUrls call replaces them. Code that
     * copied a value into its own variable keeps the earlier address.
     */
    public static String fileUrlPage;
    public static String intentUrl;
    public static String c1Url;
    public static String c2Url;
    public static String intentDefaultUrl;
    public static String bargainUrl;
    public static String bargainAcceptanceUrl;
    public static String buyerUrl;
    public static String installmentUrl;
    public static String c1ExtraUrl;
    public static String c2ExtraUrl;
    public static String portalUrl;
    public static String recommendSeriesUrl;
    public static String pushRegisterUrl;
    public static String searchFilterUrl;
    public static String searchListUrl;
    public static String searchNearbyUrl;
    public static String searchSoldUrl;
    public static String searchExtraUrl;
    public static String resourceUrl;
    public static String citiesUrl;
    public static String configCacheUrl;
    public static String resourcePhoneUrl;
    public static String startUpImageUrl;
    public static String wechatTokenUrl;
    public static String districtStreetUrl;
    public static String couponsUrl;
    public static String couponDetailUrl;
    public static String couponConsumeUrl;
    public static String couponGenerateUrl;
    public static String shareRegisterUrl;
    public static String userUrl;
    public static String autologinUrl;
    public static String bannerUrl;
    public static String browseUrl;
    public static String favoritesUrl;
    public static String comparisonsUrl;
    public static String favoritesJudgementUrl;
    public static String feedbackUrl;
    public static String gpsUrl;
    public static String inspectionReportUrl;
    public static String loginUrl;
    public static String loginPhoneUrl;
    public static String loginSmsUrl;
    public static String logoutUrl;
    public static String offerRecordUrl;
    public static String offlineBrowseUrl;
    public static String orderProcessUrl;
    public static String priceUrl;
    public static String referencesUrl;
    public static String reminderUrl;
    public static String salesUrl;
    public static String salesSameCarUrl;
    public static String statisticsUrl;
    public static String subscriptionsUrl;
    public static String invitationUrl;
    public static String maintainUrl;
    public static String subscriptionDetailUrl;
    public static String timelimitAppointmentUrl;
    public static String transactionUrl;
    public static String discountListUrl;
    public static String appointmentRecordUrl;
    public static String shareTradeUrl;
    public static String detailUrl;
    public static String recommendDetailUrl;
    public static String recommendListUrl;
    public static String brandAndSeriesUrl;
    public static String citiesFullUrl;
    public static String historyUrl;
    public static String appointmentUrl;
    public static String userReminderUrl;
    public static String soldCarUrl;
    public static String skinUrl;
    public static String patchUrl;
    public static String activityJoinUrl;
    public static String modelsUrl;
    public static String tuancheSeriesUrl;
    public static String activitiesUrl;
    public static String bannersUrl;
    public static String installmentBaseUrl;
    public static String installmentExtraUrl;
    public static String abtestUrl;
    public static String abtestParticipateUrl;
    public static String headlinesUrl;
    public static String dailySwitchUrl;
    public static String dailyUrl;

    static {
        // Runs when the class is first loaded, with no server address, so the fields hold
        // addresses before first use.
        initUrls();
    }

    private static void initUrls() {
        // Same as the public no-argument refreshUrls; kept private for the static initializer.
        refreshUrls(null);
    }

    /**
     * Recomputes every address with no server address, for example after the system property or
     * the device's supported state has changed.
     */
    public static void refreshUrls() {
        refreshUrls(null);
    }

    /**
     * Chooses the base in fixed priority: a non-empty system property, then the production base
     * for a supported device, then a non-empty serverAddress, then the test base. So serverAddress
     * only takes effect on an unsupported device with no property set; a supported device called
     * with an address still gets the production base.
     */
    public static void refreshUrls(@Nullable String serverAddress) {
        String protocolUrl;
        // System.getProperty returns null when the property is unset, and TextUtils.isEmpty treats
        // null and an empty string alike, so both fall through to the next choice.
        String configuredUrl = System.getProperty(API_BASE_PROPERTY);
        if (!TextUtils.isEmpty(configuredUrl)) {
            protocolUrl = configuredUrl;
        } else if (DeviceInfo.getInstance().isSupported()) {
            protocolUrl = prodBaseUrl;
        } else if (!TextUtils.isEmpty(serverAddress)) {
            protocolUrl = serverAddress;
        } else {
            protocolUrl = testBaseUrl;
        }

        // These two sit directly under the base, outside the versioned /v4 tree.
        secretTokenUrl = protocolUrl + "/get_secret_token";
        fileUrlPage = protocolUrl + "/__files/url.html";

        // API url definition
        String apiVersionAll = protocolUrl + "/v4";

        // Many addresses below are built from ones assigned earlier, for example c1Url from
        // intentUrl, so the order must be kept. Moving a line above its parent would concatenate
        // the value from the previous refresh, or on the first run a null, which Java string
        // concatenation turns into the text null.
        intentUrl = apiVersionAll + "/intent";
        // With a base B, c1Url is B/v4/intent/c1, and c1ExtraUrl below becomes
        // B/v4/intent/c1/extra.
        c1Url = intentUrl + "/c1";
        c2Url = intentUrl + "/c2";
        // Holds the same string as c1Url and is reassigned with it on every refresh.
        intentDefaultUrl = c1Url;
        bargainUrl = c2Url + "/bargain";
        bargainAcceptanceUrl = c2Url + "/bargain/acceptance";
        buyerUrl = c2Url + "/buyer";
        installmentUrl = c2Url + "/installment";
        c1ExtraUrl = c1Url + "/extra";
        c2ExtraUrl = c2Url + "/extra";
        portalUrl = apiVersionAll + "/portal";
        recommendSeriesUrl = apiVersionAll + "/recommend/series";
        pushRegisterUrl = apiVersionAll + "/push/register";
        searchFilterUrl = apiVersionAll + "/search/filter";
        searchListUrl = apiVersionAll + "/search/list";
        searchNearbyUrl = apiVersionAll + "/search/nearby";
        searchSoldUrl = apiVersionAll + "/search/sold";
        searchExtraUrl = apiVersionAll + "/search/extra";
        resourceUrl = apiVersionAll + "/resource";
        citiesUrl = resourceUrl + "/cities";
        configCacheUrl = resourceUrl + "/config/cache";
        resourcePhoneUrl = resourceUrl + "/phone";
        startUpImageUrl = resourceUrl + "/start_up_image";
        wechatTokenUrl = resourceUrl + "/wechat_token";
        districtStreetUrl = resourceUrl + "/district_street";
        couponsUrl = apiVersionAll + "/coupons";
        couponDetailUrl = couponsUrl + "/detail";
        couponConsumeUrl = couponsUrl + "/consume";
        couponGenerateUrl = couponsUrl + "/generate";
        shareRegisterUrl = apiVersionAll + "/share/register";
        userUrl = apiVersionAll + "/user";
        autologinUrl = userUrl + "/autologin";
        bannerUrl = userUrl + "/banner";
        browseUrl = userUrl + "/browse";
        favoritesUrl = userUrl + "/favorites";
        comparisonsUrl = apiVersionAll + "/comparisons";
        // Built from favoritesUrl, so it sits under /v4/user/favorites, not directly under /v4
        // like comparisonsUrl above.
        favoritesJudgementUrl = favoritesUrl + "/judgement";
        feedbackUrl = userUrl + "/feedback";
        gpsUrl = userUrl + "/gps";
        inspectionReportUrl = userUrl + "/inspection_report";
        loginUrl = userUrl + "/login";
        loginPhoneUrl = loginUrl + "/phone";
        // With base B this is B/v4/user/login/sms.
        loginSmsUrl = loginUrl + "/sms";
        logoutUrl = userUrl + "/logout";
        offerRecordUrl = userUrl + "/offer_record";
        offlineBrowseUrl = userUrl + "/offlinebrowse";
        orderProcessUrl = userUrl + "/order_process";
        priceUrl = userUrl + "/price";
        referencesUrl = userUrl + "/references";
        reminderUrl = userUrl + "/reminder";
        salesUrl = userUrl + "/sales";
        salesSameCarUrl = salesUrl + "/same_car";
        statisticsUrl = userUrl + "/statistics";
        subscriptionsUrl = userUrl + "/subscriptions";
        invitationUrl = userUrl + "/invitation";
        maintainUrl = userUrl + "/maintain";
        subscriptionDetailUrl = subscriptionsUrl + "/detail";
        timelimitAppointmentUrl = userUrl + "/timelimit_appointment";
        transactionUrl = userUrl + "/transaction";
        discountListUrl = userUrl + "/discount_list";
        appointmentRecordUrl = userUrl + "/appointment_record";
        shareTradeUrl = apiVersionAll + "/share/trade";
        // Unlike the others, this address ends in a question mark, so a query string can be
        // appended to it directly.
        detailUrl = apiVersionAll + "/detail?";
        recommendDetailUrl = apiVersionAll + "/recommend/detail";
        recommendListUrl = apiVersionAll + "/recommend/list";
        brandAndSeriesUrl = apiVersionAll + "/brand_and_series";
        // Spells out the same path as citiesUrl followed by /full.
        citiesFullUrl = apiVersionAll + "/resource/cities/full";
        // Built from bargainUrl, giving B/v4/intent/c2/bargain/history.
        historyUrl = bargainUrl + "/history";
        appointmentUrl = c2Url + "/appointment";
        // Produces the same address as reminderUrl.
        userReminderUrl = userUrl + "/reminder";
        soldCarUrl = apiVersionAll + "/soldcar";
        skinUrl = apiVersionAll + "/resource/skin";
        patchUrl = apiVersionAll + "/patch";
        activityJoinUrl = apiVersionAll + "/activity/join";
        modelsUrl = apiVersionAll + "/resource/models";
        tuancheSeriesUrl = apiVersionAll + "/resource/brand_series/tuanche";
        activitiesUrl = apiVersionAll + "/activities";
        // Differs from bannerUrl: this one is under /v4/resource, that one is under /v4/user.
        bannersUrl = resourceUrl + "/banners";
        installmentBaseUrl = c2Url + "/installment_base";
        installmentExtraUrl = c2Url + "/installment_extra";
        abtestUrl = apiVersionAll + "/abtest";
        abtestParticipateUrl = abtestUrl + "/participate";
        headlinesUrl = apiVersionAll + "/headlines";
        dailySwitchUrl = apiVersionAll + "/recommend/daily/switch";
        dailyUrl = apiVersionAll + "/recommend/daily";
    }

    /**
     * Sends with no ViewInfo. All the callback-based overloads end in the six-argument form below.
     */
    public static <T extends BaseResponse> void request(final String url, @Nullable final Map<String, String> params,
                                                        @NonNull final ApiCallback<T> callback, @Nullable final String tag,
                                                        int requestType) {
        request(url, params, callback, tag, requestType, null);
    }

    public static <T extends BaseResponse> void request(final String url, @Nullable final Map<String, String> params,
                                                        @NonNull final ApiCallback<T> callback, @Nullable final String tag,
                                                        int requestType, @Nullable final ViewInfo viewInfo) {
        // Forwards every argument unchanged; the tag here is the value cancelRequests later hands
        // to cancelGroup.
        RequestSender.getInstance().request(url, params, callback, tag, requestType, viewInfo);
    }

    public static <T extends BaseResponse> Observable<T> observe(final String url, @Nullable final Map<String, String> params,
                                                                 @Nullable final String tag, final int requestType,
                                                                 final Type responseType, @Nullable final ViewInfo viewInfo) {
        // Nothing is sent when observe returns. Observable.create runs call once per subscription,
        // so each subscriber triggers its own request, and subscribing twice sends it twice.
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                // The type argument here is the type variable T, which the base getResponseType
                // cannot turn into a class, so the caller's responseType is returned instead.
                // onWorkerResult is not overridden, so non-null results are still saved.
                ApiCallback<T> callback = new ApiCallback<T>() {
                    @Override
                    public void onSuccess(@Nullable final T result) {
                        super.onSuccess(result);
                        // A result arriving after unsubscription is dropped; nothing here cancels
                        // the request itself.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(result);
                            // Emits exactly one item, which may be null, then completes.
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onError(@NonNull final RequestError error) {
                        super.onError(error);
                        if (!subscriber.isUnsubscribed()) {
                            // The RequestError itself is the Throwable that subscribers receive in
                            // onError.
                            subscriber.onError(error);
                        }
                    }

                    @NonNull
                    @Override
                    public Type getResponseType() {
                        return responseType;
                    }
                };
                request(url, params, callback, tag, requestType, viewInfo);
            }
        });
    }

    /**
     * Same as above without a ViewInfo. responseType may be any Type, including a parameterized
     * one.
     */
    public static <T extends BaseResponse> Observable<T> observe(final String url, @Nullable final Map<String, String> params,
                                                                 @Nullable final String tag, final int requestType,
                                                                 final Type responseType) {
        return observe(url, params, tag, requestType, responseType, null);
    }

    /**
     * Same as observe with no ViewInfo.
     */
    public static <T extends BaseResponse> Observable<T> request(final String url, @Nullable final Map<String, String> params,
                                                                 @Nullable final String tag, final int requestType,
                                                                 final Class<T> responseType) {
        // Despite its name, this returns an Observable and sends nothing until subscribed; the
        // Class serves as the response type.
        return observe(url, params, tag, requestType, responseType, null);
    }

    public static <T extends BaseResponse> void request(String url, Map<String, String> params,
                                                        @NonNull ApiCallback<T> callback, int requestType) {
        // Passes a null tag and no ViewInfo.
        request(url, params, callback, null, requestType);
    }

    public static void cancelRequests(final String tag) {
        // Cancels whatever RequestSender grouped under this tag, the same string given to request
        // or observe.
        RequestSender.getInstance().cancelGroup(tag);
    }
}
