/*
 * Builds the home-screen forum section. HomeDocument rows whose type is "bbs" are loaded through a
 * CursorLoader over the ActiveAndroid content provider. They are shown in a SimpleListView as a
 * title-bar row followed by at most four document rows, with a footer appended. Calls run in this
 * order: the constructor reads resources, initLoader starts the loader, and onLoadFinished hands
 * the cursor to onCursorLoaded, which rebinds and sets visibility. onLoaderReset clears the list.
 * hasNextPage only checks that the activity and list view are non-null and gates every step. The
 * title-bar buttons and the footer link share one listener that picks URL, page title and event
 * name by view id.
 */
package com.zaldevan.carapp.home.bbs;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.util.SQLiteUtils;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.home.HomeLoaderCallbacks;
import com.zaldevan.carapp.home.SimpleListView;
import com.zaldevan.carapp.ui.fragment.HomeDocument;
import com.zaldevan.carapp.ui.fragment.webview.WebViewLauncher;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 论坛
 */
public class BbsSection implements HomeLoaderCallbacks<Cursor> {
    /**
     * The loader id must match in onCreateLoader, onCursorLoaded and onLoaderReset; other loaders
     * on the same LoaderManager need different ids.
     */
    private static final int LOADER_ID = 4;
    private static final String TAG = "BBS";
    private static final int MAX_ITEMS = 15;
    private static final int MAX_VISIBLE_ITEMS = 5;

    private Activity activity;
    private SimpleListView listView;
    private String title;
    private int textSize;
    private int bgColor;
    private int textLeftPadding;
    private int itemHeight;
    private int imageBottomBgHeight;
    private int imageHeight;
    /**
     * Stays null when the constructor is given a null activity or list view, since it is only read
     * when hasNextPage() holds.
     */
    private Resources resources;

    //论坛：买家体验
    private static final String buyerExperienceUrl = "https://bbs.usedcars.example/v2/forum/51";
    //论坛：买家保障
    private static final String buyerGuaranteeUrl = "https://m.usedcars.example/service";
    //论坛：查看亲批历史
    private static final String bargainUrl = "https://m.usedcars.example/dd/passenger/history";
    //论坛：购车疑问全方位轻答网
    private static final String advisoryUrl = "https://bbs.usedcars.example/v2/forum/112";

    public BbsSection(Activity activity, SimpleListView listView) {
        this.activity = activity;
        this.listView = listView;
        // Resources are read only when both views exist, because the activity supplies them.
        if (hasNextPage()) {
            resources = activity.getResources();

            itemHeight = resources.getDimensionPixelOffset(R.dimen.home_bbs_item_height);
            textSize = resources.getDimensionPixelOffset(R.dimen.tv_14_sp);
            bgColor = resources.getColor(R.color.transparent_black_A000);
            textLeftPadding = resources.getDimensionPixelOffset(R.dimen.home_bbs_text_left_padding);
            imageBottomBgHeight = resources.getDimensionPixelOffset(R.dimen
                .home_bbs_image_bottom_bg_height);
            imageHeight = resources.getDimensionPixelOffset(R.dimen.home_bbs_image_height);

            title = resources.getString(R.string.home_bbs_title);
        }
    }

    @Override
    public void initLoader(LoaderManager loaderManager) {
        if (hasNextPage()) {
            // initLoader reuses an existing loader with this id and does not create a second one.
            loaderManager.initLoader(LOADER_ID, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int idIgnored, Bundle arguments) {
        final Loader<Cursor> loader;
        // Selects rows whose type column equals "bbs". Any other id, or missing views, yields a
        // null loader.
        if (idIgnored == LOADER_ID && hasNextPage()) {
            loader = new CursorLoader(activity,
                ContentProvider.createUri(HomeDocument.class, null),
                null,
                "type=?",
                new String[]{"bbs"},
                null);
        } else {
            loader = null;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onCursorLoaded(loader, data);
    }

    @Override
    public boolean hasNextPage() {
        // No paging happens here; the name stands, but the result only reports whether both views
        // are present.
        return listView != null && activity != null;
    }

    @Override
    public boolean filter(Cursor cursor) {
        // Returns whether an adapter was installed.
        return bindCursor(cursor);
    }

    /**
     * 创建标题块
     *
     * @return 标题部分view
     */
    private View createTitleBar() {
        // Inflated against the list view only to resolve layout params; attachToRoot is false, so
        // it is not added to it.
        final ViewGroup baseView = (ViewGroup) activity.getLayoutInflater()
            .inflate(R.layout.home_bbs_title_bar, listView, false);
        TextView title = (TextView) baseView.findViewById(R.id.title);
        // The title text comes straight from the string resource, not from the title field.
        title.setText(R.string.home_bbs_title);

        //买家体验
        baseView.findViewById(R.id.btn_buyer_experience).setOnClickListener(clickListener);
        //买家保障
        baseView.findViewById(R.id.btn_buyer_guarantee).setOnClickListener(clickListener);
        //查看亲批历史
        baseView.findViewById(R.id.btn_check_bargain).setOnClickListener(clickListener);
        return baseView;
    }

    /**
     * 创建相关单项
     *
     * @return 相关单项view
     */
    private View createFooter() {
        final View v = activity.getLayoutInflater().inflate(R.layout.home_bbs_footerview,
            listView, false);

        v.findViewById(R.id.tv_to_advisory).setOnClickListener(clickListener);

        return v;
    }

    private View createItemView(String tag, String title) {

        // With a null parent the item's root layout params from the XML are not applied.
        View view = LayoutInflater.from(activity).inflate(R.layout.home_bbs_txt_item, null);
        TextView titleTag = (TextView) view.findViewById(R.id.tv_bbs_item_title_tag);
        TextView titleContent = (TextView) view.findViewById(R.id.tv_bbs_item_title);

        titleTag.setText(tag);
        titleContent.setText(title);
        return view;
    }

    private void bindItemClick(final HomeDocument document, View view, final int position) {
        // Only "bbs" documents get a click handler; any other type is shown but not clickable.
        if (TextUtils.equals(document.type, "bbs")) {
            view.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    Map<String, String> params = new HashMap<String, String>();
                    // The logged position is the adapter row, so the first document logs 1 because
                    // row 0 is the title bar.
                    params.put("position", String.valueOf(position));
                    params.put("title", document.title);
                    params.put("url", document.url);
                    StatisticUtils.logEventWithParams("home_buyer_service_item", params);
                    WebViewLauncher.open(activity, document.url,
                        resources.getString(R.string.home_bbs_title),
                        2, TAG);
                }
            });
        }
    }

    /**
     * 根据信息绑定view
     *
     * @param cursor cursor
     * @return 是否完成
     */
    public boolean bindCursor(Cursor cursor) {
        // True only after an adapter and footer have been installed; onCursorLoaded uses it to
        // choose visibility.
        boolean isU2iInsert = false;
        if (hasNextPage()) {
            // An empty or null cursor skips binding and returns false, which hides the list.
            if (cursor != null && cursor.moveToFirst()) {
                final List<HomeDocument> itemsTemp = SQLiteUtils.processCursor(
                    HomeDocument.class, cursor);

                if (itemsTemp != null && !itemsTemp.isEmpty()) {
                    final List<HomeDocument> items = itemsTemp;
                    SimpleListView.Adapter adapter = new SimpleListView.Adapter() {

                        @Override
                        public int getCount() {
                            // One row for the title bar plus the documents, capped at five. For
                            // example, 2 documents give 3 rows, while 4 or 10 documents give 5
                            // rows, so documents past the fourth are not shown.
                            return items.size() >= 4 ? 5 : items.size() + 1;
                        }

                        @Override
                        public View getView(final int position, ViewGroup parent) {

                            // Holds for every row below getCount(): with n of at least 4 the rows
                            // run 0 to 4, otherwise 0 to n.
                            if (items.size() >= position) {
                                HomeDocument document = null;
                                View itemView = null;
                                // Row 0 is the title bar and row p shows items.get(p - 1). A null
                                // document yields a null view.
                                if (position > 0) {
                                    document = items.get(position - 1);
                                    if (document == null) {
                                        return itemView;
                                    }
                                }

                                switch (position) {
                                    case 0:
                                        itemView = createTitleBar();
                                        itemView.setOnClickListener(new NoDoubleClickListener() {

                                            @Override
                                            protected void onSingleClick(View v) {
                                                StatisticUtils.logEvent("home_BBS_more");
                                                // The title bar opens the list_url of the second
                                                // document, so at least two documents are needed.
                                                if (items.size() > 1) {
                                                    HomeDocument document = items.get(1);
                                                    if (document != null) {
                                                        WebViewLauncher.open(activity,
                                                            document.list_url,
                                                            resources.getString(R.string
                                                                .home_bbs_title),
                                                            2, TAG);
                                                    }
                                                }
                                            }
                                        });

                                        break;
                                    default:
                                        if (document != null) {
                                            itemView = createItemView(document.tag, document.title);

                                            bindItemClick(document, itemView, position);
                                        }

                                        break;
                                }

                                return itemView;
                            } else {
                                return null;
                            }
                        }
                    };

                    listView.setAdapter(adapter);
                    // The footer is added after the adapter is set.
                    listView.addFooterView(createFooter());
                    isU2iInsert = true;
                }
            }
        }
        return isU2iInsert;
    }

    /**
     * 游标完成
     *
     * @param loader   CursorLoader
     * @param cursorIn Cursor
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursorIn) {
        if (loader.getId() == LOADER_ID && hasNextPage()) {
            // Clears the old rows before rebinding so stale documents are not shown during the
            // rebuild.
            listView.setAdapter(null);
            final boolean isU2iInsert = bindCursor(cursorIn);
            if (isU2iInsert) {
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset the cursor is gone, so rows are dropped and the section hidden.
        if (loader.getId() == LOADER_ID && hasNextPage()) {
            listView.setAdapter(null);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Each view id maps to a URL, a title resource and an event name. An unlisted id leaves the
     * URL empty and the click does nothing.
     */
    private View.OnClickListener clickListener = new NoDoubleClickListener() {
        @Override
        protected void onSingleClick(View v) {
            String url = "";
            String eventName = "";
            int bbstitle = 0;
            switch (v.getId()) {
                case R.id.tv_to_advisory://购车疑问全方位轻答网
                    url = advisoryUrl;
                    bbstitle = R.string.home_bbs_to_advisory;
                    eventName = "home_buyer_service_consult";
                    break;
                case R.id.btn_buyer_experience://买家体验
                    url = buyerExperienceUrl;
                    bbstitle = R.string.home_bbs_buyer_experience;
                    eventName = "home_buyer_service_experience";
                    break;
                case R.id.btn_buyer_guarantee://买家保障
                    url = buyerGuaranteeUrl;
                    bbstitle = R.string.home_bbs_buyer_guarantee;
                    eventName = "home_buyer_service_guarantee";
                    break;
                case R.id.btn_check_bargain://查看亲批历史
                    url = bargainUrl;
                    bbstitle = R.string.home_bbs_check_bargain;
                    eventName = "home_buyer_service_bargain";
                    break;
                default:
                    break;
            }
            if (!TextUtils.isEmpty(url)) {
                StatisticUtils.logEvent(eventName);
                // A title resource of 0 means none was chosen and an empty title is passed.
                WebViewLauncher.open(activity, url,
                    bbstitle == 0 ? "" : activity.getString(bbstitle), 2, TAG);
            }
        }
    };
}
