/*
 * Shows the outcome of a see-car submission as a dialog fragment. showResult chooses by
 * isMeetEmission. When it is true, the success dialog receives the emission id, city id and
 * see-car times; otherwise the emission-fail dialog receives the city and its emission data. Both
 * dialogs get the caller's DismissCallback and are added with no tag.
 */
package com.zaldevan.carapp.business.booking;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.zaldevan.carapp.business.buyextra.DismissCallback;
import com.zaldevan.carapp.business.c2additional.result.C2SeeCarTime;
import com.zaldevan.carapp.business.c2additional.result.EmissionFailDialog;
import com.zaldevan.carapp.business.c2additional.result.SeeCarResult;
import com.zaldevan.carapp.business.c2additional.result.SeeCarSuccessDialog;

import java.util.ArrayList;

public class ResultDialogs {

    public static void showResultDialog(FragmentManager fragmentManager, final String areaName,
                                        final String city, final String title,
                                        DismissCallback callback) {
        EmissionFailDialog dialog = EmissionFailDialog.newInstance(areaName, city, title);
        dialog.setDismissListener(callback);
        // A null tag means this fragment cannot later be looked up through findFragmentByTag.
        dialog.show(fragmentManager, null);
    }

    public static void showSeeCarTimeDialog(FragmentManager fragmentManager, final String id,
                                            final String city,
                                            final ArrayList<C2SeeCarTime> times,
                                            DismissCallback callback) {
        SeeCarSuccessDialog dialog = SeeCarSuccessDialog.newInstance(id, city, times);
        dialog.setDismissListener(callback);
        // Passing null as the tag here too leaves the success dialog without a tag for lookup.
        dialog.show(fragmentManager, null);
    }

    public static void showResult(FragmentActivity activity, @NonNull SeeCarResult result,
                                  DismissCallback callback) {
        if (result.isMeetEmission()) {
            showSeeCarTimeDialog(activity.getSupportFragmentManager(), result.getEmissionId(), result.getCityId(), result.getSeeCarTimes(), callback);
        } else {
            // Arguments map by position: getCity becomes areaName, getCityEmission becomes city,
            // and getCityEmissionName becomes title.
            showResultDialog(activity.getSupportFragmentManager(), result.getCity(), result.getCityEmission(), result.getCityEmissionName(), callback);
        }
    }
}
