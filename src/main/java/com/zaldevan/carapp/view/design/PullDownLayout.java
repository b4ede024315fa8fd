/*
 * A FrameLayout that shifts a header view through a ViewOffsetHelper as a nested-scrolling child
 * is dragged. As a parent it takes the vertical scroll its child leaves over, and as a child it
 * passes whatever it does not use on to its own ancestors. onMeasure derives the pull limits and
 * release threshold from the content and footer heights. When the scroll stops, the header
 * animates closed or open, or reports a trigger to the listener.
 */
package com.zaldevan.carapp.view.design;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.LogUtil;

public class PullDownLayout extends FrameLayout implements
		NestedScrollingChild, NestedScrollingParent {

	private static final String TAG = "PullDownLayout";

	private static final int NO_ID = -1;
	private final static int MODE_CLOSE = 0;
	private final static int MODE_OPEN = 1;
	/**
	 * Marks offsetRatio and releaseThreshold as not given; while offsetRatio keeps this value,
	 * onMeasure leaves the fixed ±9999 limits in place.
	 */
	private static final float NO_VALUE = -1f;
	// 默认最大高度
	private static final int MAX_OFFSET = 9999;

	@Nullable
	private View headerView;
	@Nullable
	private View contentView;
	@Nullable
	private View footerView;
	@IdRes
	private int headerId = NO_ID;
	@IdRes
	private int contentId = NO_ID;
	@IdRes
	private final int footerId;
	private boolean enableHeaderPull = false;
	private boolean enableFooterPull = false;
	@Nullable
	private OnPullDownListener listener;
	/**
	 * Each scroll delta is divided by this, so 2 moves the header half as far as the finger.
	 */
	private float dragRatio = 1f;
	private int maxOffset = MAX_OFFSET;
	private int minOffset = -MAX_OFFSET;
	private float offsetRatio = NO_VALUE;
	private int releaseMode = MODE_CLOSE;
	private float contentScale = 1f;
	/**
	 * While this is still -1, any positive offset passes the release check; onMeasure sets it only
	 * when offsetRatio is given and a content view exists.
	 */
	private float releaseThreshold = NO_VALUE;

	private final NestedScrollingParentHelper parentHelper;
	private final NestedScrollingChildHelper childHelper;
	@Nullable
	private ViewOffsetHelper offsetHelper;
	@Nullable
	private ValueAnimator animator;

	public PullDownLayout(Context context) {
		this(context, null);
	}

	public PullDownLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullDownLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Values are read by index 0 to 8 of the PullDownLayout styleable, so these indices must
		// follow that attribute set's order.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullDownLayout);
		headerId = a.getResourceId(0, NO_ID);
		contentId = a.getResourceId(1, NO_ID);
		footerId = a.getResourceId(2, NO_ID);
		enableFooterPull = a.getBoolean(4, false);
		enableHeaderPull = a.getBoolean(3, false);
		dragRatio = a.getFloat(5, 1f);
		offsetRatio = a.getFloat(6, NO_VALUE);
		contentScale = a.getFloat(8, 1f);
		releaseMode = a.getInteger(7, MODE_CLOSE);
		a.recycle();

		parentHelper = new NestedScrollingParentHelper(this);
		childHelper = new NestedScrollingChildHelper(this);

		// Enabled so that leftover scroll can be passed on to ancestors.
		setNestedScrollingEnabled(true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Views are looked up after the children are inflated; offsetHelper exists only when a
		// header id was given, and every offset change is skipped without it.
		if (headerId != NO_ID) {
			headerView = findViewById(headerId);
			offsetHelper = new ViewOffsetHelper(headerView);
		}
		if (contentId != NO_ID) {
			contentView = findViewById(contentId);
		}
		if (footerId != NO_ID) {
			footerView = findViewById(footerId);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example: offsetRatio 1.2 and content 400 px tall give maxOffset 480 and, with
		// contentScale 1, a release threshold of 400; a 100 px footer gives minOffset -120.
		if (offsetRatio != NO_VALUE) {
			if (contentView != null) {
				final int measuredHeight = contentView.getMeasuredHeight();
				maxOffset = (int) (measuredHeight * offsetRatio);
				releaseThreshold = measuredHeight * contentScale;
			}
			if (footerView != null) {
				minOffset = (int) -(footerView.getMeasuredHeight() * offsetRatio);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (offsetHelper != null) {
			offsetHelper.onViewLayout();
		}
	}

	@Override
	public boolean onStartNestedScroll(View child, View target, int axes) {
		// A new drag stops any running open or close animation so the finger takes over the
		// header.
		if (animator != null) {
			animator.cancel();
		}
		// The axes must equal the vertical flag exactly, so a scroll that reports both axes is
		// refused.
		return axes == ViewCompat.SCROLL_AXIS_VERTICAL && headerView != null;
	}

	@Override
	public void onStopNestedScroll(View target) {
		parentHelper.onStopNestedScroll(target);
		stopNestedScroll();

		// For example, with a threshold of 400, releasing at 300 springs back, while releasing at
		// 450 in MODE_CLOSE calls onTriggered and then closes.
		if (offsetHelper != null) {
			// When not pulled down, or below the threshold, the header springs back. At or above it,
			// MODE_CLOSE notifies the listener and then closes, while MODE_OPEN settles at the
			// content height. Any other mode leaves the header where it is.
			if (offsetHelper.getTopAndBottomOffset() <= 0
					|| offsetHelper.getTopAndBottomOffset() < releaseThreshold) {
				animateClose();
			} else if (releaseMode == MODE_CLOSE) {
				if (listener != null) {
					listener.onTriggered();
				}
				animateClose();
			} else if (releaseMode == MODE_OPEN && contentView != null) {
				animateOpen();
			}
		}
	}

	public void animateClose() {
		if (offsetHelper != null) {
			animateOffsetTo(offsetHelper.getLayoutTop());
		}
	}

	@Override
	public void onNestedScroll(View target, int dxConsumed, int dyConsumed,
							   int dxUnconsumed, int dyUnconsumed) {
		int consumedDy = 0;
		if (offsetHelper != null && headerView != null) {
			// Negative leftover dy means the child could not scroll further; dy -30 with dragRatio
			// 2 adds 15 to the offset, capped at maxOffset.
			if (enableHeaderPull && dyUnconsumed < 0) {
				consumedDy = dyUnconsumed;
				scrollOffset((int) (getTopAndBottomOffset() - consumedDy / dragRatio), minOffset, maxOffset);
			} else if (enableFooterPull && dyUnconsumed > 0) {
				// With footer pull, positive leftover dy lowers the offset toward minOffset
				// instead.
				consumedDy = dyUnconsumed;
				scrollOffset((int) (getTopAndBottomOffset() - dyUnconsumed / dragRatio), minOffset, maxOffset);
			}
		}
		// Reports the whole leftover it took as consumed, even when the clamp absorbed part of it,
		// and passes the rest up.
		dispatchNestedScroll(dxConsumed, dyConsumed + consumedDy, dxUnconsumed,
				dyUnconsumed - consumedDy, null);
	}

	@Override
	public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
		LogUtil.logValue(TAG , "onNestedPreScroll execute and dy = "
				+  dy);
		final int topAndBottomOffset = getTopAndBottomOffset();
		// Ancestors get the first claim, and only what they leave is used to pull the header back.
		dispatchNestedPreScroll(dx, dy, consumed, null);
		final int consumedDy = dy - consumed[1];
		// While the header is down and the finger moves up, the header retracts before the child
		// scrolls; the 0..current clamp stops it at zero, so offset 100 and dy 40 give 60.
		if (topAndBottomOffset > 0 && consumedDy > 0) {
			scrollOffset((int) (topAndBottomOffset - consumedDy / dragRatio), 0, topAndBottomOffset);
			consumed[1] += consumedDy;
		} else if (topAndBottomOffset < 0 && consumedDy < 0) {
			// The footer-pull mirror: a negative offset returns toward zero, never past it.
			scrollOffset((int) (topAndBottomOffset - consumedDy / dragRatio), topAndBottomOffset, 0);
			consumed[1] += consumedDy;
		}
	}

	private void scrollOffset(int newOffset, int min, int max) {
		Log.e("PullDownLayout", "scroll: " + newOffset);
		newOffset = clampOffset(newOffset, min, max);
		Log.e("PullDownLayout", "scroll: newOffset" + newOffset);
		if (offsetHelper != null) {
			offsetHelper.setTopAndBottomOffset(newOffset);
		}
	}

	private void animateOffsetTo(int newOffset) {
		if (animator != null) {
			animator.cancel();
		}

		// The earlier animation is cancelled first so two animators never write the offset; this
		// one uses ValueAnimator's default duration.
		animator = ValueAnimator.ofInt(getTopAndBottomOffset(), newOffset);
		assert animator != null;
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (offsetHelper != null) {
					offsetHelper.setTopAndBottomOffset((Integer)animation.getAnimatedValue());
				}
			}
		});
		animator.start();
	}

	private int getTopAndBottomOffset() {
		return offsetHelper != null ? offsetHelper.getTopAndBottomOffset() : 0;
	}

	private int clampOffset(int value, int min, int max) {
		if (value < min) {
			return min;
		} else return value > max ? max : value;
	}

	@Override
	public void onNestedScrollAccepted(View child, View target, int axes) {
		parentHelper.onNestedScrollAccepted(child, target, axes);
		// Also starts a vertical nested scroll with this view's own parent, so deltas can be
		// forwarded.
		startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
	}

	@Override
	public int getNestedScrollAxes() {
		return parentHelper.getNestedScrollAxes();
	}

	public void animateOpen() {
		if (contentView != null && offsetHelper != null) {
			// The target adds the content's current height to the value animateClose aims for.
			animateOffsetTo(offsetHelper.getLayoutTop() + contentView.getHeight());
		}
	}

	@Override
	public void setNestedScrollingEnabled(boolean enabled) {
		childHelper.setNestedScrollingEnabled(enabled);
	}

	@Override
	public boolean isNestedScrollingEnabled() {
		return childHelper.isNestedScrollingEnabled();
	}

	@Override
	public boolean startNestedScroll(int axes) {
		return childHelper.startNestedScroll(axes);
	}

	@Override
	public void stopNestedScroll() {
		childHelper.stopNestedScroll();
	}

	@Override
	public boolean hasNestedScrollingParent() {
		return childHelper.hasNestedScrollingParent();
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
										int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
		return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed,
				dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed,
										   int[] offsetInWindow) {
		return childHelper.dispatchNestedPreScroll(dx, dy, consumed,
				offsetInWindow);
	}

	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY,
									   boolean consumed) {
		return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return childHelper.dispatchNestedPreFling(velocityX, velocityY);
	}


	/**
	 * Called only from onStopNestedScroll in MODE_CLOSE, when the header is released at or past
	 * releaseThreshold, just before it animates closed.
	 */
	public interface OnPullDownListener {
		void onTriggered();
	}


	@Override
	public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
		LogUtil.logValue(TAG , "onNestedPreFling execute and velocityY = "
				+ velocityY + " and getTopAndBottomOffset = " + getTopAndBottomOffset());
		// Claims a fling with positive velocityY while the header is pulled down, so the child
		// does not fling and onStopNestedScroll settles the header instead.
		return velocityY > 0 && getTopAndBottomOffset() > 0;
	}

	@Override
	public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
		return false;
	}
}
