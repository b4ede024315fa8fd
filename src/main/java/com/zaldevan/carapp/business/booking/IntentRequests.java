package com.zaldevan.carapp.business.booking;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.zaldevan.carapp.business.appoint.IntentInfo;
import com.zaldevan.carapp.business.buyextra.BuyExtraFunc;
import com.zaldevan.carapp.business.buyextra.LoginCheckFunc;
import com.zaldevan.carapp.business.buyextra.ResultDialogFunc;
import com.zaldevan.carapp.business.c2additional.result.SeeCarResult;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.DialogUtil;

import rx.c.o;
import rx.d_2;
import rx.j_2;
import rx.k_2;

/**
 * Request chains shared by the booking presenters.
 */
public class IntentRequests {

    /**
     * Order matters: BuyExtraFunc runs on info first. Its SeeCarResult is then wrapped with phone
     * and source for LoginCheckFunc, and the checked data goes to ResultDialogFunc.
     */
    public static d_2 submitIntent(BaseActivity activity, @NonNull final IntentInfo info) {
        return d_2.b(info)
                .n(new BuyExtraFunc(activity))
                .r(new o<SeeCarResult, LoginCheckFunc.Request<SeeCarResult>>() {
                    @Override
                    public LoginCheckFunc.Request<SeeCarResult> a(SeeCarResult seeCarResult) {
                        // phone and submit source come from info, not from the BuyExtraFunc
                        // result.
                        return new LoginCheckFunc.Request<>(info.getPhone(),
                                info.getSubmitSource(), seeCarResult);
                    }
                })
                .n(new LoginCheckFunc(activity))
                .r(new o<LoginCheckFunc.Result<SeeCarResult>, SeeCarResult>() {
                    @Override
                    public SeeCarResult a(LoginCheckFunc.Result<SeeCarResult> seeCarResults) {
                        // A failed check, or a success without data, hands null on to
                        // ResultDialogFunc.
                        if (seeCarResults.isSuccess() && seeCarResults.getData() != null) {
                            return seeCarResults.getData();
                        } else {
                            return null;
                        }
                    }
                })
                .n(new ResultDialogFunc(activity))
                .v();
    }

    /**
     * Login check only, with no BuyExtraFunc step. The title and message dialog appears only for a
     * successful result. The return value is what the presenters store as their subscription.
     */
    public static k_2 submitAndNotify(final FragmentActivity activity, String phone, String source, final CharSequence title, final CharSequence message) {
        return d_2.b(new LoginCheckFunc.Request<SeeCarResult>(phone, source, null))
                .n(new LoginCheckFunc(activity))
                .v()
                .b(new j_2() {
                    @Override
                    public void a_(Object o) {
                        if ((o instanceof LoginCheckFunc.Result) && ((LoginCheckFunc.Result) o).isSuccess()) {
                            DialogUtil.showMessageDialog(activity, true, title, message);
                        }
                    }

                    @Override
                    public void a(Throwable throwable) {

                    }

                    @Override
                    public void l_() {

                    }
                });

    }
}
