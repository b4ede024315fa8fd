package com.zaldevan.carapp.detailpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.activeandroid.query.Delete;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.detailgallery.DetailGalleryBuilder;
import com.zaldevan.carapp.business.installment.presentation.InstallmentActivity;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.detailpage.appoint.AppointHover;
import com.zaldevan.carapp.detailpage.bargain.BargainController;
import com.zaldevan.carapp.detailpage.compare.CompareController;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.detailpage.data.DetailPageLoader;
import com.zaldevan.carapp.detailpage.favorite.FavoriteController;
import com.zaldevan.carapp.detailpage.favoritegift.FavoriteGiftPrompt;
import com.zaldevan.carapp.detailpage.gift.GiftDialogController;
import com.zaldevan.carapp.detailpage.info.ActivityItem;
import com.zaldevan.carapp.detailpage.info.CarPageListItem;
import com.zaldevan.carapp.detailpage.info.EditableItem;
import com.zaldevan.carapp.detailpage.info.EmptyItem;
import com.zaldevan.carapp.detailpage.info.LinkItem;
import com.zaldevan.carapp.detailpage.info.MultiTextItem;
import com.zaldevan.carapp.detailpage.info.PageSection;
import com.zaldevan.carapp.detailpage.info.PairItem;
import com.zaldevan.carapp.detailpage.info.SimpleTextItem;
import com.zaldevan.carapp.detailpage.info.TextEntry;
import com.zaldevan.carapp.detailpage.recommend.RecommendCarSection;
import com.zaldevan.carapp.detailpage.loading.DetailLoadingHelper;
import com.zaldevan.carapp.detailpage.servicepackage.ServicePackageView;
import com.zaldevan.carapp.detailpage.share.DetailShareController;
import com.zaldevan.carapp.detailpage.popup.PopupManager;
import com.zaldevan.carapp.model.mine.LocalScanRecord;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteNavigator;
import com.zaldevan.carapp.route.RouteUris;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.ui.activity.CarImageActivity;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ShareHelper;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.Map;

/**
 * 车辆详情页 (rrc://car/<id>)。
 * Hosts the detail loader, the list adapter with its view providers, and the page controllers.
 * Every loaded car gets its own loader id; the controller's position is that id, so the events
 * posted by the loader and the view providers are only handled by the page that owns them.
 */
public class DetailPageActivity extends BaseActivity {

    public static final String KEY_CAR_ID = "used_car_id";
    public static final String KEY_FIRST_HOP = "fh";
    public static final String KEY_DFR = "dfr";
    public static final String KEY_LOG_ID = "log_id";
    /**
     * Page to open when leaving the detail page, e.g. rrc://recommends from the home recommend
     * cars.
     */
    public static final String KEY_BACK_ROUTER_URI = "car_back_roter_uri";

    /**
     * Loader ids are unique in the process, so two detail pages on the stack never take each
     * other's events.
     */
    private static int nextLoaderId = 1000;

    private DetailPageController controller;
    private DetailPageAdapter adapter;
    private DetailPageLoader loader;
    private DetailPageRequest request;
    private DetailLoadingHelper loadingHelper;
    private BargainController bargainController;
    private FavoriteController favoriteController;
    private CompareController compareController;
    private AppointHover appointHover;
    private GiftDialogController giftDialogController;
    private ServicePackageView servicePackageView;
    private DetailShareController shareController;
    private FavoriteGiftPrompt favoriteGiftPrompt;
    private PopupManager popupManager;
    private RecommendCarSection recommendCarSection;
    private ListView listView;
    private View failView;
    private String firstHop;
    /**
     * Whether the requested car has been shown; until then a failure shows the fail view.
     */
    private boolean carShown;
    private ItemEventHandler eventHandler = new ItemEventHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_page);

        findViewById(R.id.detail_back).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                onBackPressed();
            }
        });
        failView = findViewById(R.id.detail_load_fail);
        failView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // 重新加载当前车辆
                loadCar(request.carId);
            }
        });

        controller = new DetailPageController();
        controller.setActivity(this);
        bargainController = new BargainController(this, controller);
        appointHover = new AppointHover(this, controller);
        favoriteController = new FavoriteController(this, controller);
        controller.setContentChecker(favoriteController);
        compareController = new CompareController(this);
        controller.setViewUpdater(compareController);
        giftDialogController = new GiftDialogController(this);
        controller.setGiftHandler(giftDialogController);
        servicePackageView = new ServicePackageView();
        servicePackageView.bindStub(this);
        controller.setPageHandler(servicePackageView);
        shareController = new DetailShareController(this, false);
        controller.setShareDataProvider(shareController);
        popupManager = new PopupManager(this, controller, PageId.DETAIL.pageKey);
        loadingHelper = new DetailLoadingHelper(this);

        listView = (ListView) findViewById(R.id.detail_list);
        adapter = new DetailPageAdapter(null, controller);
        listView.setAdapter(adapter);
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                adapter.recycleView(view);
            }
        });
        controller.setScrollTarget(listView, findViewById(R.id.detail_title_bar));

        recommendCarSection = new RecommendCarSection(this);
        recommendCarSection.setupView(getWindow().getDecorView(), controller);

        loader = new DetailPageLoader(this);
        EventDispatcher.register(eventHandler);
        loadCar(getIntent().getStringExtra(KEY_CAR_ID));
    }

    /**
     * The page is opened single-top, so another car (e.g. from the similar cars strip) arrives
     * here and replaces the current one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String carId = intent.getStringExtra(KEY_CAR_ID);
        if (!TextUtils.isEmpty(carId)) {
            listView.setSelection(0);
            loadCar(carId);
        }
    }

    private void loadCar(String carId) {
        if (TextUtils.isEmpty(carId)) {
            LogUtil.logValue("detailpagelog", "no car id, close detail page");
            finish();
            return;
        }
        if (request != null) {
            loader.cancelFetch(request);
        }
        if (favoriteGiftPrompt != null) {
            favoriteGiftPrompt.cancel();
        }
        Intent intent = getIntent();
        firstHop = intent.getStringExtra(KEY_FIRST_HOP);
        request = new DetailPageRequest(nextLoaderId++, carId);
        controller.setPosition(request.loaderId);
        controller.resetTimer();
        favoriteGiftPrompt = new FavoriteGiftPrompt(this, firstHop, carId, 0, controller);
        controller.setPopupProvider(favoriteGiftPrompt);

        // The previous car stays in the list under the loading overlay until the new one arrives,
        // so recycled rows are always unbound with valid data.
        carShown = false;
        failView.setVisibility(View.GONE);
        loadingHelper.showLoading(new DetailLoadingHelper.LoadingData());
        loader.setDfr(intent.getStringExtra(KEY_DFR));
        loader.setLogId(intent.getStringExtra(KEY_LOG_ID));
        loader.startFetch(getSupportLoaderManager(), request);
    }

    private void showData(@NonNull DetailPageData data) {
        loadingHelper.hideLoading();
        failView.setVisibility(View.GONE);
        carShown = true;
        // 相册页面数据
        data.carPageInfos = new DetailGalleryBuilder().buildCarPages(data);
        adapter.setData(data);
        bargainController.bindData(data);
        appointHover.bindData(data);
        favoriteController.bindData(data);
        shareController.bindData(data);
        servicePackageView.preload(data);
        recommendCarSection.showData(data);
        favoriteGiftPrompt.onDataLoaded(data);
        popupManager.onDataReady(data);
        // 未登录时记录本地浏览记录, 登录后上传
        if (!UserSession.getInstance().isLogin()) {
            saveLocalScanRecord(request.carId);
        }
    }

    /**
     * One row per car: an earlier row of the car goes, so the newest row is the latest view.
     */
    private void saveLocalScanRecord(String carId) {
        new Delete().from(LocalScanRecord.class).where("car_id = ?", carId).execute();
        LocalScanRecord record = new LocalScanRecord();
        record.id = carId;
        record.save();
    }

    private void showFail() {
        loadingHelper.dismissIfLoading();
        // A page of this car already showing (e.g. from the cache) stays; otherwise the fail view
        // covers the page.
        if (!carShown) {
            failView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isMine(int position) {
        return request != null && position == request.loaderId;
    }

    private void openWebView(String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CustomURI uri = new CustomURI(RouteUris.URI_WEBVIEW).addQueryParam("url", url);
        if (!TextUtils.isEmpty(title)) {
            uri.addQueryParam("title", title);
        }
        Router.getInstance().routeUri(uri, RoutingPolicy.OpenMode.INNER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshWebView resumes the service package web view, startWebView pauses it and
        // stopWebView destroys it.
        servicePackageView.refreshWebView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        servicePackageView.startWebView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 分享时的回调方法 (QQ 分享结果, 微博授权)
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (servicePackageView.isShowing()) {
            servicePackageView.hide();
            return;
        }
        String backUri = getIntent().getStringExtra(KEY_BACK_ROUTER_URI);
        if (!TextUtils.isEmpty(backUri)) {
            Router.getInstance().routeString(backUri, RoutingPolicy.OpenMode.INNER);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher.unregister(eventHandler);
        loader.cancelAll();
        adapter.releaseAll();
        if (favoriteGiftPrompt != null) {
            favoriteGiftPrompt.cancel();
        }
        popupManager.onDestroy();
        favoriteController.unregisterEvents();
        compareController.unregister();
        bargainController.release();
        appointHover.release();
        giftDialogController.release();
        servicePackageView.stopWebView();
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.DETAIL;
    }

    /**
     * Receives the loader's results and the actions posted by the view providers. Public, so the
     * event bus may invoke its methods by reflection on the JVM as well.
     */
    public class ItemEventHandler {

        public void onEventMainThread(PageSection section) {
            // title carries the car id and position the loader id.
            if (isMine(section.position) && section.data != null) {
                showData(section.data);
            }
        }

        public void onEventMainThread(TextEntry entry) {
            // value carries the car id and size the loader id.
            if (isMine(entry.size)) {
                showFail();
            }
        }

        public void onEventMainThread(CarPageListItem item) {
            if (isMine(item.type)) {
                Intent intent = new Intent(DetailPageActivity.this, CarImageActivity.class);
                intent.putParcelableArrayListExtra(CarImageActivity.EXTRA_CAR_PAGES, item.getCarPages());
                intent.putExtra(CarImageActivity.EXTRA_IMAGE_INDEX, item.getIndex());
                intent.putExtra("share_info_tag", shareController.getShareInfo());
                startActivity(intent);
            }
        }

        public void onEventMainThread(LinkItem item) {
            // text carries the url, url the optional page title.
            if (isMine(item.type)) {
                openWebView(item.text, item.url);
            }
        }

        public void onEventMainThread(EmptyItem item) {
            // 检测报告底部的说明
            if (isMine(item.type)) {
                openWebView(RouteNavigator.QUALITY_URL, null);
            }
        }

        public void onEventMainThread(PairItem item) {
            // first is the entered price, second the button position.
            if (isMine(item.type)) {
                bargainController.bargainWithPrice(item.first, item.second);
            }
        }

        public void onEventMainThread(SimpleTextItem item) {
            // 分期: text is the installment info json.
            if (isMine(item.type)) {
                Intent intent = new Intent(DetailPageActivity.this, InstallmentActivity.class);
                intent.putExtra(InstallmentActivity.EXTRA_INSTALMENT, item.text);
                startActivity(intent);
            }
        }

        public void onEventMainThread(EditableItem item) {
            // 同系车成交记录: key is the brand, value the series.
            if (isMine(item.type)) {
                Router.getInstance().routeUri(new CustomURI(RouteUris.URI_TRADE)
                        .addQueryParam("brand", item.getKey())
                        .addQueryParam("car_series", item.getValue()), RoutingPolicy.OpenMode.INNER);
            }
        }

        public void onEventMainThread(MultiTextItem item) {
            // 纠错: imageUrl carries the car title and description the car id.
            if (isMine(item.type)) {
                Router.getInstance().routeUri(new CustomURI(RouteUris.URI_FEEDBACK)
                        .addQueryParam("car_id", item.description)
                        .addQueryParam("title", item.imageUrl), RoutingPolicy.OpenMode.INNER);
            }
        }

        public void onEventMainThread(ActivityItem item) {
            if (isMine(item.type) && item.target instanceof LaunchParams) {
                LaunchParams params = (LaunchParams) item.target;
                Map<String, String> extras = new ArrayMap<>();
                if (!TextUtils.isEmpty(params.dfr)) {
                    extras.put(KEY_DFR, params.dfr);
                }
                RouteNavigator.openCarPage(params.carId, extras);
            }
        }
    }

    /**
     * One detail load: the loader id keys the cursor loader and tags every event of this car.
     */
    public static class DetailPageRequest {
        public int loaderId;
        public String carId;

        public DetailPageRequest(int loaderId, String carId) {
            this.loaderId = loaderId;
            this.carId = carId;
        }
    }

    /**
     * An action the page performs for an {@link ActivityItem}.
     */
    public interface ItemAction {
    }

    /**
     * Opens the detail page of another car.
     */
    public static class LaunchParams implements ItemAction {
        public String carId;
        public String dfr;

        public LaunchParams(String carId, String dfr) {
            this.carId = carId;
            this.dfr = dfr;
        }
    }
}
