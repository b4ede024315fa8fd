/*
 * Drives each booking entry of the detail page the way a user would and checks what the backend
 * records for it. Each test opens a car with DetailPageActivityTest.openCar, clicks an entry
 * button, gets the CommonSubmitView of the dialog it opened, types a phone (and price or
 * question), clicks submit, then polls the backend for records filed under that phone and kind.
 * Every test uses its own phone number, so records left by other tests never reach its counts.
 * Main-looper time is advanced by hand to let show listeners, delayed dialogs and the submit
 * button's double-click guard run out.
 */
package com.zaldevan.carapp.detailpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.google.gson.JsonObject;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.submit.view.CommonSubmitView;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.TestCarApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Bookings made on the detail page reach the backend, with its rules on repeats and prices. */
@RunWith(RobolectricTestRunner.class)
public class DetailBookingTest {

    /**
     * The server the test app submits to; assertions read what it stored through
     * submissions(phone, kinds) and the captcha it issued through captchaCode(phone).
     */
    private final BackendServer backend = TestCarApp.backend();

    /** The submit form of the dialog just opened, once the dialog has shown (its show listener ran). */
    private static CommonSubmitView submitViewOf(Dialog dialog) {
        // A null dialog means the click opened nothing; failing here names that, instead of a
        // NullPointerException further down.
        assertNotNull("dialog shown", dialog);
        // Advancing the main looper 600 ms runs posted work, including the dialog's show listener,
        // before the form is looked up inside it.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        CommonSubmitView view = (CommonSubmitView) dialog.findViewById(R.id.common_submit);
        assertNotNull(view);
        return view;
    }

    /**
     * Polls until at least count records of the given kinds exist for the phone; the result of
     * Waits.until is ignored, so on a timeout the list returned is just shorter and the caller's
     * size assertion is what fails.
     */
    private List<JsonObject> waitForRecords(final String phone, final int count, final String... kinds) {
        Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.submissions(phone, kinds).size() >= count;
            }
        });
        // Queries once more instead of keeping the polled list, so the caller gets the latest
        // records, which may be more than count.
        return backend.submissions(phone, kinds);
    }

    /** The submit button takes no second click within half a second (of the app's clock). */
    private static void pauseBetweenClicks() {
        // 600 ms of main-looper time is past the 500 ms guard, so the next click on the submit
        // button is taken.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }

    /** Whether the view or one of its children shows the text (the app's toasts have their own view). */
    private static boolean showsText(View view, String text) {
        // Only an exact match of the whole text counts, not a substring.
        if (view instanceof android.widget.TextView
                && text.equals(((android.widget.TextView) view).getText().toString())) {
            return true;
        }
        // Searches depth-first through the children and stops at the first view that matches.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clicks the form's own button, so the view's checks and click guard run as they would on a
     * device.
     */
    private static void submit(CommonSubmitView view) {
        view.findViewById(R.id.common_submit_submit).performClick();
    }

    @Test
    public void consultAppointmentIsRecorded() {
        DetailPageActivity page = DetailPageActivityTest.openCar("10003");
        View header = DetailPageActivityTest.showAllRows(page)[0];
        // The dial button in the header row's price analysis opens the consult booking dialog.
        header.findViewById(R.id.price_analysis_desc_normal_price_dial).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CommonSubmitView view = submitViewOf(dialog);
        view.setPhone("13911110001");
        submit(view);
        List<JsonObject> records = waitForRecords("13911110001", 1, "appointment");
        assertEquals(1, records.size());
        assertEquals("10003", records.get(0).get("car_id").getAsString());
        // appointment_type tells the backend which entry the booking came from.
        assertEquals("detail_appointment", records.get(0).get("appointment_type").getAsString());
        // not logged in: the login check of the intent chain asks for it
        final Dialog booking = dialog;
        // Waits for a showing dialog other than the booking one; the outcome is checked only by
        // the next assertion, which requires just that the latest dialog changed.
        Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest != booking && latest.isShowing();
            }
        });
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
    }

    @Test
    public void repeatedAppointmentAsksForCaptcha() {
        DetailPageActivity page = DetailPageActivityTest.openCar("10004");
        View header = DetailPageActivityTest.showAllRows(page)[0];
        String phone = "13911110002";
        header.findViewById(R.id.price_analysis_desc_normal_price_dial).performClick();
        CommonSubmitView view = submitViewOf(ShadowDialog.getLatestDialog());
        view.setPhone(phone);
        submit(view);
        // The first booking must be stored before the second click, or the backend would not see
        // the second one as a repeat.
        waitForRecords(phone, 1, "appointment");

        // The same button clicked again opens a new dialog, so its form is looked up afresh.
        header.findViewById(R.id.price_analysis_desc_normal_price_dial).performClick();
        final Dialog second = ShadowDialog.getLatestDialog();
        view = submitViewOf(second);
        view.setPhone(phone);
        submit(view);
        final CommonSubmitView shown = view;
        // The verify-code view turns visible only once the backend has refused the repeat and
        // asked for a captcha.
        assertTrue("captcha asked", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.findViewById(R.id.common_submit_verify_code).getVisibility() == View.VISIBLE;
            }
        }));
        // The refused repeat left no record: the count stays at 1.
        assertEquals(1, backend.submissions(phone, "appointment").size());
        // The code the backend issued to this phone, typed into the form as a user would.
        String code = backend.captchaCode(phone);
        assertNotNull(code);
        ((com.zaldevan.carapp.business.verifycode.view.VerifyCodeView) view.findViewById(R.id.common_submit_verify_code))
                .setVerifyCodeInput(code);
        // The earlier submit on this form may still sit in the guard window, which would swallow
        // this click.
        pauseBetweenClicks();
        submit(view);
        assertEquals(2, waitForRecords(phone, 2, "appointment").size());
    }

    @Test
    public void priceDropReminderIsRecorded() {
        DetailPageActivity page = DetailPageActivityTest.openCar("10005");
        // The hover button opens the price-drop reminder form.
        page.findViewById(R.id.appoint_hover).performClick();
        CommonSubmitView view = submitViewOf(ShadowDialog.getLatestDialog());
        view.setPhone("13911110003");
        submit(view);
        List<JsonObject> records = waitForRecords("13911110003", 1, "appointment");
        assertEquals(1, records.size());
        assertEquals("price_remind", records.get(0).get("appointment_type").getAsString());
        // The reminder carries the owner's price along with the booking.
        assertTrue(records.get(0).has("owner_price"));
    }

    @Test
    public void offerFarBelowAskingIsRefused() {
        DetailPageActivity page = DetailPageActivityTest.openCar("10003");
        page.findViewById(R.id.detail_bargain).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        CommonSubmitView view = submitViewOf(dialog);
        view.setPhone("13911110005");
        // below 80% of the asking 5.1
        view.setPrice("2.0");
        submit(view);
        // the detail page's offer (status 1, slider) closes on a too-low answer
        assertTrue("offer dialog closed", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        }));
        // No bargain record was stored for the refused offer.
        assertEquals(0, backend.submissions("13911110005", "bargain").size());
    }

    @Test
    public void welcomeGiftIsClaimed() {
        DetailPageActivity page = DetailPageActivityTest.openCar("10007");
        // A one-element array lets the Callable hand the dialog it found back to the test.
        final Dialog[] gift = new Dialog[1];
        assertTrue("welcome gift shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the main looper one second so the delayed gift dialog gets
                // posted; polling goes on until Waits.until gives up.
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                Dialog d = ShadowDialog.getLatestDialog();
                // The submit form inside the dialog tells the gift dialog apart from any other
                // dialog.
                if (d != null && d.isShowing() && d.findViewById(R.id.common_submit) != null) {
                    gift[0] = d;
                    return true;
                }
                return false;
            }
        }));
        CommonSubmitView view = submitViewOf(gift[0]);
        view.setPhone("13911110006");
        submit(view);
        List<JsonObject> records = waitForRecords("13911110006", 1, "activity_timelimit_appointment");
        assertEquals("10007", records.get(0).get("car_id").getAsString());
        // the claim answered: the gift dialog closes and the intent chain's login check follows
        assertTrue("login check after the claim", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest instanceof com.zaldevan.carapp.business.login.LoginDialog && latest.isShowing();
            }
        }));
        // The gift dialog itself has closed after the claim.
        assertTrue(!gift[0].isShowing());
    }

    @Test
    public void questionToSellerIsRecorded() {
        DetailPageActivity page = DetailPageActivityTest.openCar("10008");
        View summary = DetailPageActivityTest.showAllRows(page)[1];
        summary.findViewById(R.id.question_field).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull("question popup", popup);
        // 100 ms of main-looper time lets the popup's posted work run before its input is filled.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        ((android.widget.EditText) popup.findViewById(R.id.detail_question_input)).setText("有没有泡过水？");
        // Sending the question opens a separate submit form dialog, which the next line picks up
        // as the latest dialog.
        popup.findViewById(R.id.detail_question_send).performClick();
        CommonSubmitView view = submitViewOf(ShadowDialog.getLatestDialog());
        view.setPhone("13911110007");
        submit(view);
        List<JsonObject> records = waitForRecords("13911110007", 1, "appointment");
        assertEquals(1, records.size());
        assertEquals("10008", records.get(0).get("car_id").getAsString());
        // The question text reaches the backend unchanged as quiz_description.
        assertEquals("有没有泡过水？", records.get(0).get("quiz_description").getAsString());
    }

    /** The offer is recorded and opens the C2 supplement form, which asks for a viewing time before it submits. */
    @Test
    public void offerIsRecordedThenSupplementFormAsksForTimeAndSubmits() {
        // the licensed city and address given on an earlier visit, kept by the app
        com.zaldevan.carapp.data.buyextra.BuyIntentRepository.getInstance().saveLicensedCity("上海");
        // Both values are saved before the page opens; licensed_city in the c2_extra record
        // checked below comes from here.
        com.zaldevan.carapp.data.buyextra.BuyIntentRepository.getInstance().saveC2Address("苏州市姑苏区人民路1号");
        DetailPageActivity page = DetailPageActivityTest.openCar("10009");
        page.findViewById(R.id.detail_bargain).performClick();
        CommonSubmitView offer = submitViewOf(ShadowDialog.getLatestDialog());
        offer.setPhone("13911110008");
        // 10009 asks 7.7 (80% is 6.16)
        offer.setPrice("7.0");
        submit(offer);
        List<JsonObject> offers = waitForRecords("13911110008", 1, "bargain");
        assertEquals(1, offers.size());
        // The price is stored as the string typed, "7.0".
        assertEquals("7.0", offers.get(0).get("price").getAsString());
        final DetailPageActivity host = page;
        // The supplement form is added as the page's first fragment; the wait lasts until its view
        // exists.
        assertTrue("C2 supplement form", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !host.getSupportFragmentManager().getFragments().isEmpty()
                        && host.getSupportFragmentManager().getFragments().get(0).getView() != null;
            }
        }));
        View form = host.getSupportFragmentManager().getFragments().get(0).getView();
        // no viewing time picked: refused before sending
        form.findViewById(R.id.submit).performClick();
        // Idling lets the posted toast appear before it is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The toast's custom view is searched, since its text is not on the toast itself.
        assertTrue(showsText(org.robolectric.shadows.ShadowToast.getLatestToast().getView(), "请选择看车时间"));
        // Lets the guard window pass so the next submit click is not dropped.
        pauseBetweenClicks();
        // The refused submit sent nothing for this phone.
        assertEquals(0, backend.submissions("13911110008", "c2_extra").size());
        // "let the call centre arrange the time"
        form.findViewById(R.id.connect_call_center_container).performClick();
        form.findViewById(R.id.submit).performClick();
        List<JsonObject> records = waitForRecords("13911110008", 1, "c2_extra");
        assertEquals(1, records.size());
        assertEquals("10009", records.get(0).get("car_id").getAsString());
        assertEquals("上海", records.get(0).get("licensed_city").getAsString());
        // 10009 is 国六, which Shanghai takes: the viewing result dialog follows
        assertTrue("result dialog", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes once the form fragment has gone or any dialog is showing.
                return host.getSupportFragmentManager().getFragments().isEmpty()
                        || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        }));
    }
}
