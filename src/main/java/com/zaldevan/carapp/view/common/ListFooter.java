/*
 * Footer view for lists that shows loading progress or an end-of-list message. setState swaps the
 * text and progress visibility, and a transition into Loading notifies the LoadingListener. The
 * Fail message is a replaceable Spannable that can contain clickable links.
 */
package com.zaldevan.carapp.view.common;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;

/**
 * 列表底部View
 */
public class ListFooter {

    LinearLayout rootView;

    View loadingProgress;
    TextView loadText;
    /**
     * Starts as Idle, so the constructor's setState(Idle) returns at once, before loadingProgress
     * and loadText are looked up.
     */
    protected ListFooterState state = ListFooterState.Idle;
    LoadingListener loadingListener;

    private Spannable noMoreText = new SpannableString("没有更多记录了");

    public boolean textOverridden = false;

    public enum ListFooterState {
        Idle, Loading, Fail, Less, Empty
    }

    public interface LoadingListener {
        void onLoading();
    }

    public ListFooter(Context context) {
        rootView = (LinearLayout) View.inflate(context, R.layout.common_loading_footer, null);
        // The empty listener makes the footer consume taps on itself.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  // 拦截点击事件
            }
        });
        setState(ListFooterState.Idle);
        loadingProgress = rootView.findViewById(R.id.list_ps_loading);
        loadText = (TextView) rootView.findViewById(R.id.load_text);
    }

    public View getView() {
        return rootView;
    }

    public ListFooterState getState() {
        return state;
    }

    /**
     * 设置底部加载状态
     */
    public void setState(ListFooterState newState) {
        // Repeating the current state does nothing, so onLoading fires once per transition into
        // Loading.
        if (this.state == newState) {
            return;
        }
        this.state = newState;
        // Less and Empty only make the root visible; they leave the progress and text as the
        // previous state set them.
        rootView.setVisibility(View.VISIBLE);
        if (getState().equals(ListFooterState.Idle)) {
            loadingProgress.setVisibility(View.VISIBLE);
            loadText.setText(R.string.common_listview_loading);
        } else if (getState().equals(ListFooterState.Loading)) {
            loadingProgress.setVisibility(View.VISIBLE);
            loadText.setText(R.string.common_listview_loading);
            if (loadingListener != null) {
                loadingListener.onLoading();
            }
        } else if (getState().equals(ListFooterState.Fail)) {
            loadingProgress.setVisibility(View.GONE);
            loadText.setVisibility(View.VISIBLE);
            loadText.setText(noMoreText);
            // LinkMovementMethod lets clickable spans in noMoreText respond to taps.
            loadText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public Spannable getNoMoreText() {
        return noMoreText;
    }

    public void setNoMoreText(Spannable noMoreText) {
        // The new text appears only on the next transition into Fail.
        this.noMoreText = noMoreText;
        textOverridden = true;
    }

    public void setTextSize(float size) {
        loadText.setTextSize(size);
    }

}
