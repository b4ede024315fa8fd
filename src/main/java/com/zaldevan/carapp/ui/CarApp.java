/*
 * Sets up the app process at launch. onCreate stores the instance, starts a shared worker thread,
 * installs the crash handler and LeakCanary, resets resources to the default configuration, and
 * refreshes device info and cookies in every process. It runs the bulk of setup only when
 * PackageUtil reports the main process. That main-process work is split three ways: synchronous
 * calls on the creating thread, a one-shot low-priority thread for the installed-app upload and
 * push setup, and a runnable handed to the main thread for cache-control, compare and favorite
 * syncs. getInstance, getHelper and the skin accessors all depend on onCreate having run first.
 */
package com.zaldevan.carapp.ui;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.activeandroid.ActiveAndroid;
import com.android.volley.VolleyLog;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.andfix.RrcPatchManager;
import com.zaldevan.carapp.auth.network.AuthenticateManager;
import com.zaldevan.carapp.common.CrashHandler;
import com.zaldevan.carapp.business.banner.BannerManager;
import com.zaldevan.carapp.business.compare.data.CompareDataRepository;
import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.business.session.KInfocReporter;
import com.zaldevan.carapp.cachecontrol.CacheControlInfoFetcher;
import com.zaldevan.carapp.contentprovider.DatabaseConfig;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.favorite.FavoriteManager;
import com.zaldevan.carapp.data.httpdataCtrl.FetchAppSkinInfoCtrl;
import com.zaldevan.carapp.data.list.SearchFilterCache;
import com.zaldevan.carapp.data.user.UserRepository;
import com.zaldevan.carapp.infoc.EventTracker;
import com.zaldevan.carapp.library.RequestManager;
import com.zaldevan.carapp.skin.SkinManager;
import com.zaldevan.carapp.push.PushHelper;
import com.zaldevan.carapp.search.SearchManager;
import com.zaldevan.carapp.splash.SplashManager;
import com.zaldevan.carapp.util.ChannelUtil;
import com.zaldevan.carapp.util.CookieUtil;
import com.zaldevan.carapp.util.PackageUtil;
import com.zaldevan.carapp.util.ShareHelper;
import com.zaldevan.carapp.util.ThreadUtil;
import com.squareup.leakcanary.LeakCanary;

import java.util.List;

public class CarApp extends Application {
    private static final String TAG = "CarApp";
    /**
     * Set in onCreate and null before that, so getInstance and getHelper must not be called
     * earlier.
     */
    private static CarApp instance = null;

    private static RequestManager helper = null;

    /**
     * There is one worker thread per process. It is created at class load but started only in
     * onCreate, and its Looper backs workerHandler.
     */
    private static HandlerThread workerThread = new HandlerThread("RRCApplicationWorker");

    private static Handler workerHandler;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        workerThread.start();

        // getLooper blocks until the thread started above has prepared its Looper, so start must
        // come first.
        workerHandler = new Handler(workerThread.getLooper());

        // 异常捕捉
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));

        // 统计工具初始化
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                initStatistics();
            }
        });

        setupLeakCanary();

        // Runs before any main-process setup, so later resource lookups see the reset
        // configuration.
        resetConfiguration();

        DeviceInfo.getInstance().refresh();

        CookieUtil.getInstance().syncCookies(this);

        // 以下初始化只在主进程中执行
        boolean isMainProcess = PackageUtil.isAppProcessRunning(this);
        if (isMainProcess) {
            RrcPatchManager.getInstance().initPatch();
            ActiveAndroid.initialize(DatabaseConfig.create(this));

            // Created eagerly in the main process; getHelper creates one lazily anywhere this
            // branch did not run.
            helper = new RequestManager(CarApp.getInstance());
            if (DeviceInfo.getInstance().isSupported()) {
                VolleyLog.DEBUG = false; // 设置volley 日志输出flag
            }

            initImageLoader(CarApp.getInstance());

            // Patch initialisation above happens before patch info is fetched here.
            RrcPatchManager.getInstance().fetchPatchInfo();
            // 加载当前城市的过滤器
            SearchFilterCache.getInstance().loadFiltersForCurrentCity();
            // 初始化电话列表
            initPhoneList();

            // 初始化 ShareHelper
            ShareHelper.getInstance();
            // 刷新Token
            AuthenticateManager.getInstance().refreshToken();

            SearchManager.getInstance().loadCache();

            /**
             * 获取开屏广告消息
             */
            SplashManager.getInstance().fetchSplash();

            // KInfoc 初始化与配置
            KInfocReporter.init(this);
            // 自动登录
            UserRepository.getInstance().autoLogin();

            // Advert
            BannerManager.getInstance().init();
        }

        if (isMainProcess) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Background priority keeps this one-shot thread from competing with UI work
                    // during startup.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    // 如果是第一次或者App版本改变，则上传用户安装的app信息
                    if (DeviceInfo.getInstance().isVersionChanged()) {
                        uploadInstalledApps();
                    }
                    // 推送通道初始化
                    PushHelper.init(CarApp.getInstance());
                }
            });
            t.setName("init background");
            t.start();

            //加载皮肤信息
            loadSkinInfo();
        }

        // 将一些请求放在主线程中
        ThreadUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (isMainProcess) {
                    // 请求缓存时间
                    CacheControlInfoFetcher.fetch();
                    // 同步比较
                    CompareDataRepository.getInstance().syncComparedCars();
                    // 同步收藏
                    FavoriteManager.getInstance().refreshFavorites();
                }
            }
        });
    }

    private void setupLeakCanary() {
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            LeakCanary.install(this);
        }
    }

    private void initStatistics() {
        // Umeng is given an app key looked up from the package name and a channel from
        // ChannelUtil. The fourth argument is the device type and the push secret is null.
        com.umeng.commonsdk.UMConfigure.init(CarApp.getInstance(), ChannelUtil.getAppIdForPackage(CarApp.getInstance().getPackageName()),
                ChannelUtil.getMediumChannel(), 1, null);
        com.umeng.analytics.MobclickAgent.setScenarioType(CarApp.getInstance(), com.umeng.analytics.MobclickAgent.EScenarioType.E_DUM_NORMAL);
        // Turns off Umeng's automatic activity duration tracking.
        com.umeng.analytics.MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * 上传安装的APP信息
     */
    private void uploadInstalledApps() {
        // Joins package names with ':' and sends an "installed" event whenever the buffer reaches
        // MAX_LENGTH characters or the last name is added, then empties the buffer. For example,
        // with names a, b, c and the buffer passing 700 after b, the events carry "a:b" and then
        // "c". An empty list sends nothing.
        List<String> installedPackageNames = PackageUtil.getInstalledPackageNames(this);
        int length = installedPackageNames.size();
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < length; i++) {
            sb.append(installedPackageNames.get(i));
            // A single name already longer than MAX_LENGTH is sent alone, and no chunk ends with a
            // separator.
            if ((sb.length() < MAX_LENGTH && i != length - 1)) {
                sb.append(":");
            } else {
                EventTracker eventTracker = new EventTracker("installed");
                eventTracker.put("apps", sb.toString()).send(false);
                sb.delete(0, sb.length());
            }
        }
    }


    private void initPhoneList() {
        PhoneNumberConfig.getInstance().refreshPhoneNumbers();
    }

    /**
     * setToDefaults gives font scale 1.0 and leaves other fields undefined. Applying it through
     * updateConfiguration makes this Resources object ignore the system font scale.
     */
    private void resetConfiguration() {
        Resources resources = getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static CarApp getInstance() {
        return instance;
    }

    /**
     * Builds the request manager on first use if onCreate's main-process branch did not. It relies
     * on getInstance already being set.
     */
    public static RequestManager getHelper() {
        if (helper == null) {
            helper = new RequestManager(CarApp.getInstance());
        }
        return helper;
    }

    private static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_loading_bg)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();

        // 209715200 bytes is 200 × 1024 × 1024, a 200 MiB disk cache. Cached files are named by
        // MD5 and tasks run first-in first-out. The loading placeholder, memory and disk caching
        // and EXIF handling become the defaults for every display call.
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(context).threadPriority(3).diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).diskCacheSize(209715200).tasksProcessingOrder(QueueProcessingType.FIFO)
                        .defaultDisplayImageOptions(options).writeDebugLogs().build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }

    /**
     * Character count at which loadInstalledApps sends the buffered "installed" payload.
     */
    private static final int MAX_LENGTH = 700;

    /**
     * 加载皮肤信息
     */
    private void loadSkinInfo() {
        // A null load keeps the current skinResponse, so a value set earlier through
        // setSkinResponse is not cleared.
        FetchAppSkinInfoCtrl.AppSKinResponse response = SkinManager.loadSavedSkin();
        if (response != null) {
            skinResponse = response;
        }
    }

    /**
     * Null until a saved skin loads or setSkinResponse is called; setSkinResponse can also store
     * null.
     */
    private FetchAppSkinInfoCtrl.AppSKinResponse skinResponse;

    public void setSkinResponse(FetchAppSkinInfoCtrl.AppSKinResponse response) {
        skinResponse = response;
    }


    public FetchAppSkinInfoCtrl.AppSKinResponse getSkinResponse() {
        return skinResponse;
    }
}
