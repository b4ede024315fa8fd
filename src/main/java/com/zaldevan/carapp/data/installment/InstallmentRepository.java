/*
 * Builds installment requests and returns them as Rx observables. fetchInstallmentBase sends the
 * mobile number, car id and amount to the base installment address. fetchInstallmentDetail sends
 * those plus the applicant's job, salary, credit, social security and housing values to the extra
 * address. Each request gets a new session id from the request sender, the id of the page in the
 * foreground, and a flag allowing a verify code to be shown.
 */
package com.zaldevan.carapp.data.installment;

import android.support.v4.util.ArrayMap;

import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.request.RequestSender;
import com.zaldevan.carapp.request.ViewInfo;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.util.LogUtil;

import java.util.Map;

import rx.Observable;

public class InstallmentRepository {
    private static final String TAG = "InstallmentRepository";

    /**
     * Single instance created when the class loads; the private constructor stops other code from
     * making more.
     */
    private static final InstallmentRepository INSTANCE = new InstallmentRepository();

    public static InstallmentRepository getInstance() {
        return INSTANCE;
    }

    private InstallmentRepository() {

    }

    private static final String MOBILE_NUMBER_KEY = "mobile_number";
    private static final String RRC_ID_KEY = "rrc_id";
    private static final String AMOUNT_KEY = "amount";
    private static final String WORKED_IN_KEY = "worked_in";
    private static final String SALARY_KEY = "salary";
    private static final String CREDIT_KEY = "credit";
    private static final String SOCIAL_SECURITY_KEY = "social_security";
    private static final String HOUSING_KEY = "housing";


    /**
     * The amount arrives here as a string, while the request object stores it as a float.
     */
    public Observable<InstallmentBaseResponse> fetchInstallmentBase(final String mobileNumber, final String rrcId, final String amount) {
        final Map<String, String> params = new ArrayMap<>();
        params.put(MOBILE_NUMBER_KEY, mobileNumber);
        params.put(RRC_ID_KEY, rrcId);
        params.put(AMOUNT_KEY, amount);
        // The view id is whichever page is in the foreground at call time, not necessarily the
        // page that started the request.
        final ViewInfo viewInfo = new ViewInfo();
        viewInfo.sessionId = RequestSender.getInstance().nextId();
        viewInfo.viewId = PageLifecycleTracker.getInstance().getForegroundPageId();
        viewInfo.needShowVerifyCode = true;
        // Replies are parsed into InstallmentBaseResponse.
        return ApiUrls.observe(ApiUrls.installmentBaseUrl, params, null, 1, InstallmentBaseResponse.class, viewInfo);
    }

    public Observable<InstallmentEvaluatedResponse> fetchInstallmentDetail(final InstallmentRequest request) {
        final Map<String, String> params = new ArrayMap<>();
        params.put(MOBILE_NUMBER_KEY, request.mobileNumber);
        params.put(RRC_ID_KEY, request.rrcId);
        // String.valueOf on a float adds a decimal part, so an amount of 50000 is sent as
        // "50000.0".
        params.put(AMOUNT_KEY, String.valueOf(request.amount));
        // Any value whose setter was never called is sent as "0", the int default.
        params.put(WORKED_IN_KEY, String.valueOf(request.workedIn));
        params.put(SALARY_KEY, String.valueOf(request.salary));
        params.put(CREDIT_KEY, String.valueOf(request.credit));
        params.put(SOCIAL_SECURITY_KEY, String.valueOf(request.socialSecurity));
        params.put(HOUSING_KEY, String.valueOf(request.housing));

        // Logs the assembled parameter map under this class's tag before the request is built.
        LogUtil.logValue(TAG, params);

        final ViewInfo viewInfo = new ViewInfo();
        viewInfo.sessionId = RequestSender.getInstance().nextId();
        viewInfo.viewId = PageLifecycleTracker.getInstance().getForegroundPageId();
        viewInfo.needShowVerifyCode = true;
        // Replies are parsed into InstallmentEvaluatedResponse, whose validity requires evaluation
        // data.
        return ApiUrls.observe(ApiUrls.installmentExtraUrl, params, null, 1, InstallmentEvaluatedResponse.class, viewInfo);
    }

    /**
     * Common request fields with setters only; fetchInstallmentDetail reads the fields directly.
     */
    public static class BaseInstallmentRequest {
        protected String mobileNumber;
        protected String rrcId;
        protected float amount;

        public void setMobileNumber(final String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public void setRrcId(final String rrcId) {
            this.rrcId = rrcId;
        }

        public void setAmount(final float amount) {
            this.amount = amount;
        }
    }

    /**
     * Adds the applicant's answers as ints, each 0 until its setter is called.
     */
    public static class InstallmentRequest extends BaseInstallmentRequest {
        private int workedIn;
        private int salary;
        private int credit;
        private int socialSecurity;
        private int housing;

        public void setWorkedIn(final int workedIn) {
            this.workedIn = workedIn;
        }

        public void setSalary(final int salary) {
            this.salary = salary;
        }

        public void setCredit(final int credit) {
            this.credit = credit;
        }

        public void setSocialSecurity(final int socialSecurity) {
            this.socialSecurity = socialSecurity;
        }

        public void setHousing(final int housing) {
            this.housing = housing;
        }
    }
}
