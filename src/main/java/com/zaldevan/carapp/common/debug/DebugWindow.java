/*
 * Floating debug overlay that lists logged entries newest first and shows the params JSON of the
 * entry tapped. register subscribes to settings changes and page lifecycle events. The window is
 * added to the WindowManager the first time it must be shown. After that it is only switched
 * between visible and invisible, and it is removed once no activity is left. addLog stores the
 * entry in a LimitedLinkedList sized by MAX_LOG_COUNT, and refreshes the list only while the
 * window exists. rootView and logAdapter are set together in updateVisibility and setupViews, and
 * cleared together in dismiss.
 */
package com.zaldevan.carapp.common.debug;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.collection.LimitedLinkedList;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.model.pagetype.PageContainer;
import com.zaldevan.carapp.settings.SettingChangedEvent;
import com.zaldevan.carapp.settings.SettingsManager;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.JsonUtil;

import java.util.Map;

public class DebugWindow {

    /**
     * Capacity handed to the LimitedLinkedList that holds the entries.
     */
    private static final int MAX_LOG_COUNT = 15;

    /**
     * Null while no window is attached.
     */
    @Nullable
    private View rootView;

    /**
     * Null whenever rootView is null. In that case addLog only stores the entry.
     */
    @Nullable
    private LogAdapter logAdapter;

    private DebugEventListener eventListener = new DebugEventListener();

    /**
     * Outlives dismiss, so entries logged while no window exists show up once the window is
     * created again.
     */
    @NonNull
    private LimitedLinkedList<LogEntry> logs = new LimitedLinkedList<LogEntry>(MAX_LOG_COUNT, true);

    /**
     * Holder class, so the instance is built on the first getInstance call.
     */
    private static final class InstanceHolder {
        public static final DebugWindow INSTANCE = new DebugWindow();
    }

    private DebugWindow(){
    }

    public static DebugWindow getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void register() {
        EventDispatcher.register(eventListener);
        PageLifecycleTracker.getInstance().addListener(new PageLifecycleTracker.LifecycleListener() {
            @Override
            public void onPageCreatedEvent(@NonNull PageContainer container) {
                // do nothing
            }

            @Override
            public void onPageDetachedEvent(@NonNull PageContainer container) {
                // Removes the overlay when the last activity detaches, so it does not outlive the
                // app's screens.
                if (PageLifecycleTracker.getInstance().getActivityCount() == 0) {
                    dismiss();
                }
            }

            @Override
            public void onForegroundSwitched(long durationInMilliseconds) {
            }

            @Override
            public void onPageStatusChanged(@NonNull PageContainer container, int status) {
                if (SettingsManager.getInstance().isDebugFloatWindow()) {
                    // Acts only while the debug float window setting is on. Status 4 hides the
                    // window unless some page is still in the foreground. Status 2 shows the
                    // window, creating it if needed.
                    if (status == 4) {
                        if (!PageLifecycleTracker.getInstance().hasForegroundPage()) {
                            updateVisibility(false);
                        }
                    } else if (status == 2) {
                        updateVisibility(true);
                    }
                }
            }
        });
    }

    public void addLog(@NonNull LogEntry entry) {
        logs.add(entry);
        if (logAdapter != null) {
            logAdapter.notifyDataSetChanged();
        }
    }

    private void dismiss() {
        if (rootView != null) {
            WindowManager wm = (WindowManager)CarApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
            // The view is removed from the WindowManager before the references are dropped;
            // otherwise the window would stay on screen with nothing pointing to it.
            wm.removeView(rootView);
            rootView = null;
            logAdapter = null;
        }
    }

    private void updateVisibility(boolean visible) {
        // With no window, hiding does nothing and showing creates the window. With a window, only
        // its visibility changes, so a hidden window stays attached as INVISIBLE.
        if (rootView == null) {
            if (visible) {
                // A system alert type floats above other windows and needs the overlay permission.
                // FLAG_NOT_FOCUSABLE leaves key input to the windows behind it.
                WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );

                windowParams.gravity = Gravity.LEFT;

                LayoutInflater infl = (LayoutInflater) CarApp.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                WindowManager wm = (WindowManager)CarApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
                // Inflated with no parent because the view is the root of its own window.
                rootView = infl.inflate(R.layout.debug, null);
                wm.addView(rootView, windowParams);
                // Runs after addView and creates logAdapter, which addLog then refreshes.
                setupViews(rootView);
            }
        } else {
            rootView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void setupViews(@NonNull View view) {
        // The log panel that the switch toggles between VISIBLE and GONE.
        final View logView = view.findViewById(R.id.statistic_log);
        ListView menuList = (ListView) view.findViewById(R.id.statistic_menu);
        final TextView contentView = (TextView) view.findViewById(R.id.statistic_log_content);

        View logSwitchView = view.findViewById(R.id.statistic_log_switch);
        logSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logView.getVisibility() == View.VISIBLE) {
                    logView.setVisibility(View.GONE);
                } else {
                    logView.setVisibility(View.VISIBLE);
                }
            }
        });

        logAdapter = new LogAdapter();
        menuList.setAdapter(logAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns Object, so the type is checked before the cast.
                if (logAdapter.getItem(position) instanceof LogEntry) {
                    contentView.setText(((LogEntry) logAdapter.getItem(position)).query);
                }
            }
        });
    }

    private class LogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return logs.size();
        }

        @Override
        public Object getItem(int position) {
            // Reverses the order: with 3 entries, position 0 reads index 2 and position 2 reads
            // index 0, so the last stored entry shows at the top.
            return logs.get(getCount() - 1 - position);
        }

        @Override
        public long getItemId(int position) {
            // Position serves as the id, so an entry's id changes when a new entry is added and
            // every row shifts.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);
            if (!(item instanceof LogEntry)) {
                convertView = null;
            } else {
                LogItemHolder holder;
                // A recycled row reuses the holder stored in its tag. A new row gets a holder that
                // is stored in its tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.statistic_log_item, parent, false);
                    holder = new LogItemHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (LogItemHolder) convertView.getTag();
                }
                LogEntry entry = (LogEntry) item;
                holder.bind(entry);
            }
            return convertView;
        }
    }

    public static final class LogEntry {
        @NonNull
        public String name;
        @Nullable
        public Map<String, String> params;
        @NonNull
        public String query;

        public LogEntry(@NonNull String name, @Nullable Map<String, String> params) {
            this.name = name;
            this.params = params;
            // The query is the JSON of params, falling back to "" when toJson returns null, so
            // query is never null.
            this.query = JsonUtil.toJson(params);
            if (this.query == null) {
                this.query = "";
            }
        }
    }
    private static class LogItemHolder {
        @NonNull
        private TextView label;

        public LogItemHolder(@NonNull View view) {
            this.label = (TextView) view.findViewById(R.id.text1);
        }

        public void bind(@NonNull LogEntry entry) {
            label.setText(entry.name);
        }
    }

    private class DebugEventListener {
        /**
         * Reacts only to the debug_float_window key: it reads the setting again and shows or hides
         * the window to match.
         */
        public void onEventMainThread(SettingChangedEvent event) {
            if (TextUtils.equals(event.key, "debug_float_window")) {
                updateVisibility(SettingsManager.getInstance().isDebugFloatWindow());
            }
        }
    }
}
