/*
 * Stores one home-page content entry as a row of the home_document table through ActiveAndroid,
 * with _id as the id column. Each public field is one column, and checkModelDataVaild checks the
 * entry and fills in blank fields.
 */
package com.zaldevan.carapp.ui.fragment;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.zaldevan.carapp.model.AbstractModel;

@Table(id = "_id", name = "home_document")
public final class HomeDocument extends AbstractModel {

    public static final String TYPE_KEY = "type";
    public static final String CATEGORIES_KEY = "categories";
    public static final String BBS_KEY = "bbs";
    @Column
    public String title;
    @Column
    public String desc;
    @Column
    public String image_url;
    @Column
    public String url;
    @Column
    public String type;
    @Column
    public String tag;
    @Column
    public String list_url;

    @Override
    public void addExtraInfo() {

    }

    @Override
    public boolean checkModelDataVaild() {
        // The title alone decides validity, but the blank fields below are filled in either way,
        // so url, image_url and list_url become empty and desc becomes N/A.
        boolean result = !TextUtils.isEmpty(title);
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        if (TextUtils.isEmpty(desc)) {
            desc = "N/A";
        }
        if (TextUtils.isEmpty(image_url)) {
            image_url = "";
        }
        if (TextUtils.isEmpty(list_url)) {
            list_url = "";
        }
        return result;
    }
}
