/*
 * Fills the service-charge section of the detail page from DetailPageData.service_price. bind sets
 * the summary row, then three helpers decide the rest. A composite charge shows labels and service
 * packages and hides the grid, while a non-composite charge shows the grid. A high charge moves
 * the first service into an expanded title and description and drops it from the grid, and a sold
 * car hides every part. The summary row, labels, expanded info and grid open one web page through
 * openDetail, while package entries pass their own URLs to host.notifyPageEvent.
 */
package com.zaldevan.carapp.detailpage.viewprovider.assurance;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.detailpage.data.ServiceChargeData;
import com.zaldevan.carapp.home.SimpleGridView;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.RouteNavigator;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.LeftRightAlignTextView;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务费模块显示.
 */
public class ServiceChargeViewProvider {

    @NonNull
    private DetailPageController host;
    /**
     * Icon, padding, color and title are read once in the constructor from the application's
     * resources; drawItem and openDetail reuse them on every bind.
     */
    private Bitmap selectedIcon;
    private int iconPadding;
    private int textColor;
    private String webPageTitle;

    public ServiceChargeViewProvider(@NonNull DetailPageController host) {
        Resources res = CarApp.getInstance().getResources();
        selectedIcon = BitmapFactory.decodeResource(res, R.drawable.selected_icon);
        iconPadding = res.getDimensionPixelOffset(R.dimen.common_6dp);
        textColor = res.getColor(R.color.black_72);
        webPageTitle = res.getString(R.string.service_web_page_title);
        this.host = host;
    }

    public void bind(View anchorView, @NonNull DetailPageData data) {
        // Invalid data returns before any view is touched, so visibility from an earlier bind
        // stays as it was.
        if (!data.checkModelDataVaild()) {
            return;
        }
        // The listeners below capture this object, so each click acts on the data of the bind that
        // set it.
        final ServiceChargeData serviceCharge = data.service_price;
        View serviceChargeContainer = anchorView.findViewById(R.id.service_charge_container);
        // The sold flag hides only the summary row here; each helper below hides its own parts
        // using the same flag.
        if (data.base.sold) {
            serviceChargeContainer.setVisibility(View.GONE);
        } else {
            serviceChargeContainer.setVisibility(View.VISIBLE);
            serviceChargeContainer.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    openDetail(serviceCharge);
                }
            });
            ((TextView) anchorView.findViewById(R.id.service_charge))
                    .setText(String.valueOf(data.base.service_price) + "元");
            ((TextView) anchorView.findViewById(R.id.service_charge_desc))
                    .setText("( " + data.base.service_price_desc + " )");
        }

        // The helpers run on every valid bind, sold or not, so each one can reset visibility in a
        // reused view.
        updateAssumeSection(data.base.sold, anchorView, serviceCharge);
        bindHighChargeInfo(data.base.sold, anchorView, serviceCharge);
        bindServiceGrid(data.base.sold, anchorView, serviceCharge);
    }

    private void updateAssumeSection(boolean sold, View anchorView, @NonNull ServiceChargeData serviceCharge) {
        View assumeLabelContainer = anchorView.findViewById(R.id.assume_label_container);
        View assumeLabelDivider = anchorView.findViewById(R.id.assume_label_divider);
        View servicePackageTitle = anchorView.findViewById(R.id.assume_service_package_title);
        View servicePackageContainer = anchorView.findViewById(R.id.assume_service_package_container);
        // Labels, divider, package title and package container share one visibility: all four are
        // shown only for an unsold composite charge.
        if (sold || !serviceCharge.isCompositeServiceCharge()) {
            assumeLabelContainer.setVisibility(View.GONE);
            assumeLabelDivider.setVisibility(View.GONE);
            servicePackageTitle.setVisibility(View.GONE);
            servicePackageContainer.setVisibility(View.GONE);
        } else {
            assumeLabelContainer.setVisibility(View.VISIBLE);
            assumeLabelDivider.setVisibility(View.VISIBLE);
            servicePackageTitle.setVisibility(View.VISIBLE);
            servicePackageContainer.setVisibility(View.VISIBLE);
            bindAssumeLabels((ViewGroup) anchorView, serviceCharge);
            bindServicePackages((ViewGroup) anchorView, serviceCharge);
        }
    }

    /**
     * 绑定标签栏的内容.
     */
    private void bindAssumeLabels(ViewGroup anchorView, @NonNull final ServiceChargeData serviceCharge) {
        ViewGroup assumeContainer = (ViewGroup) anchorView.findViewById(R.id.assume_label_container);
        assumeContainer.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                openDetail(serviceCharge);
            }
        });
        // Old labels are removed before one TextView is inflated per service, so rebinding does
        // not duplicate them; anchorView is passed with attachToRoot false only to supply layout
        // params.
        assumeContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(anchorView.getContext());
        for (ServiceChargeData.ServiceDescription item : serviceCharge.services) {
            TextView assumeLabel = (TextView) inflater.inflate(R.layout.detail_page_assume_label,
                    (ViewGroup) anchorView, false);
            assumeLabel.setText(item.text);
            assumeContainer.addView(assumeLabel);
        }
    }

    private void bindServicePackages(ViewGroup anchorView, @NonNull final ServiceChargeData serviceCharge) {
        // With no packages, items from an earlier bind are cleared before returning.
        if (serviceCharge.packages == null) {
            ((ViewGroup) anchorView.findViewById(R.id.assume_service_package_container)).removeAllViews();
            return;
        }
        View assumeMore = anchorView.findViewById(R.id.assume_service_package_more);
        // The more button reads packages.package_desc_url when tapped, using the packages object
        // captured from this bind.
        assumeMore.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                StatisticUtils.logEvent("detail_page_server_charge_package_detail_clicked");
                host.notifyPageEvent(serviceCharge.packages.package_desc_url);
            }
        });
        ViewGroup assumeContainer = (ViewGroup) anchorView.findViewById(R.id.assume_service_package_container);
        // Earlier package items are cleared before the empty-list check, so an empty list leaves
        // the container blank.
        assumeContainer.removeAllViews();
        if (CollectionUtils.isEmpty(serviceCharge.packages.items)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(anchorView.getContext());
        for (final ServiceChargeData.ServicePackage item : serviceCharge.packages.items) {
            TextView assumeServicePackageItem = (TextView) inflater.inflate(R.layout.detail_page_service_package_item, (ViewGroup) anchorView, false);
            final String name = item.name;
            assumeServicePackageItem.setText(name);
            // Recommended packages are shown selected; name and URL are copied to finals so the
            // click listener can log the name and pass the URL to the host.
            assumeServicePackageItem.setSelected(item.recommend);
            final String descUrl = item.package_desc_url;
            assumeServicePackageItem.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    Map<String, String> map = new HashMap<>();
                    map.put("package_name", name);
                    StatisticUtils.logEventWithParams("detail_page_server_charge_package_item_clicked", map);
                    host.notifyPageEvent(descUrl);
                }
            });
            assumeContainer.addView(assumeServicePackageItem);
        }
    }

    /**
     * 高额服务费信息显示.
     */
    private void bindHighChargeInfo(boolean sold, View anchorView, @NonNull final ServiceChargeData serviceCharge) {
        TextView infoTitle = (TextView) anchorView.findViewById(R.id.expanded_assume_info_title);
        LeftRightAlignTextView infoContent = (LeftRightAlignTextView) anchorView.findViewById(R.id.expanded_assume_info_content);

        final List<ServiceChargeData.ServiceDescription> services = serviceCharge.services;
        // 只有极高服务费时才会显示这部分内容
        if (sold || !serviceCharge.isHighServiceCharge() || services.isEmpty()) {
            infoTitle.setVisibility(View.GONE);
            infoContent.setVisibility(View.GONE);
            return;
        }

        infoTitle.setVisibility(View.VISIBLE);
        infoContent.setVisibility(View.VISIBLE);
        // This first entry is the same one that bindServiceGrid leaves out of the grid.
        ServiceChargeData.ServiceDescription highCharge = services.get(0);
        infoTitle.setText(highCharge.text);
        infoContent.setText(highCharge.desc);
        infoTitle.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                openDetail(serviceCharge);
            }
        });
        infoContent.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                openDetail(serviceCharge);
            }
        });

    }

    /**
     * 服务费详细信息.
     */
    private void bindServiceGrid(boolean sold, View anchorView, @NonNull final ServiceChargeData serviceCharge) {
        SimpleGridView grid = (SimpleGridView) anchorView.findViewById(R.id.assume_info);
        // The grid and the composite label area never show together: the grid appears only for an
        // unsold, non-composite charge.
        if (sold || serviceCharge.isCompositeServiceCharge()) {
            grid.setVisibility(View.GONE);
            return;
        }
        grid.setVisibility(View.VISIBLE);

        int columnNum = grid.getColumnNum();
        // Zero columns would make the row division below divide by zero, so the grid stays visible
        // but gets no rows or adapter from this bind.
        if (columnNum == 0) {
            return;
        }

        grid.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                openDetail(serviceCharge);
            }
        });

        List<ServiceChargeData.ServiceDescription> services = serviceCharge.services;

        // For a high charge the first service is already shown by bindHighChargeInfo, so the grid
        // starts at the second; 5 services in 2 columns leave 4 items and (4 + 1) / 2 = 2 rows.
        if (!services.isEmpty() && serviceCharge.isHighServiceCharge()) {
            services = services.subList(1, services.size());
        }

        // 如果没有数据的话，grid显示为空
        grid.setRowNum(services.isEmpty() ? 0 : (services.size() + columnNum - 1) / columnNum);
        // Row count above is (size + columnNum - 1) / columnNum, e.g. 5 items in 2 columns give 3 rows and an
        // empty list gives 0. services is reassigned, so a final alias is needed for the adapter
        // to capture it.
        final List<ServiceChargeData.ServiceDescription> gridItems = services;
        grid.setAdapter(new SimpleGridView.GridAdapter() {

            @Override
            public String getItemText(int position) {
                return "";
            }

            @Override
            public boolean drawItem(Canvas canvas, int position, int cellWidth,
                                    int cellHeight, Paint paint) {
                // Positions outside the list draw nothing and return false.
                if (position < 0 || position > gridItems.size() - 1) {
                    return false;
                }
                paint.setAntiAlias(true);
                paint.setColor(textColor);
                int currentX = 0;
                int iconWidth = selectedIcon.getWidth();
                // The icon sits at x = 0 and is centered vertically: a 40px cell with a 24px icon
                // gives a top of (40 - 24) / 2 = 8.
                int iconTop = (cellHeight - selectedIcon.getHeight()) / 2;
                canvas.drawBitmap(selectedIcon, currentX, iconTop, paint);

                // Font top is negative, so this centers the text between its top and bottom
                // metrics; a 40px cell with top -30 and bottom 8 gives a baseline of (40 - 8 + 30)
                // / 2 = 31.
                int textBaseLine = (cellHeight - paint.getFontMetricsInt().bottom -
                        paint.getFontMetricsInt().top) / 2;
                currentX += iconWidth;
                String text = gridItems.get(position).text;
                // Text starts at iconWidth + iconPadding, so it never overlaps the icon.
                currentX += iconPadding;
                canvas.drawText(text, currentX, textBaseLine, paint);
                return true;
            }
        });
    }

    /**
     * 打开服务费详情.
     */
    private void openDetail(ServiceChargeData serviceCharge) {
        // Logs the charge type, then builds a web-view URL for desc_url with the cached title as a
        // parameter; the route opens only when RouteNavigator returns a non-empty URL.
        Map<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(serviceCharge.type));
        StatisticUtils.logEventWithParams("detail_page_server_charge_detail_clicked", map);
        Map<String, String> params = new ArrayMap<>();
        params.put("title", webPageTitle);
        String uri = RouteNavigator.webviewUrl(serviceCharge.desc_url, params);
        if (!TextUtils.isEmpty(uri)) {
            Router.getInstance().routeString(uri, RoutingPolicy.OpenMode.INNER);
        }
    }
}
