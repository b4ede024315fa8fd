/*
 * Shows a web comparison page for two cars, with a brand logo and an appointment button for each
 * side. The pair arrives as a ComparePair event through the EventDispatcher. If both cars are
 * unchanged, setCompareCars only reloads the page; otherwise it stores them, updates the logos and
 * loads a URL built from both car IDs. A share request from the page, or a CompareShareEvent,
 * opens the share menu through isReady once the page has loaded. The handler is registered in
 * onActivityCreated and unregistered in onDestroy, which also destroys the web view and calls the
 * appointment dispatcher's dismissAll.
 */
package com.zaldevan.carapp.business.compare.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointConstants;
import com.zaldevan.carapp.business.appoint.AppointDispatcher;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.business.compare.data.ComparableCar;
import com.zaldevan.carapp.business.compare.event.ComparePair;
import com.zaldevan.carapp.business.compare.event.CompareShareEvent;
import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.business.share.shareService.ShareService;
import com.zaldevan.carapp.business.share.shareService.ShareType;
import com.zaldevan.carapp.ui.fragment.RouteFragment;
import com.zaldevan.carapp.ui.fragment.webview.view.CommonWebView;
import com.zaldevan.carapp.util.BrandLogo;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

/**
 * 车对比详情页面的fragment
 */

public class CompareResultFragment extends RouteFragment {
    /**
     * Argument 1 is the left car ID and argument 2 the right. The %S conversions upper-case each
     * ID as it is inserted.
     */
    private static final String COMPARE_URL_FORMAT =
            "https://m.carcompare.example/bj/contrast/contrastdetail?carid1=%1$S&carid2=%2$S";

    private CommonWebView webView;
    private Button leftAppointButton;
    private Button rightAppointButton;
    private ImageView leftCarLogo;
    private ImageView rightCarLogo;
    private ComparableCar leftCar;
    private ComparableCar rightCar;
    /**
     * Created with the fragment but receives events only between onActivityCreated and onDestroy.
     */
    private CompareResultEventHandler eventHandler = new CompareResultEventHandler();
    /**
     * Set in onActivityCreated, and used afterwards by both buttons and by onDestroy.
     */
    private AppointDispatcher appointManager;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.fragment_compare_result,
                container, false);
        initWebView(parent);
        initAppointButtons(parent);
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views already exist at this point, so a ComparePair event can update the logos and
        // the web view immediately.
        EventDispatcher.register(eventHandler);
        appointManager = new AppointDispatcher(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
        appointManager.dismissAll();
        EventDispatcher.unregister(eventHandler);
    }

    private void initWebView(ViewGroup parent) {
        webView = (CommonWebView) parent.findViewById(R.id.compare_result_webview);
        webView.setListener(new CommonWebView.PageListener() {
            @Override
            public void onPageLoaded(CommonWebView view, boolean isSuccessful) {
            }

            @Override
            public void onShareRequested() {
                // The page asks to share, and isReady shows the menu only after the page has
                // loaded.
                isReady();
            }
        });
    }

    private void initAppointButtons(ViewGroup parent) {
        leftAppointButton = (Button) parent.findViewById(R.id.left_car_appoint);
        leftCarLogo = (ImageView) parent.findViewById(R.id.left_car_logo);
        rightCarLogo = (ImageView) parent.findViewById(R.id.right_car_logo);
        rightAppointButton = (Button) parent.findViewById(R.id.right_car_appoint);

        leftAppointButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // leftCar is set only by setCompareCars, so this button expects a ComparePair
                // event to have arrived first. The label and event strings identify the left-side
                // source.
                appointManager.dispatch(new AppointRequest(leftCar.getCarID(),
                        "对比页-Android-预约咨询-1",
                        "compare_result_left_appoint_clicked",
                        AppointConstants.AppointType.DETAIL));
            }
        });

        rightAppointButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Same as the left button, using rightCar and the right-side label and event name.
                appointManager.dispatch(new AppointRequest(rightCar.getCarID(),
                        "对比页-Android-预约咨询-2",
                        "compare_result_right_appoint_clicked",
                        AppointConstants.AppointType.DETAIL));
            }
        });
    }

    private void loadCompareUrl(@NonNull String leftCarId, @NonNull String rightCarId) {
        // Example: IDs ab1 and cd2 fill carid1 and carid2 as AB1 and CD2.
        String url = String.format(COMPARE_URL_FORMAT, leftCarId, rightCarId);
        webView.loadUrlWithCommonParams(url);
    }

    private void setCompareCars(@NonNull ComparableCar left, @NonNull ComparableCar right) {
        // When both sides equal the stored cars under ComparableCar.equals, the logos and URL are
        // kept and only a reload happens.
        if (left.equals(leftCar) && right.equals(rightCar)) {
            // 左右车辆都没有改变时只刷新 WebView
            webView.reload();
            return;
        }

        leftCar = left;
        rightCar = right;
        // Logo drawables come from BrandLogo, keyed by each car's getCityName value.
        leftCarLogo.setImageResource(BrandLogo.getBrandDrawableId(left.getCityName()));
        rightCarLogo.setImageResource(BrandLogo.getBrandDrawableId(right.getCityName()));
        loadCompareUrl(leftCar.getCarID(), rightCar.getCarID());
    }

    private void isReady() { // WebView 页面已加载完且当前页面没有被关闭时弹出分享菜单
        if (webView.isPageLoaded()
                && getActivity() != null && !getActivity().isFinishing()) {
            // Starts from the web view's share info and overrides the type, title, content, flag
            // and tag, with an empty URL, before building it.
            ShareInfo shareInfo = webView.getShareInfo()
                    .setType(ShareType.WEBVIEW)
                    .setTitle(getString(R.string.compare_result_share_title))
                    .setContent(getString(R.string.compare_result_share_content))
                    .setUrl("")
                    .setFlag(R.drawable.share_logo)
                    .setTag(getString(R.string.compare_activity_label))
                    .build();

            ShareService.getInstance().showShareMenu(getActivity(),
                    shareInfo);
        }
    }

    @Override
    protected String[] getTrackingArgs() {
        return new String[]{"对比详情页", "compare_result"};
    }

    /**
     * The EventDispatcher routes events to the matching onEventMainThread overload by event type.
     * A ComparePair sets the cars and a CompareShareEvent requests sharing.
     */
    private class CompareResultEventHandler {
        public void onEventMainThread(ComparePair pair) {
            setCompareCars(pair.first, pair.second);
        }

        public void onEventMainThread(CompareShareEvent event) {
            isReady();
        }
    }
}
