/*
 * Receives intents from the WeChat SDK and passes them to the IWXAPI held by WeiXinShareManager.
 * Both the first launch and any later delivery defer this work through runWhenReady, so the
 * manager can finish preparing the API before handleIntent runs. The SDK then calls onResp, which
 * routes auth and share results back to the manager and closes the activity.
 */
package com.zaldevan.carapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaldevan.carapp.share.weixin.WeiXinShareManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiXinShareManager.getInstance().runWhenReady(new Runnable() {
            @Override
            public void run() {
                handleIntent(getIntent());
            }
        });
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it instead of the intent that
        // first launched the activity.
        setIntent(intent);
        WeiXinShareManager.getInstance().runWhenReady(new Runnable() {
            @Override
            public void run() {
                handleIntent(intent);
            }
        });
    }

    private void handleIntent(Intent intent) {
        IWXAPI api = WeiXinShareManager.getInstance().getWXApi();
        // When no API is available, the intent is not handled and the SDK calls neither onReq nor
        // onResp.
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp != null) {
            // Type 1 responses are cast to SendAuth.Resp and go to the auth callback. Type 2
            // responses go to the share callback. Any other type is ignored.
            if (baseResp.getType() == 1) {
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                WeiXinShareManager.getInstance().onAuthResponse(resp);
            } else if (baseResp.getType() == 2) {
                WeiXinShareManager.getInstance().onShareResult(baseResp);
            }
        }
        // This also runs for null and unmatched responses, so the activity closes after every
        // response.
        finish();
    }
}
