/*
 * Binds the detail page's question field to the question popup. Clicking the field opens the popup
 * with a listener that reads the current draft, writes the draft back into the field when the
 * popup closes, and submits a question appointment through the controller. The draft lives in this
 * class's question field. bind() registers on the event bus and unbind() must be called to
 * unregister; while bound, a ClearQuestionEvent with its flag set empties the draft.
 */
package com.zaldevan.carapp.detailpage.question;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.question.QuestionAppoint;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

/**
 * 详情页的问题输入区域，同时负责与下级弹窗交互，提交问题。
 */
public class QuestionFieldBinder {

    /**
     * 实际的输入区域视图
     */
    @Nullable
    private TextView fieldView;

    /**
     * Pattern格式
     */
    private String patternFormat;

    /**
     * 用户的提问
     */
    private String question;

    public QuestionFieldBinder() {
        patternFormat = DisplayUtils.getString(R.string.detail_question_field_pattern);
    }

    /**
     * 绑定提问区域的视图，并注册事件总线。解绑时调用 unbind()
     */
    public void bind(@NonNull final TextView fieldView,
                     @NonNull final String question,
                     @NonNull final DetailPageController controller) {
        final QuestionPopup.QuestionInputListener listener = new QuestionPopup.QuestionInputListener() {
            @Override
            public String getDraft() {
                // Returns an empty string instead of null, because the popup calls length() on the
                // draft.
                return TextUtils.isEmpty(QuestionFieldBinder.this.question) ?
                        "" : QuestionFieldBinder.this.question;
            }

            @Override
            public void onSubmit(String text) {
                if (!TextUtils.isEmpty(text)) {
                    // Here question is the bind() argument, not the draft field; the submitted
                    // text is sent along with it.
                    controller.appoint(new QuestionAppoint(question, text));
                }
            }

            @Override
            public void saveDraft(String draft) {
                if (TextUtils.isEmpty(draft)) {
                    fieldView.setText("");
                } else {
                    fieldView.setText(Html.fromHtml(String.format(patternFormat, draft), null, null));
                }
                // The draft is stored even when empty, so the next opening of the popup starts
                // blank.
                QuestionFieldBinder.this.question = draft;
            }
        };
        fieldView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                StatisticUtils.logEvent("detail_page_question_field_clicked");
                controller.showQuestionPopup(listener);
            }
        });
        this.fieldView = fieldView;
        // 注册事件总线
        EventDispatcher.register(this);
    }

    public void unbind() {
        // 取消事件总线
        EventDispatcher.unregister(this);
        this.fieldView = null;
    }

    /**
     * 请求清空提问区域中的数据。
     */
    public void onEventMainThread(ClearQuestionEvent event) {
        // Does nothing after unbind(), because fieldView is null by then.
        if (fieldView != null && event.clearRequested) {
            question = "";
            fieldView.setText("");
        }
    }
}
