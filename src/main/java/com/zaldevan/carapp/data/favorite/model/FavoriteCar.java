/*
 * Represents one favorited car by id, action_id and a sold flag held as text. Validation replaces
 * a null id or action_id with an empty string, so both are non-null afterwards, and passes only
 * when both are non-empty.
 */
package com.zaldevan.carapp.data.favorite.model;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;

@NoProguard
public class FavoriteCar implements ValidatableModel {

    public String id;

    public String action_id;

    public String sold;

    public FavoriteCar(String id, String action_id, String sold) {
        this.id = id;
        this.action_id = action_id;
        this.sold = sold;
    }

    @Override
    public boolean checkModelDataVaild() {
        if (id == null) {
            id = "";
        }
        if (action_id == null) {
            action_id = "";
        }
        return !TextUtils.isEmpty(id)
                && !TextUtils.isEmpty(action_id);
    }

    public boolean isSold() {
        return TextUtils.equals(sold, "true");
    }

}
