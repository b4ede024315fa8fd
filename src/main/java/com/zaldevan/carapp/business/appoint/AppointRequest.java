/*
 * Carries what one appointment needs: the car, the submit source, the statistics event names and
 * parameters, an optional verify code, the appointment kind, and whether a dialog is shown first.
 * Defaults are CONSULT and SHOW_DIALOG, so the three-argument constructor yields a consultation
 * request shown in a dialog.
 */
package com.zaldevan.carapp.business.appoint;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 预约请求的基类，用于构建不同预约需求的请求对象
 */
public class AppointRequest {
    /**
     * Tag for the network call in AppointSubmitter.submit, which cancels any earlier call under
     * this tag before it starts a new one.
     */
    public static final String INFO_KEY = "appoint_info";
    /**
     * 展示预约时上报的统计事件
     */
    public String eventName;
    /**
     * 展示、关闭、提交时统计事件名的前缀
     */
    public String trackingKey;
    /**
     * 用于预约提交的车辆ID和提交来源
     */
    public String carId;
    public String submitSource;
    /**
     * 用于统计事件的自定义参数
     */
    @NonNull
    public Map<String, String> trackingParams = new HashMap<>();
    /**
     * Stays null unless it is given to the five-argument constructor or to setVerifyCode.
     */
    public String verifyCode;

    @NonNull
    public AppointConstants.AppointType appointType = AppointConstants.AppointType.CONSULT;
    @NonNull
    public DisplayMode displayMode = DisplayMode.SHOW_DIALOG;

    public AppointRequest(String carId, String submitSource, String eventName) {
        this.carId = carId;
        this.submitSource = submitSource;
        this.eventName = eventName;
    }

    public AppointRequest(String carId, String submitSource, String eventName, @NonNull AppointConstants.AppointType type) {
        this(carId, submitSource, eventName);
        this.appointType = type;
    }

    public AppointRequest(String carId, String submitSource, String eventName, @NonNull AppointConstants.AppointType type, String verifyCode) {
        this(carId, submitSource, eventName);
        this.appointType = type;
        this.verifyCode = verifyCode;
    }

    public void setVerifyCode(@NonNull String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setDisplayMode(@NonNull DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public enum DisplayMode {
        /**
         * 预约时先显示预约对话框
         */
        SHOW_DIALOG,
        /**
         * 预约时直接向后端发预约请求
         */
        DIRECT;
    }
}
