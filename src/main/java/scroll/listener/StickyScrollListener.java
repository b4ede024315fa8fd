/*
 * Moves a header and/or footer view with the list by tracking how far the first visible child
 * moved between scroll events. onScroll turns that movement into a delta, adds it to headerOffset
 * and footerOffset clamped to their bounds, and applies the offsets as translationY. When
 * scrolling goes idle and snapping is on, onScrollStateChanged animates a partly moved view fully
 * in or out and stores the matching offset, so later deltas continue from there. Both callbacks
 * first forward the event to any added listeners. showHeader and setHeaderHeight change the same
 * shared offsets and bounds.
 */
package scroll.listener;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import java.util.ArrayList;
import java.util.List;

import scroll.mode.ScrollMode;

/**
 * Slides a header and/or footer view in and out of view as the list scrolls,
 * optionally snapping them fully in or out once scrolling stops.
 */
public class StickyScrollListener implements AbsListView.OnScrollListener {

    /**
     * Scrolling mode
     */
    private ScrollMode mode;

    /**
     * headerHeight is both the clamp bound and the hide target. With a negative value such as
     * -100, headerOffset stays between -100 and 0.
     */
    private View headerView;
    private int headerHeight;

    /**
     * footerOffset stays between -footerHeight and 0. The footer is translated by -footerOffset,
     * so a positive footerHeight such as 80 moves it down by up to 80.
     */
    private View footerView;
    private int footerHeight;

    /**
     * Top of the tracked child at the previous event, used as the baseline for the next delta.
     */
    private int previousTop = 0;
    /**
     * Current header translation; the snap code and showHeader also write it.
     */
    private int headerOffset = 0;
    /**
     * Negated footer translation.
     */
    private int footerOffset = 0;

    private boolean snapEnabled = false;

    /**
     * Receive every scroll event before this listener acts on it.
     */
    private List<OnScrollListener> listeners = new ArrayList<OnScrollListener>();

    /**
     * Starts at -1 so that the first event normally takes the reset branch in onScroll.
     */
    private int lastFirstVisible = -1;

    public StickyScrollListener(ScrollMode mode, View headerView, int headerHeight, View footerView, int footerHeight) {
        this.mode = mode;

        this.headerView = headerView;
        this.headerHeight = headerHeight;

        this.footerView = footerView;
        this.footerHeight = footerHeight;
    }

    /**
     * Called when the scroll state changes. Once scrolling has stopped and
     * snapping is enabled, the header and/or footer are snapped fully in or out.
     */
    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        // Forwarded first, so these listeners see every state change whether or not snapping runs.
        for (OnScrollListener listener : listeners) {
            listener.onScrollStateChanged(listView, scrollState);
        }

        // If the scrolling has stopped
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (snapEnabled) {

                // Integer halves of the bounds. Example: headerHeight -100 gives 50, and
                // footerHeight 81 gives 40 because the division truncates.
                int headerSnapThreshold = -headerHeight / 2;
                int footerSnapThreshold = footerHeight / 2;

                switch (mode) {
                    case HEADER:
                        //show header
                        if (-headerOffset > 0 && -headerOffset < headerSnapThreshold) {
                            // Animates from the current translation over 100 ms. The offset is set
                            // at once, so scroll deltas during the animation start from the
                            // snapped value.
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(headerView, "translationY", new float[]{headerView.getTranslationY(), 0});
                            objectAnimator.setDuration(100);
                            objectAnimator.start();
                            headerOffset = 0;
                        }
                        // hide title bar
                        else if (-headerOffset < -headerHeight && -headerOffset >= headerSnapThreshold) {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(headerView, "translationY", new float[]{headerView.getTranslationY(), headerHeight});
                            objectAnimator.setDuration(100);
                            objectAnimator.start();

                            headerOffset = headerHeight;
                        }
                        break;
                    case FOOTER:
                        // show footer
                        if (-footerOffset > 0 && -footerOffset < footerSnapThreshold) {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(footerView, "translationY", new float[]{footerView.getTranslationY(), 0});
                            objectAnimator.setDuration(100);
                            objectAnimator.start();

                            footerOffset = 0;
                        }
                        // hide footer
                        else if (-footerOffset < footerHeight && -footerOffset >= footerSnapThreshold) {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(footerView, "translationY", new float[]{footerView.getTranslationY(), footerHeight});
                            objectAnimator.setDuration(100);
                            objectAnimator.start();

                            footerOffset = -footerHeight;
                        }
                        break;
                    // Applies the header rule and the footer rule independently, so both views can
                    // snap in one call.
                    case BOTH:
                        // show title bar
                        if (-headerOffset > 0 && -headerOffset < headerSnapThreshold) {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(headerView, "translationY", new float[]{headerView.getTranslationY(), 0});
                            objectAnimator.setDuration(100);
                            objectAnimator.start();

                            headerOffset = 0;
                        }
                        // hide title bar
                        else if (-headerOffset < -headerHeight && -headerOffset >= headerSnapThreshold) {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(headerView, "translationY", new float[]{headerView.getTranslationY(), headerHeight});
                            objectAnimator.setDuration(100);
                            objectAnimator.start();

                            headerOffset = headerHeight;
                        }

                        // show footer
                        if (-footerOffset > 0 && -footerOffset < footerSnapThreshold) {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(footerView, "translationY", new float[]{footerView.getTranslationY(), 0});
                            objectAnimator.setDuration(100);
                            objectAnimator.start();

                            footerOffset = 0;
                        }
                        // hide footer
                        else if (-footerOffset < footerHeight && -footerOffset >= footerSnapThreshold) {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(footerView, "translationY", new float[]{footerView.getTranslationY(), footerHeight});
                            objectAnimator.setDuration(100);
                            objectAnimator.start();

                            footerOffset = -footerHeight;
                        }
                        break;
                    // No snapping in this mode.
                    case GOOGLE_PLUS:
                        break;
                    // Snaps exactly as BOTH does; this mode differs only in how onScroll moves the
                    // views.
                    case TWITTER:
                        // show title bar
                        if (-headerOffset > 0 && -headerOffset < headerSnapThreshold) {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(headerView, "translationY", new float[]{headerView.getTranslationY(), 0});
                            objectAnimator.setDuration(100);
                            objectAnimator.start();

                            headerOffset = 0;
                        }
                        // hide title bar
                        else if (-headerOffset < -headerHeight && -headerOffset >= headerSnapThreshold) {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(headerView, "translationY", new float[]{headerView.getTranslationY(), headerHeight});
                            objectAnimator.setDuration(100);
                            objectAnimator.start();

                            headerOffset = headerHeight;
                        }

                        // show footer
                        if (-footerOffset > 0 && -footerOffset < footerSnapThreshold) {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(footerView, "translationY", new float[]{footerView.getTranslationY(), 0});
                            objectAnimator.setDuration(100);
                            objectAnimator.start();

                            footerOffset = 0;
                        }
                        // hide footer
                        else if (-footerOffset < footerHeight && -footerOffset >= footerSnapThreshold) {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(footerView, "translationY", new float[]{footerView.getTranslationY(), footerHeight});
                            objectAnimator.setDuration(100);
                            objectAnimator.start();

                            footerOffset = -footerHeight;
                        }
                        break;
                }
            }
        }
    }

    /**
     * While the list is scrolling, this method will be triggered.
     */
    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Forwarded before the zero-delta return below, so these listeners get every event.
        for (OnScrollListener listener : listeners) {
            listener.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        int totalDelta = 0;
        int firstPos = 0;

        // Same first item still on top: the delta is how far its top moved. Example: previousTop
        // -10 and a new top of -30 give -20.
        if (lastFirstVisible == firstVisibleItem) {
            View view = listView.getChildAt(0);

            if (view != null) { // may be null
                firstPos = view.getTop();
                totalDelta = firstPos - previousTop;
                previousTop = firstPos;
            }
        } else if (lastFirstVisible > firstVisibleItem && listView.getChildCount() > 1) {
            View view = listView.getChildAt(1);

            if (view != null) {
                firstPos = view.getTop();
                totalDelta = firstPos - previousTop;
            }

            view = listView.getChildAt(0);

            if (view != null) {
                previousTop = view.getTop();
                lastFirstVisible = firstVisibleItem;
            }
        } else {
            previousTop = 0;
            lastFirstVisible = firstVisibleItem;

            totalDelta = 0;
        }

        int deltaY = totalDelta;

        // Without movement, offsets and translations stay unchanged.
        if (deltaY == 0) {
            return;
        }

        switch (mode) {
            case HEADER:
                if (deltaY < 0) {
                    // Example with headerHeight -100 and headerOffset -30: deltaY -90 gives
                    // max(-120, -100) = -100. A later deltaY +40 gives min(max(-60, -100), 0) =
                    // -60.
                    headerOffset = Math.max(deltaY + headerOffset, headerHeight);
                } else {
                    headerOffset = Math.min(Math.max(deltaY + headerOffset, headerHeight), 0);
                }

                headerView.setTranslationY(headerOffset);
                break;
            case FOOTER:
                if (deltaY < 0) {
                    // Example with footerHeight 80 and footerOffset 0: deltaY -20 gives -20, so
                    // the footer is translated down by 20.
                    footerOffset = Math.max(deltaY + footerOffset, -footerHeight);
                } else {
                    footerOffset = Math.min(Math.max(deltaY + footerOffset, -footerHeight), 0);
                }

                footerView.setTranslationY(-footerOffset);
                break;
            // The same delta drives both views with the same clamps as HEADER and FOOTER.
            case BOTH:
                if (deltaY < 0) {
                    headerOffset = Math.max(headerOffset + deltaY, headerHeight);
                    footerOffset = Math.max(deltaY + footerOffset, -footerHeight);
                } else {
                    headerOffset = Math.min(Math.max(headerOffset + deltaY, headerHeight), 0);
                    footerOffset = Math.min(Math.max(deltaY + footerOffset, -footerHeight), 0);
                }

                headerView.setTranslationY(headerOffset);
                footerView.setTranslationY(-footerOffset);
                break;
            // The views are never moved in this mode.
            case GOOGLE_PLUS:
                break;
            case TWITTER:
                if (deltaY < 0) {
                    // On a negative delta the header moves only while firstPos > -headerHeight,
                    // and the footer only while firstPos > footerHeight. firstPos stays 0 when no
                    // child was read. Positive deltas act as in BOTH.
                    if (firstPos > -headerHeight) {
                        headerOffset = Math.max(headerOffset + deltaY, headerHeight);
                    }

                    if (firstPos > footerHeight) {
                        footerOffset = Math.max(deltaY + footerOffset, -footerHeight);
                    }
                } else {
                    headerOffset = Math.min(Math.max(headerOffset + deltaY, headerHeight), 0);
                    footerOffset = Math.min(Math.max(deltaY + footerOffset, -footerHeight), 0);
                }

                headerView.setTranslationY(headerOffset);
                footerView.setTranslationY(-footerOffset);
                break;
        }
    }

    /**
     * Read only when the next idle state arrives; enabling it does not snap at once.
     */
    public void setSnapEnabled(boolean enabled) {
        snapEnabled = enabled;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        listeners.add(listener);
    }

    /**
     * Animates the header fully in over 100 ms and resets headerOffset, so the next scroll delta
     * starts from the shown position.
     */
    public void showHeader() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(headerView, "translationY", new float[]{headerView.getTranslationY(), 0});
        objectAnimator.setDuration(100);
        objectAnimator.start();
        headerOffset = 0;
    }

    /**
     * Only the bounds change here; the current offset and view position are not re-clamped until
     * the next scroll or snap.
     */
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

}
