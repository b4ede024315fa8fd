/*
 * A chainable holder for webview page settings. Each setter returns `this`, so settings can be
 * chained in one expression. Nothing is checked.
 */
package com.zaldevan.carapp.ui.fragment.webview;

/**
 *   WebView页面的配置
 */
public class WebViewConfig {

    private String title;

    private String url;

    private String source;

    private String pageName;

    /**
     * Defaults to 1 until `setMode` changes it.
     */
    private int mode = 1;

    public String getTitle() {
        return title;
    }

    public WebViewConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public WebViewConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getSource() {
        return source;
    }

    public WebViewConfig setSource(String source) {
        this.source = source;
        return this;
    }

    public int getMode() {
        return mode;
    }

    public WebViewConfig setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public String getPageName() {
        return pageName;
    }

    public WebViewConfig setPageName(String pageName) {
        this.pageName = pageName;
        return this;
    }
}
