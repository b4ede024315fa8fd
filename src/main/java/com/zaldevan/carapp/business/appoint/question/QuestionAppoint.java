/*
 * Builds the appointment request for a question about a car, carrying the question text along with
 * the fields its parent request takes. When the user is logged in, the contact number comes from
 * the session; otherwise an empty string is passed.
 */
package com.zaldevan.carapp.business.appoint.question;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.business.appoint.AppointConstants;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.data.user.UserSession;

/**
 * 提问预约请求
 */
public class QuestionAppoint extends AppointRequest {
    private String question;

    public QuestionAppoint(String carId, String question) {
        super(carId, AppointQuestionConfig.pageName, "detailpage_question_pos_1",
                AppointConstants.AppointType.QUESTION,
                UserSession.getInstance().isLogin() ? (UserSession.getInstance().getLoginPhoneNum()) : "");
        this.question = question;
    }

    /**
     * Returns an empty string in place of null, so the dialog can hand it straight to a text view.
     */
    @NonNull
    public String getQuestion() {
        return question == null ? "" : question;
    }
}
