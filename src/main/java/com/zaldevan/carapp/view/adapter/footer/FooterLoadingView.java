/*
 * A FrameLayout footer that inflates up to three optional child layouts (idle, fail and loading)
 * from its XML attributes and shows the one that matches the current FooterState. setState filters
 * transitions, and applyState swaps child visibility and asks the Loader to load on entering
 * Loading. applyState also works out whether the footer has anything to show. That visible flag is
 * reported to a VisibleChangeListener only when it flips, which is how FooterLoadingAdapter knows
 * when to add or remove its footer row.
 */
package com.zaldevan.carapp.view.adapter.footer;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.view.common.LoadableFooter;

public class FooterLoadingView extends FrameLayout implements LoadableFooter {

    private FooterState state;

    @Nullable
    private View idleView;
    @Nullable
    private View failView;
    @Nullable
    private View loadingView;

    /** view 是否显示 */
    private boolean visible;

    @Nullable
    private Loader loadListener;

    @Nullable
    private VisibleChangeListener visibleChangeListener;

    public FooterLoadingView(Context context) {
        this(context, null);
    }

    public FooterLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        state = FooterState.Idle;
        visible = false;

        // Attributes are read by index: 0 idle, 1 loading, 2 fail. A missing attribute returns
        // Integer.MIN_VALUE, which fails the > 0 checks below, so that child is never created.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.FooterLoadingView);
        int idle = typeArray.getResourceId(0, Integer.MIN_VALUE);
        int loading = typeArray.getResourceId(1, Integer.MIN_VALUE);
        int fail = typeArray.getResourceId(2, Integer.MIN_VALUE);
        typeArray.recycle();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Children are added as idle, fail, loading; in a FrameLayout a later child draws above
        // earlier ones.
        if (idle > 0) {
            idleView = inflater.inflate(idle, this, false);
            addView(idleView);
        }
        if (fail > 0) {
            failView = inflater.inflate(fail, this, false);
            addView(failView);
        }
        if (loading > 0) {
            loadingView = inflater.inflate(loading, this, false);
            addView(loadingView);
        }
        // The constructor ends in None with every child hidden and visible still false, so no
        // listener call is made here.
        applyState(FooterState.None);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public FooterState getState() {
        return state;
    }

    @Override
    public void setState(FooterState newState) {
        // Setting the current state again is ignored, so repeated Loading requests while already
        // loading do not call the Loader again.
        if (state != newState) {
            switch (state) {
                // From Loading, Fail or Idle, any different state is applied, including None,
                // which hides the footer.
                case Loading:
                case Fail:
                case Idle:
                    applyState(newState);
                    break;
                case None:
                    // 当前状态为None时， 只接受 设置为 Idle 或 Fail 状态
                    if (newState == FooterState.Idle | newState == FooterState.Fail) {
                        applyState(newState);
                    }
                    break;
            }
        }
    }

    /**
     * Applies a state without the transition rules of setState.
     */
    private void applyState(FooterState newState) {
        state = newState;
        if (idleView != null) {
            idleView.setVisibility(newState == FooterState.Idle ? View.VISIBLE : View.GONE);
        }
        if (failView != null) {
            LogUtil.log("mFailView setVisible" + (newState != FooterState.Fail ? View.GONE : View.VISIBLE));
            failView.setVisibility(newState == FooterState.Fail ? View.VISIBLE : View.GONE);
        }
        if (loadingView != null) {
            // The load request is tied to the loading child: if no loading layout was inflated,
            // entering Loading shows nothing and never calls the Loader.
            if (newState == FooterState.Loading) {
                loadingView.setVisibility(View.VISIBLE);
                requestLoad();
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
        // The footer counts as visible only if the current state has an inflated child; for
        // example, Fail with no fail layout yields false and the adapter drops the row.
        boolean visible = false;
        if (state == FooterState.Idle && idleView != null
                || state == FooterState.Fail && failView != null
                || state == FooterState.Loading && loadingView != null) {
            visible = true;
        }
        setVisible(visible);
    }

    @Override
    public void setLoader(@Nullable Loader loader) {
        this.loadListener = loader;
    }

    private void setVisible(boolean visible) {
        // Only real flips reach the listener, so applying a state with the same visibility causes
        // no adapter refresh.
        if (this.visible != visible) {
            this.visible = visible;
            if (visibleChangeListener != null) {
                visibleChangeListener.onVisibilityChanged(visible);
            }
        }
    }

    public boolean isFooterVisible() {
        return visible;
    }

    public void setVisibleChangeListener(@Nullable VisibleChangeListener l) {
        visibleChangeListener = l;
    }

    /**
     * Does nothing until setLoader has supplied a Loader.
     */
    private void requestLoad() {
        if (loadListener != null) {
            loadListener.load();
        }
    }

    public interface VisibleChangeListener {
        void onVisibilityChanged(boolean visible);
    }
}
