/*
 * Measures the time from this tracker's creation to an appointment submit and reports it with the
 * request. The clock starts in the constructor. submitAppoint logs a detail_first_submit event
 * with the elapsed seconds and the appointment type label, then passes the request to the
 * dispatcher. Without a dispatcher, nothing is logged and nothing is sent.
 */
package com.zaldevan.carapp.zdrecommend;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.appoint.AppointDispatcher;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AppointTracker {
    private long startTime;
    @Nullable
    private Activity activity;
    @Nullable
    private AppointDispatcher appointPresenter;

    public AppointTracker(Activity activity, AppointDispatcher appointPresenter) {
        this.activity = activity;
        this.appointPresenter = appointPresenter;
        // This is the reference point for getDurationSeconds, so each new tracker restarts the
        // measurement.
        this.startTime = System.currentTimeMillis();
    }

    public void submitAppoint(AppointRequest request) {
        if (appointPresenter != null) {
            LogUtil.log("Begin appoint..............");
            // Tracking runs before dispatch, so the event is already logged even if dispatch
            // throws.
            trackSubmit(request.appointType.getLabel());
            appointPresenter.dispatch(request);
        }
    }

    public void trackSubmit(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("duration", String.valueOf(getDurationSeconds()));
        params.put("type", type);
        StatisticUtils.logEventWithParams(
                "detail_first_submit",
                params
        );
    }

    public long getDurationSeconds() {
        // Truncates to whole seconds, so 2,999 ms elapsed is reported as 2.
        return TimeUnit.MILLISECONDS.toSeconds(
                System.currentTimeMillis() - startTime
        );
    }
}
