/*
 * Full-screen search dialog content that turns typed text into place suggestions and hands the one
 * the user taps back to the caller. bindDialog wires everything to the given Dialog: each edit of
 * the input calls SuggestionRepository.search with the keyword and region, results come back
 * through the repository's observable into SuggestionAdapter, and a tapped row goes through
 * onSuggestionPicked to the listener before the dialog is dismissed. The selection listener and
 * region must be set before bindDialog runs, because searches read region at call time. Dismissing
 * the dialog unsubscribes from the results and clears the stored dialog reference.
 */
package com.zaldevan.carapp.business.maps.suggestion;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.SoftInputUtils;
import com.zaldevan.carapp.view.ButtonTextView;
import com.zaldevan.carapp.view.dialog.BaseDialogContent;

import java.util.List;

import rx.Subscription;
import rx.functions.Func1;
import rx.Subscriber;

class SuggestionDialog extends BaseDialogContent {

    @Nullable
    private SuggestionDialogs.OnSuggestionSelectedListener selectionListener;
    /**
     * Passed unchanged as the region argument of every search; it stays empty unless setRegion is
     * called.
     */
    @NonNull
    private String region = "";

    @Nullable
    private SuggestionAdapter adapter;

    /**
     * Kept so the dismiss listener can stop result delivery once the dialog is gone.
     */
    @Nullable
    private Subscription subscription;
    @NonNull
    private SuggestionRepository repository;

    /**
     * Non-null only while the dialog is bound and not yet dismissed; every dismissal path checks
     * it, so dismiss is not called on a dialog already closed.
     */
    @Nullable
    private Dialog dialog;

    /**
     * Assigned partway through bindDialog; the keyboard helpers are handed this field even before
     * that point.
     */
    @Nullable
    private ButtonTextView inputView;

    /**
     * Returns the layout resource id for the dialog body, which bindDialog then searches for its
     * views.
     */
    @Override
    public int isReady() {
        return R.layout.map_suggestion;
    }

    SuggestionDialog() {
        setDialogSize(DialogSize.FULL_SCREEN);
        // Each dialog gets its own repository and therefore its own result stream, so two open
        // dialogs never receive each other's results.
        repository = new SuggestionRepository();
    }

    /**
     * Both setters return this so SuggestionDialogs can chain them before the dialog is shown.
     */
    public SuggestionDialog setSelectionListener(@Nullable SuggestionDialogs.OnSuggestionSelectedListener listener) {
        selectionListener = listener;
        return this;
    }

    public SuggestionDialog setRegion(@NonNull String region) {
        this.region = region;
        return this;
    }

    @Override
    public void bindDialog(Dialog dialog) {
        // The base class binds first; the findViewById calls below rely on the dialog already
        // holding the map_suggestion layout.
        super.bindDialog(dialog);
        this.dialog = dialog;

        dialog.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops late responses from reaching the adapter after the dialog is gone; the
                // repository's onTerminateDetach then drops its reference to this subscriber.
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
                SuggestionDialog.this.dialog = null;
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // inputView is assigned further down in bindDialog, so this listener relies on the
                // dialog being shown only after bindDialog has returned.
                SoftInputUtils.showSoftInput(inputView);
            }
        });

        dialog.findViewById(R.id.map_suggestion_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After any dismissal the field is null, so a second tap on back does nothing.
                if (SuggestionDialog.this.dialog != null) {
                    SoftInputUtils.hideSoftInput(inputView);
                    SuggestionDialog.this.dialog.dismiss();
                    SuggestionDialog.this.dialog = null;
                }
            }
        });

        adapter = new SuggestionAdapter();
        ListView listView = (ListView) dialog.findViewById(R.id.map_suggestion_list);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动时隐藏键盘
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    SoftInputUtils.hideSoftInput(inputView);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The subscription is made before the text listener is attached because the repository
        // uses a PublishSubject, which drops results that arrive while nobody is subscribed.
        subscription = repository.observeResults()
                .filter(new Func1<MapSuggestionData, Boolean>() {
                    @Override
                    public Boolean call(MapSuggestionData data) {
                        return data != null;
                    }
                })
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object data) {
                        onData((MapSuggestionData) data);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {

                    }

                    public void onData(MapSuggestionData data) {
                        if (adapter != null) {
                            // data.a is the suggestion list the parser fills in; it may be null
                            // when the parser returns an empty MapSuggestionData, and the adapter
                            // then shows no rows.
                            adapter.setSuggestions(data.a);
                        }
                    }
                });
        inputView = (ButtonTextView) dialog.findViewById(R.id.map_suggestion_input);
        // Setting the text to "" fires afterTextChanged below, so clearing also starts a search
        // with an empty keyword.
        inputView.setOnButtonClickedListener(new ButtonTextView.OnClearClickListener() {
            @Override
            public void onClear(ButtonTextView self) {
                self.setText("");
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new search, including one that leaves the field empty.
                fetchSuggestions(s.toString());
            }
        });
    }

    private void fetchSuggestions(@Nullable String keyword) {
        if (keyword == null) {
            keyword = "";
        }
        repository.search(keyword, region);
    }

    /**
     * The listener runs before dismissal, so it sees the dialog still showing; the keyboard is
     * hidden first so it does not outlive the dialog.
     */
    private void onSuggestionPicked(@NonNull MapSuggestionData.Suggestion suggestion) {
        SoftInputUtils.hideSoftInput(inputView);
        if (selectionListener != null) {
            selectionListener.onSuggestionSelected(suggestion);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Cleared here as well as in the dismiss listener, so the dialog is not dismissed a
            // second time.
            dialog = null;
        }
    }

    private class SuggestionAdapter extends BaseAdapter {

        @Nullable
        private List<MapSuggestionData.Suggestion> suggestions;

        /**
         * Keeps the given list itself rather than a copy; passing null shows an empty list.
         */
        public void setSuggestions(@Nullable List<MapSuggestionData.Suggestion> suggestions) {
            this.suggestions = suggestions;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return suggestions == null ? 0 : suggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return suggestions == null ? null : suggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
            // A recycled row may arrive without a holder tag, so the tag is checked by type rather
            // than assumed.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.map_suggestion_item, parent, false);
            }
            Object tag = view.getTag();
            SuggestionViewHolder holder;
            if (!(tag instanceof SuggestionViewHolder)) {
                holder = new SuggestionViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (SuggestionViewHolder) tag;
            }
            Object obj = getItem(position);
            if (obj != null) {
                final MapSuggestionData.Suggestion suggestion = (MapSuggestionData.Suggestion) obj;
                holder.bind(suggestion);
                // The click listener is replaced on every bind, so a recycled row always reports
                // the suggestion it currently shows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSuggestionPicked(suggestion);
                    }
                });
            }
            return view;
        }
    }

    private static class SuggestionViewHolder {

        @NonNull
        private TextView contentView;
        @NonNull
        private TextView extraView;

        public SuggestionViewHolder(View itemView) {
            contentView = (TextView) itemView.findViewById(R.id.map_suggestion_item_content);
            extraView = (TextView) itemView.findViewById(R.id.map_suggestion_item_extra);
        }

        public void bind(@NonNull MapSuggestionData.Suggestion suggestion) {
            contentView.setText(suggestion.a);
            // String concatenation turns a null field into the text "null"; for example, d "CityA"
            // and e null display as "CityA null".
            extraView.setText(suggestion.d + " " + suggestion.e);
        }
    }
}
