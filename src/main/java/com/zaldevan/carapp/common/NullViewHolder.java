/*
 * Row holder whose bindData ignores its data, for rows that show nothing from the bound value.
 */
package com.zaldevan.carapp.common;

import android.support.annotation.Nullable;
import android.view.View;

public class NullViewHolder extends BaseViewHolder{
    public NullViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(@Nullable Object viewData) {
        // unimplemented
    }
}
