/*
 * Lists the user's coupons from the Coupon table and lets the user redeem a new one by code.
 * onViewCreated asks UserRepository to fetch coupons and starts a CursorLoader on the Coupon
 * content URI. Each load is sorted and pushed into CouponListAdapter, which groups available and
 * unavailable coupons under sticky headers. Typing a code and pressing the button or the IME Go
 * action runs isReady, which sends the code through FetchCouponCtrl. CouponConvertCallback then
 * inserts and animates the new coupon, or highlights the field for two seconds via RefreshHandler.
 */
package com.zaldevan.carapp.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.util.SQLiteUtils;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.business.coupon.view.CouponItemView;
import com.zaldevan.carapp.data.httpdataCtrl.FetchCouponCtrl;
import com.zaldevan.carapp.data.user.UserRepository;
import com.zaldevan.carapp.event.CouponUsedEvent;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.library.stickylistheaders.StickyListHeadersAdapter;
import com.zaldevan.carapp.library.stickylistheaders.StickyListHeadersListView;
import com.zaldevan.carapp.model.mine.Coupon;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/** 优惠券列表界面 */
public class CouponListFragment extends RouteFragment implements LoaderManager.LoaderCallbacks {

    /** 列表Adapter */
    private CouponListAdapter mCouponAdapter;

    private StickyListHeadersListView mListView;
    private View mProgressContainer;
    private View mListContainer;
    /**
     * Tracks which of list and progress showContent last displayed, so repeated calls with the
     * same value do nothing.
     */
    private boolean mListShown;

    /** 高亮处理 */
    private final Handler mHandler = new RefreshHandler(this);

    /** 兑换码以及按钮 */
    private EditText mCodeView;
    /**
     * Disabled while a conversion request is in flight and re-enabled by both callback paths.
     */
    private View mVerifyOnlineBtn;

    /** 上传埋点行为，<br>
     * 需要保证只上报一次，否则会导致重复行为的累积
     * {@link CouponListFragment#onHiddenChanged(boolean)}中重置 */
    private boolean mShouldReport = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindTitleBar((TitleBar) view.findViewById(R.id.title_bar));
        // Requests a sync; the rows displayed come from the loader below, not from this call.
        UserRepository.getInstance().fetchCoupons();
        // Loader id 1 with this fragment as the callback, so onCreateLoader, onLoadFinished and
        // onLoaderReset drive the list.
        getLoaderManager().initLoader(1, null, this);

        // Must run before the adapter is set: it resolves mListView and switches to the progress
        // view until the first load finishes.
        ensureViews();
        mCouponAdapter = new CouponListAdapter(getActivity());
        mListView.setAdapter(mCouponAdapter);

        mListView.setAreHeadersSticky(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the list's header views, so they are shifted by the header
                // count; with one header, position 3 maps to adapter index 2.
                final int offset = mListView.getHeaderViewsCount();
                if (position < offset) {
                    return;
                }

                int index = position - offset;
                // Reports only an available coupon, and only once until onHiddenChanged shows the
                // page again, so repeated taps do not post duplicate events.
                if (mShouldReport && index < mCouponAdapter.getCount() && ((Coupon) mCouponAdapter.getItem(index)).isAvailable()) {
                    EventDispatcher.post(new CouponUsedEvent(((Coupon) mCouponAdapter.getItem(index)).id, true));
                    mShouldReport = false;
                }
            }
        });

        mCodeView = (EditText) view.findViewById(R.id.coupon_convert_number_edt);
        mCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME Go action triggers conversion and consumes the event; other actions
                // fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    isReady();
                    return true;

                } else {
                    return false;
                }
            }
        });
        // 初始化兑换码以及按钮
        mVerifyOnlineBtn = view.findViewById(R.id.coupon_convert_btn);
        mVerifyOnlineBtn.setEnabled(true);
        mVerifyOnlineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isReady();
            }
        });
    }

    private void bindTitleBar(TitleBar bar) {
        bar.setReturnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * 接口回调
     */
    private class CouponConvertCallback implements ResponseCallback<Coupon> {

        @Override
        public void onResult(Coupon result) {
            // Both paths re-enable the button that isReady disabled before sending.
            setConvertEnabled(true);

            // On success the keyboard is hidden, the returned coupon is inserted at the top with
            // the scroll animation, the field is cleared, and any highlight is removed.
            hideKeyboard(mCodeView);
            animateNewCoupon(result);
            mCodeView.setText("");
            setCodeHighlight(false);
        }

        @Override
        public void onFailure(String failMsg) {
            setConvertEnabled(true);

            // A null message leaves the field as it is; otherwise the message is passed to
            // putValue and the field is highlighted for two seconds.
            if (failMsg != null) {
                putValue(failMsg, 0);
                setCodeHighlight(true);
            }
        }
    }

    /**
     * 校验并上传验证码
     */
    private void isReady() {
        // 为空时，更改可用状态并提醒用户
        if (TextUtils.isEmpty(mCodeView.getText())) {
            // Empty input is rejected locally with a highlight and a toast; no request is sent and
            // the button stays enabled.
            setCodeHighlight(true);
            ToastUtil.showFailToast(R.string.common_empty_verify_coupon_code_notice);

        } else {
            // Disabling before sending stops a second tap from issuing a duplicate request until a
            // callback re-enables the button.
            mVerifyOnlineBtn.setEnabled(false);
            FetchCouponCtrl.convertCoupon(mCodeView.getText().toString(), new CouponConvertCallback());
        }
    }

    private void setConvertEnabled(boolean enable) {
        // Tolerates a null button, which is the state before onViewCreated assigns it.
        if (mVerifyOnlineBtn != null) {
            mVerifyOnlineBtn.setEnabled(enable);
        }
    }

    private void setCodeHighlight(boolean enable) {
        if (mCodeView != null) {
            // The highlight uses the selected state. Each call cancels any pending message 0 and
            // schedules a new one, so the two-second window restarts: failures at 0 s and at 1.5 s
            // clear the highlight at 3.5 s.
            if (enable) {
                mCodeView.setSelected(true);
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 2000);

            } else {
                mCodeView.setSelected(false);
            }
        }
    }

    /**
     * Weakly holds the fragment so the two-second delayed message does not retain it; any message
     * it receives clears the highlight.
     */
    private static class RefreshHandler extends Handler {

        private final WeakReference<CouponListFragment> mFragment;

        public RefreshHandler(CouponListFragment fragment) {
            this.mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mFragment.get() != null) {
                mFragment.get().setCodeHighlight(false);
            }
        }
    }

    private void animateNewCoupon(Coupon coupon) {
        // 添加到列表头部
        mCouponAdapter.insert(0, coupon);

        // 先滚出第一项的高度，再以动画滚回顶部
        if (mListView.getListChildCount() > 0 && mListView.getListChildAt(0) != null) {
            // Reached only when a row is visible; otherwise the coupon is simply inserted. The
            // list is scrolled down by the first row's measured height and made that much taller
            // than the screen so the offset is reachable. Then scrollY is animated back to 0 over
            // one second, and the height returns to MATCH_PARENT when the animation ends. With a
            // 200 px row, the list grows by 200 px and scrolls from 200 to 0.
            final int offset = mListView.getListChildAt(0).getMeasuredHeight();

            mListView.scrollTo(0, offset);
            mListView.getLayoutParams().height = DisplayUtils.getScreenHeight() + offset;
            mListView.requestLayout();

            ObjectAnimator animator = ObjectAnimator.ofInt(mListView, "scrollY", offset, 0);
            animator.setDuration(1000);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mListView.requestLayout();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * Control whether the list is being displayed. You can make it not
     * displayed if you are waiting for the initial data to show in it. During
     * this time an indeterminant progress indicator will be shown instead.
     *
     * @param shown   If true, the list view is shown; if false, the progress
     *                indicator.
     */
    private void showContent(boolean shown) {
        ensureViews();

        // mProgressContainer is null only when the root view is itself the list, so showContent
        // needs the standard layout.
        if (mProgressContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        if (mListShown != shown) {
            mListShown = shown;
            if (shown) {
                mProgressContainer.setVisibility(View.GONE);
                mListContainer.setVisibility(View.VISIBLE);
            } else {
                mProgressContainer.setVisibility(View.VISIBLE);
                mListContainer.setVisibility(View.GONE);
            }
        }
    }

    private void ensureViews() {
        // Returns once mListView is resolved. Because mListView is assigned before the closing
        // showContent call, that call's own ensureViews returns here instead of repeating the
        // lookup.
        if (mListView != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        if (root instanceof StickyListHeadersListView) {
            mListView = (StickyListHeadersListView) root;

        } else {
            View rawEmptyView = root.findViewById(R.id.coupon_internalEmpty);
            rawEmptyView.setVisibility(View.GONE);
            mProgressContainer = root.findViewById(R.id.coupon_progressContainer);
            mListContainer = root.findViewById(R.id.coupon_listContainer);

            mListView = (StickyListHeadersListView) root.findViewById(R.id.coupon_list);

            // The empty view starts hidden and is handed to the list, which controls its
            // visibility from then on.
            mListView.setEmptyView(rawEmptyView);
        }

        // Setting mListShown to true first makes showContent(false) see a change and actually
        // switch to the progress view.
        mListShown = true;
        showContent(false);
    }

    // =========================================================================
    // Loader

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries all Coupon rows through the ActiveAndroid content provider with no selection,
        // ordered by the given sort clause.
        return new CursorLoader(
                getActivity(),
                ContentProvider.createUri(Coupon.class, null),
                null,
                null,
                null,
                "colume_name, start_time desc ");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showCoupons(loader, (Cursor) data);
    }

    public void showCoupons(Loader loader, Cursor data) {
        // Rows are converted to Coupon objects and re-sorted by Coupon's natural ordering, so the
        // displayed order comes from its compareTo rather than from the query's sort clause.
        List<Coupon> coupons = SQLiteUtils.processCursor(Coupon.class, data);
        Collections.sort(coupons);
        mCouponAdapter.setItems(coupons);
        showContent(true);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // On reset the adapter is emptied and the list area stays shown instead of the progress
        // view.
        mCouponAdapter.clear();
        showContent(true);
    }

    /** Called when the hidden state (as returned by {@link #isHidden()} of
     * the fragment has changed.  Fragments start out not hidden; this will
     * be called whenever the fragment changes state from that.
     *
     * @param hidden True if the fragment is now hidden, false if it is not visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Becoming visible again allows one more CouponUsedEvent and requests a fresh sync;
        // becoming hidden does neither.
        if (!hidden) {
            // 同步优惠券数据
            mShouldReport = true;
            UserRepository.getInstance().fetchCoupons();
        }

        super.onHiddenChanged(hidden);
    }

    // =========================================================================
    // Utils Method

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // =========================================================================
    // List Adapters

    /** 用于展示用户优惠券列表 */
    private class CouponListAdapter extends BaseListAdapter<Coupon> implements StickyListHeadersAdapter {

        public CouponListAdapter(Context context) {
            super(context, R.layout.coupon_list_item);
        }

        /**
         * @param items 优惠券列表
         */
        @Override
        public void setItems(List<Coupon> items) {
            // Skips the update when the new list equals the current data, so a reload with
            // identical coupons does not refresh the list.
            if (!mData.equals(items)) {
                super.setItems(items);
            }
        }

        @Override
        protected void convert(ItemViewHolder holder, Coupon item) {
            ((CouponItemView) holder.getItemView()).bind(item);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // Available coupons get a blank header view and unavailable ones the inflated section
            // header. getHeaderId returns 0 or 1 to match, so adjacent coupons with the same
            // availability share one header.
            return ((Coupon) getItem(position)).isAvailable() ? new View(mContext) :
                    LayoutInflater.from(mContext)
                            .inflate(R.layout.coupon_header_layout_ll, parent, false);
        }

        @Override
        public long getHeaderId(int position) {
            return ((Coupon) getItem(position)).isAvailable() ? 0 : 1;
        }
    }

    // =========================================================================
    // Utils Method

    @Override
    protected String[] getTrackingArgs() {
        // Tracking arguments for this page; shouldTrackPage returns true, so tracking is on for
        // it.
        return new String[]{"优惠券列表页", "coupon_list"};
    }

    @Override
    protected boolean shouldTrackPage() {
        return true;
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.COUPON_LIST;
    }
}
