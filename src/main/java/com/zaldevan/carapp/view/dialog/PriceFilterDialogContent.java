/*
 * A two-level picker: the first page lists option groups, the second lists the options of the
 * chosen group, and a ViewFlow switches between them. title holds the label of the chosen group
 * and selectedValue the label of the chosen option; both start from the constructor and change as
 * the user taps. Tapping a group reloads the option list and slides to the second page. Tapping an
 * option reports the group and option labels to the listener and dismisses the dialog. The
 * indicator shows the chosen group and, when tapped, returns to the first page.
 */
package com.zaldevan.carapp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.view.viewflow.ViewFlow;

import java.util.List;

public class PriceFilterDialogContent<T extends PriceFilterDialogContent.OptionGroup> implements DialogContentProvider {

    @Nullable
    private String title;

    @Nullable
    private String selectedValue;

    /** option selected listener */
    @NonNull
    private final OnOptionSelectedListener listener;

    /**
     * Adapter of the second page; it starts empty and is filled either at bind time from the
     * preselected group or when a group is tapped.
     */
    private BaseListAdapter<OptionItem> primaryAdapter;
    /**
     * Supplies the ViewFlow pages; its count decides whether the second page exists.
     */
    private BaseAdapter flowAdapter;

    /** the dialog this content is bound to */
    private Dialog dialog;

    /**
     * Groups shown on the first page, matched against title by label.
     */
    private List<T> options;

    @Nullable
    private TextView indicatorView;

    /**
     * title and selectedValue are labels, not indices, so a preselection takes effect only if they
     * exactly equal a group label and an option label.
     */
    public PriceFilterDialogContent(@Nullable String title, @Nullable String selectedValue,
                                    @NonNull OnOptionSelectedListener listener, List<T> optionGroups) {
        this.title = title;
        this.selectedValue = selectedValue;
        this.listener = listener;
        this.options = optionGroups;
    }

    @Override
    public int isReady() {
        return R.layout.scrollable_list;
    }

    @Override
    public void bindDialog(final Dialog dialog) {
        this.dialog = dialog;
        final Context context = dialog.getContext();
        final ViewFlow viewFlow = (ViewFlow) dialog.findViewById(R.id.view_flow);
        // The indicator starts with the preselected group label, or empty text when title is null.
        indicatorView = ((TextView) dialog.findViewById(R.id.indicator));
        indicatorView.setText(title);

        this.primaryAdapter = new BaseListAdapter<OptionItem>(context, R.layout.list_searchfilter_item_price_tv) {

            @Override
            protected void convert(ItemViewHolder viewHolder, final OptionItem item) {
                viewHolder.setText(R.id.list_tv_searchfilterprice, item.getLabel());
                // An option is checked only when its label equals selectedValue, which is null
                // right after a group change, so a freshly loaded list shows nothing checked.
                if (TextUtils.equals(selectedValue, item.getLabel())) {
                    ((Checkable) viewHolder.getItemView()).setChecked(true);
                } else {
                    ((Checkable) viewHolder.getItemView()).setChecked(false);
                }
                viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Checkable) v).setChecked(true);
                        selectedValue = item.getLabel();
                        // The listener is called only if both labels are non-empty; the dialog is
                        // dismissed either way.
                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(selectedValue)) {
                            listener.onOptionSelected(title, selectedValue);
                        }
                        // Uses the dialog stored at the start of bindDialog, the one this content
                        // is bound to.
                        PriceFilterDialogContent.this.dialog.dismiss();
                    }
                });
            }
        };
        final ListAdapter categoryListAdapter = new BaseListAdapter<T>(dialog.getContext(),
                R.layout.list_searchfilter_item_price_tv, options) {
            @Override
            protected void convert(ItemViewHolder viewHolder, final T group) {
                viewHolder.setText(R.id.list_tv_searchfilterprice, group.getLabel());
                // The group whose label equals title is shown as checked.
                if (TextUtils.equals(title, group.getLabel())) {
                    ((Checkable) viewHolder.getItemView()).setChecked(true);
                } else {
                    ((Checkable) viewHolder.getItemView()).setChecked(false);
                }
                viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Options are loaded into primaryAdapter before flowAdapter is refreshed,
                        // so its count becomes 2 when the group has options and the second page
                        // exists before the scroll.
                        setTitle(group.getLabel());
                        selectedValue = null;
                        primaryAdapter.setItems(group.getOptions());
                        flowAdapter.notifyDataSetChanged();
                        // The scroll is posted so it runs after the ViewFlow has taken the new
                        // page count, and it is skipped if the view has been detached by then.
                        viewFlow.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewCompat.isAttachedToWindow(viewFlow)) {
                                    viewFlow.scrollToScreen(1);
                                }
                            }
                        });
                        // Refreshes the category list so the check mark moves to the tapped group.
                        notifyDataSetChanged();
                    }
                });
            }
        };
        // Preloads options for the preselected group. The loop does not stop at a match, so if
        // several groups share the label, the last one's options are used.
        if (!TextUtils.isEmpty(title)) {
            if (!CollectionUtils.isEmpty(options)) {
                for (int i = 0; i < options.size(); i++) {
                    T group = options.get(i);
                    if (TextUtils.equals(title, group.getLabel())) {
                        primaryAdapter.setItems(group.getOptions());
                    }
                }
            }
        }
        flowAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                // One page when no options are loaded, two otherwise; for example, a title that
                // matches no group leaves only the category page.
                return primaryAdapter.isEmpty() ? 1 : 2;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            private ListView categoryListView;
            private ListView primaryListView;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each ListView is inflated once and returned on later calls, with convertView
                // ignored, so each page keeps its adapter and scroll position.
                if (position == 0) {
                    if (categoryListView == null) {
                        categoryListView = (ListView) LayoutInflater.from(dialog.getContext()).inflate(R.layout.list,
                                parent, false);
                        categoryListView.setAdapter(categoryListAdapter);
                    }
                    return categoryListView;
                } else {
                    if (primaryListView == null) {
                        primaryListView = (ListView) LayoutInflater.from(dialog.getContext()).inflate(R.layout.list,
                                parent, false);
                        primaryListView.setAdapter(primaryAdapter);
                        // On first creation, scrolls to the first option whose label equals
                        // selectedValue; the scroll is posted so it runs after the list is laid
                        // out.
                        if (!TextUtils.isEmpty(title)) {
                            for (int i = 0; i < primaryAdapter.getCount(); i++) {
                                if (TextUtils.equals(((OptionItem) primaryAdapter.getItem(i)).getLabel(),
                                        selectedValue)) {
                                    final int index = i;
                                    primaryListView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            primaryListView.smoothScrollToPosition(index);

                                        }
                                    });
                                    LogUtil.logValue("mSecondaryListView ", "scroll");
                                    break;
                                }
                            }
                        }
                    }
                    return primaryListView;
                }
            }
        };
        // 一级和二级列表通过 ViewFlow 切换
        viewFlow.setAdapter(flowAdapter);
        // Opens directly on the option page when a value was preselected and that page exists.
        if (!TextUtils.isEmpty(selectedValue) && flowAdapter.getCount() > 1) {
            viewFlow.setSelection(1);
        }
        indicatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The indicator is hidden before switching, because the first page shows none.
                updateIndicatorVisibility(0);
                viewFlow.setSelection(0);
            }
        });
        viewFlow.setOnViewSwitchListener(new ViewFlow.OnViewSwitchListener() {
            @Override
            public void onSwitched(View view, int position) {
                updateIndicatorVisibility(position);
            }
        });
    }

    /**
     * Called on every page switch: page 0 hides the indicator and any other page shows it.
     */
    public void updateIndicatorVisibility(int position) {
        // 位于一级列表时隐藏指示器
        if (indicatorView != null) {
            indicatorView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Keeps the field and the indicator text in step.
     */
    private void setTitle(@Nullable String title) {
        this.title = title;
        if (indicatorView != null) {
            indicatorView.setText(title);
        }
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(@NonNull String key, @Nullable String value);
    }

    /**
     * A group is itself an OptionItem: its label appears on the first page and its options fill
     * the second.
     */
    public interface OptionGroup<T extends OptionItem> extends OptionItem {
        List<T> getOptions();
    }

    public interface OptionItem {
        String getLabel();
    }
}
