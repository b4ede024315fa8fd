package com.zaldevan.carapp.data.banner;

import com.zaldevan.carapp.data.banner.rawdata.RawBannerData;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.request.RequestSender;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.VersionUtil;

import java.util.HashMap;
import java.util.Map;

import rx.d_2;
import rx.j.b_2;
import rx.j_2;

public class BannerRepository {
    private static String TAG = "banner";

    private b_2<RawBannerData> subject = b_2.J();

    private BannerRepository() {
    }

    public static BannerRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public d_2<RawBannerData> getBanners() {
        return subject.g().v();
    }

    public void requestBanners() {
        // Runs before the new request is sent under the same TAG, so it cannot cancel that new
        // request.
        RequestSender.getInstance().cancelGroup(TAG);
        Map<String, String> params = new HashMap<String, String>();
        params.put("city", LocationUtil.getCityOrDefault());
        params.put("sv", VersionUtil.getVersionName());
        ApiUrls.request(ApiUrls.BANNER_URL, params,
                TAG, 0,
                RawBannerData.class)
                .b(new j_2<RawBannerData>() {
                    @Override
                    public void a(Throwable e) {
                        LogUtil.logValue(TAG, (Object) "Got banner fail from network");
                        // Failure is passed on as null rather than as an error; BannerMapper's
                        // methods accept null and return an empty list.
                        subject.a_(null);
                    }

                    @Override
                    public void l_() {

                    }

                    @Override
                    public void a_(final RawBannerData data) {
                        LogUtil.logValue(TAG, (Object) "Has got banner from network");
                        subject.a_(data);
                    }
                });
    }

    private static final class InstanceHolder {
        public static final BannerRepository INSTANCE = new BannerRepository();
    }
}
