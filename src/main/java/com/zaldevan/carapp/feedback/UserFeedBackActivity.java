/*
 * Shows the feedback conversation and lets the user send new feedback along with a contact phone.
 * onCreate wires up the views, registers with EventDispatcher and asks FeedBackManager for the
 * conversation. The reply arrives as a FetchResult on onEventMainThread, which fills the adapter
 * and, when the field is empty, the phone field. submit builds a Feedback and a Contact from the
 * inputs, hands them to the manager and appends the message locally. The from extra is read once
 * in onCreate and becomes the title of every feedback sent.
 */
package com.zaldevan.carapp.feedback;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.SoftInputUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 意见反馈页: 显示与客服的历史对话, 可填写反馈内容和联系电话后提交.
 * 由 rrc://feedback 或反馈入口(extra feed_back_from: mine/home)打开.
 */
public class UserFeedBackActivity extends BaseActivity {
    /**
     * Intent extra key. Its value is stored in from and sent as the feedback title, with null sent
     * as an empty string.
     */
    public static final String EXTRA_FEED_BACK_FROM = "feed_back_from";

    /**
     * requestType of the conversation load, echoed back in FeedBackManager.FetchResult.
     */
    private static final int REQUEST_CONVERSATIONS = 1;

    /**
     * Minute precision on a 24-hour clock; this text is what the row's time field shows.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

    private EditText contentInput;
    private EditText phoneInput;
    private final ConversationAdapter adapter = new ConversationAdapter();

    @Nullable
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        // Guards against a null intent; a missing extra also leaves from null.
        from = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_FEED_BACK_FROM);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.feedback_title);
        titleBar.setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.feedback_list);
        listView.setAdapter(adapter);
        contentInput = (EditText) findViewById(R.id.feedback_content);
        phoneInput = (EditText) findViewById(R.id.feedback_phone);
        findViewById(R.id.feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Paired with the unregister in onDestroy.
        EventDispatcher.register(this);
        // Issued after registering, so a result posted by the manager can reach onEventMainThread.
        FeedBackManager.getInstance().fetchConversations(REQUEST_CONVERSATIONS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher.unregister(this);
    }

    /**
     * An empty content is not sent. The sent text is added to the conversation at once, because
     * the manager reports no result for a submit.
     */
    private void submit() {
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(R.string.feedback_content_empty);
            return;
        }

        FeedBackManager.Feedback feedback = new FeedBackManager.Feedback();
        feedback.content = content;
        feedback.sender = FeedBackManager.SENDER_USER;
        feedback.title = from == null ? "" : from;
        // A new SimpleDateFormat is made on each submit, in the device locale, and the stamp is
        // the local send time rather than one from the server.
        feedback.timestamp = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(new Date());
        FeedBackManager.Contact contact = new FeedBackManager.Contact();
        contact.phone = phoneInput.getText().toString().trim();
        FeedBackManager.getInstance().submitFeedback(feedback, contact);

        adapter.add(feedback);
        contentInput.setText("");
        // Hides the keyboard after clearing the content; the phone field is kept, so the next
        // submit reuses it.
        SoftInputUtils.hideSoftInput(contentInput);
        ToastUtil.showToast(R.string.feedback_submitted);
    }

    public void onEventMainThread(FeedBackManager.FetchResult result) {
        // Only the conversation load's result is handled; any other requestType returns at once.
        if (result.requestType != REQUEST_CONVERSATIONS) {
            return;
        }
        if (!result.success) {
            ToastUtil.showToast(R.string.common_network_error_retry);
            return;
        }
        // A null list keeps the rows already shown; a non-null list, even an empty one, replaces
        // them.
        if (result.conversations != null) {
            adapter.setItems(result.conversations);
        }
        // The phone the service knows is filled in only when the user has typed none.
        if (TextUtils.isEmpty(phoneInput.getText()) && !TextUtils.isEmpty(result.contact.phone)) {
            phoneInput.setText(result.contact.phone);
        }
    }

    @Override
    protected String[] getExtraPageNames() {
        // Two extra page names, one in Chinese and one in English, returned to BaseActivity.
        return new String[]{"意见反馈", "feedback"};
    }

    /**
     * User messages and service replies use their own row layouts.
     */
    private static class ConversationAdapter extends BaseAdapter {
        /**
         * setItems copies the given list into this one, so later changes to the caller's list do
         * not show here.
         */
        private final List<FeedBackManager.Feedback> items = new ArrayList<>();

        void setItems(@NonNull List<FeedBackManager.Feedback> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        void add(@NonNull FeedBackManager.Feedback feedback) {
            items.add(feedback);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public FeedBackManager.Feedback getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids do not stay with an item across setItems.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two types, 0 for user rows and 1 for service rows, so ListView hands getView only a
            // recycled view of the same layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).sender == FeedBackManager.SENDER_SERVICE ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as it is. Its layout matches because getItemViewType picks
            // the same layout for the same type.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        getItemViewType(position) == 1 ? R.layout.feedback_item_service
                                : R.layout.feedback_item_user, parent, false);
            }
            FeedBackManager.Feedback feedback = getItem(position);
            ((TextView) convertView.findViewById(R.id.feedback_item_content)).setText(feedback.content);
            ((TextView) convertView.findViewById(R.id.feedback_item_time)).setText(feedback.timestamp);
            return convertView;
        }
    }
}
