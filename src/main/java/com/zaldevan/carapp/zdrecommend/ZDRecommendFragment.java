/*
 * A page of the recommend screen. newInstance packs the page's settings into arguments, and once
 * the view exists the fragment hands them, with the view, to a ZDRecommendPageController that does
 * the page's work. The fragment forwards page selection, state saving and state restoring to that
 * controller. It releases the controller when the view is rebuilt or the fragment is destroyed.
 * Calls that arrive before the controller exists are ignored.
 */
package com.zaldevan.carapp.zdrecommend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.ui.fragment.RouteFragment;

public class ZDRecommendFragment extends RouteFragment{

    public static final String KEY_PAGE_TYPE = "page_type";
    public static final String KEY_COUNT_DOWN_TIME = "count_down_time";
    public static final String KEY_DATE = "key_date";
    public static final String KEY_PAGE_INDEX = "key_page_index";

    public static final int PAGE_TYPE_1 = 1;
    public static final int PAGE_TYPE_2 = 2;
    public static final int PAGE_TYPE_3 = 3;
    public static final int PAGE_TYPE_4 = 4;


    /**
     * Arguments are kept across fragment recreation, so the settings travel in the Bundle rather
     * than in fields.
     */
    public static Fragment newInstance(int pageType, boolean countDown, String recommendDate, int pageIndex) {
        ZDRecommendFragment fragment = new ZDRecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PAGE_TYPE, pageType);
        bundle.putBoolean(KEY_COUNT_DOWN_TIME, countDown);
        bundle.putString(KEY_DATE, recommendDate);
        bundle.putInt(KEY_PAGE_INDEX, pageIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zd_recommend, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments default to PAGE_TYPE_1, index 0, no countdown and a null date.
        int pageType = getArguments().getInt(KEY_PAGE_TYPE, PAGE_TYPE_1);
        int pageIndex = getArguments().getInt(KEY_PAGE_INDEX);
        boolean counDownTime = getArguments().getBoolean(KEY_COUNT_DOWN_TIME,false);
        String recommendDate = getArguments().getString(KEY_DATE);
        // A previous controller exists when this instance gets a new view, so it is released
        // before being replaced.
        if (presenter != null) {
            presenter.release();
        }
        presenter = new ZDRecommendPageController(getActivity(), view, pageType, counDownTime,recommendDate, pageIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }

    public void selectPage(int index) {
        if (presenter != null) {
            presenter.onPageSelected(index);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.saveState(outState);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated, so the controller built there receives any saved state.
        // savedInstanceState may be null on a first start.
        super.onViewStateRestored(savedInstanceState);
        if (presenter != null) {
            presenter.restoreState(savedInstanceState);
        }
    }

    ZDRecommendPageController presenter;
}
