/*
 * Marks a webview component that also needs `onActivityResult` passed on to it.
 */
package com.zaldevan.carapp.ui.fragment.webview;

import android.content.Intent;

/**
 *  需要接收onActivityResult结果的webview组件实现此接口
 */
public interface ActivityResultContract extends WebViewContract {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
