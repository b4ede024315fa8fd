/*
 * Full-screen search panel with a text bar, history chips and a hot-word grid, each leading to
 * SearchManager.doSearch. Its child views come from R.layout.search_page, which is inflated into
 * the page in onFinishInflate, so the page must be inflated from XML before open, close or
 * setContentVisible is called. open stores the first-hop value, reloads history and hot words from
 * SearchManager and shows the keyboard. close notifies the SearchPageListener, hides the keyboard
 * and makes the page invisible. Every search path calls close first and then builds a fresh
 * SearchInfo carrying this page's first-hop value.
 */
package com.zaldevan.carapp.search;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.SoftInputUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.ButtonTextView;
import com.zaldevan.carapp.view.common.AutoFeedLineViewGroup;
import com.zaldevan.carapp.view.dialog.CommonDialog;
import com.zaldevan.carapp.view.dialog.DialogContentProvider;
import com.zaldevan.carapp.view.gridview.GridViewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchPage extends FrameLayout {
    /**
     * Chips are at most ten ems wide and are cut with an ellipsis beyond that.
     */
    private static final int MAX_EMS = 10;
    /**
     * True only between a back-key down and the next key event, so close runs only when this page
     * received the whole press.
     */
    private boolean backPressed = false;
    /**
     * Copied into every SearchInfo this page builds; replaced on each open.
     */
    private String firstHop = "";
    /**
     * A pixel size read once in init and applied with COMPLEX_UNIT_PX so it is not scaled a second
     * time.
     */
    private int textSize;
    private int paddingVertical;
    private int paddingHorizontal;
    private View clearHistoryButton;
    private ButtonTextView searchBar;
    private AutoFeedLineViewGroup searchWords;
    private TextView historyTitle;
    private View historyDivider;
    @Nullable
    private SearchPageListener listener;
    private GridViewLayout hotSearchGrid;
    private SearchWordAdapter hotWordAdapter;
    /**
     * refreshHistory replaces this with the list last shown as chips.
     */
    List<SearchInfo> historyList = new ArrayList<>();
    List<SearchInfo> hotWordList = new ArrayList<>();
    /**
     * One instance, reused each time the clear-history dialog is shown.
     */
    private ClearHistoryDialogContent clearHistoryContent = new ClearHistoryDialogContent();

    public SearchPage(Context context) {
        this(context, null);
    }

    public SearchPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public void setListener(SearchPageListener listener) {
        this.listener = listener;
    }

    private void init() {
        textSize = getResources().getDimensionPixelSize(R.dimen.tv_14_sp);
        paddingVertical = getResources().getDimensionPixelOffset(R.dimen.common_padding_10dp);
        paddingHorizontal = getResources().getDimensionPixelOffset(R.dimen.common_padding_16dp);
        // Consume clicks so they do not reach views below the page
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Example: typing "  suv " gives the keyword "suv", searched with a filter map that maps only
     * the search-key filter type to "suv". A blank entry only shows a toast.
     */
    private void search() {
        String keyword = searchBar.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showToast(R.string.no_search_hint);
        } else {
            SearchInfo errorWord = new SearchInfo();
            errorWord.name = keyword;
            errorWord.filter = new HashMap<>();
            errorWord.filter.put(Filter.FilterType.FILTER_SEARCH_KEY.toString(), keyword);
            errorWord.first_hop = firstHop;
            // close runs before doSearch, so a hosting dialog is dismissed before the route to the
            // cars page is requested.
            close();
            searchBar.setText("");
            SearchManager.getInstance().doSearch(getContext(), errorWord, SearchManager.SearchSource.TYPED);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates the page's own layout into itself; every findViewById below depends on this.
        inflate(getContext(), R.layout.search_page, this);
        clearHistoryButton = findViewById(R.id.clear_history);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a confirmation dialog, and history is cleared only if the user confirms
                // there.
                CommonDialog dialog = new CommonDialog(getContext(), R.style.common_dialog, clearHistoryContent);
                dialog.show();
            }
        });
        searchBar = (ButtonTextView) findViewById(R.id.search_bar);
        searchWords = (AutoFeedLineViewGroup) findViewById(R.id.search_words);
        findViewById(R.id.search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticUtils.logEvent("search");
                search();
            }
        });
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("search_cancel");
                close();
            }
        });
        historyTitle = (TextView) findViewById(R.id.history_search_title);
        historyDivider = findViewById(R.id.history_search_divider);
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only events that carry a KeyEvent are handled. For Enter, both down and up are
                // consumed and the search runs once, on the up. Editor actions with a null event
                // return false and get default handling.
                if (event != null) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                search();
                            }
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        searchBar.setOnButtonClickedListener(new ButtonTextView.OnClearClickListener() {
            @Override
            public void onClear(ButtonTextView buttonTextView) {
                searchBar.setText("");
            }
        });
        hotSearchGrid = (GridViewLayout) findViewById(R.id.hot_search);
        hotWordAdapter = new SearchWordAdapter();
        hotSearchGrid.setAdapter(hotWordAdapter);
        hotSearchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for an out-of-range position, which the instanceof check
                // then ignores.
                Object item = hotWordAdapter.getItem(position);
                if (item instanceof SearchInfo) {
                    close();
                    SearchInfo searchInfo = (SearchInfo) item;
                    // The new SearchInfo reuses the hot word's name and filter map but carries
                    // this page's first hop, and the HOTWORD source keeps it out of history.
                    SearchInfo newInfo = new SearchInfo();
                    newInfo.name = searchInfo.name;
                    newInfo.filter = searchInfo.filter;
                    newInfo.first_hop = firstHop;
                    SearchManager.getInstance().doSearch(getContext(), newInfo, SearchManager.SearchSource.HOTWORD);
                }
            }
        });
        // The history section stays hidden until open calls refreshHistory.
        setContentVisible(false);
        // Posted so the keyboard request runs after the current inflation work has finished rather
        // than during it.
        searchBar.post(new Runnable() {
            @Override
            public void run() {
                SoftInputUtils.showSoftInput(searchBar);
            }
        });
    }


    public void open(String firstHop) {
        this.firstHop = firstHop;
        setVisibility(View.VISIBLE);
        // Both lists are read from SearchManager again on every open.
        refreshHistory();
        refreshHotWords();
        searchBar.requestFocus();
        SoftInputUtils.showSoftInput(searchBar);
    }

    /**
     * The listener is told first; in SearchPageDialog this dismisses the dialog.
     */
    public void close() {
        if (listener != null) {
            listener.onClose();
        }
        searchBar.clearFocus();
        SoftInputUtils.hideSoftInput(searchBar);
        setVisibility(View.INVISIBLE);
    }

    /**
     * Every chip is removed even when the section is being shown, so showWords must add the chips
     * again after calling this with true.
     */
    public void setContentVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        searchWords.removeAllViews();
        searchWords.setVisibility(visibility);
        clearHistoryButton.setVisibility(visibility);
        historyTitle.setVisibility(visibility);
        historyDivider.setVisibility(visibility);
    }

    /**
     * getHistory builds a new list on each call, so this check passes every time and the chips are
     * rebuilt from the current history.
     */
    public void refreshHistory() {
        List<SearchInfo> history = SearchManager.getInstance().getHistory();
        if (history != historyList) {
            historyList = history;
            showWords(history, SearchManager.SearchSource.HISTORY);
        }
    }

    /**
     * A null list from getHotWords is passed on, and the adapter then reports zero items.
     */
    public void refreshHotWords() {
        List<SearchInfo> hotWords = SearchManager.getInstance().getHotWords();
        if (hotWords != hotWordList) {
            hotWordAdapter.setWords(hotWords);
        }
    }

    /**
     * Null or empty words hide the whole history section. Otherwise the section is cleared and one
     * single-line TextView chip is added per entry in list order, which for history is most recent
     * first.
     */
    private void showWords(List<SearchInfo> words, final SearchManager.SearchSource source) {
        if (words == null || words.isEmpty()) {
            setContentVisible(false);
        } else {
            setContentVisible(true);
            int position = 0;
            for (final SearchInfo word : words) {
                // Positions start at 1, so tapping the third chip logs search_history_pos_3.
                position++;

                final TextView wordView = new TextView(getContext());
                wordView.setGravity(Gravity.CENTER);
                wordView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                wordView.setText(word.name);
                wordView.setTextColor(getResources().getColor(R.color.black_72));
                wordView.setBackgroundResource(R.drawable.hot_search_bg);
                wordView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                wordView.setMaxEms(MAX_EMS);
                wordView.setSingleLine(true);
                wordView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

                searchWords.addView(wordView);
                final int wordPosition = position;
                wordView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (source) {
                            case HISTORY:
                                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "search_history_pos_" + wordPosition);
                                break;
                            default:
                                break;
                        }
                        close();
                        SearchInfo newWord = new SearchInfo();
                        newWord.name = word.name;
                        newWord.filter = word.filter;
                        newWord.first_hop = firstHop;
                        // Passed as HISTORY, so if the search passes shouldSaveHistory it is saved
                        // again and becomes the most recent history entry.
                        SearchManager.getInstance().doSearch(getContext(), newWord, SearchManager.SearchSource.HISTORY);
                    }
                });

            }
        }

    }

    public interface SearchPageListener {
        public void onClose();
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    backPressed = true;
                    return true;
                case KeyEvent.ACTION_UP:
                    if (backPressed) {
                        close();
                    }
                    break;
                default:
                    break;
            }
        }
        backPressed = false;
        return super.dispatchKeyEvent(event);
    }

    /**
     * Feeds the hot-word grid from the manager's list, treating a null list as empty.
     */
    private class SearchWordAdapter extends BaseAdapter {
        @Nullable
        private List<SearchInfo> words;

        public void setWords(List<SearchInfo> words) {
            this.words = words;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return null == words ? 0 : words.size();
        }

        @Override
        public Object getItem(int position) {
            // Checks the range 0 to size - 1, so an out-of-range position gives null instead of
            // throwing.
            if (null != words && position >= 0 && position <= words.size() - 1) {
                return words.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == words) {
                return null;
            }
            View view;
            // A recycled TextView already carries its styling, so only its text is reset.
            if (convertView instanceof TextView) {
                view = convertView;
                ((TextView) view).setText(words.get(position).name);
            } else {
                TextView textView = new TextView(getContext());
                view = textView;
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.hot_search_bg);
                textView.setText(words.get(position).name);
                textView.setTextColor(getResources().getColor(R.color.black_72));
                textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            }
            return view;
        }
    }

    /**
     * isReady supplies the layout of the confirmation dialog that clears search history.
     */
    private class ClearHistoryDialogContent implements DialogContentProvider {
        @Override
        public int isReady() {
            return R.layout.clear_search_history_dialog;
        }

        @Override
        public void bindDialog(final Dialog dialog) {

            dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears both the cached and the stored history, then hides the now-empty
                    // history section.
                    SearchManager.getInstance().clearHistory();
                    setContentVisible(false);
                    ToastUtil.showSuccessToast(R.string.common_clear_success);
                }
            });

            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

}
