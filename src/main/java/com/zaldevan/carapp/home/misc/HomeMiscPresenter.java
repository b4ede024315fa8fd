/*
 * Loads home misc rows through loader 5 and shows the first row's jump infos on a JumpButtonsView.
 * initLoader starts the loader only while an activity is held. onCreateLoader builds a
 * HomeMiscLoader on the content URI of HomeMiscInfoModel, and its result flows through
 * onLoadFinished and handleLoadResult into bindFirstJumpInfos. filter binds data by the same
 * route. refresh and destroy share one start-animation task on the main thread.
 */
package com.zaldevan.carapp.home.misc;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.activeandroid.content.ContentProvider;
import com.zaldevan.carapp.home.HomeLoaderCallbacks;
import com.zaldevan.carapp.home.misc.jump.JumpButtonsView;
import com.zaldevan.carapp.util.ThreadUtil;

import java.util.List;

/**
 * Loads the home misc info and binds it to the jump buttons.
 */
public class HomeMiscPresenter implements HomeLoaderCallbacks {

    private Activity activity;

    private JumpButtonsView jumpView;

    public HomeMiscPresenter(Activity activity) {
        this.activity = activity;
        jumpView = new JumpButtonsView();
    }

    /**
     * Must run before any load result is bound, since binding writes into the button views found
     * here.
     */
    public void bindView(View view) {
        jumpView.bindViews(view);
    }

    /**
     * Gates every loader step: with a null activity nothing is started, created or bound.
     */
    @Override
    public boolean hasNextPage() {
        return activity != null;
    }

    @Override
    public boolean filter(Object data) {
        List<HomeMiscInfoModel> homeMiscInfoModels = (List<HomeMiscInfoModel>) data;
        return bindFirstJumpInfos(homeMiscInfoModels);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        List<HomeMiscInfoModel> homeMiscInfoModels = (List<HomeMiscInfoModel>) data;
        handleLoadResult(loader, homeMiscInfoModels);
    }

    /**
     * Only the first model is used. A null or empty list leaves the buttons unchanged and returns
     * false, which is also what filter reports.
     */
    public boolean bindFirstJumpInfos(List<HomeMiscInfoModel> models) {
        if (models != null && !models.isEmpty()) {
            HomeMiscInfoModel homeMiscInfoModel = models.get(0);
            jumpView.bindButtons(homeMiscInfoModel.jumpInfos);
            return true;
        }
        return false;
    }

    @Override
    public void initLoader(android.support.v4.app.LoaderManager lm) {
        if (hasNextPage()) {
            lm.initLoader(5, null, this);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public Loader<List<HomeMiscInfoModel>> onCreateLoader(int id, Bundle args) {
        // Id 5 is the only loader this presenter answers; any other id gets null.
        if (id != 5 || !hasNextPage()) {
            // Invalid
            return null;
        }

        // Create Content Uri
        Uri uriTarget = ContentProvider.createUri(HomeMiscInfoModel.class, null);

        return new HomeMiscLoader(activity, uriTarget, null, null, null, null);
    }

    public void handleLoadResult(
            Loader<List<HomeMiscInfoModel>> loader, List<HomeMiscInfoModel> homeMiscInfoModels) {
        if (loader.getId() != 5 || !hasNextPage()) {
            // Invalid
            return;
        }

        bindFirstJumpInfos(homeMiscInfoModels);
    }

    private Runnable startAnimationTask = new Runnable() {
        @Override
        public void run() {
            jumpView.startAnimation();
        }
    };

    /**
     * Removing before posting keeps at most one pending animation start, so quick repeated refresh
     * calls collapse into a single run.
     */
    public void refresh() {
        ThreadUtil.removeFromMainThread(startAnimationTask);
        ThreadUtil.postToMainThread(startAnimationTask);
    }

    /**
     * Drops a pending animation start that has not run yet.
     */
    public void destroy() {
        ThreadUtil.removeFromMainThread(startAnimationTask);
    }
}
