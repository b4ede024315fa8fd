package com.zaldevan.carapp.business.installment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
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
import com.zaldevan.carapp.testing.LoggedOut;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * J34: the loan entry of a car's detail page opens the installment page; submitting asks for a
 * login, then the questionnaire, and the answers give a loan amount with matching cars.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallmentTest {

    /** The pages a test opened; closed after it, so none stays in the app's page tracker. */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void loggedOut() {
        LoggedOut.ensure();
    }

    @After
    public void closePages() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    static void click(View view) {
        // the app's double-tap guard counts from a zero clock under test
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    /** Opens rrc://car/<id> and taps its loan entry; returns the intent it starts. */
    static Intent installmentFromDetail(String carId) {
        assertTrue(Router.getInstance().routeString("rrc://car/" + carId, RoutingPolicy.OpenMode.INNER));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<DetailPageActivity> detail = Robolectric.buildActivity(DetailPageActivity.class, intent).setup();
        opened.add(detail);
        final DetailPageActivity page = detail.get();
        assertTrue("loan entry shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View credit = page.findViewById(R.id.credit_button);
                return credit != null && credit.isShown();
            }
        }));
        click(page.findViewById(R.id.credit_button));
        final Intent[] next = new Intent[1];
        Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(page).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertNotNull("installment page started", next[0]);
        // the detail page goes to the background as the installment page opens
        opened.remove(detail);
        detail.pause().stop().destroy();
        assertEquals(InstallmentActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Logs in through the login dialog on screen. */
    static void logInThroughDialog(final String phone) {
        Dialog login = ShadowDialog.getLatestDialog();
        assertNotNull(login);
        ((EditText) login.findViewById(R.id.info_submit_phone_input)).setText(phone);
        click(login.findViewById(R.id.info_submit_send_sms));
        assertTrue("SMS code sent", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestCarApp.backend().smsCode(phone) != null;
            }
        }));
        ((EditText) login.findViewById(R.id.info_submit_verify_code_input)).setText(TestCarApp.backend().smsCode(phone));
        click(login.findViewById(R.id.info_submit_submit));
        assertTrue("logged in", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.getInstance().isLogin();
            }
        }));
    }

    /** Answers one question of the form: taps it and picks the option. */
    static void answer(Dialog form, int id, int option) {
        click(form.findViewById(id));
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        shadowOf(list).performItemClick(option);
    }

    static Dialog waitDialogWith(final int id) {
        final Dialog[] found = new Dialog[1];
        assertTrue("dialog with view " + id, Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                found[0] = d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
                return found[0] != null;
            }
        }));
        return found[0];
    }

    static boolean hasFlowDiagram(View view) {
        if (view instanceof InstallmentFlowDiagram) {
            return view.isShown() && view.getHeight() > 0;
        }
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
        ActivityController<InstallmentActivity> controller = Robolectric.buildActivity(InstallmentActivity.class, intent).setup();
        opened.add(controller);
        InstallmentActivity page = controller.get();
        assertTrue(((TextView) page.findViewById(R.id.installment_title)).getText().length() > 0);
        // the page shows the loan's steps
        assertTrue(hasFlowDiagram(page.getWindow().getDecorView()));

        click(page.findViewById(R.id.submit));
        logInThroughDialog("13912340034");

        // a first-time user gets the questionnaire
        Dialog form = waitDialogWith(R.id.vocation);
        answer(form, R.id.vocation, 0);
        answer(form, R.id.monthly_income, 3);
        answer(form, R.id.credit_card, 0);
        answer(form, R.id.social_insurance, 0);
        answer(form, R.id.house_loan_condition, 1);
        click(form.findViewById(R.id.installment_submit));

        Dialog result = waitDialogWith(R.id.installment_recommend);
        SimpleListView cars = (SimpleListView) result.findViewById(R.id.installment_recommend);
        assertTrue("recommended cars", cars.getChildCount() > 2);
        String title = ((TextView) result.findViewById(R.id.installment_recommend_title)).getText().toString();
        assertTrue(title, title.matches(".*\\d.*"));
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
        opened.add(controller);
        InstallmentActivity page = controller.get();
        click(page.findViewById(R.id.submit));
        logInThroughDialog("13912340037");

        Dialog form = waitDialogWith(R.id.vocation);
        answer(form, R.id.vocation, 3);
        answer(form, R.id.monthly_income, 0);
        answer(form, R.id.credit_card, 1);
        answer(form, R.id.social_insurance, 1);
        answer(form, R.id.house_loan_condition, 1);
        click(form.findViewById(R.id.installment_submit));

        Dialog notice = waitDialogWith(R.id.button);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.installmentFailNoticeH1),
                ((TextView) notice.findViewById(R.id.title)).getText().toString());
        assertTrue(form.isShowing());
        click(notice.findViewById(R.id.button));
        Intent call = shadowOf(page).getNextStartedActivity();
        assertNotNull("loan line called", call);
        assertTrue(call.getDataString(), call.getDataString().startsWith("tel:"));
    }
}
