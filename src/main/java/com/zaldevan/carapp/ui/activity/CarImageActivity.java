/*
 * Shows a full-screen gallery of car pages in a ViewPager, with a horizontal strip of section
 * labels that stays in step with it. The page list, start index and share info come from saved
 * state or the launching intent. buildSections groups consecutive pages by part, and setupPager
 * wires the pager. Each page selection goes through showImage, which updates the counter, the
 * description and the highlighted section. Leaving by system back or the title bar's back button
 * returns the last shown index as the activity result.
 */
package com.zaldevan.carapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.business.carimages.CarImagesAdapter;
import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.detailpage.html.TextSizeTagHandler;
import com.zaldevan.carapp.model.detail.CarPageInfo;
import com.zaldevan.carapp.model.detail.DetailImage;
import com.zaldevan.carapp.ui.ClueClickBinder;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class CarImageActivity extends BaseActivity {
    /**
     * Keys for the page list and the starting index, used both in the launching intent and in
     * saved state.
     */
    public static final String EXTRA_CAR_PAGES = "car_pages_array";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    private static final String PAGE_NAME = "CarImageActivity-大图页面";
    @Nullable
    private ArrayList<CarPageInfo> pages;
    /**
     * Position of the page now shown; showImage writes it and onSaveInstanceState saves it.
     */
    private int imageIndex = 0;
    /**
     * Index into sections of the highlighted indicator label.
     */
    private int selectedSection = 0;
    private RecyclerView indicatorList;
    private HackyViewPager viewPager;
    private CarImagesAdapter pagerAdapter;
    private RecyclerView.Adapter indicatorAdapter;
    @NonNull
    private final List<PartSection> sections = new ArrayList<>();
    private String indexTemplate;
    private TextView descText;
    private TextView indexText;

    @Nullable
    private ShareInfo shareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_image);
        indexTemplate = getString(R.string.detail_gallery_index_template);
        Intent intent = getIntent();
        // Saved state wins over the intent, so a recreated screen returns to the page last shown
        // rather than the one it was opened at.
        if (savedInstanceState != null) {
            pages = savedInstanceState.getParcelableArrayList(EXTRA_CAR_PAGES);
            imageIndex = savedInstanceState.getInt(EXTRA_IMAGE_INDEX, 0);
            // share_info_tag is the same key DetailImageGridActivity reads, so share info is
            // passed along between the two screens.
            if (savedInstanceState.containsKey("share_info_tag")) {
                shareInfo = savedInstanceState.getParcelable("share_info_tag");
            }
        } else if (intent != null) {
            pages = intent.getParcelableArrayListExtra(EXTRA_CAR_PAGES);
            imageIndex = intent.getIntExtra(EXTRA_IMAGE_INDEX, 0);
            if (intent.hasExtra("share_info_tag")) {
                shareInfo = intent.getParcelableExtra("share_info_tag");
            }
        }
        if (CollectionUtils.isEmpty(pages)) {
            finish();
        }
        indexText = (TextView) findViewById(R.id.index);
        descText = (TextView) findViewById(R.id.desc);
        bindTitleBar(findViewById(R.id.title_bar));
        // Sections must be built before showImage runs at the end of onCreate, because it looks up
        // the section of the starting page.
        buildSections();
        // clue-view bottom part
        View clueView = findViewById(R.id.clue_view);
        if (clueView != null) {
            // The bottom bar is shown only when a first page exists and is not marked sold.
            if (!CollectionUtils.isEmpty(pages) && pages.get(0) != null && !pages.get(0).sold) {
                // on shelf, show bottom part
                clueView.setBackgroundResource(R.color.transparent);
                clueView.setVisibility(View.VISIBLE);
            } else {
                clueView.setVisibility(View.GONE);
            }
        }
        new ClueClickBinder().bindClueButtons(this,
                findViewById(R.id.clue_consult),
                findViewById(R.id.clue_appoint),
                PAGE_NAME);
        viewPager = (HackyViewPager) findViewById(R.id.carimage_viewpager);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.common_4dp));
        indicatorList = (RecyclerView) findViewById(R.id.indicator);
        indicatorList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        indicatorAdapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(getLayoutInflater()
                        .inflate(R.layout.detail_gallery_indicator_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                // The root of the item layout is cast to a TextView; the activated state marks the
                // label of the current section.
                final TextView textView = (TextView) holder.itemView;
                textView.setText(sections.get(position).getPart());
                textView.setActivated(position == selectedSection);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read again at click time because the one passed to
                        // onBindViewHolder can be out of date; a negative value or one past the
                        // list is ignored.
                        int position = holder.getAdapterPosition();
                        if (position < 0 || position >= sections.size()) {
                            return;
                        }
                        // Jumps to the section's first page; the pager's selection callback then
                        // updates the labels and the highlight.
                        viewPager.setCurrentItem(sections.get(position).getIndex());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return sections.size();
            }
        };
        indicatorList.setAdapter(indicatorAdapter);
        // setupPager sets the start page, and showImage is then called directly so the labels
        // match that page even if the pager reports no selection.
        setupPager();
        showImage(imageIndex);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // Only the index is taken from a new intent; the page list stays as it is, and the pager
        // listener refreshes the labels when the page changes.
        if (intent.hasExtra(EXTRA_IMAGE_INDEX)) {
            int index = intent.getIntExtra(EXTRA_IMAGE_INDEX, 0);
            if (viewPager != null) {
                viewPager.setCurrentItem(index);
            }
        }
    }

    private void bindTitleBar(View titleBar) {
        if (titleBar == null || pages == null) {
            return;
        }
        titleBar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title comes from the first page of type 1, which is cast to DetailImage; with no
        // such page the title is left as it is.
        for (CarPageInfo info : pages) {
            if (info.type == 1) {
                TextView titleText = (TextView) titleBar.findViewById(R.id.title);
                titleText.setText(((DetailImage) info).name);
                break;
            }
        }
        // Opens the grid with only the type 1 pages, in their original order, plus the share info
        // when present.
        titleBar.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarImageActivity.this, DetailImageGridActivity.class);
                if (pages != null) {
                    ArrayList<DetailImage> images = new ArrayList<>();
                    for (CarPageInfo info : pages) {
                        if (info.type == 1) {
                            images.add((DetailImage) info);
                        }
                    }
                    intent.putParcelableArrayListExtra(DetailImageGridActivity.EXTRA_IMAGE_LIST, images);
                }
                if (shareInfo != null) {
                    intent.putExtra("share_info_tag", shareInfo);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Starts a new section whenever a page's part differs from the previous page's part, and
     * records that page's position. For parts a, a, b, a the sections are (0, a), (2, b), (3, a),
     * so a part that comes back later gets a second section. TextUtils.equals treats two null
     * parts as equal.
     */
    private void buildSections() {
        if (CollectionUtils.isEmpty(pages)) {
            return;
        }
        sections.clear();
        PartSection preSection = null;
        for (int i = 0; i < pages.size(); i++) {
            CarPageInfo info = pages.get(i);
            if (preSection == null || !TextUtils.equals(info.part, preSection.getPart())) {
                preSection = new PartSection(i, info.part);
                sections.add(preSection);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(EXTRA_CAR_PAGES, pages);
        outState.putInt(EXTRA_IMAGE_INDEX, imageIndex);
        outState.putParcelable("share_info_tag", shareInfo);
    }

    private void setupPager() {
        if (CollectionUtils.isEmpty(pages)) {
            return;
        }
        pagerAdapter = new CarImagesAdapter(this, pages, shareInfo);
        viewPager.setAdapter(pagerAdapter);
        // The listener is added before setCurrentItem below, so a start page other than the
        // current one also goes through showImage.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showImage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // An index at or past the end falls back to 0, and the pager stays on its first page.
        if (imageIndex < pages.size()) {
            viewPager.setCurrentItem(imageIndex);
        } else {
            imageIndex = 0;
        }
    }

    /**
     * pageIndex must be within pages. Returns the last section starting at or before pageIndex, or
     * -1 when pages is null or no section does.
     */
    private int findSectionIndex(int pageIndex) {
        if (pages != null) {
            for (int i = sections.size() - 1; i >= 0; i--) {
                if (sections.get(i).getIndex() <= pageIndex) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Records index as the current page, then refreshes the indicator highlight, the counter and
     * the description.
     */
    private void showImage(int index) {
        if (CollectionUtils.isEmpty(pages)) {
            return;
        }
        imageIndex = index;
        selectIndicator(findSectionIndex(index));
        // The template gets a 1-based position and the total: index 4 of 12 pages gives 5 and 12.
        // The result is parsed as HTML, and TextSizeTagHandler is handed any tags that Html does
        // not handle itself.
        indexText.setText(Html.fromHtml(
                String.format(indexTemplate, index + 1, pages.size()), null, new TextSizeTagHandler()));

        // Only type 1 pages with a non-empty desc get text, and a non-empty title is put in front
        // with a full-width bar: title T and desc D give "T｜D". Every other page sets null, which
        // clears the view.
        CharSequence desc = null;
        if (pages.get(index).type == 1) {
            DetailImage img = (DetailImage) pages.get(index);
            // show title and desc
            if (!TextUtils.isEmpty(img.desc)) {
                desc = (TextUtils.isEmpty(img.title) ? "" : img.title + "｜") + img.desc;
            }
        }
        descText.setText(desc);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when setupPager returned early and never built the adapter.
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
    }

    /**
     * Returns the current page index to the caller with RESULT_OK, then closes the screen.
     */
    public void checkNetwork() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_IMAGE_INDEX, imageIndex);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with a result that carries the current index, instead of the
        // default cancel.
        checkNetwork();
    }

    private void selectIndicator(int index) {
        // When the section changes, both the old row and the new row are rebound, so the old label
        // loses its activated state and the new one gains it. The strip then scrolls so the new
        // label is visible.
        if (index < 0 || selectedSection != index) {
            int old = selectedSection;
            selectedSection = index;
            indicatorAdapter.notifyItemChanged(old);
            indicatorAdapter.notifyItemChanged(selectedSection);
            indicatorList.scrollToPosition(selectedSection);
        }
    }

    private static class PartSection {
        /**
         * Position in pages of the section's first page.
         */
        private final int index;
        private final String part;

        public PartSection(int index, String part) {
            this.index = index;
            this.part = part;
        }

        public int getIndex() {
            return index;
        }

        public String getPart() {
            return part;
        }
    }

    @Override
    protected String[] getExtraPageNames() {
        return new String[]{"图片详情页", "detailpage_detail_image"};
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.CAR_IMAGE_GALLERY;
    }
}
