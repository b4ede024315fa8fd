/*
 * Hosts a city list fragment and returns the chosen province and city to the caller. The intent's
 * province, city and title resource id are copied into the fragment's arguments. The fragment
 * reports a choice through onCitySelected, which sets the result and finishes the screen.
 */
package com.zaldevan.carapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.ui.fragment.CompleteCityListFragment;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.view.swipeback.SwipeBackActivity;

public class CompleteCityListActivity extends SwipeBackActivity implements CompleteCityListFragment.OnCitySelectedListener {

    public static final String EXTRA_TITLE_RES_ID = "param_title_res_id";
    public static final String EXTRA_PROVINCE = "param_province";
    public static final String EXTRA_CITY = "param_city";

    private CompleteCityListFragment brandListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rubicon_brand_list);

        Bundle params = new Bundle();

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to an empty string or 0; without an intent the fragment gets
            // an empty bundle.
            String province = intent.hasExtra(EXTRA_PROVINCE) ? intent.getStringExtra(EXTRA_PROVINCE) : "";
            String cityType = intent.hasExtra(EXTRA_CITY) ? intent.getStringExtra(EXTRA_CITY) : "";
            int titleResId = intent.hasExtra(EXTRA_TITLE_RES_ID) ? intent.getIntExtra(EXTRA_TITLE_RES_ID, 0) : 0;


            params.putString(EXTRA_PROVINCE, province);
            params.putString(EXTRA_CITY, cityType);
            params.putInt(EXTRA_TITLE_RES_ID, titleResId);
        }

        brandListFragment = CompleteCityListFragment.newInstance(params);

        // replace runs on every create, so after recreation a new fragment takes the place of the
        // restored one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_brand_container, brandListFragment)
                .commit();
    }

    @Override
    public void onCitySelected(String province, String city) {
        LogUtil.log("deliver province = " + province + " city = " + city);
        Intent intent = new Intent();
        // The result reuses the input keys, so a caller reads province and city with the same
        // constants it sent.
        intent.putExtra(EXTRA_PROVINCE, province);
        intent.putExtra(EXTRA_CITY, city);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected String[] getExtraPageNames() {
        return new String[]{"全省份-城市选择界面", "complete_city_list"};
    }


}
