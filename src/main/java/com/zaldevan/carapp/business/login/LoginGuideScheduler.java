/*
 * Singleton timer that shows the MINE image guide to a logged-out user on the BUY page, at most
 * once per schedule. schedule() waits five minutes. If the user is still logged out with BUY in
 * front, the guide shows at once. Otherwise a page lifecycle listener watches for up to five more
 * minutes. When BUY reports status 2 while logged out, checkTask rechecks the foreground page,
 * drops the listener and shows the guide. showGuide posts a GuidePageEvent with true, then the
 * same config with false five seconds later.
 */
package com.zaldevan.carapp.business.login;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.guidepage.image.GuidePageEvent;
import com.zaldevan.carapp.guidepage.image.ImageGuidePage;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.model.pagetype.PageContainer;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.ThreadUtil;

/**
 * 登陆引导Scheduler
 */

public class LoginGuideScheduler {
  /**
   * 1000 * 60 * 5 = 300000 ms, which is five minutes and fits easily in an int.
   */
  private static final int LOGIN_TIMEOUT_MS = 1000 * 60 * 5;
  private static final int GUIDE_DELAY_MS = 1000 * 60 * 5;
  private static final int GUIDE_SHOW_DELAY_MS = 5 * 1000;

  private final Runnable timeoutTask = new Runnable() {
    @Override
    public void run() {
      // Both conditions must hold at the moment the timer fires. A logged-in user or another page
      // falls through to the listener path.
      if (!UserSession.getInstance().isLogin()
          && PageLifecycleTracker.getInstance().getForegroundPageInfo() == PageId.BUY) {
        showGuide();
      } else {
        // The listener itself rechecks login on each status change, so registering it for a
        // logged-in user just lets it wait.
        PageLifecycleTracker.getInstance().addListener(stateListener);

        // Bounds the watch window: after another five minutes the listener is removed, whether or
        // not the guide showed.
        ThreadUtil.postToMainThreadDelayed(unregisterTask, GUIDE_DELAY_MS);
      }
    }
  };

  private final Runnable showGuideTask = new Runnable() {
    @Override
    public void run() {
      EventDispatcher.post(new GuidePageEvent(
          false, ImageGuidePage.ImageGuidePageConfig.MINE));
    }
  };

  private final Runnable unregisterTask = new Runnable() {
    @Override
    public void run() {
      PageLifecycleTracker.getInstance().removeListener(stateListener);
    }
  };

  private final PageLifecycleTracker.LifecycleListener stateListener =
      new PageLifecycleTracker.LifecycleListener() {
    @Override
    public void onPageCreatedEvent(@NonNull PageContainer pageContainer) {
    }

    @Override
    public void onPageDetachedEvent(@NonNull PageContainer pageContainer) {
    }

    @Override
    public void onPageStatusChanged(@NonNull PageContainer pageContainer, int status) {
      // Removing the task before posting it means a burst of status changes leaves only one
      // pending check.
      if (status == 2 &&
          pageContainer.getPageId() == PageId.BUY &&
          !UserSession.getInstance().isLogin()) {
        ThreadUtil.removeFromMainThread(checkTask);
        ThreadUtil.postToMainThread(checkTask);
      }
    }

    @Override
    public void onForegroundSwitched(long currentTimeStamp) {
    }
  };

  private Runnable checkTask = new Runnable() {
    @Override
    public void run() {
      final PageLifecycleTracker tracker = PageLifecycleTracker.getInstance();

      // The page may have changed since the status event was queued, so the foreground page is
      // checked again here.
      if (tracker.getForegroundPageInfo() == PageId.BUY) {
        // Cancels the window timer and removes the listener first, so this path shows the guide
        // only once.
        ThreadUtil.removeFromMainThread(unregisterTask);
        tracker.removeListener(stateListener);

        showGuide();
      }
    }
  };


  /**
   * Singleton
   */
  private static final class InstanceHolder {
    public static final LoginGuideScheduler INSTANCE = new LoginGuideScheduler();
  }

  public static LoginGuideScheduler getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private LoginGuideScheduler() {
    // Singleton
  }

  /**
   * Mark boolean, in case of schedule twice
   */
  private boolean scheduled = false;
  /**
   * Schedule a guide
   */
  public void schedule() {
    // Nothing in this class clears the flag, so later calls, even after cancel(), do nothing.
    if (!scheduled) {
      scheduled = true;
      ThreadUtil.postToMainThreadDelayed(timeoutTask, LOGIN_TIMEOUT_MS);
    }
  }

  /**
   * Show the login guide
   */
  private void showGuide() {
    EventDispatcher.post(new GuidePageEvent(
        true, ImageGuidePage.ImageGuidePageConfig.MINE));

    // The second event, posted with false, follows five seconds after the first.
    ThreadUtil.postToMainThreadDelayed(showGuideTask, GUIDE_SHOW_DELAY_MS);
  }

  /**
   * Cancel guide show task
   */
  public void cancel() {
    unregister();
  }

  /**
   * Unregister all the waiting tasks
   */
  private void unregister() {
    // Removes the listener and every task this class posts, whichever stage the schedule has
    // reached.
    PageLifecycleTracker.getInstance().removeListener(stateListener);
    ThreadUtil.removeFromMainThread(timeoutTask);
    ThreadUtil.removeFromMainThread(checkTask);
    ThreadUtil.removeFromMainThread(unregisterTask);
    ThreadUtil.removeFromMainThread(showGuideTask);
  }
}
