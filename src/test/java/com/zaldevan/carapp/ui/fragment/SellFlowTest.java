package com.zaldevan.carapp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.selladditional.DirectInspectFragment;
import com.zaldevan.carapp.business.selladditional.SellAdditionalInfoActivity;
import com.zaldevan.carapp.business.selladditional.SellCertificationPrepareActivity;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.testing.OpenPages;
import com.zaldevan.carapp.testing.Taps;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.TestCarApp;
import com.google.gson.JsonObject;
import com.zaldevan.carapp.ui.activity.HomeActivity;
import com.zaldevan.carapp.ui.listbuy.RubiconBrandListActivity;
import com.zaldevan.carapp.view.viewflow.ViewFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Sell tab's phone form places a presale order, the supplement form follows, the
 * backend offers a direct inspection, and booking it opens the document-preparation page.
 */
@RunWith(RobolectricTestRunner.class)
public class SellFlowTest {

    /**
     * PHONE is typed into the form, expected in the intents' mobile_number extras and used as the
     * key for the backend's submissions. MODEL is both the type row matched in the brand dialog
     * and the value expected on screen and in the submitted car_model.
     */
    static final String PHONE = "13912340033";
    static final String MODEL = "2019款 1.6L 自动舒适版";

    /** Opens the Sell tab as rrc://sales does and returns its fragment. */
    public static SellFragment openSellTab() {
        // routeString returns whether the route was handled, and that result is asserted.
        assertTrue(Router.getInstance().routeString("rrc://sales?fh=test", RoutingPolicy.OpenMode.INNER));
        // The router starts HomeActivity from the application, so the intent is taken from the
        // application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        final HomeActivity home = OpenPages.started(Robolectric.buildActivity(HomeActivity.class, intent).setup()).get();
        // A one-slot array lets the anonymous Callable hand its result back, since it can only
        // capture final locals.
        final SellFragment[] found = new SellFragment[1];
        assertTrue("sell tab shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every fragment is scanned on each poll; if more than one visible SellFragment
                // exists, the last one in the list is kept.
                for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                    if (f instanceof SellFragment && f.isVisible()) {
                        found[0] = (SellFragment) f;
                    }
                }
                return found[0] != null;
            }
        }));
        return found[0];
    }

    /** Types the phone into the top form and taps its button. */
    static void submitTopForm(SellFragment sell, String phone) {
        View root = sell.getView();
        ((EditText) root.findViewById(R.id.sell_phone_edt1)).setText(phone);
        Taps.tap(root.findViewById(R.id.sell_order_btn));
    }

    /**
     * Clicks a freshly inflated row, so only a click listener set on the row view itself fires,
     * not the ListView's item-click listener.
     */
    static void clickRow(ListView list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** Waits until a row of the list shows {@code text} in its view {@code id}; returns its position. */
    static int rowOf(final ListView list, final int id, final String text) {
        // -1 means no match yet. The loop stops at the first match, so the lowest matching
        // position is returned.
        final int[] found = {-1};
        assertTrue(text + " listed", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getCount() && found[0] < 0; i++) {
                    // Rows come from adapter.getView with no convertView, so each position's view
                    // is built whether or not it is laid out on screen.
                    View v = list.getAdapter().getView(i, null, list).findViewById(id);
                    if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                        found[0] = i;
                    }
                }
                return found[0] >= 0;
            }
        }));
        return found[0];
    }

    /**
     * The result of Waits.until is ignored, so this returns null if nothing was started and
     * callers assert on it. Each intent read from the shadow is also removed from its queue.
     */
    static Intent waitStarted(final android.content.ContextWrapper from) {
        final Intent[] next = new Intent[1];
        Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Taps option {@code index} of the single-choice dialog on screen. */
    static void choose(int index) {
        // Whatever dialog was shown last is used, so the dialog for the row just tapped must be
        // the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
        shadowOf(list).performItemClick(index);
        Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }

    @After
    public void tearDown() {
        // Runs after each test, closing the pages that were opened through OpenPages.started.
        OpenPages.closeAll();
    }

    @Test
    public void phoneOrderSupplementInspectionAndCertification() {
        SellFragment sell = openSellTab();
        ((android.widget.RadioButton) sell.getView().findViewById(R.id.second_hand_car)).setChecked(true);
        submitTopForm(sell, PHONE);

        // The supplement form is started from the activity that hosts the sell tab, so that
        // activity's shadow is polled.
        Intent additional = waitStarted(sell.getActivity());
        assertNotNull("supplement form opened", additional);
        assertEquals(SellAdditionalInfoActivity.class.getName(), additional.getComponent().getClassName());
        assertEquals(PHONE, additional.getStringExtra("mobile_number"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.second_hand_car),
                additional.getStringExtra("follow_plan"));

        // the supplement form, filled as a user does
        final SellAdditionalInfoActivity form = OpenPages.started(Robolectric.buildActivity(SellAdditionalInfoActivity.class, additional)
                .setup()).get();
        // The form's fields live in the fragment placed in common_fl, so every later field is
        // found under this root.
        View root = form.getSupportFragmentManager().findFragmentById(R.id.common_fl).getView();
        Taps.tap(root.findViewById(R.id.brand_item));
        Intent brandList = waitStarted(form);
        assertNotNull(brandList);
        // the brand page as a user works it: 大众, then 速腾, then a type in the dialog
        RubiconBrandListActivity brands = OpenPages.started(Robolectric.buildActivity(RubiconBrandListActivity.class,
                brandList).setup()).get();
        // The brand rows are held by the first child of the list_filter_brand_lv container.
        ListView brandRows = (ListView) ((ViewGroup) brands.findViewById(R.id.list_filter_brand_lv)).getChildAt(0);
        int dazhong = rowOf(brandRows, R.id.major_list_item_name, "大众");
        // The tap goes to the row's major_list_item_info view, not to the row itself.
        Taps.tap(brandRows.getAdapter().getView(dazhong, null, brandRows).findViewById(R.id.major_list_item_info));
        ListView series = (ListView) brands.findViewById(R.id.list_filter_series_lv);
        shadowOf(series).performItemClick(rowOf(series, R.id.secondary_list_item_name, "速腾"));
        ListView types = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.vehicle_type_list)).getChildAt(0);
        int type = rowOf(types, R.id.vehicle_type_list_item_name, MODEL);
        Taps.tap(types.getAdapter().getView(type, null, types).findViewById(R.id.vehicle_type_list_item_name));
        // Picking a type finishes the brand page. Its result code and intent are then passed to
        // the form through receiveResult, because Robolectric does not carry results between
        // activities that were built separately.
        assertTrue(brands.isFinishing());
        shadowOf(form).receiveResult(brandList, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
        assertEquals(MODEL, ((TextView) root.findViewById(R.id.brand)).getText().toString());
        ((EditText) root.findViewById(R.id.mileage_info_edt)).setText("3.5");
        Taps.tap(root.findViewById(R.id.car_city_item));
        Intent cityList = waitStarted(form);
        assertNotNull(cityList);
        // The city page is never built: the form gets RESULT_OK directly with province and city
        // both set to 北京, and that value later shows as the inspection city.
        shadowOf(form).receiveResult(cityList, Activity.RESULT_OK,
                new Intent().putExtra("param_province", "北京").putExtra("param_city", "北京"));
        Taps.tap(root.findViewById(R.id.transfer_count_item));
        choose(0);
        Taps.tap(root.findViewById(R.id.licensed_date_picker));
        // The picker is confirmed with whatever date it shows by default, so only the format of
        // the result is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // the picked year and month show in the row
        String licensed = ((TextView) root.findViewById(R.id.licensed_date_info)).getText().toString();
        // Year and month with their units, with a one- or two-digit month, e.g. 2024年3月.
        assertTrue(licensed, licensed.matches("\\d{4}年\\d{1,2}月"));
        Taps.tap(root.findViewById(R.id.car_condition_item));
        choose(1);
        // The backend's answer to this submit decides what comes next; this test expects the
        // direct-inspection offer.
        Taps.tap(root.findViewById(R.id.submit));

        // the backend offers a direct inspection: the form swaps in the inspection page
        final DirectInspectFragment[] inspect = new DirectInspectFragment[1];
        // The form replaces the fragment in common_fl, so the container is polled until it holds a
        // DirectInspectFragment that already has its view.
        assertTrue("direct inspection offered", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = form.getSupportFragmentManager().findFragmentById(R.id.common_fl);
                inspect[0] = f instanceof DirectInspectFragment ? (DirectInspectFragment) f : null;
                return inspect[0] != null && inspect[0].getView() != null;
            }
        }));
        final View page = inspect[0].getView();
        assertEquals("北京", ((TextView) page.findViewById(R.id.inspect_city)).getText().toString());
        // a time slot, the district and street, and an address from the suggestions
        ViewGroup slots = (ViewGroup) page.findViewById(R.id.simple_grid_layout);
        // At least one slot must exist. The first enabled slot is tapped and disabled ones are
        // skipped; if none is enabled, nothing is tapped.
        assertTrue("time slots shown", slots.getChildCount() > 0);
        for (int i = 0; i < slots.getChildCount(); i++) {
            if (slots.getChildAt(i).isEnabled()) {
                Taps.tap(slots.getChildAt(i));
                break;
            }
        }
        // The location row is tapped again on each poll until a showing dialog with a view_flow
        // appears, because the districts may not have loaded yet.
        assertTrue("districts loaded", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Taps.tap(page.findViewById(R.id.inspect_location));
                return ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().findViewById(R.id.view_flow) != null
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        }));
        ViewFlow flow = (ViewFlow) ShadowDialog.getLatestDialog().findViewById(R.id.view_flow);
        // Page 0 of the ViewFlow lists districts and page 1 lists streets; clicking the first row
        // of each gives the district text 朝阳 followed by 朝阳街道一.
        clickRow((ListView) flow.getAdapter().getView(0, null, flow), 0);
        clickRow((ListView) flow.getAdapter().getView(1, null, flow), 0);
        assertEquals("朝阳朝阳街道一", ((TextView) page.findViewById(R.id.district)).getText().toString());
        Taps.tap(page.findViewById(R.id.extra_address));
        Dialog suggestions = ShadowDialog.getLatestDialog();
        ((EditText) suggestions.findViewById(R.id.map_suggestion_input)).setText("朝阳");
        final ListView found = (ListView) suggestions.findViewById(R.id.map_suggestion_list);
        // Suggestions arrive after the input changes, so the check waits for the list to fill
        // before its first row is clicked.
        assertTrue("suggestions listed", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return found.getAdapter().getCount() > 0;
            }
        }));
        clickRow(found, 0);
        assertEquals("朝阳区", ((TextView) page.findViewById(R.id.extra_address)).getText().toString());
        Taps.tap(page.findViewById(R.id.submit));

        // The certification page is started from the application, not from the form, so the
        // application's shadow is polled.
        Intent certification = waitStarted(RuntimeEnvironment.getApplication());

        assertNotNull("certification page opened", certification);
        assertEquals(SellCertificationPrepareActivity.class.getName(), certification.getComponent().getClassName());
        assertEquals(PHONE, certification.getStringExtra("mobile_number"));
        assertTrue(certification.getStringExtra("inspect_address").contains("朝阳区"));
        assertTrue(form.isFinishing());
        // the backend kept the order, the car's details and the inspection booking
        assertEquals(1, TestCarApp.backend().submissions(PHONE, "c1").size());
        List<JsonObject> extra = TestCarApp.backend().submissions(PHONE, "c1_extra");
        assertEquals(2, extra.size());
        assertEquals("朝阳", extra.get(0).get("inspect_district").getAsString());
        assertTrue(extra.get(0).has("inspect_datetime"));
        // the supplement carried the brand, series and type picked on the brand page
        assertEquals("大众", extra.get(1).get("brand").getAsString());
        assertEquals("速腾", extra.get(1).get("car_series").getAsString());
        assertEquals(MODEL, extra.get(1).get("car_model").getAsString());
        assertEquals("111", extra.get(1).get("model_id").getAsString());
    }

    /**
     * The phone rule and the captcha path of the order form: a malformed number is refused
     * without a request; a repeat order from one phone is asked for the picture's code, a wrong
     * code is refused and the right one places the order.
     */
    @Test
    public void malformedPhoneRefusedAndRepeatOrderAnswersCaptcha() {
        // A phone other than PHONE, so this test's submission counts are about this phone only.
        final String phone = "13912340036";
        SellFragment sell = openSellTab();
        submitTopForm(sell, "12345678901");
        // The main looper is run until idle so that the toast for the refused number is posted
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The toast uses its own view, and the message is read from that view's main_title.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sell_wrong_number),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.main_title)).getText().toString());
        assertTrue(sell.getView().findViewById(R.id.sell_order_btn).isEnabled());

        submitTopForm(sell, phone);
        assertNotNull("first order opens the supplement form", waitStarted(sell.getActivity()));
        // The first order from this phone needs no captcha and is recorded once.
        assertEquals(1, TestCarApp.backend().submissions(phone, "c1").size());

        // the same phone again: the backend wants the captcha
        submitTopForm(sell, phone);
        final Dialog[] captcha = new Dialog[1];
        assertTrue("captcha asked", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // A dialog counts only while it is showing and has the code input. The wait also
                // needs the backend to have issued a code for this phone.
                captcha[0] = d != null && d.isShowing() && d.findViewById(R.id.verify_code_input) != null ? d : null;
                return captcha[0] != null && TestCarApp.backend().captchaCode(phone) != null;
            }
        }));
        String right = TestCarApp.backend().captchaCode(phone);
        // The wrong code always differs from the right one: 1111 if the right code is 0000,
        // otherwise 0000.
        String wrong = right.equals("0000") ? "1111" : "0000";
        ((EditText) captcha[0].findViewById(R.id.verify_code_input)).setText(wrong);
        Taps.tap(captcha[0].findViewById(R.id.common_submit_submit));
        final TextView hint = (TextView) captcha[0].findViewById(R.id.verify_code_error_hint);
        assertTrue("wrong code refused", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hint.isShown() && hint.getText().length() > 0;
            }
        }));
        // After a wrong code the dialog stays open and no second order is recorded.
        assertTrue(captcha[0].isShowing());
        assertEquals(1, TestCarApp.backend().submissions(phone, "c1").size());

        // a wrong code gets a new picture: its code is the one to send
        right = TestCarApp.backend().captchaCode(phone);
        ((EditText) captcha[0].findViewById(R.id.verify_code_input)).setText(right);
        Taps.tap(captcha[0].findViewById(R.id.common_submit_submit));
        // The right code places the order, and the supplement form is started again from the sell
        // tab's activity.
        Intent again = waitStarted(sell.getActivity());
        assertNotNull("order placed after the captcha", again);
        assertEquals(SellAdditionalInfoActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(!captcha[0].isShowing());
        // The captcha dialog is closed, and the phone now has two order records.
        assertEquals(2, TestCarApp.backend().submissions(phone, "c1").size());
    }
}
