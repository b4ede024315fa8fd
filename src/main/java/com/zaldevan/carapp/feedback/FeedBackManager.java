/*
 * Sends user feedback to the feedback endpoint and fetches this device's feedback conversation,
 * reporting the fetch as an event. submitFeedback merges device details, app version and channel
 * with the feedback and contact fields into one parameter map. fetchConversations sends only the
 * device uuid and turns the reply, or an error, into a FetchResult posted through EventDispatcher.
 * Feedback, Contact and FetchConversationsResponse carry the data of these exchanges.
 */
package com.zaldevan.carapp.feedback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.ClassCallback;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.VersionUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 反馈管理类
 */

public class FeedBackManager {


    /** 用户发送 */
    public static final int SENDER_USER = 0;
    /** 客服发送 */
    public static final int SENDER_SERVICE = 1;

    private static final String SENDER_KEY = "sender";
    private static final String CONTENT_KEY = "content";
    private static final String TITLE_KEY = "title";
    private static final String CAR_ID_KEY = "car_id";
    private static final String PHONE_KEY = "phone";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static FeedBackManager INSTANCE = new FeedBackManager();

    public static FeedBackManager getInstance() {
        return INSTANCE;
    }

    /**
     * Both arguments are dereferenced, so neither may be null. The sender is always SENDER_USER.
     * The reply goes to a ClassCallback reading BaseResponse and no event is posted, unlike
     * fetchConversations.
     */
    public void submitFeedback(final Feedback feedback, Contact contact){
        Map<String, String> params = new HashMap<>();
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        params.put("uuid", deviceInfo.getUuid());
        params.put("os", deviceInfo.getPlatform());
        params.put("sv", VersionUtil.getVersionName());
        params.put("mb", deviceInfo.getModel());
        params.put("ov", deviceInfo.getOsVersion());
        params.put("channel", com.umeng.analytics.AnalyticsConfig.getChannel(CarApp.getInstance()));
        params.put(SENDER_KEY, String.valueOf(SENDER_USER));
        params.put(CONTENT_KEY, feedback.content);
        params.put(TITLE_KEY, feedback.title);
        params.put(CAR_ID_KEY, feedback.car_id);
        params.put(PHONE_KEY, contact.phone);

        // Uses the same URL as fetchConversations, and the two calls differ in the trailing
        // argument: 1 here, 0 there.
        ApiUrls.request(ApiUrls.feedbackUrl, params, new ClassCallback(BaseResponse.class), 1);
    }

    /**
     * requestType is not sent. It is only copied into the posted FetchResult, so subscribers can
     * match each result to the call that asked for it.
     */
    public void fetchConversations(final int requestType){
        Map<String, String> params = new HashMap<>();
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        params.put("uuid", deviceInfo.getUuid());
        ApiCallback<FetchConversationsResponse> callback = new ApiCallback<FetchConversationsResponse>() {
            @Override
            public void onSuccess(@Nullable final FetchConversationsResponse response) {
                super.onSuccess(response);
                Contact contact = new Contact();
                // With no response, the contact keeps its default empty phone. With a response,
                // phone can become null if the reply carried none.
                if (response != null) {
                    contact.phone = response.phone;
                }
                // success needs a non-null response whose isSuccess() is true. conversations is
                // null when there is no response.
                EventDispatcher.post(new FetchResult(response != null && response.isSuccess(), response == null ? null : response.content, contact, requestType));
            }

            @Override
            public void onError(@NonNull RequestError error) {
                super.onError(error);
                // Errors post a failed result too, with no conversations and an empty contact, so
                // a listener hears back on this path as well.
                EventDispatcher.post(new FetchResult(false, null, new Contact(), requestType));

            }

            @Override
            public Type getResponseType() {
                return FetchConversationsResponse.class;
            }
        };
        ApiUrls.request(ApiUrls.feedbackUrl, params, callback, 0);
    }

    /**
     * Event payload; contact is non-null in each instance built by fetchConversations.
     */
    public static class FetchResult {
        public FetchResult(boolean success, List<Feedback> conversations, Contact contact, int requestType) {
            this.success = success;
            this.conversations = conversations;
            this.contact = contact;
            this.requestType = requestType;
        }

        public boolean success;
        public List<Feedback> conversations;
        public Contact contact;
        public int requestType;
    }

    @NoProguard
    public static class Feedback {
        /**
         * The empty-string defaults keep the text fields non-null unless they are set to null.
         */
        public String content = "";
        /** 0代表用户写的 1代表客服那边写的 */
        public int sender;
        public String title = "";
        public String car_id = "";
        public String timestamp = "";
    }


    public static class Contact {
        public String phone = "";
    }

    @NoProguard
    public static class FetchConversationsResponse extends BaseResponse {

        public String phone;
        public List<Feedback> content;
    }

}
