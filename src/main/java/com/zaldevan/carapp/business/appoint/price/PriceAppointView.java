/*
 * Price-drop reminder dialog that attaches a PriceAppointDelegate and places a PriceTweakView
 * slider inside the submit view. show stores the request's note and passes the request to the
 * presenter; onViewReady writes a positive saved price back into the note and inflates the slider,
 * which sets its thumb from that note. getPrice and saveInput read the slider's price, dismissal
 * resets the slider, the result is shown as a toast and closing logs an event.
 */
package com.zaldevan.carapp.business.appoint.price;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.SpannableString;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.presenter.AppointSubmitter;
import com.zaldevan.carapp.business.appoint.presenter.BaseAppointView;
import com.zaldevan.carapp.business.booking.IntentCallback;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;

import java.util.Map;

/**
 * Appoint dialog with price tweak support
 */
public class PriceAppointView extends BaseAppointView<PriceAppointInfo> {
    /**
     * Last known price text, from the note in show or the slider in saveInput, which onViewReady
     * puts back into the note.
     */
    @Nullable
    private String appointPriceText;

    private String submitText;

    @NonNull
    private PriceTweakView priceTweak;

    public PriceAppointView(@NonNull Activity context, @Nullable IntentCallback intentCallback) {
        super(context);
        attachPresenter(new PriceAppointDelegate(intentCallback));
        submitText = context.getString(R.string.price_appoint_notify);
        // The empty tag prefix makes the slider's slide event name exactly
        // "appoint_price_remind_slide".
        priceTweak = new PriceTweakView("");
    }

    @Override
    protected void saveInput() {
        super.saveInput();
        // With no inflated slider this stores "0.0", which onViewReady ignores because it needs a
        // positive value.
        appointPriceText = String.valueOf(priceTweak.getAppointPrice());
    }

    @Override
    public void dismissAndReset(boolean isSuccess) {
        super.dismissAndReset(isSuccess);
        // Success and failure each show their own toast after the base dismissal runs.
        if (isSuccess){
            ToastUtil.showSuccessToast(R.string.subscript_succ);
        }else {
            ToastUtil.showFailToast(R.string.subscript_fail);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Map<String, String> params = new ArrayMap<>();
        if (presenter != null) {
            // Without a presenter the close event is still logged, with an empty params map.
            PriceAppointInfo appointInfo = presenter.getRequest();
            params.put("submit_sources", (appointInfo == null) ? "" : appointInfo.submitSource);
        }
        StatisticUtils.logEventWithParams(
                "appoint_price_remind_close", params);
    }

    @Override
    protected void onDialogDismissed() {
        super.onDialogDismissed();
        // Dropping the slider makes getPrice return "0.0" until onViewReady inflates a new one.
        priceTweak.reset();
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        if (submitView != null) {
            submitView.setDescVisible(false);
            submitView.setSubmitText(submitText);

            PriceAppointInfo appointInfo = presenter.getRequest();
            // Only a positive parse replaces the note: "9.5" is written back, while "" or "0.0"
            // keeps the existing note.
            if (appointInfo != null && !TextUtils.isEmpty(appointPriceText) &&
                    FormatUtils.parseFloat(appointPriceText) > 0) {
                appointInfo.setNote(appointPriceText);
            }

            // 绑定数据
            if (appointInfo != null) {
                // A new slider is inflated each time the view is ready, with its thumb placed from
                // the note.
                priceTweak.inflateTweak(submitView, appointInfo);
            }
        }
    }

    @Override
    @NonNull
    public String getPrice() {
        // Returns the slider price through String.valueOf, or "0.0" when no slider is inflated.
        return String.valueOf(priceTweak.getAppointPrice());
    }

    /**
     * Initialize view, bind appoint info to UI view.
     * @param appointInfo Appoint info
     */
    @Override
    public void show(@NonNull PriceAppointInfo appointInfo) {
        super.show(appointInfo);
        setTitle(new SpannableString(DisplayUtils.getString(R.string.detail_price_appoint_dialog_title)));
        // The note is captured before setRequest, which in DIRECT mode also pushes the note into
        // the view's price.
        appointPriceText = appointInfo.getNote();

        // setRequest may show the dialog or submit at once, so it runs after the title and saved
        // price are set.
        if (presenter != null) {
            ((AppointSubmitter) presenter).setRequest(appointInfo);
        }
    }
}
