/*
 * Bottom dialog content for typing a question, with a send button, a text input, a warning tip and
 * a word counter, reporting to a QuestionInputListener. On show it loads the listener's draft and
 * opens the keyboard. Each text change re-runs updateWordCount() to set the send button state and
 * show or hide the counter. Sending submits the trimmed text and dismisses, and every dismissal
 * saves the trimmed text back as the draft.
 */
package com.zaldevan.carapp.detailpage.question;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.SoftInputUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.dialog.BaseDialogContent;

/**
 * 底部弹出的问题提交对话框
 */
public class QuestionPopup extends BaseDialogContent {

    /**
     * Above this many characters the tip and counter appear; above MAX_LENGTH sending is disabled.
     */
    private static final int WARN_LENGTH = 180;

    private static final int MAX_LENGTH = 200;

    /**
     * INPUT EditText
     */
    private EditText inputView;

    /**
     * 发送按钮
     */
    private TextView sendButton;

    /**
     * 字数超出提醒的提示 View
     */
    private View tipView;

    /**
     * 字数统计
     */
    private TextView wordCountView;
    private final int enabledColor;
    private final int disabledColor;
    private final String wordCountFormat;

    /**
     * 问题输入监听器
     */
    @Nullable
    private QuestionInputListener listener;

    /**
     * Colors and the counter format are read once, at construction.
     */
    public QuestionPopup(@Nullable QuestionInputListener listener) {
        super();
        setDialogSize(DialogSize.BOTTOM);
        enabledColor = DisplayUtils.getColor(R.color.mainColor500);
        disabledColor = DisplayUtils.getColor(R.color.black_26);
        wordCountFormat = DisplayUtils.getString(R.string.detail_question_popup_word_count_pattern);
        this.listener = listener;
    }

    @Override
    public int isReady() {
        return R.layout.detail_question_popup;
    }

    @Override
    public void bindDialog(final Dialog dialog) {
        super.bindDialog(dialog);
        // Tapping outside closes the popup, which still saves the draft through the dismiss
        // listener.
        dialog.setCanceledOnTouchOutside(true);

        sendButton = (TextView) dialog.findViewById(R.id.detail_question_send);
        inputView = (EditText) dialog.findViewById(R.id.detail_question_input);
        wordCountView = (TextView) dialog.findViewById(R.id.detail_question_word_count);
        tipView = dialog.findViewById(R.id.detail_question_tip);

        sendButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                StatisticUtils.logEvent("detail_page_question_input_send_clicked");
                if (listener != null) {
                    // The text is trimmed before submitting, while the length limits count
                    // untrimmed characters.
                    listener.onSubmit(inputView.getText().toString().trim());
                }
                dialog.dismiss();
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no op
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateWordCount(s);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (listener != null) {
                    String draft = listener.getDraft();
                    // 在 setText 的时候，会同步触发 afterTextChanged()，所以不需要主动调用 updateWordCount()
                    inputView.setText(draft);
                    // The cursor is placed after the draft, so getDraft() must not return null
                    // here.
                    inputView.setSelection(draft.length());
                }
                SoftInputUtils.showSoftInput(inputView);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    // This also runs after a send, so the sent text is saved as the draft as well.
                    listener.saveDraft(inputView.getText().toString().trim());
                }
            }
        });
    }

    /**
     * 对字数进行提醒，以及对"发送"按钮进行颜色变更
     */
    private void updateWordCount(@NonNull CharSequence s) {
        int length = s.length();
        // Sending is allowed for 1 to 200 characters; 0 or 201 characters disable the button.
        if (length != 0 && length <= MAX_LENGTH) {
            sendButton.setEnabled(true);
            sendButton.setTextColor(enabledColor);
        } else {
            sendButton.setEnabled(false);
            sendButton.setTextColor(disabledColor);
        }

        // Example: at 190 characters the tip and counter show, the counter uses the disabled color
        // and sending is still allowed; at 205 characters the counter switches to the enabled
        // color and sending is disabled.
        if (length <= WARN_LENGTH) {
            tipView.setVisibility(View.INVISIBLE);
            wordCountView.setVisibility(View.INVISIBLE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            wordCountView.setVisibility(View.VISIBLE);
            wordCountView.setText(String.format(wordCountFormat, length, MAX_LENGTH));
            wordCountView.setTextColor(length <= MAX_LENGTH? disabledColor : enabledColor);
        }
    }

    /**
     * Implemented by the caller to keep a draft between openings and to receive the submitted
     * text.
     */
    public interface QuestionInputListener {

        /**
         * 获取草稿
         */
        String getDraft();

        /**
         * 提交问题
         */
        void onSubmit(String question);

        /**
         * 保存草稿
         */
        void saveDraft(String draft);
    }
}
