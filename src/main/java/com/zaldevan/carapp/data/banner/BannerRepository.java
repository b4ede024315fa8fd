/*
 * Holds the latest banner reply in a BehaviorSubject and refreshes it from the network on demand.
 * requestBanners cancels any request in the TAG group and sends the city and app version. It then
 * pushes the parsed RawBannerData, or null on failure, into the subject. getBanners exposes that
 * subject, so each new subscriber first receives the most recent value. The instance is a
 * lazy-holder singleton.
 */
package com.zaldevan.carapp.data.banner;

import com.zaldevan.carapp.data.banner.rawdata.RawBannerData;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.request.RequestSender;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.VersionUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.Subscriber;

public class BannerRepository {
    private static String TAG = "banner";

    /**
     * Never gets onError or onCompleted, so it stays open across failed requests, and null stands
     * for a failed fetch. Subscribers attached before any request finishes receive nothing until
     * one does.
     */
    private BehaviorSubject<RawBannerData> subject = BehaviorSubject.create();

    private BannerRepository() {
    }

    public static BannerRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * asObservable keeps callers from casting back to the subject, and onTerminateDetach drops
     * references between subscriber and source once the subscription ends.
     */
    public Observable<RawBannerData> getBanners() {
        return subject.asObservable().onTerminateDetach();
    }

    public void requestBanners() {
        // Cancels by the same TAG that the request below is sent with.
        RequestSender.getInstance().cancelGroup(TAG);
        Map<String, String> params = new HashMap<String, String>();
        params.put("city", LocationUtil.getCityOrDefault());
        params.put("sv", VersionUtil.getVersionName());
        ApiUrls.request(ApiUrls.bannersUrl, params,
                TAG, 0,
                RawBannerData.class)
                .subscribe(new Subscriber<RawBannerData>() {
                    @Override
                    public void onError(Throwable e) {
                        LogUtil.logValue(TAG, "Got banner fail from network");
                        // Pushing null rather than forwarding the error keeps the subject usable
                        // for later requests.
                        subject.onNext(null);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(final RawBannerData data) {
                        LogUtil.logValue(TAG, "Has got banner from network");
                        subject.onNext(data);
                    }
                });
    }

    private static final class InstanceHolder {
        public static final BannerRepository INSTANCE = new BannerRepository();
    }
}
