/*
 * Hosts CitySelectFragment and passes on where the selection was started from.
 */
package com.zaldevan.carapp.ui.activity;

import android.os.Bundle;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.ui.fragment.citygrid.CitySelectFragment;
import com.zaldevan.carapp.view.swipeback.SwipeBackActivity;

public class CitySelectActivity extends SwipeBackActivity {

    public static final String EXTRA_SELECT_FROM = "select_from";
    public static final int SELECT_FROM_DEFAULT = 0;
    public static final int SELECT_FROM_OTHER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);
        // The extra is read as a string and parsed to an int, with SELECT_FROM_DEFAULT when it is
        // absent; the fragment receives it as an int.
        int selectFrom = Integer.parseInt(getIntent().getExtras().getString(EXTRA_SELECT_FROM, Integer.toString(SELECT_FROM_DEFAULT)));
        Bundle mSelectFrom = new Bundle(1);
        mSelectFrom.putInt(EXTRA_SELECT_FROM, selectFrom);
        CitySelectFragment citySelectFragment = new CitySelectFragment();
        citySelectFragment.setArguments(mSelectFrom);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the earlier one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, citySelectFragment)
                    .commit();
        }
    }


}
