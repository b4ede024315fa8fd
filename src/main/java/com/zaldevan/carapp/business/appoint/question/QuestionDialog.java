/*
 * Shows the question appointment dialog, bound to a QuestionPresenter created in the constructor.
 * show sets the title and description and picks direct submission for logged-in users, or the
 * dialog otherwise. It then hands the request to the presenter, whose setRequest acts on that
 * mode. When the view is ready, a panel showing the question text is added to the submit view. On
 * dismissal a toast reports the result, and a ClearQuestionEvent carrying the result is posted.
 */
package com.zaldevan.carapp.business.appoint.question;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.business.appoint.presenter.AppointSubmitter;
import com.zaldevan.carapp.business.appoint.presenter.BaseAppointView;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.detailpage.question.ClearQuestionEvent;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.ToastUtil;

public class QuestionDialog extends BaseAppointView<QuestionAppoint> {

    public QuestionDialog(@NonNull Activity activity) {
        super(activity);
        attachPresenter(new QuestionPresenter());
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        if (null != submitView) {
            // Passing submitView as parent with attachToRoot false gives the panel its layout
            // params without attaching it, because addExtraView adds it.
            View questionView = LayoutInflater.from(submitView.getContext()).inflate(R.layout.detail_appoint_question_extra, submitView, false);
            submitView.addExtraView(questionView);
            TextView question = (TextView) questionView.findViewById(R.id.detail_appoint_question_extra_content);
            question.setText(presenter.getRequest().getQuestion());
        }
    }

    @Override
    public void show(@NonNull QuestionAppoint request) {
        super.show(request);
        setTitle(DisplayUtils.getString(R.string.clue_car_consult));
        setDesc(DisplayUtils.getString(R.string.appoint_question_dialog_desc));
        // The mode must be set before setRequest below, since the presenter's setRequest switches
        // on it to submit at once or to open the dialog.
        request.setDisplayMode(UserSession.getInstance().isLogin() ? AppointRequest.DisplayMode.DIRECT : AppointRequest.DisplayMode.SHOW_DIALOG);
        // 显示之前更新一下请求
        if (null != presenter) {
            ((AppointSubmitter) presenter).setRequest(request);
        }
    }

    @Override
    public void dismissAndReset(boolean result) {
        super.dismissAndReset(result);
        if (result) {
            ToastUtil.showSuccessToast(R.string.submit_success);
        } else {
            ToastUtil.showFailToast(R.string.common_submit_failed);
        }
        // 发送带提交结果的事件，通知清空提问数据
        EventDispatcher.post(new ClearQuestionEvent(result));
    }
}
