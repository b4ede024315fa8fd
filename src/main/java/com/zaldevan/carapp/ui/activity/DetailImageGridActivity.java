/*
 * Shows gallery images as a list of groups, one per part, and each group is a three-column grid of
 * thumbnails. Images come from saved state or the intent and are filtered to those with a
 * non-blank part. They are then grouped and ordered by the part names in a resource array. Tapping
 * a thumbnail returns to the CarImageActivity below at that image's position, and the title bar
 * offers back and a phone call.
 */
package com.zaldevan.carapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.model.detail.DetailImage;
import com.zaldevan.carapp.ui.ClueClickBinder;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.imageView.UniversalImageView;
import com.zaldevan.carapp.view.swipeback.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailImageGridActivity extends SwipeBackActivity {
    public static final String EXTRA_IMAGE_LIST = "detail_image_list";
    private static final String PAGE_NAME = "DetailImageGridActivity-图片网格页面";

    private ArrayList<DetailImage> images;
    /**
     * Part names from the detail_grid_part_array resource; they decide both which parts are shown
     * and in what order.
     */
    private String[] partOrder;
    /**
     * A part equal to conversionLabel is shown under imagesLabel instead.
     */
    private String conversionLabel;
    private String imagesLabel;
    @Nullable
    private ShareInfo shareInfo;

    /**
     * 设置Title栏
     */
    private void setupTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setReturnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setExtendTitleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs an analytics event, then starts a call to the buy phone number from
                // PhoneNumberConfig.
                MobclickAgent.onEvent(DetailImageGridActivity.this, "detail_image_phone_rightupcorner1");
                IntentUtil.callPhone(DetailImageGridActivity.this,
                        PhoneNumberConfig.getInstance().getBuyPhone());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_image_grid);
        setupTitleBar();
        // Saved state is read first, so a recreated screen keeps the list that was already
        // filtered.
        if (savedInstanceState != null) {
            this.images = savedInstanceState.getParcelableArrayList(EXTRA_IMAGE_LIST);
            if (savedInstanceState.containsKey("share_info_tag")) {
                shareInfo = savedInstanceState.getParcelable("share_info_tag");
            }
        } else {
            Intent intent = getIntent();
            this.images = intent.getParcelableArrayListExtra(DetailImageGridActivity.EXTRA_IMAGE_LIST);
            if (intent.hasExtra("share_info_tag")) {
                shareInfo = intent.getParcelableExtra("share_info_tag");
            }
        }

        // partOrder and both labels must be loaded before groupByPart, which reads them.
        this.partOrder = getResources().getStringArray(R.array.detail_grid_part_array);
        this.conversionLabel = getLabel(R.string.detail_flaw_conversision);
        this.imagesLabel = getLabel(R.string.detail_flaw_images);

        // Filtering replaces the field, so saved state holds the filtered list; filtering it again
        // on restore keeps the same items.
        this.images = filterValidImages(this.images);

        final List<ImageGroup> imageGroups = groupByPart(images);

        ListView listView = (ListView) findViewById(R.id.image_list_lv);
        listView.setAdapter(new BaseListAdapter<ImageGroup>(this,
                R.layout.detail_image_gv, imageGroups) {

            @Override
            protected void convert(ItemViewHolder holder, final ImageGroup item) {
                holder.setText(R.id.detail_image_title_tv, item.partName);
                holder.setAdapter(R.id.detail_image_item_gridviewlayout,
                        new BaseListAdapter<DetailImage>(
                                DetailImageGridActivity.this, R.layout.common_universal_imageview,
                                item.images) {

                            @Override
                            protected void convert(ItemViewHolder holder, DetailImage item) {
                                UniversalImageView imageView = (UniversalImageView) holder.getView(R.id.common_niv_layout);
                                // The width splits what is left of the shortest screen side, after
                                // two side paddings and two gaps, into three columns, and the
                                // height keeps a 3:2 ratio. With 1080 px, 30 px padding and an 18
                                // px gap this gives (1080 - 60 - 36) / 3 = 328 px wide and 328 * 2
                                // / 3 = 218 px high, because integer division drops the fraction.
                                // Using the shortest side keeps the size the same in both
                                // orientations.
                                int width = (DisplayUtils.getShortestScreenSide() -
                                        DisplayUtils.getDimensionPixelSize(R.dimen.search_padding_left) * 2 -
                                        DisplayUtils.getDimensionPixelSize(R.dimen.common_divider_space_6dp) * 2) / 3;
                                imageView.getLayoutParams().height = width * 2 / 3;
                                imageView.getLayoutParams().width = width;
                                holder.setImageUrl(R.id.common_niv_layout, item.img_url);
                            }
                        });
                GridView gridView = (GridView) holder
                        .getView(R.id.detail_image_item_gridviewlayout);
                // The click position indexes this group's images, which match the adapter
                // positions of the inner grid.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent i = new Intent(DetailImageGridActivity.this,
                                CarImageActivity.class);
                        DetailImage pic = item.images.get(position);
                        // Sends only the image's position, with no page list. The gallery below
                        // this grid is brought back and moves to it in onNewIntent.
                        i.putExtra(CarImageActivity.EXTRA_IMAGE_INDEX, pic.position);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing gallery instance in the
                        // task and closes the screens above it, this grid included.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                    }
                });
            }
        });

        // clue-view bottom part
        ClueClickBinder clueClickBinder = new ClueClickBinder();
        clueClickBinder.bindClueButtons(this,
                findViewById(R.id.clue_consult),
                findViewById(R.id.clue_appoint),
                PAGE_NAME);
    }

    /**
     * Returns a new list that holds only images whose part still has text after trimming; null or
     * empty input gives an empty list, never null.
     */
    private ArrayList<DetailImage> filterValidImages(ArrayList<DetailImage> images) {
        ArrayList<DetailImage> validImages = new ArrayList<>();
        //过滤一次有效数据
        if (images != null && images.size() > 0) {
            // 过滤[part-部分]为空的图片
            for (DetailImage image : images) {
                if (image.part != null && image.part.trim().length() > 0) {
                    validImages.add(image);
                }
            }
        }
        return validImages;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(EXTRA_IMAGE_LIST, images);
        // Share info is saved only when present, which matches the containsKey check on restore.
        if (null != shareInfo) {
            outState.putParcelable("share_info_tag", shareInfo);
        }
    }

    /**
     * 将所有的图片按照part的值分组
     */
    private List<ImageGroup> groupByPart(List<DetailImage> images) {
        // Null or empty input gives an empty list, never null.
        List<ImageGroup> groups = null;
        if (images == null || images.size() == 0) {
            groups = new ArrayList<>();
        } else {
            // Buckets images by exact part string and keeps input order inside each bucket.
            // HashMap order does not matter, because the output follows partOrder.
            Map<String, List<DetailImage>> imageMap = new HashMap<>();
            for (DetailImage image : images) {
                // Skips null or empty parts, so the method also holds up on input that was not
                // filtered.
                if (image.part == null || image.part.length() == 0) {
                    continue;
                }
                String part = image.part;
                if (imageMap.containsKey(part)) {
                    imageMap.get(part).add(image);
                } else {
                    List<DetailImage> temp = new ArrayList<>();
                    temp.add(image);
                    imageMap.put(part, temp);
                }
            }
            groups = new ArrayList<>();
            if (imageMap.size() > 0) {
                // Parts not listed in partOrder are dropped, and array entries with no images are
                // skipped. For parts a, b, a with partOrder b, a, c the result is group b with one
                // image, then group a with two.
                for (String currentPart : partOrder) {
                    if ((imageMap.get(currentPart) != null)
                            && (imageMap.get(currentPart).size() > 0)) {
                        String title = currentPart;
                        // With a null conversionLabel, every title stays its part name.
                        if (conversionLabel != null && conversionLabel.equals(currentPart)) {
                            title = imagesLabel;
                        }
                        groups.add(new ImageGroup(title, imageMap.get(currentPart)));
                    }
                }
            }
        }
        return groups;
    }

    private static class ImageGroup {
        /**
         * Title shown over the group: the part name, or imagesLabel for the conversion part.
         */
        private final String partName;
        private final List<DetailImage> images;

        public ImageGroup(String partName, List<DetailImage> images) {
            this.partName = partName;
            this.images = images;
        }

        public int getImageCount() {
            return this.images.size();
        }
    }

    @Override
    protected String[] getExtraPageNames() {
        return new String[]{"图片列表页", "detailpage_image_list"};
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.CAR_IMAGE_LIST;
    }
}
