/*
 * Hosts the appointment records list. onCreate sets the layout and makes the title bar's return
 * button finish the activity. It then replaces the container with a new AppointRecordsFragment.
 */
package com.zaldevan.carapp.business.appointbuy;

import android.os.Bundle;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

/**
 * 预约记录页面
 */
public class AppointRecordsActivity extends BaseActivity {

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_buy);
        checkNetwork();
        // 添加主体内容
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, AppointRecordsFragment.loadData())
                .commit();
    }

    /**
     * Finds the title bar and sets a return-button listener that closes the activity; this is the
     * method's whole body.
     */
    private void checkNetwork() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.appoint_title_bar);
        titleBar.setReturnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });
    }
}
