/*
 * Builds the ordered item list of the mine page from the user repository's cached data, one
 * MineItem per row, each with a numeric type and a payload. buildItems always adds a header, a
 * favourites grid, a footer and a services grid. The banner row and the sale-record section are
 * added only when their data exists. Inside the sale-record section, a flag set by the presenter
 * picks between offer-record rows and same-car rows. Grid entries carry click listeners that call
 * the presenter given to the constructor.
 */
package com.zaldevan.carapp.business.mine.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.mine.MineContract;
import com.zaldevan.carapp.business.listing.ListingDraft;
import com.zaldevan.carapp.business.mine.FunctionItem;
import com.zaldevan.carapp.business.mine.MineItem;
import com.zaldevan.carapp.business.mine.MineItemMapper;
import com.zaldevan.carapp.business.mine.MineTabState;
import com.zaldevan.carapp.data.user.UserRepository;
import com.zaldevan.carapp.model.mine.Offer;
import com.zaldevan.carapp.model.mine.SaleRecord;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.samecar.SameCarInfo;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

public class DefaultMineDataSource implements MineDataSource {
    /**
     * Turns repository data into row payloads: the profile, the sale record summary and the offer
     * rows.
     */
    @NonNull
    private final MineItemMapper itemBuilder;
    @NonNull
    private final UserRepository userRepository = UserRepository.getInstance();
    /**
     * Read once in the constructor, then formatted with the minimum and maximum same-car price.
     */
    @NonNull
    private final String sameCarIntervalPattern;
    /**
     * Receives every grid entry's clicks; DefaultMinePresenter passes itself here.
     */
    private final MineContract.Presenter presenter;

    /**
     * Starts true, matching the presenter's initial mode. True selects the offer rows and false
     * the same-car rows.
     */
    private boolean sameCarEnabled = true;

    public DefaultMineDataSource(@NonNull MineItemMapper mapper, MineContract.Presenter presenter) {
        itemBuilder = mapper;
        sameCarIntervalPattern = DisplayUtils.getString(R.string.mine_same_car_price_interval_pattern);
        this.presenter = presenter;
    }

    @Override
    public List<MineItem> buildItems() {
        // Rows appear in the order added. E.g. with no banners and no sale record the list holds
        // four rows of types 0, 22, 18 and 23.
        List<MineItem> mineItems = new ArrayList<>();
        addHeaderItems(mineItems);      // top header area
        addFavoriteItems(mineItems);    // favorite entries below header
        addSubscriptionGroupItems(mineItems);     // banners
        addSaleRecordItems(mineItems);
        addFooterItem(mineItems);
        addServiceItems(mineItems);     // service entries below footer
        return mineItems;
    }

    @Override
    public void setSameCarEnabled(boolean sameCarEnabled) {
        // Takes effect on the next buildItems call; nothing is rebuilt here.
        this.sameCarEnabled = sameCarEnabled;
    }

    /**
     * 相同车型布局
     *
     * @param mineItems Item items
     */
    private void addSameCarItems(@NonNull List<MineItem> mineItems) {
        // Null info, and info whose two lists are both empty, both end in a single type 14 row.
        SameCarInfo sameCarInfo = userRepository.getSameCarInfo();
        if (sameCarInfo != null) {
            List<MineItem> sameCarItems = new ArrayList<>();
            if (!CollectionUtils.isEmpty(sameCarInfo.rrc_samecar)) {
                // A type 10 row carrying the interval text is followed by one type 11 row per car.
                // E.g. two cars here and none online give rows 10, 11, 11.
                sameCarItems.add(new MineItem(10,
                    String.format(sameCarIntervalPattern,
                        sameCarInfo.getMinPrice(), sameCarInfo.getMaxprice())));

                for (SameCarInfo.SameCarItem rrcCar : sameCarInfo.rrc_samecar) {
                    sameCarItems.add(new MineItem(11, rrcCar));
                }
            }

            if (!CollectionUtils.isEmpty(sameCarInfo.online_samecar)) {
                // A type 12 row with no payload heads the online cars, each of which is added as
                // type 13.
                sameCarItems.add(new MineItem(12, null));
                for (SameCarInfo.SameCarHistory onlineCar : sameCarInfo.online_samecar) {
                    sameCarItems.add(new MineItem(13, onlineCar));
                }
            }

            // 有相同车型数据
            if (!sameCarItems.isEmpty()) {
                // Rows are gathered in a local list first, so the fallback row is added only when
                // nothing was collected.
                mineItems.addAll(sameCarItems);
                return;
            }
        }

        // 没有相同车型数据
        mineItems.add(new MineItem(14, null));
    }

    /**
     * 订阅记录布局
     *
     * @param mineItems Item items
     */
    private void addSubscriptionItems(List<MineItem> mineItems) {
        List<Offer> offers = userRepository.getOfferRecords();
        // A null list and an empty list are treated alike and give a single type 9 row.
        if (offers == null || offers.isEmpty()) {
            mineItems.add(new MineItem(9, null));
        } else {
            mineItems.add(new MineItem(7, null));
            for (int i = 0; i < offers.size(); i++) {
                // Only the first offer is flagged. E.g. three offers give 7, then 8 flagged true,
                // then 8 and 8 flagged false.
                mineItems.add(new MineItem(8,
                    itemBuilder.buildOfferRecordItem(offers.get(i), i == 0)));
            }
        }
    }

    private void addSaleRecordItems(@NonNull List<MineItem> mineItems) {

        SaleRecord saleRecord = userRepository.getLatestSaleRecord();
        // The whole section is skipped unless the repository reports a sale record and a latest
        // record exists.
        if (!userRepository.hasSaleRecord() || saleRecord == null) {
            return;
        }
        List<Offer> offers = userRepository.getOfferRecords();
        // A null offer list counts as zero.
        int offerCount = offers == null ? 0 : offers.size();
        mineItems.add(new MineItem(4, itemBuilder.buildSaleRecordItem(saleRecord, offerCount)));

        addCountItems(mineItems);

        // When sameCarEnabled is true the offer rows follow, otherwise the same-car rows. The
        // tab-state row added just before carries the flag and both counts.
        if (sameCarEnabled) {
            addSubscriptionItems(mineItems);
        } else {
            addSameCarItems(mineItems);
        }

        // Banner Item
        if (!TextUtils.isEmpty(saleRecord.getLightspot_url())) {
            mineItems.add(new MineItem(21,
                new CustomURI("rrc://webview").addQueryParam("url", saleRecord.getLightspot_url())));
        }
    }

    private void addCountItems(@NonNull List<MineItem> mineItems) {
        List<Offer> offer = userRepository.getOfferRecords();
        SameCarInfo sameCar = userRepository.getSameCarInfo();
        // Each count falls back to zero when its offer list or same-car info is null.
        MineTabState mineTabState = new MineTabState(
            sameCarEnabled,
            offer == null ? 0 : offer.size(),
            sameCar != null ? sameCar.car_count : 0);

        mineItems.add(new MineItem(6, mineTabState));
    }

    /**
     * 个人顶部Item
     *
     * @param mineItems items
     */
    private void addHeaderItems(List<MineItem> mineItems) {
        // Always the first row; the mapper combines login status, profile and coupon count.
        ListingDraft profile = itemBuilder.buildProfile(
            userRepository.getLoginStatus(), userRepository.getUserProfile(), userRepository.getCouponCount());
        mineItems.add(new MineItem(0, profile));
    }

    private void addFavoriteItems(List<MineItem> mineItems) {
        mineItems.add(new MineItem(22, buildFavoriteEntries()));
    }

    private void addServiceItems(List<MineItem> mineItems) {
        mineItems.add(new MineItem(23, buildServiceEntries()));
    }

    private void addSubscriptionGroupItems(List<MineItem> mineItems) {
        List banners = userRepository.getBanners();
        // The row is added only when the repository has at least one banner, and the raw list is
        // its payload.
        if (!CollectionUtils.isEmpty(banners)) {
            mineItems.add(new MineItem(3, banners));
        }
    }

    private void addDividerItem(@NonNull List<MineItem> mineItems) {
        mineItems.add(new MineItem(17, null));
    }

    private void addFooterItem(@NonNull List<MineItem> mineItems) {
        mineItems.add(new MineItem(18, null));
    }

    private List<FunctionItem> buildServiceEntries() {
        List<FunctionItem> servicesEntities = new ArrayList<>();
        // Maintenance and repair entries appear only with a non-empty URL, so this grid holds four
        // to six entries in a fixed order.
        if (!TextUtils.isEmpty(userRepository.getMaintainUrl())) {
            FunctionItem maintain = new FunctionItem(
                R.drawable.mine_maintenance,
                DisplayUtils.getString(R.string.mine_maintenance),
                new NoDoubleClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        presenter.openMaintenance();
                    }
                });
            servicesEntities.add(maintain);
        }

        if (!TextUtils.isEmpty(userRepository.getRepairUrl())) {
            FunctionItem repair = new FunctionItem(
                R.drawable.mine_repair,
                DisplayUtils.getString(R.string.mine_bottom_repair),
                new NoDoubleClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        presenter.openRepair();
                    }
                });
            servicesEntities.add(repair);
        }

        // The remaining four entries are always added.
        FunctionItem creditCenter = new FunctionItem(
            R.drawable.mine_credit,
            DisplayUtils.getString(R.string.mine_credit_center),
            new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    presenter.openCreditCenter();
                }
            });
        servicesEntities.add(creditCenter);

        FunctionItem history = new FunctionItem(
            R.drawable.mine_check_bargain,
            DisplayUtils.getString(R.string.mine_check_bargain),
            new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    presenter.openHistoryWeb();
                }
            });
        servicesEntities.add(history);

        FunctionItem evacuate = new FunctionItem(
            R.drawable.mine_estimate,
            DisplayUtils.getString(R.string.mine_estimate),
            new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    // Logs an event here before delegating; the other entries leave any logging to
                    // the presenter method they call.
                    StatisticUtils.logEvent("mine_bottom_evacuate_click");
                    presenter.openEvacuateGuide();
                }
            });
        servicesEntities.add(evacuate);

        FunctionItem callCenter = new FunctionItem(
            R.drawable.mine_call_center,
            DisplayUtils.getString(R.string.mine_call_center),
            new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    presenter.callCustomerService();
                }
            });
        servicesEntities.add(callCenter);
        return servicesEntities;
    }

    private List<FunctionItem> buildFavoriteEntries() {
        // Holds six entries in a fixed order; only the subscription entry takes a badge value.
        List<FunctionItem> favoriteEntities = new ArrayList<>();
        FunctionItem bookmarks = new FunctionItem(
            R.drawable.mine_favorite,
            DisplayUtils.getString(R.string.mine_favorite),
            new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    presenter.openBookmarks();
                }
            });

        favoriteEntities.add(bookmarks);

        FunctionItem bargain = new FunctionItem(
            R.drawable.mine_bargain,
            DisplayUtils.getString(R.string.mine_bargain),
            new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    presenter.openBargains();
                }
            });

        favoriteEntities.add(bargain);

        FunctionItem adjustPrice = new FunctionItem(
            R.drawable.mine_adjust_price,
            DisplayUtils.getString(R.string.mine_adjust_price),
            new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    presenter.openDiscount();

                }
            });

        favoriteEntities.add(adjustPrice);

        String subscriptionCount = null;
        // A count of "0" hides the badge by passing null; any other value, null included, is
        // passed as is. getUserProfile never returns null.
        if (!TextUtils.equals("0", userRepository.getUserProfile().getSubscriptionCount())) {
            subscriptionCount = userRepository.getUserProfile().getSubscriptionCount();
        }

        // Uses the constructor that also takes the badge value computed above.
        FunctionItem subscriptions = new FunctionItem(
            R.drawable.mine_subscription,
            DisplayUtils.getString(R.string.mine_subscribe),
            new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    presenter.openSubscriptions();
                }
            }, subscriptionCount);
        favoriteEntities.add(subscriptions);

        FunctionItem appointments = new FunctionItem(
            R.drawable.mine_appoint,
            DisplayUtils.getString(R.string.mine_appoint),
            new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    presenter.openAppointments();
                }
            });
        favoriteEntities.add(appointments);

        FunctionItem history = new FunctionItem(
            R.drawable.mine_browse_history,
            DisplayUtils.getString(R.string.mine_browse_history),
            new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    presenter.openBrowseHistory();
                }
            });
        favoriteEntities.add(history);

        return favoriteEntities;
    }
}
