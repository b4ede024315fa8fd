/*
 * Default LoadableFooter that rebuilds its content for each state change in a FrameLayout.
 * setState records the state at once and posts the view rebuild to the main thread. The rebuild
 * shows a failure text, a loading row, or nothing, and entering Loading calls the Loader from
 * inside that rebuild. cancelPendingUpdate can drop the latest posted rebuild.
 */
package com.zaldevan.carapp.view.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ThreadUtil;

/**
 * 默认的底部栏
 */
public class LoadingFooter implements LoadableFooter {
    private static final String TAG = "CommonLoadingFooter";

    private final FrameLayout container;
    private final Context context;
    /**
     * Starts as None, so the constructor's setState(None) passes the same-state check and posts an
     * update that hides the container.
     */
    private FooterState state = FooterState.None;
    private Loader loader;
    /**
     * Holds only the runnable from the most recent setState, which is what cancelPendingUpdate
     * removes.
     */
    private Runnable updateRunnable;

    public LoadingFooter(Context context) {
        container = (FrameLayout) View.inflate(context, R.layout.common_simple_framelayout, null);
        this.context = context;
        setState(FooterState.None);
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public FooterState getState() {
        return state;
    }

    @Override
    public void setState(final FooterState newState) {
        LogUtil.logValue(TAG + " state", newState);
        // A repeated state returns early unless it is None. For example, Loading followed by
        // Loading does nothing, but None followed by Loading rebuilds.
        if (state == newState && state != FooterState.None) {
            // 保持状态。除了空状态其他都需要更新，空状态用于强制更新
            return;
        }
        // The state changes immediately while the view is rebuilt later, so getState can report a
        // state whose view is not shown yet.
        state = newState;
        updateRunnable = new Runnable() {
            public void run() {
                // The old view is cleared without an immediate layout pass; requestLayout after
                // addView triggers one.
                container.removeAllViewsInLayout();
                View fview = createStateView(newState);
                if (fview == null) {
                    container.setVisibility(View.GONE);
                } else {
                    container.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams lp;
                    // A view without layout params gets full width, the 80dp dimension's height
                    // and centred gravity.
                    if (fview.getLayoutParams() == null) {
                        int height = context.getResources().getDimensionPixelSize(
                                R.dimen.list_custom_loading_80dp);
                        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                height, Gravity.CENTER);
                    } else {
                        lp = fview.getLayoutParams();
                    }
                    container.addView(fview, lp);
                    container.requestLayout();
                }
            }
        };
        ThreadUtil.postToMainThread(updateRunnable);
    }

    /**
     * 根据状态创建对应的动态视图
     *
     * @param state 底部栏状态
     * @return 视图，如果返回null那么将隐藏底部栏
     */
    protected View createStateView(FooterState state) {
        if (state == null) {
            return null;
        }
        switch (state) {
            case Fail:
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setText(DisplayUtils.getString(R.string.common_listview_load_fail));
                return tv;
            case Loading:
            case Idle:
                LinearLayout rootView = (LinearLayout) View.inflate(context, R.layout.common_loading_footer,
                        null);
                rootView.setBackgroundColor(context.getResources().getColor(R.color.grey_back));
                rootView.setVisibility(View.VISIBLE);
                View loadingProgress = rootView.findViewById(R.id.list_ps_loading);
                TextView loadText = (TextView) rootView.findViewById(R.id.load_text);
                rootView.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.VISIBLE);
                loadText.setText(R.string.common_listview_loading);
                // load runs during view creation on the main thread, once for each rebuild into
                // Loading; Idle builds the same row without loading.
                if (state == FooterState.Loading && loader != null) {
                    loader.load();
                }
                return rootView;
            // None, and any state not listed, yields null, which hides the container.
            default:
                return null;
        }
    }

    @Override
    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    public void cancelPendingUpdate() {
        // Removes only the runnable from the last setState; if it has already run, nothing
        // changes.
        ThreadUtil.removeFromMainThread(updateRunnable);
    }
}
