/*
 * Pages through a car's pages in a pager. Each CarPageInfo's type picks the page: 0 is a clue page
 * with a bargain price input, and 1 is a full-screen image. The adapter is the ClueListener for
 * its clue pages. A submitted bargain goes to a lazily created AppointPresenter. The text left in
 * a clue page's input when that page is recycled is kept in defaultInputText and passed to the
 * next clue page that binds. release() frees the presenter, and a later bargain creates a fresh
 * one.
 */
package com.zaldevan.carapp.business.carimages;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.bargain.BargainInfo;
import com.zaldevan.carapp.business.bargain.BargainView;
import com.zaldevan.carapp.business.booking.AppointPresenter;
import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.library.pager.ViewHolderPagerAdapter;
import com.zaldevan.carapp.model.detail.CarPageInfo;
import com.zaldevan.carapp.model.detail.ClueInfo;
import com.zaldevan.carapp.model.detail.DetailImage;
import com.zaldevan.carapp.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆图片展示PagerAdapter
 */
public class CarImagesAdapter extends ViewHolderPagerAdapter implements ClueViewHolder.ClueListener {
    @NonNull
    private LayoutInflater inflater;

    /**
     * Filled only in the constructor, so the item count and positions stay fixed for the adapter's
     * life.
     */
    private final List<CarPageInfo> pages = new ArrayList<>(); // 页面数据

    private Activity activity;

    @Nullable
    private BargainView bargainController; // 砍价的UI

    @Nullable
    private ShareInfo shareInfo; // 用于启动分享

    /**
     * Shared by all clue pages. onInputSubmitted writes it when a clue page is recycled, and
     * onBindViewHolder reads it, so a rebuilt clue page shows the last unsent text. It is null
     * until the first recycle, and ClueViewHolder.bind turns null into an empty field.
     */
    private String defaultInputText; // 保存上一次输入的砍价内容

    /**
     * 直接指定的参数对象
     *
     * @param activity 所在的Activity
     * @param pages    显示的线索及其图片
     * @param info     分享的信息
     */
    public CarImagesAdapter(@NonNull Activity activity, @Nullable List<CarPageInfo> pages, @Nullable ShareInfo info) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);

        if (pages != null) {
            // Copies the elements, so later changes to the caller's list do not shift adapter
            // positions.
            this.pages.addAll(pages);
        }

        this.shareInfo = info;
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type value drives both holder creation and binding. 0 pairs with a ClueInfo item and
        // 1 with a DetailImage, and the casts in onBindViewHolder rely on this pairing.
        return pages.get(position).type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        ViewHolder holder = null;
        switch (type) {
            case 0: {
                // Passes this adapter as the listener, so bargain and input events from every clue
                // page come back here.
                holder = new ClueViewHolder((BaseActivity) activity, inflater.inflate(R.layout.carimages_clue_page, viewGroup, false), this);
                break;
            }
            case 1: {
                holder = new ImageViewHolder(activity, inflater.inflate(R.layout.carimages_screen_slide_page, viewGroup, false));
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // Types other than 0 and 1 bind nothing.
        switch (getItemViewType(i)) {
            case 0:
                ((ClueViewHolder) holder).bind((ClueInfo) pages.get(i), defaultInputText);
                break;
            case 1:
                ((ImageViewHolder) holder).bind((DetailImage) pages.get(i), shareInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewHolderRecycled(ViewHolder holder, int i) {
        // Before a clue page is dropped, its current input text is pushed back through
        // onInputSubmitted into defaultInputText.
        if (getItemViewType(i) == 0) {
            ((ClueViewHolder) holder).submitInput();
        }
    }

    @Override
    public void onBargainSubmitted(BargainInfo info) {
        // The presenter is created on the first submitted bargain and reused for later ones until
        // release().
        if (bargainController == null) {
            bargainController = new AppointPresenter((BaseActivity) activity);
        }

        bargainController.bindBargainInfo(info);
    }

    @Override
    public void onInputSubmitted(String lastSubmittedText) {
        defaultInputText = lastSubmittedText;
    }

    public void release() {
        if (bargainController != null) {
            bargainController.release();
        }
        // Clearing the field after release lets the next bargain build a new presenter instead of
        // reusing the released one.
        bargainController = null;
    }
}
