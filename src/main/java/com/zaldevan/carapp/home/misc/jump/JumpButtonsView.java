/*
 * Binds two home buttons, left and right, to the first two valid JumpInfo entries and routes their
 * clicks. bindViews must run first: it finds the views, fills the buttons array in left-then-right
 * order and sets one shared click listener. bindButtons then sets each button's title, subtitle
 * and a pressed/unpressed background built from the entry's colors. startAnimation plays a frame
 * animation on the right button's image.
 */
package com.zaldevan.carapp.home.misc.jump;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.infoc.EventTracker;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.ValidationUtil;
import com.zaldevan.carapp.util.ViewUtil;
import com.zaldevan.carapp.util.image.ImageOptions;

import java.util.List;

public class JumpButtonsView {
    private static final int BUTTON_COUNT = 2;

    private Context context;

    private View leftButton;

    private View rightButton;

    private View leftDefaultContent;

    private View rightDefaultContent;

    private ImageView rightAnimation;

    /**
     * Index 0 is the left button and 1 the right; both stay null until bindViews runs.
     */
    private JumpButton[] buttons = new JumpButton[BUTTON_COUNT];

    private final DisplayImageOptions displayOptions = ImageOptions.undiskOptions();

    private static final String COLOR_PREFIX = "#";

    private static final String SELL_URI = "rrc://sales?fh=statistics_source_jump_button";

    public JumpButtonsView() {
    }

    public void bindViews(View view) {
        context = view.getContext();
        Resources resources = view.getResources();

        JumpButton leftButton = new JumpButton();
        this.leftButton = leftButton.container = (ViewGroup) view.findViewById(R.id.left_jump_button);
        leftButton.titleView = (TextView) view.findViewById(R.id.left_jump_button_title);
        leftButton.subtitleView = (TextView) view.findViewById(R.id.left_jump_button_subtitle);
        leftButton.defaultBackground = resources.getDrawable(
                R.drawable.common_main_button_pressed_btn_bg);
        leftButton.container.setOnClickListener(clickListener);
        buttons[0] = leftButton;

        JumpButton rightButton = new JumpButton();
        this.rightButton = rightButton.container =
                (ViewGroup) view.findViewById(R.id.right_jump_button);
        rightButton.titleView = (TextView) view.findViewById(R.id.right_jump_button_title);
        rightButton.subtitleView = (TextView) view.findViewById(R.id.right_jump_button_subtitle);
        rightButton.defaultBackground = resources.getDrawable(R.drawable.home_sell_button_bg);
        rightButton.container.setOnClickListener(clickListener);
        buttons[1] = rightButton;

        leftDefaultContent = view.findViewById(R.id.left_jump_button_default_content);
        rightDefaultContent = view.findViewById(R.id.right_jump_button_default_content);
        rightAnimation = (ImageView) view.findViewById(R.id.right_jump_button_animation);
    }

    /**
     * Entries pass through ValidationUtil.removeInvalidModels first. If fewer than BUTTON_COUNT
     * remain, both buttons stay as they were, and entries past the second are ignored.
     */
    public void bindButtons(@Nullable List<JumpInfo> jumpInfos) {
        ValidationUtil.removeInvalidModels(jumpInfos);
        if (jumpInfos != null && jumpInfos.size() >= BUTTON_COUNT) {
            for (int i = 0; i < BUTTON_COUNT; ++i) {
                bindButton(buttons[i], jumpInfos.get(i));
            }
        }
    }

    /**
     * A null entry leaves the button as it was; otherwise its background, title and subtitle are
     * all replaced.
     */
    private void bindButton(JumpButton button, @Nullable JumpInfo model) {
        if (model != null) {
            // Colors arrive without the '#', e.g. "FF5500" is parsed as "#FF5500". If either color
            // fails to parse, the button's default drawable is used.
            Integer up = parseColorOrNull(COLOR_PREFIX + model.press_up_color);
            Integer down = parseColorOrNull(COLOR_PREFIX + model.press_down_color);
            Drawable drawable;
            // A state list needs both colors, so one bad color falls back to the whole default
            // drawable rather than mixing a default and a custom color.
            if (up == null || down == null) {
                drawable = button.defaultBackground;
            } else {
                StateListDrawable normalDrawable = new StateListDrawable();
                drawable = normalDrawable;

                ColorDrawable normalUp = new ColorDrawable(up);
                ColorDrawable normalDown = new ColorDrawable(down);

                // StateListDrawable matches states in the order they were added, and the empty set
                // matches any state, so the pressed entry must come first or it would never show.
                normalDrawable.addState(new int[]{android.R.attr.state_pressed}, normalDown);
                normalDrawable.addState(new int[0], normalUp);
            }

            ViewUtil.setViewBackground(button.container, drawable);
            button.titleView.setText(model.title);
            button.subtitleView.setText(model.desc);
        }
    }

    /**
     * FormatUtils.parseColor is tried first, and a result of -1 is taken as failure.
     * Color.parseColor is then tried; it throws IllegalArgumentException on text it cannot read,
     * which becomes null here.
     */
    @Nullable
    private static Integer parseColorOrNull(String code) {
        int color = FormatUtils.parseColor(code);
        if (color == -1) {
            try {
                return Color.parseColor(code);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return color;
    }

    /**
     * Buttons are told apart by view id. Each click is reported under the same event name to both
     * analytics trackers, then routed inside the app: the left button to the car list route and
     * the right to SELL_URI.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_jump_button:
                    MobclickAgent.onEvent(CarApp.getInstance(), "home_buy_car_click"); // 首页买车点击
                    new EventTracker("home_buy_car_click").report();
                    Router.getInstance().routeString("rrc://cars#quick_pick", RoutingPolicy.OpenMode.INNER);
                    break;
                case R.id.right_jump_button:
                    MobclickAgent.onEvent(CarApp.getInstance(), "home_sell_car_click"); // 首页卖车点击
                    new EventTracker("home_sell_car_click").report();
                    Router.getInstance().routeString(SELL_URI, RoutingPolicy.OpenMode.INNER);
                    break;
            }
        }
    };

    /**
     * Does nothing before bindViews. If the image does not already hold an AnimationDrawable, the
     * animation resource is loaded first. A running animation is left alone, so repeated calls do
     * not restart it.
     */
    public void startAnimation() {
        if (rightAnimation != null) {
            Drawable drawable = rightAnimation.getDrawable();
            if (!(drawable instanceof AnimationDrawable)) {
                rightAnimation.setImageResource(R.drawable.nav_sell_animation);
                drawable = rightAnimation.getDrawable();
            }
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            }
        }
    }

    /**
     * View handles and the default background for one button, filled in by bindViews.
     */
    private static class JumpButton {

        ViewGroup container;

        TextView titleView;

        TextView subtitleView;

        Drawable defaultBackground;

        String colorCode;

    }
}
