/*
 * Backs the comparison list with typed ComparableCar rows and remembers which car IDs are selected
 * for comparison. setItems replaces the rows, keeping a lone footer row when the new list is
 * empty, and then trims the selections to IDs still shown. getView inflates a layout per row type
 * and binds it through a CarItemBinder kept in the view's tag. Clicks arrive through onItemClicked
 * and go to the CompareListListener together with the current selection state. setCarSelected is
 * called from outside and updates both the selection set and the checkmark of a visible row.
 */
package com.zaldevan.carapp.business.compare.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.compare.data.ComparableCar;
import com.zaldevan.carapp.presenter.CarItemBinder;
import com.zaldevan.carapp.presenter.CarItemViewHolder;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.presenter.SoldCarViewHolder;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CompareListAdapter extends BaseAdapter {
    /**
     * Passed to every view holder's bind call, so all rows share this one instance.
     */
    private final CarListLabels imageLoader = new CarListLabels();
    /**
     * Rows in display order. The list is never empty after construction or setItems, because an
     * empty input is replaced by footerItem.
     */
    private final List<ComparableCar> items = new ArrayList<>();
    /**
     * IDs of cars currently chosen for comparison. It is read when binding rows and when reporting
     * a click, and trimmed by pruneSelectedCarIds whenever the rows change.
     */
    private final Set<String> selectedCarIds = new HashSet<>();

    @Nullable
    private CompareListListener listener;
    /**
     * Placeholder row of type 2 with no car ID, shown alone when there are no cars. It inflates
     * the footer layout and gets no view holder.
     */
    private final ComparableCar footerItem = new ComparableCar(null, 2);

    public CompareListAdapter() {
        // Starts with the footer row so the list shows it before the first setItems.
        items.add(footerItem);
    }

    public void setListener(@Nullable CompareListListener listener) {
        this.listener = listener;
    }

    public void setItems(@NonNull List<ComparableCar> newItems) {
        // The comparison uses ComparableCar.equals element by element. An equal list skips the
        // clear, the prune and the redraw entirely.
        if (!items.equals(newItems)) {
            items.clear();
            if (!newItems.isEmpty()) {
                items.addAll(newItems);
            } else {
                items.add(footerItem);
            }
            // Must run after the rows are replaced, since it keeps only selections whose IDs
            // appear among the new rows.
            pruneSelectedCarIds();
            notifyDataSetChanged();
        }
    }

    // 只保留仍在列表中的可对比车辆的选中状态
    private void pruneSelectedCarIds() {
        // Types 1 and 7 are the only selectable row types, matching createViewHolder and
        // onItemClicked, and rows with an empty or null car ID are ignored. For example,
        // selections {A, B} with new rows A (type 1) and B (type 4) leave just {A}.
        Set<String> existingIds = new HashSet<>();
        for (ComparableCar item : items) {
            int type = item.getType();
            if (!TextUtils.isEmpty(item.getCarID())
                    && (type == 1 || type == 7)) {
                existingIds.add(item.getCarID());
            }
        }

        // Removing through the iterator lets entries be dropped while walking the set without a
        // ConcurrentModificationException.
        Iterator<String> it = selectedCarIds.iterator();
        while (it.hasNext()) {
            String selectedId = it.next();
            if (!existingIds.contains(selectedId)) {
                it.remove();
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed every value getItemViewType returns. Types here run up to 7, so 8 covers 0
        // through 7.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end reports type 0, which takes the default layout branch.
        return position < items.size() ? items.get(position).getType() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // ListView recycles views per view type, so a convertView already has this position's
        // layout and only a fresh view needs inflating.
        if (view == null) {
            view = createItemView(position, parent);
        }
        // Binding runs on every call, including for recycled views, so data left over from an
        // earlier row is overwritten.
        bindItemView(position, view);
        return view;
    }

    private View createItemView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Types 1, 7 and any unknown type share the normal item layout, type 2 is the footer, and
        // types 3 to 6 use the sold and recommend layouts.
        switch (getItemViewType(position)) {
            case 1:
                return inflater.inflate(R.layout.compare_list_item_normal, parent, false);
            case 2:
                return inflater.inflate(R.layout.compare_list_item_normal_footer, parent, false);
            case 3:
                return inflater.inflate(R.layout.fav_sold_header, parent, false);
            case 4:
                return inflater.inflate(R.layout.fav_solded_car, parent, false);
            case 5:
                // The listener is read at click time, so a later setListener still applies. A
                // click calls onSelectionLimit, if a listener is set, and always logs the
                // statistics event.
                View view = inflater.inflate(R.layout.fav_sold_clear, parent, false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSelectionLimit();
                        }
                        StatisticUtils.logEvent("compare_list_sold_clear_clicked");
                    }
                });
                return view;
            case 6:
                view = inflater.inflate(R.layout.fav_recommend_header, parent, false);
                ((TextView) view.findViewById(R.id.fav_recommend_header_title)).setText(R.string.mine_scan);
                return view;
            case 7:
                return inflater.inflate(R.layout.compare_list_item_normal, parent, false);
            default:
                return inflater.inflate(R.layout.compare_list_item_normal, parent, false);

        }
    }

    private void bindItemView(int position, View view) {
        // A holder is created only the first time a view is bound and is stored in the tag for
        // reuse. Types without a holder leave the tag null and are retried on each bind.
        if (view.getTag() == null) {
            CarItemBinder viewHolder = createViewHolder(view, getItemViewType(position));
            if (viewHolder != null) {
                view.setTag(viewHolder);
            }
        }

        // Rows without a CarItemBinder tag, such as headers and the footer, are shown but never
        // bound to data.
        if (view.getTag() instanceof CarItemBinder) {
            CarItemBinder viewHolder = (CarItemBinder) view.getTag();
            ComparableCar item = (ComparableCar) getItem(position);
            if (item != null) {
                viewHolder.bind(item, imageLoader);
            }
        }
    }

    @Nullable
    private CarItemBinder createViewHolder(View view, int viewType) {
        // Types 1 and 7 get the selectable compare holder and type 4 the sold-car holder. Null
        // means the row needs no data binding.
        switch (viewType) {
            case 1:
            case 7:
                return new CompareCarViewHolder(view);
            case 4:
                return new SoldCarViewHolder(view);
            default:
                return null;
        }
    }

    /**
     * The position is adapter-relative, because the presenter has already subtracted header views.
     * Types 1 and 7 report the car with its selection state, type 4 opens its detail, and every
     * other type does nothing.
     */
    public void onItemClicked(int position) {
        Object item = getItem(position);
        if (item instanceof ComparableCar) {
            ComparableCar car = (ComparableCar) item;
            int type = car.getType();
            switch (type) {
                case 1:
                case 7:
                    if (listener != null) {
                        // The flag is the state before the click, so the listener decides whether
                        // to select or deselect.
                        listener.onCarSelected(car, selectedCarIds.contains(car.getCarID()));
                    }
                    break;

                case 4:
                    if (listener != null) {
                        listener.onDetailClicked(car.getCarID());
                    }
                    break;
            }
        }
    }

    /**
     * Updates the selection set and, when the view is the car's visible row, swaps its checkmark
     * at once without rebinding the list. Off-screen rows pick up the new state on their next
     * bind, and a null view changes only the set.
     */
    public void setCarSelected(@Nullable View view, String carId, boolean selected) {
        if (selected) {
            selectedCarIds.add(carId);
        } else {
            selectedCarIds.remove(carId);
        }
        if (view != null) {
            ImageView selectView = (ImageView) view.findViewById(R.id.compare_list_item_select);
            if (selectView != null) {
                selectView.setImageResource(selected
                        ? R.drawable.compare_selected : R.drawable.compare_unselected);
            }
        }
    }

    /**
     * Row holder for selectable cars. It fills the common fields through CarItemViewHolder, sets
     * the checkmark from the enclosing adapter's selectedCarIds, and wires the detail arrow to
     * onDetailClicked for the car bound last.
     */
    private class CompareCarViewHolder extends CarItemViewHolder {
        private ImageView selectImage;
        private ImageView detailImage;

        public CompareCarViewHolder(View itemView) {
            super(itemView);
            selectImage = (ImageView) itemView.findViewById(R.id.compare_list_item_select);
            detailImage = (ImageView) itemView.findViewById(R.id.compare_list_item_detail);
        }

        @Override
        public void bind(@Nullable Object data, @Nullable CarListLabels imageLoader) {
            if (data instanceof ComparableCar) {
                final ComparableCar car = (ComparableCar) data;
                super.bind(car, imageLoader);
                boolean selected = CompareListAdapter.this.selectedCarIds.contains(car.getCarID());
                selectImage.setImageResource(selected ? R.drawable.compare_selected : R.drawable.compare_unselected);
                // A new listener is attached on each bind and captures this bind's car, so a
                // recycled row opens the car it currently shows.
                detailImage.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        if (listener != null) {
                            listener.onDetailClicked(car.getCarID());
                        }
                        StatisticUtils.logEvent("compare_list_item_arrow_clicked");
                    }
                });
            }
        }
    }
}
