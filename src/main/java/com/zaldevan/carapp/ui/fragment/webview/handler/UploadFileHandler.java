/*
 * Lets pages pick a file for upload. It installs a chrome client whose file chooser callbacks
 * start a system content picker and keep the page's callback until the result comes back. At most
 * one callback is pending at a time: a new request or onPause first answers the old one with null.
 * The host must forward onActivityResult. That method acts only on this instance's request code
 * while a callback is open, and it answers with the picked Uri or null.
 */
package com.zaldevan.carapp.ui.fragment.webview.handler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.ui.fragment.webview.ActivityResultContract;
import com.zaldevan.carapp.ui.fragment.webview.view.CommonWebView;

import java.util.concurrent.atomic.AtomicInteger;

public class UploadFileHandler implements ActivityResultContract {
    private static final String TAG = "UploadFileHandler";
    /**
     * Shared across instances so each handler gets its own request code: the first gets 1001, the
     * next 1002.
     */
    private static final AtomicInteger requestCounter = new AtomicInteger(1000);
    private static final String chooserTitle = "File Chooser";

    @Nullable
    private ValueCallback filePathCallback;

    private final int requestCode;
    private CommonWebView webView;

    public UploadFileHandler() {
        requestCode = requestCounter.incrementAndGet();
    }

    @Override
    public String getUrl() {
        return TAG;
    }

    @Override
    public void bindWebView(@NonNull CommonWebView webView) {
        this.webView = webView;
        this.webView.setChromeClient(new FileChooserClient());
    }

    @Override
    public void onResume() {}

    @Override
    public void setNavigationEnabled(boolean success) {}

    @Override
    public void onPause() {
        webView.setChromeClient(null);
        webView = null;
        // A pending callback is answered with null before it is dropped, so the page's request
        // does not stay open.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    @NoProguard
    private class FileChooserClient extends WebChromeClient {

        private final String DEFAULT_TYPE = "image/*";

        public void openFileChooser(ValueCallback cb, String acceptType) {
            openChooser(cb, TextUtils.isEmpty(acceptType) ? DEFAULT_TYPE : acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> cb, String acceptType, String capture) {
            openChooser(cb, TextUtils.isEmpty(acceptType) ? DEFAULT_TYPE : acceptType);
        }

        @Override
        @SuppressLint("NewApi")
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> cb, FileChooserParams fileChooserParams) {
            String type = null;
            if (fileChooserParams != null) {
                String[] types = fileChooserParams.getAcceptTypes();
                type = types != null && types.length > 0 ? types[0] : null;
            }
            if (TextUtils.isEmpty(type)) {
                type = DEFAULT_TYPE;
            }
            openChooser(cb, type);
            return true;
        }
    }

    private void openChooser(ValueCallback cb, String type) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = cb;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(type);

        // Without a bound web view the callback is still stored but no picker starts. It is then
        // answered only by a later request or by onPause.
        if (webView != null) {
            webView.startActivityForResult(Intent.createChooser(i, chooserTitle), requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == this.requestCode && filePathCallback != null) {
            // A cancelled picker, a non-OK result code, a missing intent or missing data all
            // answer null, which closes the page's request.
            Uri result = intent != null && resultCode == Activity.RESULT_OK
                    ? intent.getData() : null;
            if (result == null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            } else {
                // onShowFileChooser expects Uri[], the openFileChooser callbacks a single Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    filePathCallback.onReceiveValue(new Uri[] {result});
                } else {
                    filePathCallback.onReceiveValue(result);
                }
                filePathCallback = null;
            }
        }
    }
}
