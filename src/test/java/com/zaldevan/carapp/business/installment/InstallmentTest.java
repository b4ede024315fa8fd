/*
 * Robolectric tests of the loan flow that starts on a car's detail page. installmentFromDetail
 * routes to the car, waits for the loan entry, taps it, captures the intent for the installment
 * page and closes the detail page; each test then builds that page from the intent. Submitting
 * while logged out brings up the login dialog. After login, the questionnaire is filled in through
 * answer, which taps a field and picks a position in the list dialog it opens. One test checks the
 * loan summary, the step diagram, the recommended cars and a single recorded submission; the other
 * picks answers that get no loan and checks the call button on the failure notice.
 */
package com.zaldevan.carapp.business.installment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.installment.presentation.InstallmentActivity;
import com.zaldevan.carapp.business.installment.view.InstallmentFlowDiagram;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.detailpage.DetailPageActivity;
import com.zaldevan.carapp.home.SimpleListView;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.testing.Login;
import com.zaldevan.carapp.testing.OpenPages;
import com.zaldevan.carapp.testing.Taps;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.TestCarApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The loan entry of a car's detail page opens the installment page; submitting asks for a
 * login, then the questionnaire, and the answers give a loan amount with matching cars.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallmentTest {

    @Before
    public void loggedOut() {
        // A login left over from an earlier test would skip the login dialog that both tests
        // expect after tapping submit.
        Login.logOut();
    }

    @After
    public void closePages() {
        // Pages registered through OpenPages.started are closed, so none stays in front for the
        // next test.
        OpenPages.closeAll();
    }

    /** Opens rrc://car/<id> and taps its loan entry; returns the intent it starts. */
    static Intent installmentFromDetail(String carId) {
        assertTrue(Router.getInstance().routeString("rrc://car/" + carId, RoutingPolicy.OpenMode.INNER));
        // The router starts the detail page through the application, so its intent is on the
        // application's shadow rather than on an activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<DetailPageActivity> detail = Robolectric.buildActivity(DetailPageActivity.class, intent).setup();
        OpenPages.started(detail);
        final DetailPageActivity page = detail.get();
        assertTrue("loan entry shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View credit = page.findViewById(R.id.credit_button);
                // isShown is true only when the button and all its ancestors are visible, so this
                // waits until the entry is really on screen, not just inflated.
                return credit != null && credit.isShown();
            }
        }));
        Taps.tap(page.findViewById(R.id.credit_button));
        final Intent[] next = new Intent[1];
        // The installment page is started by the detail activity itself, so that activity's shadow
        // is polled; the result is checked by the assertNotNull below, which gives a clearer
        // message.
        Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(page).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertNotNull("installment page started", next[0]);
        // the detail page goes to the background as the installment page opens
        OpenPages.close(detail);
        // The class is checked after closing, so a wrong page still leaves the detail page closed.
        assertEquals(InstallmentActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Answers one question of the form: taps it and picks the option. */
    static void answer(Dialog form, int id, int option) {
        Taps.tap(form.findViewById(id));
        // The tapped field opens a pick list as the newest dialog; performItemClick selects by
        // zero-based position, e.g. option 3 of monthly_income is its fourth entry.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        shadowOf(list).performItemClick(option);
    }

    static Dialog waitDialogWith(final int id) {
        final Dialog[] found = new Dialog[1];
        assertTrue("dialog with view " + id, Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Only the latest dialog is looked at: it must be showing and hold the view, so a
                // matching dialog covered by a newer one does not count.
                found[0] = d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
                return found[0] != null;
            }
        }));
        return found[0];
    }

    static boolean hasFlowDiagram(View view) {
        if (view instanceof InstallmentFlowDiagram) {
            // Counts only a diagram that is visible and has been given height by layout.
            return view.isShown() && view.getHeight() > 0;
        }
        // Depth-first search of the view tree that stops at the first visible diagram.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasFlowDiagram(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void loginQuestionnaireAndLoanResult() {
        Intent intent = installmentFromDetail("10002");
        // Building from the captured intent hands the page the extras the detail page set for the
        // car.
        ActivityController<InstallmentActivity> controller = Robolectric.buildActivity(InstallmentActivity.class, intent).setup();
        OpenPages.started(controller);
        InstallmentActivity page = controller.get();
        assertTrue(((TextView) page.findViewById(R.id.installment_title)).getText().length() > 0);
        // the car's down payment and price in 万, the months and the monthly fee in yuan
        assertEquals("首付2.3万 车价7.8万",
                ((TextView) page.findViewById(R.id.instalment_down_payment_info)).getText().toString());
        assertEquals("36期", ((TextView) page.findViewById(R.id.installment_periods)).getText().toString());
        assertEquals("月供1648元", ((TextView) page.findViewById(R.id.period_payment)).getText().toString());
        // the page shows the loan's steps
        assertTrue(hasFlowDiagram(page.getWindow().getDecorView()));

        // Logged out, the submit tap opens the login dialog, which logInOnDialog fills in with
        // this phone.
        Taps.tap(page.findViewById(R.id.submit));
        Login.logInOnDialog(ShadowDialog.getLatestDialog(), "13912340034");

        // a first-time user gets the questionnaire
        Dialog form = waitDialogWith(R.id.vocation);
        // Each number is a zero-based position in that field's pick list.
        answer(form, R.id.vocation, 0);
        answer(form, R.id.monthly_income, 3);
        answer(form, R.id.credit_card, 0);
        answer(form, R.id.social_insurance, 0);
        answer(form, R.id.house_loan_condition, 1);
        Taps.tap(form.findViewById(R.id.installment_submit));

        Dialog result = waitDialogWith(R.id.installment_recommend);
        SimpleListView cars = (SimpleListView) result.findViewById(R.id.installment_recommend);
        // SimpleListView holds its cars as child views, so more than two children means at least
        // three cars.
        assertTrue("recommended cars", cars.getChildCount() > 2);
        String title = ((TextView) result.findViewById(R.id.installment_recommend_title)).getText().toString();
        // The title must contain a digit, the loan amount, without fixing its value.
        assertTrue(title, title.matches(".*\\d.*"));
        // Exactly one installment_extra submission is recorded for this phone, so the answers were
        // sent once.
        assertEquals(1, TestCarApp.backend().submissions("13912340034", "installment_extra").size());
    }

    /**
     * The evaluation rule: the lowest income without social insurance gets no loan, which shows
     * the failure notice (no result page) whose button calls the loan line.
     */
    @Test
    public void unmatchedAnswersShowFailNoticeWithCall() {
        Intent intent = installmentFromDetail("10001");
        ActivityController<InstallmentActivity> controller = Robolectric.buildActivity(InstallmentActivity.class, intent).setup();
        OpenPages.started(controller);
        InstallmentActivity page = controller.get();
        Taps.tap(page.findViewById(R.id.submit));
        // A different phone from the first test, so this is also a first-time user who gets the
        // questionnaire.
        Login.logInOnDialog(ShadowDialog.getLatestDialog(), "13912340037");

        Dialog form = waitDialogWith(R.id.vocation);
        answer(form, R.id.vocation, 3);
        // Option 0 is the lowest income; together with option 1 for social insurance, it falls
        // under the no-loan rule named above.
        answer(form, R.id.monthly_income, 0);
        answer(form, R.id.credit_card, 1);
        answer(form, R.id.social_insurance, 1);
        answer(form, R.id.house_loan_condition, 1);
        Taps.tap(form.findViewById(R.id.installment_submit));

        // The notice is found by its button; a result page would hold installment_recommend
        // instead.
        Dialog notice = waitDialogWith(R.id.button);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.installmentFailNoticeH1),
                ((TextView) notice.findViewById(R.id.title)).getText().toString());
        // When the evaluation fails, the form stays open beneath the notice.
        assertTrue(form.isShowing());
        Taps.tap(notice.findViewById(R.id.button));
        // The call is started from the installment page, so its shadow holds the intent, whose
        // data is a tel: URI.
        Intent call = shadowOf(page).getNextStartedActivity();
        assertNotNull("loan line called", call);
        assertTrue(call.getDataString(), call.getDataString().startsWith("tel:"));
    }
}
