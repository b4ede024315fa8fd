/*
 * Single point for tracking events. post first updates local state from the event, then emits it
 * to subscribers of observeEvents. The state is a splash sell-click flag and a stack of detail
 * page ids: entering pushes the String data, exiting removes that id wherever it sits, and
 * currentDetailId returns the latest id still held. The enabled and reported flags are only stored
 * and returned. reset clears reported and the stack but leaves enabled and splashSellClicked
 * alone. No method synchronizes.
 */
package com.zaldevan.carapp.common.tracker;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Stack;

import rx.Observable;

public class EventTracker {
    // splash keys
    public static final String SPLASH_SELL_CLICKED = "splash_sell_clicked";

    // detail keys
    public static final String DETAIL_ENTER = "detail_enter";
    public static final String DETAIL_EXIT = "detail_exit";

    private boolean enabled = false;
    private boolean splashSellClicked = false;
    private boolean reported = false;

    @NonNull
    private final Stack<String> pageStack = new Stack<>();

    /**
     * A PublishSubject, so subscribers receive only the events posted after they subscribe.
     */
    private rx.subjects.PublishSubject<TrackEvent> eventSubject = rx.subjects.PublishSubject.create();

    public static EventTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private EventTracker() {
    }

    public Observable<TrackEvent> observeEvents() {
        // onTerminateDetach drops the links to the subscriber when the stream terminates.
        return eventSubject.asObservable().onTerminateDetach();
    }

    public void post(@NonNull TrackEvent event) {
        // State is updated before emitting, so a subscriber that calls currentDetailId sees the
        // effect of this event.
        trackSplash(event);
        trackDetail(event);
        eventSubject.onNext(event);
    }

    public void reset() {
        reported = false;
        pageStack.clear();
    }

    private void trackSplash(@NonNull TrackEvent event) {
        if (event.getType() == PageType.SPLASH) {
            if (SPLASH_SELL_CLICKED.equals(event.getKey())) {
                splashSellClicked = true;
            }
        }
    }

    private void trackDetail(@NonNull TrackEvent event) {
        if (event.getType() == PageType.DETAIL) {
            if (DETAIL_ENTER.equals(event.getKey())) {
                if (event.getData() instanceof String) {
                    // Enter events whose data is not a String are ignored.
                    pageStack.add((String)event.getData());
                }
            } else if (DETAIL_EXIT.equals(event.getKey())){
                if (!pageStack.isEmpty()) {
                    // remove(Object) drops the first equal id, which is not always the top.
                    // Example: [a, b] followed by an exit for a leaves [b]. An id that is absent
                    // changes nothing.
                    pageStack.remove(event.getData());
                }
            }
        }
    }

    @Nullable
    public String currentDetailId() {
        return pageStack.isEmpty() ? null : pageStack.peek();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSplashSellClicked() {
        return splashSellClicked;
    }

    public boolean isReported() {
        return reported;
    }

    private static final class InstanceHolder {
        public static final EventTracker INSTANCE = new EventTracker();
    }
}
