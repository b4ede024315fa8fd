/*
 * Static helpers for coupon text. linkifyUrls marks phone numbers and http(s) addresses in a
 * TextView. It then swaps each http link's span for one that opens the address in the in-app web
 * view through the router. formatTimestamp turns a string of seconds into text using the
 * "yyyy.MM.dd" pattern, and returns an empty string whenever it cannot.
 */
package com.zaldevan.carapp.business.coupon;

import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.FormatUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class CouponHelper {
    // http或https协议 + ://....
    private static final Pattern URL_PATTERN = Pattern.compile(
            "((http|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]"
                    + "{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?"
    );
    private static final String HTTP_PREFIX = "http";

    private static final String DATE_PATTERN = "yyyy.MM.dd";

    /**
     * 将文本中的http链接转为应用内跳转
     */
    public static void linkifyUrls(TextView textView) {
        // Any failure is swallowed and printed. If no link was added and the text was never
        // Spannable, the cast below throws and the view keeps its plain text.
        try {
            Linkify.addLinks(textView, Linkify.PHONE_NUMBERS);
            // With a null scheme, the matched text itself becomes the span's URL.
            Linkify.addLinks(textView, URL_PATTERN, null);
            Spannable text = (Spannable) textView.getText();
            //设置ClickSpan
            URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
            for (URLSpan span : spans) {
                // Phone spans carry "tel:" URLs, so only the web links pass this check and get
                // replaced. Lower-casing lets the check accept any letter case.
                if (span.getURL().toLowerCase().startsWith(HTTP_PREFIX)) {
                    String url = span.getURL();
                    int start = text.getSpanStart(span);
                    int end = text.getSpanEnd(span);
                    int flags = text.getSpanFlags(span);
                    // Every URL span in the range is removed, not only the current one, so no
                    // default span still opens an external handler. The new span reuses the old
                    // flags.
                    URLSpan[] clickSpans = text.getSpans(start, end, URLSpan.class);
                    for (URLSpan clickSpan : clickSpans) {
                        text.removeSpan(clickSpan);
                    }
                    text.setSpan(new UrlClickSpan(url), start, end, flags);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    public static String formatTimestamp(String timestampValue) {
        String formattedDate = "";
        if (timestampValue != null) {
            try {
                long timestamp = Long.valueOf(timestampValue);
                formattedDate = FormatUtils.formatDate(
                        new Date(TimeUnit.SECONDS.toMillis(timestamp)),
                        DATE_PATTERN
                );
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return formattedDate;
    }

    private static class UrlClickSpan extends ClickableSpan {
        private String url;

        public UrlClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            CustomURI uri = new CustomURI("rrc://webview").addQueryParam("url", url);
            Router.getInstance().routeUri(uri, RoutingPolicy.OpenMode.INNER);
        }
    }

}
