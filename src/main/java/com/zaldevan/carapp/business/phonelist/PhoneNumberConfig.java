/*
 * Supplies the service phone numbers shown in the app. Each getter reads ConfPrefs under a fixed
 * key and returns FALLBACK_PHONE when the stored value is empty. refreshPhoneNumbers fetches the
 * list from PhoneNumberApi and keeps only successful responses. It writes each number that passes
 * ValidationUtil.isPhoneNumber back to ConfPrefs, storing the fallback for any that fails, then
 * posts a PhoneChangedEvent carrying the buyer number. The getters therefore return fallback
 * values until a refresh has stored data.
 */
package com.zaldevan.carapp.business.phonelist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.event.PhoneChangedEvent;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.ValidationUtil;

import rx.functions.Func1;
import rx.Subscriber;

/**
 * 电话号码配置信息
 */
public class PhoneNumberConfig {

    public static final String DEFAULT_PHONE = "4000000000";
    /**
     * PhoneNumberConfig 单例
     */
    private static PhoneNumberConfig instance;
    /**
     * 电话号码不存在时的默认电话
     */
    public final String FALLBACK_PHONE = "4000000001";
    /**
     * 号码存储字段key
     */
    public final String buyPhone = "buy_phone";
    /**
     * Like buyPhone, each key names one ConfPrefs entry that both its getter and the refresh write
     * use, so changing a value orphans previously stored numbers.
     */
    public final String sellPhone = "sell_phone";
    public final String sellToFriendPhone = "sell_to_friend";
    public final String auctionPhone = "auction_phone";
    public final String adjustPricePhone = "adjust_price";
    public final String carSearchPhone = "car_search_phone";
    public final String installmentPhone = "installment_phone";

    /**
     * Private so that instances come only from getInstance.
     */
    private PhoneNumberConfig() {

    }
    /**
     * @return PhoneNumberConfig 单例
     */
    public static PhoneNumberConfig getInstance() {
        // The first null check skips the lock on the common path. The second, inside the class
        // lock, makes two threads racing on first use create only one instance.
        if (instance == null) {
            synchronized (PhoneNumberConfig.class) {
                if (instance == null) {
                    instance = new PhoneNumberConfig();
                }
            }
        }
        return instance;
    }

    @NonNull
    public String getBuyPhone() {
        // ConfPrefs is read twice, once to test for null or empty and once to return the value. An
        // unset or empty value yields FALLBACK_PHONE. The other getters follow the same pattern
        // with their own key.
        return TextUtils.isEmpty(ConfPrefs.getString(buyPhone)) ?
                FALLBACK_PHONE : ConfPrefs.getString(buyPhone);
    }

    @NonNull
    public String getSellPhone() {
        return TextUtils.isEmpty(ConfPrefs.getString(sellPhone))
                ? FALLBACK_PHONE : ConfPrefs.getString(sellPhone);
    }

    @NonNull
    public String getSellToFriendPhone() {
        return TextUtils.isEmpty(ConfPrefs.getString(sellToFriendPhone)) ?
                FALLBACK_PHONE : ConfPrefs.getString(sellToFriendPhone);
    }

    @NonNull
    public String getAuctionPhone() {
        return TextUtils.isEmpty(ConfPrefs.getString(auctionPhone)) ?
                FALLBACK_PHONE : ConfPrefs.getString(auctionPhone);
    }

    @NonNull
    public String getAdjustPricePhone() {
        return TextUtils.isEmpty(ConfPrefs.getString(adjustPricePhone)) ?
                FALLBACK_PHONE : ConfPrefs.getString(adjustPricePhone);
    }

    @NonNull
    public String getCarSearchPhone() {
        return TextUtils.isEmpty(ConfPrefs.getString(carSearchPhone)) ?
                FALLBACK_PHONE : ConfPrefs.getString(carSearchPhone);
    }

    @NonNull
    public String getInstallmentPhone() {
        return TextUtils.isEmpty(ConfPrefs.getString(installmentPhone)) ?
                FALLBACK_PHONE : ConfPrefs.getString(installmentPhone);
    }

    /**
     * 刷新并请求电话号码列表信息
     */
    public void refreshPhoneNumbers() {
        // The request starts when subscribe is called below. Each call issues a new fetch, and
        // PhoneNumberApi cancels the previous pending one.
        PhoneNumberApi.fetchPhoneNumber()
               .filter(new Func1<PhoneData, Boolean>() {
                   @Override
                   public Boolean call(@Nullable PhoneData phoneData) {
                       // Null responses and those whose isSuccess is false are dropped here, so
                       // nothing is written and no event is posted for them.
                       return phoneData != null && phoneData.isSuccess();
                   }
               })
               .subscribe(new Subscriber<PhoneData>() {
                   @Override
                   public void onNext(PhoneData phoneData) {
                       applyPhoneData(phoneData);
                   }

                   // All seven keys are overwritten on each successful response. For example, if
                   // the seller number fails isPhoneNumber, the seller number stored earlier is
                   // replaced by FALLBACK_PHONE rather than kept.
                   private void applyPhoneData(PhoneData phoneData) {
                       ConfPrefs.putString(buyPhone,
                               ValidationUtil.isPhoneNumber(phoneData.getBuyer())
                                       ? phoneData.getBuyer() : FALLBACK_PHONE);
                       ConfPrefs.putString(sellPhone,
                               ValidationUtil.isPhoneNumber(phoneData.getSale())
                                       ? phoneData.getSale() : FALLBACK_PHONE);
                       ConfPrefs.putString(sellToFriendPhone,
                               ValidationUtil.isPhoneNumber(phoneData.getSell_to_friend())
                                       ? phoneData.getSell_to_friend() : FALLBACK_PHONE);
                       ConfPrefs.putString(auctionPhone,
                               ValidationUtil.isPhoneNumber(phoneData.getAuction_phone()) ?
                                       phoneData.getAuction_phone() : FALLBACK_PHONE);
                       ConfPrefs.putString(adjustPricePhone,
                               ValidationUtil.isPhoneNumber(phoneData.getAdjust_price()) ?
                                       phoneData.getAdjust_price() : FALLBACK_PHONE);
                       ConfPrefs.putString(carSearchPhone,
                               ValidationUtil.isPhoneNumber(phoneData.getCar_search_phone()) ?
                                       phoneData.getCar_search_phone() : FALLBACK_PHONE);
                       ConfPrefs.putString(installmentPhone,
                               ValidationUtil.isPhoneNumber(phoneData.getInstallment_phone()) ?
                                       phoneData.getInstallment_phone() : FALLBACK_PHONE);

                       // This uses ValidationUtil.isPhoneNumber, the same check as above, so the
                       // posted buyer number matches the one that was stored.
                       String buyerPhone = !ValidationUtil.isPhoneNumber(phoneData.getBuyer())
                               ? getInstance().FALLBACK_PHONE : phoneData.getBuyer();
                       // Posted after all seven writes, on whichever thread delivers onNext, since
                       // no observeOn is applied here.
                       EventDispatcher.post(new PhoneChangedEvent(buyerPhone));
                   }

                   @Override
                   public void onCompleted() {
                   }

                   // Errors are swallowed: a failed fetch leaves the stored numbers unchanged and
                   // posts no event.
                   @Override
                   public void onError(Throwable throwable) {
                   }
               });
    }
}
