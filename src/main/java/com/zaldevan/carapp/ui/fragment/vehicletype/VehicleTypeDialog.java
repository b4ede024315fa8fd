/*
 * Provides full-screen dialog content that lists one brand's vehicle types under sticky section
 * headers and reports the tapped choice. bindDialog sets up the title bar and then the list, which
 * starts loading from VehicleTypeRepository through an RxJava subscription. The subscription and
 * the loadCancelled flag are shared with a window attach listener: detaching cancels a running
 * load and records that, and reattaching restarts it. Loading, list and error states switch
 * visibility between the auxiliary view and the list. Every selection path calls the listener, if
 * set, and then dismisses the dialog.
 */
package com.zaldevan.carapp.ui.fragment.vehicletype;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.vehicletype.VehicleTypeRepository;
import com.zaldevan.carapp.ui.fragment.vehicle.type.VehicleTypeItem;
import com.zaldevan.carapp.library.stickylistheaders.StickyListHeadersListView;
import com.zaldevan.carapp.library.stickylistheaders.StickyListHeadersAdapter;
import com.zaldevan.carapp.view.CommonAuxiliaryView;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.dialog.BaseDialogContent;
import com.zaldevan.carapp.view.dialog.BaseDialogContent.DialogSize;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;
import rx.Subscriber;
import rx.Subscription;

public class VehicleTypeDialog extends BaseDialogContent {
    @Nullable
    private OnVehicleTypeSelectedListener listener;
    private StickyListHeadersListView listView;
    private VehicleTypeAdapter adapter;
    private CommonAuxiliaryView auxView;
    @NonNull
    private String brandId;
    /**
     * Holds the current load, and is set back to null whenever the list view detaches.
     */
    @Nullable
    private Subscription subscription;
    /**
     * True only when a detach interrupted a load that had not finished, so that the next attach
     * reloads.
     */
    private boolean loadCancelled;

    /**
     * The listener is stored as given; notifySelected still checks it for null before calling.
     */
    public VehicleTypeDialog(@NonNull String brandId, @NonNull OnVehicleTypeSelectedListener ltn) {
        this.brandId = brandId;
        this.listener = ltn;
        setDialogSize(DialogSize.FULL_SCREEN);
    }

    /**
     * Returns the layout resource id for the list screen.
     */
    @Override
    public int isReady() {
        return R.layout.common_vehicle_type_list_view;
    }

    @Override
    public void bindDialog(Dialog dialog) {
        super.bindDialog(dialog);
        setupTitleBar(dialog);
        setupList(dialog);
    }

    private void setupTitleBar(final Dialog dialog) {
        TitleBar typeTitleBar = (TitleBar) dialog.findViewById(R.id.vehicle_type_title);
        typeTitleBar.setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        typeTitleBar.setTitle(R.string.list_vehicle_type_title);
    }

    private void setupList(final Dialog dialog) {
        auxView = (CommonAuxiliaryView) dialog.findViewById(R.id.common_auxiliary_view);
        adapter = new VehicleTypeAdapter(dialog);
        listView = (StickyListHeadersListView) dialog.findViewById(R.id.vehicle_type_list);
        // The header row sits above the first section and reports an empty name with index -1
        // instead of a listed item.
        View headerView = View.inflate(dialog.getContext(), R.layout.vehicle_type_list_header, null);
        headerView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                notifySelected("", -1);
                dialog.dismiss();
            }
        });
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        // Cancels a running load when the list leaves the window and restarts it on return.
        listView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The first load comes from the direct call at the end of setupList, so attaching
                // reloads only after an interrupted load.
                if (loadCancelled) {
                    loadCancelled = false;
                    loadVehicleTypes();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // A load that already finished leaves loadCancelled false, so a later attach keeps
                // the existing rows instead of refetching.
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                    loadCancelled = true;
                }
                subscription = null;
            }
        });
        loadVehicleTypes();
    }

    private void notifySelected(String name, int index) {
        if (listener != null) {
            listener.onSelected(name, index);
        }
    }

    private void showLoading() {
        auxView.showLoading();
        listView.setVisibility(View.GONE);
    }

    private void showList() {
        auxView.hide();
        listView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        listView.setVisibility(View.GONE);
        // The empty page's retry runs the whole load again, starting with the loading state.
        auxView.showEmptyPage(new CommonAuxiliaryView.RetryListener() {
            @Override
            public void onRetry() {
                loadVehicleTypes();
            }
        });
    }

    /**
     * Shows the loading state first and drops any earlier subscription, so a retry never leaves
     * two loads feeding the adapter.
     */
    private void loadVehicleTypes() {
        showLoading();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = VehicleTypeRepository.getInstance().fetchVehicleTypes(brandId)
                .filter(new Func1<List<VehicleTypeItem>, Boolean>() {
                    @Override
                    public Boolean call(List<VehicleTypeItem> vehicleTypes) {
                        return adapter != null;
                    }
                })
                .subscribe(new Subscriber<List<VehicleTypeItem>>() {
                    @Override
                    public void onNext(List<VehicleTypeItem> vehicleTypes) {
                        // Each emitted list replaces the adapter's rows. The list becomes visible
                        // only on completion, so a stream that completes without emitting shows
                        // whatever rows were already there.
                        adapter.setItems(vehicleTypes);
                    }

                    @Override
                    public void onCompleted() {
                        showList();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError();
                    }
                });
    }

    public interface OnVehicleTypeSelectedListener {
        void onSelected(String vehicleTypeName, int index);
    }

    /**
     * Serves both the rows and the sticky headers from one list; a header is built from the item
     * at the given position.
     */
    private class VehicleTypeAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        @NonNull
        private List<VehicleTypeItem> items = new ArrayList<>();
        @NonNull
        private Dialog dialog;

        public VehicleTypeAdapter(@NonNull Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public View getHeaderView(int position, View view, ViewGroup parent) {
            SectionHolder holder;
            if (view == null) {
                view = LayoutInflater.from(dialog.getContext()).inflate(R.layout.vehicle_type_list_view_section, parent, false);
                holder = new SectionHolder(view);
                view.setTag(holder);
            } else {
                holder = (SectionHolder) view.getTag();
            }
            holder.bind((VehicleTypeItem) getItem(position));
            return view;
        }

        @Override
        public long getHeaderId(int position) {
            // The section id decides grouping: rows with equal ids fall under one header, whose
            // text comes from getHeaderView.
            VehicleTypeItem item = (VehicleTypeItem) getItem(position);
            return item.getSectionId();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they change whenever setItems replaces the data.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VehicleTypeItemHolder holder;
            // A recycled row keeps its holder in the view tag, so inflation and the view lookup
            // happen only once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.vehicle_type_list_view_item, parent, false);
                holder = new VehicleTypeItemHolder(convertView, dialog);
                convertView.setTag(holder);
            } else {
                holder = (VehicleTypeItemHolder) convertView.getTag();
            }
            holder.bind((VehicleTypeItem) getItem(position));
            return convertView;
        }

        private void setItems(List<VehicleTypeItem> items) {
            // A null list is ignored and the current rows stay; otherwise the rows are replaced
            // and the list is redrawn.
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }
    }

    private class VehicleTypeItemHolder {
        private TextView nameView;
        private Dialog dialog;

        public VehicleTypeItemHolder(View view, Dialog dialog) {
            nameView = (TextView) view.findViewById(R.id.vehicle_type_list_item_name);
            this.dialog = dialog;
        }

        /**
         * A new click listener is set on every bind, so a recycled row reports the item it
         * currently shows.
         */
        public void bind(final VehicleTypeItem item) {
            if (item != null) {
                nameView.setText(item.getName());
            }
            nameView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // The index falls back to 0 when no item was bound, and the reported name is
                    // read from the text view rather than from the item.
                    int index = 0;
                    if (item != null) {
                        index = item.getIndex();
                    }
                    notifySelected(nameView.getText().toString(), index);
                    dialog.dismiss();
                }
            });
        }
    }

    private static class SectionHolder {
        private TextView nameView;

        public SectionHolder(View view) {
            // The root view of the section layout is itself the TextView that shows the title.
            nameView = (TextView) view;
        }

        public void bind(VehicleTypeItem item) {
            if (item != null) {
                nameView.setText(item.getSectionTitle());
            }
        }
    }
}
