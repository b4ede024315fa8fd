/*
 * Navigation bar settings: icons, label text colors and background images. Each part has its own
 * checkModelDataVaild, and this class combines them.
 */
package com.zaldevan.carapp.model.navigation;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;

import java.util.List;

// 导航栏模型
@NoProguard
public class NavigationBarModel implements ValidatableModel {
    // 背景
    public static final String NAVIGATION_BAR_BACKGROUND = "background";

    // 文字
    public static final String NAVIGATION_BAR_WORDS = "words";

    // 属性类型
    private String show_type;

    // 导航图标列表
    private List<NavigationIconModel> icons;

    //  文字属性
    private NavigationWordsModel words;

    // 背景图片
    private NavigationBackgroundModel background_pictures;

    public NavigationBackgroundModel getBackground() {
        return background_pictures;
    }

    public List<NavigationIconModel> getIcons() {
        return icons;
    }

    public NavigationWordsModel getWords() {
        return words;
    }

    public String getShow_type() {
        return show_type;
    }

    @Override
    public boolean checkModelDataVaild() {
        // Null or empty icons fail at once. Each icon must be non-null and valid, and then words
        // and background must both be present and valid. show_type is not checked.
        boolean result = icons != null && !icons.isEmpty();
        if (!result) {
            return false;
        }
        for (NavigationIconModel icon : icons) {
            if (icon == null || !icon.checkModelDataVaild()) {
                return false;
            }
        }
        return words != null && words.checkModelDataVaild()
                && background_pictures != null && background_pictures.checkModelDataVaild();
    }
}
