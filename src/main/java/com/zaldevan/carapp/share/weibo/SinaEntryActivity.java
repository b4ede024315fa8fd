/*
 * Receives Weibo's reply intents and passes them to WeiboShareManager with itself as the response
 * handler, then closes once a parsed response arrives. onNewIntent covers replies delivered while
 * the activity already exists.
 */
package com.zaldevan.carapp.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class SinaEntryActivity extends Activity implements IWeiboHandler.Response {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the latest intent rather than the one that first created the
        // activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        WeiboShareManager.getInstance().handleIntent(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        WeiboShareManager.getInstance().onWeiboResponse(baseResponse);
        finish();
    }
}
