/*
 * Drives the home screen's bottom tab bar. It maps four tab keys to fragment classes, switches the
 * visible fragment in the activity's container, and paints the bar either from app resources or
 * from a skin map. Construction binds the tab views and applies a style. After that, navigateTo
 * does the switching, and currentTab is the shared state read by the click handlers, the activated
 * flags, saveState and the listener. Clicks do not switch tabs directly: they route a URI whose
 * authority is the tab key, and MainRouter hands that key back to navigateTo. No tab is shown
 * until navigateTo first runs, for example through restoreState.
 */
package com.zaldevan.carapp.navigation;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.mine.MineFragment;
import com.zaldevan.carapp.data.httpdataCtrl.FetchHomeInfoCtrl;
import com.zaldevan.carapp.skin.SkinManager;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.activity.HomeActivity;
import com.zaldevan.carapp.ui.fragment.HomeFragment;
import com.zaldevan.carapp.ui.fragment.RouteFragment;
import com.zaldevan.carapp.ui.fragment.SellFragment;
import com.zaldevan.carapp.ui.fragment.TempCarListFragment;
import com.zaldevan.carapp.util.DrawableUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.image.ImageLoadHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 底部导航
 * 1.提供模块切换能力
 * 2.提供导航栏皮肤定制和动态调整能力
 */

public class HomeNavigator {
    /**
     * Tab keys double as fragment tags in the manager and as the authorities of the URIs the tab
     * buttons route; MainRouter repeats the same four strings.
     */
    public static final String TAB_INDEX = "index";
    public static final String TAB_CARS = "cars";
    public static final String TAB_SALES = "sales";
    public static final String TAB_USER = "user";
    // 用于状态恢复时保存
    private static final String DESTINATION_KEY = "current_destination";
    private static final int CONTAINER_ID = R.id.container;
    /**
     * Fixed set of tabs. navigateTo rejects any key not in this map, and each fragment is created
     * from its class by name, so each class needs a public no-argument constructor.
     */
    private static Map<String, Class<? extends RouteFragment>> FRAGMENT_CLASSES = new HashMap<>();

    static {
        FRAGMENT_CLASSES.put(TAB_INDEX, HomeFragment.class);
        FRAGMENT_CLASSES.put(TAB_CARS, TempCarListFragment.class);
        FRAGMENT_CLASSES.put(TAB_SALES, SellFragment.class);
        FRAGMENT_CLASSES.put(TAB_USER, MineFragment.class);
    }

    /**
     * Empty until the first successful navigateTo, so the first call with a valid key is never
     * rejected as a repeat of the current tab.
     */
    public String currentTab = "";
    /**
     * Maps each tab key to its clickable container; filled in initViews and read to set the
     * activated flag.
     */
    private Map<String, View> tabViews = new HashMap<>();
    private HomeActivity activity;
    /**
     * Optional; it is told of each successful switch.
     */
    @Nullable
    private NavigationListener listener;

    private ImageView homeIcon;
    private TextView homeText;
    private ImageView buyIcon;
    private TextView buyText;
    private ImageView sellIcon;
    private TextView sellText;
    private ImageView mineIcon;
    private TextView mineText;
    private View bottomBackground;
    private ImageView bottomBgLeft;
    private ImageView bottomBgMiddle;
    private ImageView bottomBgRight;
    private Resources resources;

    /**
     * Views are looked up immediately, so the activity's content view must already be set;
     * otherwise findViewById returns null and setting the click listeners fails.
     */
    public HomeNavigator(@NonNull HomeActivity activity) {
        this.activity = activity;
        resources = this.activity.getResources();
        initViews();
    }

    /**
     * May store an empty string if no tab was ever selected; restoreState treats that like a
     * missing value.
     */
    public void saveState(Bundle bundle) {
        // 如果为Fragment形式时,需要保存当前模块地址，从而恢复时能获取到
        bundle.putString(DESTINATION_KEY, currentTab);
    }

    /**
     * A null bundle (fresh start), a missing key or an empty value all land on TAB_INDEX. Because
     * currentTab is empty on a new instance, the restored tab is never skipped as a repeat.
     */
    public void restoreState(@Nullable Bundle restoreBundle) {
        if (restoreBundle != null) {
            String dest = restoreBundle.getString(DESTINATION_KEY);
            navigateTo(TextUtils.isEmpty(dest) ? TAB_INDEX : dest);
        } else {
            navigateTo(TAB_INDEX);
        }
    }

    /**
     * Only the entry whose key equals currentTab is activated and all others are cleared, so at
     * most one tab is marked selected.
     */
    private void updateTabActivation() {
        for (Map.Entry<String, View> entry : tabViews.entrySet()) {
            entry.getValue().setActivated(TextUtils.equals(currentTab, entry.getKey()));
        }
    }

    /**
     * Returns false without touching anything when the activity is finishing, the key is unknown,
     * or it is already the current tab. Otherwise it sets currentTab first, so the activated flags
     * and the listener see the new value. Example: with current "index", navigateTo("cars")
     * activates the cars view, adds or reuses the cars fragment, hides the other tags, shows cars
     * and returns true.
     */
    public boolean navigateTo(String destination) {
        LogUtil.log("Navigate: " + destination);
        if (activity.isFinishing()) {
            return false;
        }
        if (FRAGMENT_CLASSES.containsKey(destination)) {
            if (TextUtils.equals(destination, currentTab)) {
                return false;
            }
            currentTab = destination;
            // Home data is refreshed on each switch into the home tab but not on repeated taps,
            // since the repeat check above returns first.
            if (TextUtils.equals(currentTab, TAB_INDEX)) {
                FetchHomeInfoCtrl.refreshHomeInfo();
            }

            updateTabActivation();

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Fragment fragment = findOrCreateFragment(destination);
            // A fragment found by tag is already added, for example after state restoration, and
            // the manager rejects adding the same fragment twice.
            if (!fragment.isAdded()) {
                // The tag is the tab key, which is how findOrCreateFragment and the hide loop find
                // this fragment later.
                fragmentTransaction.add(CONTAINER_ID, fragment, destination);
            }

            // Hides every other tab fragment the manager knows about, not just the previous tab,
            // so restored fragments cannot stay visible underneath. The hides go first: the shown
            // fragment resumes at its show, and must then be the only visible tab for the page
            // tracker.
            for (String fragmentName : FRAGMENT_CLASSES.keySet()) {
                Fragment otherFragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentName);
                if (otherFragment != null && otherFragment != fragment) {
                    fragmentTransaction.hide(otherFragment);
                }
            }
            fragmentTransaction.show(fragment);
            // 状态恢复时 ,commit进行处理时,执行commit会抛出异常,因此进行特殊处理，容错
            fragmentTransaction.commitAllowingStateLoss();

            // Called after commit but before the pending transaction is executed, so the listener
            // may run while the fragment change is still queued.
            if (listener != null) {
                listener.onNavigate(currentTab);
            }
            // 立即执行事务，使Fragment状态同步更新
            fragmentManager.executePendingTransactions();
            return true;
        }
        return false;
    }

    /**
     * Prefers the manager's instance under the tab tag, so fragments restored by the system are
     * reused instead of duplicated. The class lookup cannot yield null because navigateTo checks
     * the key first.
     */
    private Fragment findOrCreateFragment(String destination) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(destination);
        if (fragment == null) {
            Class<? extends RouteFragment> fragmentClass = FRAGMENT_CLASSES.get(destination);
            fragment = Fragment.instantiate(activity, fragmentClass.getName());
        }
        return fragment;
    }

    /**
     * Each button routes only when its tab is not current, so taps on the selected tab are ignored
     * and log no statistic event.
     */
    private void initViews() {
        View homeButton = activity.findViewById(R.id.home_navigation_home);
        homeIcon = (ImageView) activity.findViewById(R.id.home_navigation_home_img);
        homeText = (TextView) activity.findViewById(R.id.home_navigation_home_text);
        tabViews.put(TAB_INDEX, homeButton);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.equals(currentTab, TAB_INDEX)) {
                    StatisticUtils.logEvent("navigation_home");
                    Router.getInstance().routeString("rrc://index", RoutingPolicy.OpenMode.INNER);
                }
            }
        });
        View buyButton = activity.findViewById(R.id.home_navigation_buy);
        buyIcon = (ImageView) activity.findViewById(R.id.home_navigation_buy_img);
        buyText = (TextView) activity.findViewById(R.id.home_navigation_buy_text);
        tabViews.put(TAB_CARS, buyButton);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.equals(currentTab, TAB_CARS)) {
                    StatisticUtils.logEvent("navigation_buy");
                    Router.getInstance().routeUri(
                            new CustomURI("rrc://cars")
                                    .addQueryParam("entry", "\u5e95\u90e8\u5bfc\u822a"),
                            RoutingPolicy.OpenMode.INNER);
                }
            }
        });
        View sellButton = activity.findViewById(R.id.home_navigation_sell);
        sellIcon = (ImageView) activity.findViewById(R.id.home_navigation_sell_img);
        sellText = (TextView) activity.findViewById(R.id.home_navigation_sell_text);
        tabViews.put(TAB_SALES, sellButton);
        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.equals(currentTab, TAB_SALES)) {
                    StatisticUtils.logEvent("navigation_sell");
                    Router.getInstance().routeUri(
                            new CustomURI("rrc://sales")
                                    .addQueryParam("fh", "statistics_source_navigation")
                                    .addQueryParam("entry", "\u5e95\u90e8\u5bfc\u822a"),
                            RoutingPolicy.OpenMode.INNER);
                }
            }
        });
        View mineButton = activity.findViewById(R.id.home_navigation_mine);
        mineIcon = (ImageView) activity.findViewById(R.id.home_navigation_mine_img);
        mineText = (TextView) activity.findViewById(R.id.home_navigation_mine_text);
        tabViews.put(TAB_USER, mineButton);
        mineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.equals(currentTab, TAB_USER)) {
                    StatisticUtils.logEvent("navigation_mine");
                    Router.getInstance().routeString("rrc://user", RoutingPolicy.OpenMode.INNER);
                }
            }
        });
        // bottomBackground is shown only while a skin is applied; the three slice views receive
        // the skin's images.
        bottomBackground = activity.findViewById(R.id.home_bottom_navigation_bg);
        bottomBgLeft = (ImageView) activity.findViewById(R.id.home_bottom_navigation_bg_left);
        bottomBgMiddle = (ImageView) activity.findViewById(R.id.home_bottom_navigation_bg_middle);
        bottomBgRight = (ImageView) activity.findViewById(R.id.home_bottom_navigation_bg_right);


        // An empty map means no skin is available, so the resource-based style is used;
        // refreshNavigation repeats this same choice.
        HashMap<String, String[]> skinMap = SkinManager.buildSkinResourceMap();
        if (!skinMap.isEmpty()) {
            applyStyle(skinMap);
        } else {
            applyDefaultStyle();
        }

        // Nothing is selected until the first navigateTo sets the activated flag on one tab.
        for (View tab : tabViews.values()) {
            tab.setActivated(false);
        }
    }


    /**
     * 从皮肤管理器中刷新导航栏
     */
    public void refreshNavigation() {
        // Restyles without touching currentTab or the activated flags, so the selected tab stays
        // marked after a skin change.
        HashMap<String, String[]> skinMap = SkinManager.buildSkinResourceMap();
        if (!skinMap.isEmpty()) {
            applyStyle(skinMap);
        } else {
            applyDefaultStyle();
        }
    }

    /**
     * Hides the skin background rather than clearing its slices, loads the icons from drawable
     * resources, makes the labels visible, and builds their color state list from the menu and
     * main colors.
     */
    public void applyDefaultStyle() {
        bottomBackground.setVisibility(View.GONE);
        homeIcon.setImageResource(R.drawable.home_navigation_home);
        buyIcon.setImageResource(R.drawable.home_navigation_buy);
        sellIcon.setImageResource(R.drawable.home_navigation_sell);
        mineIcon.setImageResource(R.drawable.home_navigation_mine);
        setTextVisibility(View.VISIBLE);
        setTextColor(DrawableUtil.createColorStateList(
                resources.getColor(R.color.menuTextColor),
                resources.getColor(R.color.mainColor500))
        );

    }

    /**
     * 图片字段 ：是否为重复切图 0 : 非 1 : 是
     * 背景图切片1
     * 背景图切片2 (重复切片时，渲染所用样式)
     * 背景图切片3
     * 底栏按钮 :
     * 标识 选中图片 默认图片
     * 首页
     * 买车
     * 卖车
     * 我的
     * <p>
     * 字体颜色 : 是否隐藏  0 : 否 1 : 是
     * 默认字体颜色
     * 选中字体颜色
     */
    public void applyStyle(HashMap<String, String[]> styleMap) {
        // Expects the keys background, home, buy, sold and mine, plus words with a flag and two
        // colors; no null or length checks are made. The sell icon reads the key "sold", not the
        // TAB_SALES value.
        bottomBackground.setVisibility(View.VISIBLE);
        String[] backgroundArray = styleMap.get("background");
        // In the background array, index 0 is the stretch flag, 1 the left slice, 2 the middle
        // slice and 3 the right slice.
        bottomBgLeft.setImageBitmap(ImageLoadHelper.loadFileBitmap(backgroundArray[1]));
        // 0 不需要拉伸 1 需要拉伸
        if (TextUtils.equals("1", backgroundArray[0])) {
            // Only flag "1" sends the middle slice through DrawableUtil's loader; any other value,
            // including empty, wraps the file bitmap in a plain BitmapDrawable.
            bottomBgMiddle.setBackgroundDrawable(DrawableUtil.loadBitmapDrawable(backgroundArray[2]));
        } else {
            bottomBgMiddle.setBackgroundDrawable(new BitmapDrawable(resources,
                    ImageLoadHelper.loadFileBitmap(backgroundArray[2])));
        }
        bottomBgRight.setImageBitmap(ImageLoadHelper.loadFileBitmap(backgroundArray[3]));
        String[] homeButtonArray = styleMap.get("home");
        // Each button array passes its first two entries to createStateDrawable, in the order the
        // Javadoc gives as selected image then default image.
        homeIcon.setImageDrawable(DrawableUtil.createStateDrawable(homeButtonArray[0], homeButtonArray[1]));
        String[] buyButtonArray = styleMap.get("buy");
        buyIcon.setImageDrawable(DrawableUtil.createStateDrawable(buyButtonArray[0], buyButtonArray[1]));
        String[] sellButtonArray = styleMap.get("sold");
        sellIcon.setImageDrawable(DrawableUtil.createStateDrawable(sellButtonArray[0], sellButtonArray[1]));
        String[] mineButtonArray = styleMap.get("mine");
        mineIcon.setImageDrawable(DrawableUtil.createStateDrawable(mineButtonArray[0], mineButtonArray[1]));
        String[]  wordsArray = styleMap.get("words");
        // Flag "1" hides the labels with INVISIBLE, which keeps their layout space. In that case
        // the text colors stay as the previous style left them.
        if (TextUtils.equals("1", wordsArray[0])) {
            setTextVisibility(View.INVISIBLE);
        } else {
            setTextVisibility(View.VISIBLE);
            setTextColor(DrawableUtil.createTextColorStateList(wordsArray[1], wordsArray[2]));
        }
    }

    /**
     * Applies one visibility value to all four labels together.
     */
    private void setTextVisibility(int visibility) {
        homeText.setVisibility(visibility);
        buyText.setVisibility(visibility);
        sellText.setVisibility(visibility);
        mineText.setVisibility(visibility);
    }

    private void setTextColor(ColorStateList colorStateList) {
        homeText.setTextColor(colorStateList);
        buyText.setTextColor(colorStateList);
        sellText.setTextColor(colorStateList);
        mineText.setTextColor(colorStateList);
    }

    /**
     * 底部栏一堆的可设置显示隐藏的view都放在这里面做
     */
    public void setBottomVisibility(int visibility) {
        // Views are looked up on every call, and each is skipped when absent from the layout.
        // bottomBackground and the tab buttons are not touched.
        View divider = activity.findViewById(R.id.home_navigation_divider);
        if (divider != null) {
            divider.setVisibility(visibility);
        }
        View menu = activity.findViewById(R.id.home_bottom_navigation_menu);
        if (menu != null) {
            menu.setVisibility(visibility);
        }
        View bg = activity.findViewById(R.id.home_bottom_navigation_background);
        if (bg != null) {
            bg.setVisibility(visibility);
        }
    }

    /**
     * Replaces any previous listener; passing null disables the callback.
     */
    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    /**
     * 导航切换后的回调接口。
     */
    public interface NavigationListener {
        void onNavigate(String destination);
    }
}
