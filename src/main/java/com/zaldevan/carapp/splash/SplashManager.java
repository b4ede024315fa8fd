/*
 * Keeps the single splash-screen entry shown at start-up, stored as ConfPrefs keys under the
 * push_splash prefix plus an image file named push_splash in the app's files directory.
 * fetchSplash subscribes to the banner stream, takes the first start-up entry, and either wipes
 * the stored splash or posts a DownloadTask to the main thread. The task waits for Wi-Fi and
 * fetches the image. Only after a non-empty response does it write the file and the metadata, so
 * shouldShow, getDuration and the getters reflect the last completed download. The downloadTask
 * field is shared by fetchSplash, clearSplash and the network-event subscriber.
 */
package com.zaldevan.carapp.splash;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zaldevan.carapp.business.datacache.DataManager;
import com.zaldevan.carapp.data.banner.BannerMapper;
import com.zaldevan.carapp.data.banner.BannerRepository;
import com.zaldevan.carapp.data.banner.entity.StartUpImageEntry;
import com.zaldevan.carapp.data.banner.rawdata.RawBannerData;
import com.zaldevan.carapp.event.NetworkEvent;
import com.zaldevan.carapp.library.ResponseListener;
import com.zaldevan.carapp.net.bytes.ByteArrayRequest;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.ImageUrlUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ThreadUtil;
import com.zaldevan.carapp.util.image.ImageLoadHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;

/**
 * 开屏广告管理
 */
public class SplashManager {
    public static final int DEFAULT_DURATION = 4;
    private static final String LOG_TAG = "CarAppLog_push_splash";
    // 配置信息的key
    private static final String KEY_SPLASH = "push_splash";
    /**
     * Holds the title of the banner whose image was last saved, and shouldDownload compares
     * incoming titles against it.
     */
    private static final String KEY_ETAG = KEY_SPLASH + "_etag";
    /**
     * Remaining show count: shouldShow requires it to be above zero, and decrementNoticeTimes
     * lowers it by one.
     */
    private static final String KEY_NOTICE_TIME = KEY_SPLASH + "_notice_time";
    private static final String KEY_OPEN_URL = KEY_SPLASH + "_open_url";
    private static final String KEY_DURATION = KEY_SPLASH + "_duration";
    private static final String KEY_AD = KEY_SPLASH + "_ad";
    private static final String KEY_ID = KEY_SPLASH + "_id";
    private static final String KEY_IMG_URL = KEY_SPLASH + "_img_url";
    private static final String KEY_TITLE = KEY_SPLASH + "_title";

    /**
     * The display window bounds are stored as epoch milliseconds, parsed from the banner's start
     * and end date strings.
     */
    private static final String KEY_IMAGE_START = KEY_SPLASH + "_image_start_time";
    private static final String KEY_IMAGE_END = KEY_SPLASH + "_image_end_time";

    /**
     * Eagerly created singleton, so the download task and the event subscriber all belong to this
     * one instance.
     */
    private static SplashManager INSTANCE = new SplashManager();

    /**
     * 当前的下载任务
     */
    @Nullable
    private DownloadTask downloadTask;

    private SplashManager() {

    }

    public static SplashManager getInstance() {
        return INSTANCE;
    }

    /**
     * 获取开屏页面应该有的显示时长。
     */
    public int getDuration() {
        // ConfPrefs returns -1 for a missing key and clearSplash stores 0, so both cases fall back
        // to DEFAULT_DURATION, while a stored 6 is returned as 6.
        int duration = ConfPrefs.getInt(KEY_DURATION);
        if (duration <= 0) {
            duration = DEFAULT_DURATION;
        }else{
            LogUtil.logValue(LOG_TAG, "Splash duration is " + duration);
        }
        return duration;
    }

    /**
     * Each call registers another EventSubscriber and then subscribes to the banner stream. Errors
     * from the stream are ignored, so the stored splash stays as it was.
     */
    public void fetchSplash() {
        // 网络切换事件
        EventDispatcher.register(new EventSubscriber());


        // 从Banner数据中获取开屏页数据。
        BannerRepository.getInstance().getBanners().subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object object) {
                // Every emitted item is assumed to be a RawBannerData, because the subscriber is
                // raw-typed.
                handleBanners((RawBannerData) object);
            }

            private void handleBanners(RawBannerData itemList) {
                List<StartUpImageEntry> startUpImges = BannerMapper.toStartUpImages(itemList);
                // An empty or missing list wipes the stored splash and cancels any pending
                // download.
                if (CollectionUtils.isEmpty(startUpImges)) {
                    clearSplash();
                } else {
                    // Only the first entry is used, and the rest are ignored.
                    StartUpImageEntry banner = startUpImges.get(0);
                    // 从服务器获取到了开屏页数据。
                    LogUtil.logValue(LOG_TAG, "Get splash data, begin check");
                    if (shouldDownload(banner)) {
                        // Cancelling the older task makes its run and any late response return
                        // without writing, so a stale banner cannot overwrite the newer one.
                        if (downloadTask != null) {
                            downloadTask.cancel();
                        }
                        downloadTask = new DownloadTask(banner);
                        // 在主线程执行下载任务。
                        ThreadUtil.postToMainThread(downloadTask);
                    }
                }
            }
        });
    }

    // 清除开屏页数据
    private void clearSplash() {
        // Setting the field to null also lets a later shouldDownload accept any title.
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        ConfPrefs.putString(KEY_ETAG, "");
        ConfPrefs.putInt(KEY_NOTICE_TIME, 0);
        ConfPrefs.putString(KEY_OPEN_URL, "");
        ConfPrefs.putInt(KEY_DURATION, 0);
        // Start and end are both set to now, so isInDisplayPeriod's strict test start < now < end
        // is false from then on.
        long curTime = System.currentTimeMillis();
        ConfPrefs.putLong(KEY_IMAGE_START, curTime);
        ConfPrefs.putLong(KEY_IMAGE_END, curTime);
        ConfPrefs.putString(KEY_ID, "");
        ConfPrefs.putString(KEY_IMG_URL, "");
        ConfPrefs.putString(KEY_TITLE, "");
        ConfPrefs.putBoolean(CarApp.getInstance(),KEY_AD, false);
    }

    /**
     * Returns the value saved from banner.imageUrl by the last successful download, or null if the
     * key was never written.
     */
    public String getSplashId() {
        return ConfPrefs.getString(KEY_ID);
    }

    /**
     * Saved from banner.url, the address the image was downloaded from.
     */
    public String getImageUrl() {
        return ConfPrefs.getString(KEY_IMG_URL);
    }

    /**
     * Saved from banner.motionId.
     */
    public String getTitle() {
        return ConfPrefs.getString(KEY_TITLE);
    }

    /**
     * 获取开屏页是否需要显示『广告』字样。
     */
    public boolean isAdSplash() {
        return ConfPrefs.getBoolean(KEY_AD);
    }

    /**
     * 递减开屏页的展现剩余次数。
     */
    public void decrementNoticeTimes() {
        // The read and the write are separate steps, so with the key unset (-1) the result is -2.
        // shouldShow treats any value at or below 0 as exhausted.
        int noticeTime = ConfPrefs.getInt(CarApp.getInstance(), KEY_NOTICE_TIME);
        ConfPrefs.putInt(CarApp.getInstance(), KEY_NOTICE_TIME, noticeTime - 1);
    }

    /**
     * 该返回值指示了是否需要显示开屏页。
     */
    public boolean shouldShow() {
        // Both conditions must hold. For example, 3 shows left inside a window that has already
        // ended still returns false.
        return ConfPrefs.getInt(CarApp.getInstance(), KEY_NOTICE_TIME) > 0 && isInDisplayPeriod();
    }

    /**
     * 如果在开屏广告配置的起始时间、结束时间之间，返回true，否则返回false。
     */
    private boolean isInDisplayPeriod() {
        long startDate = ConfPrefs.getLong(KEY_IMAGE_START);
        long endDate = ConfPrefs.getLong(KEY_IMAGE_END);
        long curTime = System.currentTimeMillis();
        LogUtil.logValue(LOG_TAG, "startDate : " + startDate + " curTime : " + curTime + " endDate : " + endDate);
        // If no dates were ever stored, both bounds read back as -1, and now < -1 fails, so the
        // window counts as closed.
        return startDate < curTime && curTime < endDate;
    }

    /**
     * 获取开屏页关联的跳转链接。
     */
    public String getOpenUrl() {
        return ConfPrefs.getString(KEY_OPEN_URL);
    }

    /**
     * Reads the same files/push_splash path that a successful download writes, on the io
     * scheduler, and delivers the result on the main thread. onTerminateDetach drops the
     * subscriber reference once the stream ends.
     */
    public Observable<Bitmap> loadBitmapObservable() {
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                subscriber.onNext(ImageLoadHelper.loadFileBitmap(CarApp.getInstance().getFilesDir() +
                        "/push_splash"));
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).onTerminateDetach();
    }

    /**
     * 该函数用于判断是否要下载新的开屏页图片。
     */
    private boolean shouldDownload(@Nullable StartUpImageEntry banner) {
        // Skips a banner whose title matches the task already in flight, so the same download is
        // not restarted.
        if (banner != null && (downloadTask == null || !TextUtils.equals(banner.title, downloadTask
                .getBannerItem().title))) {
            String oldTag = ConfPrefs.getString(KEY_ETAG);
            // With stored etag "A", an incoming title "A" returns false and "B" returns true. An
            // empty or missing etag always allows the download.
            return TextUtils.isEmpty(oldTag) || !TextUtils.equals(banner.title, oldTag);
        }
        return false;
    }

    /**
     * 表示当前网络状态的事件订阅，用来跟踪WIFI状态，以便在WIFI打开时更新开屏消息。
     */
    private class EventSubscriber {

        /**
         * Receives each NetworkEvent and re-posts only a task parked by the Wi-Fi check. download
         * tests Wi-Fi again, so an event without Wi-Fi simply parks the task again.
         */
        public void onEventMainThread(NetworkEvent event) {
            if (downloadTask != null && downloadTask.isWaiting()) {
                // 如果尚存等待网络的下载任务，
                // 则尝试运行该任务。
                ThreadUtil.postToMainThread(downloadTask);
            }
        }
    }

    /**
     * 下载开屏页图片的任务。
     */
    private class DownloadTask implements Runnable {
        @NonNull
        private StartUpImageEntry bannerItem;
        /**
         * Cancellation is one-way: once the flag is set, the task never writes any file or key.
         */
        private boolean cancelled;
        /**
         * True while the task is parked for lack of Wi-Fi, and EventSubscriber reads it to decide
         * whether to re-post.
         */
        private boolean waitingForNetwork;

        DownloadTask(@NonNull StartUpImageEntry bannerItem) {
            this.bannerItem = bannerItem;
        }

        @NonNull
        public StartUpImageEntry getBannerItem() {
            return bannerItem;
        }

        public void cancel() {
            this.cancelled = true;
        }

        private boolean isCancelled() {
            return cancelled;
        }

        private boolean isWaiting() {
            return waitingForNetwork;
        }

        @Override
        public void run() {
            if (!isCancelled()) {
                // The banner's url is the image address, which is also stored under KEY_IMG_URL on
                // success.
                download(bannerItem, bannerItem.url);
            }
        }

        /**
         * 从给定的url下载图片数据。
         */
        private void download(final StartUpImageEntry banner, final String url) {
            LogUtil.logValue(LOG_TAG, "Try to download splash: " + url);
            if (isCancelled()) {
                return;
            }
            // Without Wi-Fi the task is only marked as waiting, and nothing retries it until a
            // NetworkEvent arrives.
            if (!ImageUrlUtil.queryWifiConnected()) {
                // 在非wifi状态下，等待data更新消息。
                this.waitingForNetwork = true;
                return;
            }

            // Cleared before the request is sent, so a network event during the request does not
            // post the task a second time.
            this.waitingForNetwork = false;

            ByteArrayRequest request = new ByteArrayRequest(0, url,
                    new ResponseListener<byte[]>() {
                        @Override
                        public void onResponse(byte[] response) {
                            // A response that arrives after cancel is dropped, so it cannot
                            // overwrite a newer task's data or undo clearSplash.
                            if (isCancelled()) {
                                return;
                            }
                            // An empty body is handled like a failure and leaves all stored data
                            // untouched.
                            if (response != null && response.length > 0) {
                                // 将图片数据写入指定目录
                                DataManager.getInstance().putBytes(CarApp.getInstance().getFilesDir
                                        () + "/push_splash", response);
                                // The metadata is written only after the image bytes are handed to
                                // DataManager, so these keys describe the last image received.
                                ConfPrefs.putString(KEY_ETAG, banner.title);
                                ConfPrefs.putInt(KEY_NOTICE_TIME, banner.noticeTime);
                                ConfPrefs.putString(KEY_OPEN_URL, banner.tag);
                                ConfPrefs.putInt(KEY_DURATION, banner.duration);
                                ConfPrefs.putString(KEY_ID, banner.imageUrl);
                                ConfPrefs.putString(KEY_IMG_URL, banner.url);
                                ConfPrefs.putString(KEY_TITLE, banner.motionId);
                                ConfPrefs.putBoolean(CarApp.getInstance(),KEY_AD, banner.isAd);
                                // If either date is empty or fails to parse, the previous window
                                // is kept. After clearSplash that window is empty; otherwise it
                                // belongs to an earlier banner.
                                if (!TextUtils.isEmpty(banner.startDate) && !TextUtils.isEmpty(banner.endDate)) {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
                                            .getDefault());
                                    try {
                                        Date startDate = simpleDateFormat.parse(banner.startDate);
                                        Date endDate = simpleDateFormat.parse(banner.endDate);
                                        if (startDate != null && endDate != null) {
                                            ConfPrefs.putLong(KEY_IMAGE_START, startDate.getTime());
                                            ConfPrefs.putLong(KEY_IMAGE_END, endDate.getTime());
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }

                                LogUtil.logValue(LOG_TAG, "Download splash success: " + url);
                            } else {
                                LogUtil.logValue(LOG_TAG, "Download splash fail: " + url);
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure is only logged. The task stays referenced, so shouldDownload will
                    // not retry the same title while this task is still current.
                    if (!isCancelled()) {
                        LogUtil.logValue(LOG_TAG, "Download splash fail: " + url);
                    }
                }
            });
            // The request is queued through the app's helper, and the listeners above run when it
            // completes.
            CarApp.getHelper().addRequest(request);
            LogUtil.logValue(LOG_TAG, "Begin download splash: " + url);

        }
    }
}
