/*
 * Shows the confirmation dialog after an appointment is submitted: the car name, the place and the
 * chosen times, all passed in as fragment arguments by newInstance. onCreateView binds the views,
 * and setupContent wires the close, call and save-to-album actions before filling the texts and
 * the time list. Each date row is laid out by the inner TimeListAdapter, which also decides
 * whether the shared no-time placeholder appears. Every dismissal is passed on to an optional
 * DismissCallback.
 */
package com.zaldevan.carapp.business.c2additional.result;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.buyextra.DismissCallback;
import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.home.SimpleListView;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.util.ScreenshotUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.common.AutoFeedLineViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SeeCarSuccessDialog extends DialogFragment {
    private static final String KEY_TIME = "see_car_time";
    private static final String KEY_NAME = "see_car_name";
    private static final String KEY_PLACE = "see_car_place";
    private TitleBar titleBar;
    private TextView carNameView;
    private TextView placeView;
    private SimpleListView timeList;
    private TextView saveView;
    /**
     * The part of the layout that the save action writes to the album as an image.
     */
    private View container;
    /**
     * Shared placeholder that TimeListAdapter shows or hides as rows are bound.
     */
    private View noTimeView;
    private DismissCallback dismissListener;

    /**
     * The time list may be null. It is stored as a parcelable list, so C2SeeCarTime must be
     * parcelable.
     */
    public static SeeCarSuccessDialog newInstance(@NonNull String carName, @NonNull String place,
                                                  @Nullable ArrayList<C2SeeCarTime> seeCarTimes) {
        SeeCarSuccessDialog dialog = new SeeCarSuccessDialog();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_NAME, carName);
        arguments.putString(KEY_PLACE, place);
        arguments.putParcelableArrayList(KEY_TIME, seeCarTimes);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogAnimation);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.c2_see_car_submit_result, container, false);
        titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        this.container = rootView.findViewById(R.id.c2_see_car_container);
        carNameView = (TextView) rootView.findViewById(R.id.c2_see_car_car_name);
        placeView = (TextView) rootView.findViewById(R.id.c2_see_car_place);
        timeList = (SimpleListView) rootView.findViewById(R.id.c2_see_car_time);
        saveView = (TextView) rootView.findViewById(R.id.c2_see_car_save);
        noTimeView = rootView.findViewById(R.id.c2_see_car_no_time);

        // Runs after every view field is assigned, because it uses all of them.
        setupContent();
        return rootView;
    }

    private void setupContent() {
        titleBar.setReturnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                StatisticUtils.logEvent("c2_intent_meet_page_close");
                dismiss();
            }
        });

        titleBar.setExtendTitleClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Dials the buy phone number from PhoneNumberConfig; unlike the other actions,
                // this click logs no event.
                IntentUtil.callPhone(getActivity(),
                        PhoneNumberConfig.getInstance().getBuyPhone());
            }
        });

        saveView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                StatisticUtils.logEvent("c2_intent_meet_save_to_album");
                ScreenshotUtils.saveViewToAlbum(getActivity(), SeeCarSuccessDialog.this.container);
            }
        });

        // Reads the arguments without a null check, so the dialog must be created through
        // newInstance.
        Bundle arguments = getArguments();
        carNameView.setText(arguments.getString(KEY_NAME));
        String place = arguments.getString(KEY_PLACE);
        // An empty place falls back to the default car address text.
        placeView.setText(TextUtils.isEmpty(place) ? DisplayUtils.getString(R.string.defaultCarAddress) : place);

        ArrayList<C2SeeCarTime> seeCarTimeList = arguments.getParcelableArrayList(KEY_TIME);
        // With a null or empty list no adapter is set, and the list stays unfilled.
        if (!CollectionUtils.isEmpty(seeCarTimeList)) {
            timeList.setAdapter(new TimeListAdapter(seeCarTimeList));
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Logs the page view after the dialog is shown, with a display name and a page key.
        StatisticUtils.logPageView(new String[]{"C2信息补充预约成功页", "c2_see_car_submit_result"});
    }

    public void setDismissListener(DismissCallback dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    /**
     * Builds one row per date. Each getView call inflates a new row and does not reuse earlier
     * views.
     */
    private class TimeListAdapter implements SimpleListView.Adapter {
        @NonNull
        List<C2SeeCarTime> times;

        public TimeListAdapter(@NonNull List<C2SeeCarTime> times) {
            this.times = times;
        }

        @Override
        public int getCount() {
            return times.size();
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            // Inflated with a null parent, so the layout params of the row's root from XML are not
            // applied.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.c2_see_car_time_item, null);
            bindTimeItem(position, view);
            return view;
        }

        private void bindTimeItem(int position, View view) {
            C2SeeCarTime time = times.get(position);
            ((TextView) view.findViewById(R.id.c2_see_car_time_date)).setText(time.getDate());

            AutoFeedLineViewGroup hourContainer = (AutoFeedLineViewGroup) view.findViewById(R.id.c2_see_car_time_hour);
            if (!CollectionUtils.isEmpty(time.getHours())) {
                // noTimeView is shared by every row. A row with hours hides it, and it is shown
                // only when no row has any hours.
                SeeCarSuccessDialog.this.noTimeView.setVisibility(View.GONE);
                // Adds one centered text view per hour label, with its size taken in pixels from
                // the 14sp dimension and its color from black_72.
                for (String timeHour : time.getHours()) {
                    TextView timeTv = new TextView(SeeCarSuccessDialog.this.getActivity());
                    timeTv.setGravity(Gravity.CENTER);
                    timeTv.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    timeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.tv_14_sp));
                    timeTv.setText(timeHour);
                    timeTv.setTextColor(getResources().getColor(R.color.black_72));
                    hourContainer.addView(timeTv);
                }
            } else if (!hasAnyHours()) {
                SeeCarSuccessDialog.this.noTimeView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Scans the rows and returns true at the first row with a non-empty hour list.
         */
        private boolean hasAnyHours() {
            for (C2SeeCarTime item : times) {
                if (!CollectionUtils.isEmpty(item.getHours())) {
                    return true;
                }
            }
            return false;
        }
    }
}
