/*
 * A FrameLayout that inflates an empty-state layout of image, main title, subtitle and button, and
 * fills it either from XML attributes or from a preset EmptyPageType. The constructor chain ends
 * in initAttributes, which reads the attributes, applies the top and button margins and wires the
 * button to the optional ActionListener. updateContent then shows either the stored custom values
 * or the preset's icon and texts. The setters keep the fields and the views in step, so a later
 * switch back to CUSTOM shows the latest custom values.
 */
package com.zaldevan.carapp.view.emptypage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

/**
 * 通用空页面
 */
public class CommonEmptyPage extends FrameLayout {

    /**
     * Receives button taps; it is called only if one is set at the moment of the tap.
     */
    public interface ActionListener {
        void onButtonClick();
    }

    private TextView subTitleView;
    private TextView mainTitleView;
    private Button button;
    private ImageView image;
    private View emptyContainer;
    private float topMargin;
    private float buttonMargin;
    private float defaultTopMargin;
    private float defaultButtonMargin;
    private String mainTitle;
    private String subTitle;
    private String buttonTitle;
    private Drawable imageDrawable;
    private EmptyPageType type = EmptyPageType.CUSTOM;

    @Nullable
    private ActionListener listener;

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public CommonEmptyPage(Context context) {
        this(context, null);
    }

    public CommonEmptyPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonEmptyPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // In the layout editor nothing is inflated, so all view fields stay null.
        if ((!isInEditMode())) {
            defaultTopMargin = context.getResources().getDimension(R.dimen.common_104dp);
            defaultButtonMargin = context.getResources().getDimension(R.dimen.common_40dp);
            LayoutInflater.from(context).inflate(R.layout.common_empty_page, this);
            // The attributes are read by index, so positions 0 to 6 must match the EmptyPage
            // styleable order used here: image, main title, subtitle, button title, top margin,
            // button margin, type.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyPage);
            imageDrawable = typedArray.getDrawable(0);
            mainTitle = typedArray.getString(1);
            subTitle = typedArray.getString(2);
            buttonTitle = typedArray.getString(3);
            // Missing margins fall back to the 104dp and 40dp dimensions read above; the float
            // pixel values are truncated to int when applied.
            topMargin = typedArray.getDimension(4, defaultTopMargin);
            buttonMargin = typedArray.getDimension(5, defaultButtonMargin);
            // An absent or unknown type code resolves to CUSTOM.
            type = EmptyPageType.fromCode(typedArray.getInt(6, EmptyPageType.CUSTOM.getCode()));
            typedArray.recycle();
            emptyContainer = findViewById(R.id.empty_page);
            image = (ImageView) findViewById(R.id.common_img);
            mainTitleView = (TextView) findViewById(R.id.common_main_title);
            subTitleView = (TextView) findViewById(R.id.common_sub_title);
            button = (Button) findViewById(R.id.common_btn);
            // These casts expect the container to sit directly in this FrameLayout and the button
            // inside a LinearLayout; any other parent makes them throw ClassCastException.
            FrameLayout.LayoutParams emptyContainerLayout = (FrameLayout.LayoutParams) emptyContainer.getLayoutParams();
            emptyContainerLayout.setMargins(0, (int) topMargin, 0, 0);
            emptyContainer.setLayoutParams(emptyContainerLayout);
            LinearLayout.LayoutParams buttonLayout = (LinearLayout.LayoutParams) button.getLayoutParams();
            buttonLayout.setMargins(0, (int) buttonMargin, 0, 0);
            button.setLayoutParams(buttonLayout);
            button.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // The listener is read at click time, so setListener may be called after
                    // inflation.
                    if (CommonEmptyPage.this.listener != null) {
                        CommonEmptyPage.this.listener.onButtonClick();
                    }
                }
            });
            updateContent(type);
        }
    }

    /**
     * For CUSTOM, a null image or empty main title leaves whatever the layout already shows, while
     * an empty subtitle or button title hides that view. A preset overwrites all four; FAVORITE,
     * for example, shows its icon, title and description and hides the button because its button
     * text is null.
     */
    private void updateContent(EmptyPageType type) {
        if (type == EmptyPageType.CUSTOM) {
            if (imageDrawable != null) {
                image.setImageDrawable(imageDrawable);
            }
            if (!TextUtils.isEmpty(mainTitle)) {
                mainTitleView.setText(mainTitle);
            }
            updateSubTitle(subTitle);
            updateButtonTitle(buttonTitle);
        } else {
            image.setImageDrawable(type.getIcon());
            mainTitleView.setText(type.getTitle());
            updateSubTitle(type.getDescription());
            updateButtonTitle(type.getButtonText());
        }
    }

    private void updateSubTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(title);
        }
    }

    private void updateButtonTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(title);
        }
    }

    public void setImage(Drawable drawable) {
        imageDrawable = drawable;
        image.setImageDrawable(drawable);
    }

    public void setMainTitle(String title) {
        mainTitle = title;
        mainTitleView.setText(title);
    }

    /**
     * Unlike setType, this leaves visibility unchanged, so a subtitle hidden earlier stays hidden
     * until updateContent runs again.
     */
    public void setSubTitle(String title) {
        subTitle = title;
        subTitleView.setText(title);
    }

    public void setBtnTitle(String title) {
        buttonTitle = title;
        button.setText(title);
    }

    /**
     * Content is re-applied at once; passing CUSTOM shows the values last stored by the attributes
     * or setters.
     */
    public void setType(@NonNull EmptyPageType type) {
        this.type = type;
        updateContent(type);
    }

    public EmptyPageType getType() {
        return this.type;
    }
}
