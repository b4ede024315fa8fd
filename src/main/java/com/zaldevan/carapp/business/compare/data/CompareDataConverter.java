/*
 * Converts the repository's CompareCarDetail records into CompareCarItem objects, one for each
 * record left after the validation call. A null or empty input returns a new empty list rather
 * than null.
 */
package com.zaldevan.carapp.business.compare.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

public class CompareDataConverter {
    @NonNull
    public static List<CompareCarItem> toCompareItems(
            @Nullable List<CompareDataRepository.CompareCarDetail> comparisons) {
        List<CompareCarItem> compareCarItems = new ArrayList<>();
        if (!CollectionUtils.isEmpty(comparisons)) {
            // Runs on the caller's own list before the loop, not on a copy.
            ValidationUtil.removeInvalidModels(comparisons);
            for (CompareDataRepository.CompareCarDetail comparison : comparisons) {
                compareCarItems.add(new CompareCarItem(comparison));
            }
        }
        return compareCarItems;
    }
}
