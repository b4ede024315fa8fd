/*
 * Fetches the signed-in user's appointment records from the server as an RxJava Observable.
 * fetchAppointRecords sends the session login token and the platform name through ApiUrls.request,
 * then maps the parsed AppointRecordResponse to its list of records. A null or unsuccessful
 * response becomes an error. The class is an eagerly created singleton with no mutable state.
 */
package com.zaldevan.carapp.data.appointrecord;

import android.support.v4.util.ArrayMap;

import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.ApiUrls;

import java.util.List;
import java.util.Map;

import rx.functions.Func1;
import rx.Observable;

public class AppointRecordRepository {
    private AppointRecordRepository() {
    }

    private static final AppointRecordRepository instance =
            new AppointRecordRepository();

    public static AppointRecordRepository getInstance() {
        return instance;
    }

    /**
     * 获取看车记录
     */
    public Observable<List<AppointRecordResponse.AppointRecord>> fetchAppointRecords() {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("login_token", UserSession.getInstance().getLoginToken());
        params.put("os", DeviceInfo.getInstance().getPlatform());
        final Observable<AppointRecordResponse> observable = ApiUrls.request(
                ApiUrls.appointmentRecordUrl,
                params,
                null,
                0,
                AppointRecordResponse.class);
        return observable.map(new Func1<AppointRecordResponse, List<AppointRecordResponse.AppointRecord>>() {
            @Override
            public List<AppointRecordResponse.AppointRecord> call(AppointRecordResponse appointRecordResponse) {
                if (appointRecordResponse == null || !appointRecordResponse.isSuccess()) {
                    // Throwing inside map makes RxJava deliver the exception to the subscriber's
                    // onError instead of onNext, so callers see a failed server reply as an error.
                    throw new RuntimeException("server error");
                }
                // This can still be null on success when the JSON carries no "body" key.
                return appointRecordResponse.getBody();
            }
        });
    }
}
