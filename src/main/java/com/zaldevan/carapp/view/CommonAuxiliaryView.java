/*
 * Inflates a loading indicator and an empty-page view into itself once its XML inflation finishes,
 * then switches between them. showLoading hides the empty page, and showEmptyPage hides the
 * loading view and sets the page type. hide stops the loading view and hides the whole container.
 * Only instances inflated from XML get these children, so the show and hide methods need that
 * inflation to have finished.
 */
package com.zaldevan.carapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.view.emptypage.CommonEmptyPage;
import com.zaldevan.carapp.view.emptypage.EmptyPageType;
import com.zaldevan.style.view.CommonLoadingView;

/**
 * 空页面View。
 */
public class CommonAuxiliaryView extends FrameLayout {
    private CommonLoadingView loadingView;

    private CommonEmptyPage emptyPage;

    public CommonAuxiliaryView(Context context) {
        this(context, null);
    }

    public CommonAuxiliaryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonAuxiliaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is added here instead of in the constructors because onFinishInflate only
        // runs for XML inflation; a view built in code keeps null children.
        inflate(getContext(), R.layout.common_supplement_view, this);
        loadingView = (CommonLoadingView) findViewById(R.id.common_loading_view);
        emptyPage = (CommonEmptyPage) findViewById(R.id.common_empty_page);
    }

    public void showEmptyPage(EmptyPageType type) {
        // Makes the container visible again in case an earlier hide left it gone.
        setVisibility(View.VISIBLE);

        emptyPage.setType(type);
        emptyPage.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    public void showEmptyPage(EmptyPageType type, CommonEmptyPage.ActionListener listener) {
        // Sets the listener after the type. The one-argument overload leaves whatever listener was
        // set before.
        showEmptyPage(type);
        emptyPage.setListener(listener);
    }

    public void showEmptyPage(final RetryListener listener) {
        // Always shows the NETWORKERROR page, and its button forwards to listener.onRetry.
        showEmptyPage(EmptyPageType.NETWORKERROR, new CommonEmptyPage.ActionListener() {
            @Override
            public void onButtonClick() {
                listener.onRetry();
            }
        });
    }

    public void showLoading() {
        setVisibility(View.VISIBLE);

        emptyPage.setVisibility(View.GONE);
        // Shows the loading view without touching the listener or type of the hidden empty page.
        loadingView.show();
    }

    public void hide() {
        // Stops the loading view before the container goes away; the empty page's own visibility
        // is left unchanged.
        loadingView.hide();
        setVisibility(View.GONE);
    }

    public interface RetryListener {
        void onRetry();
    }
}
