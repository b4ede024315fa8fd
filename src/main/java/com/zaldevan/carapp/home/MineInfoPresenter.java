/*
 * Shows or hides the mine_info view based on user state. The view is visible only while it has not
 * been dismissed and either the session reports subscribed new cars or the user has an invitation
 * link not yet seen. The check runs at construction and again on each login or user-changed event
 * passed to the listener. dismiss hides the view for the rest of this presenter's life.
 */
package com.zaldevan.carapp.home;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.user.UserRepository;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.event.MineEvents.UserChangedEvent;
import com.zaldevan.carapp.event.MineEvents.UserLoginEvent;
import com.zaldevan.carapp.util.EventDispatcher;

/**
 * 控制“我的”提示的显示
 */
public class MineInfoPresenter {

    /**
     * Cleared by dismiss and never set back to true, so later events keep the view hidden.
     */
    private boolean shouldShow = true;

    @NonNull
    private View mineInfoView;

    private MineInfoEventListener eventListener;

    public MineInfoPresenter(@NonNull Activity activity) {
        eventListener = new MineInfoEventListener();
        mineInfoView = activity.findViewById(R.id.mine_info);
        EventDispatcher.register(eventListener);
        updateVisibility();
    }

    private void updateVisibility() {
        if (shouldShow &&
                (UserSession.getInstance().getSubscriptionNewCarCount() > 0
                        || (UserRepository.getInstance().hasInvitationLink() && UserRepository.getInstance().isSeenInvite() == false))
                ) {
            mineInfoView.setVisibility(View.VISIBLE);
        } else {
            mineInfoView.setVisibility(View.GONE);
        }
    }

    public void dismiss() {
        // Later calls find the flag already false and change nothing.
        if (shouldShow) {
            shouldShow = false;
            mineInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * unregister and destroy both only remove the listener; neither resets shouldShow.
     */
    public void unregister() {
        EventDispatcher.unregister(eventListener);
    }

    public void destroy() {
        EventDispatcher.unregister(eventListener);
    }

    private class MineInfoEventListener {
        /**
         * 用户登陆事件
         *
         * @param event 登陆事件
         */
        public void onEventMainThread(UserLoginEvent event) {
            updateVisibility();
        }

        /**
         * 用户登陆状态发生变化事件
         *
         * @param event 用户登陆状态发生变化事件
         */
        public void onEventMainThread(UserChangedEvent event) {
            updateVisibility();
        }
    }
}
