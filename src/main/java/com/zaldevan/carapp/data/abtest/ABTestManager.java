/*
 * Keeps this device's A/B experiment assignments in memory in two views, the abTests list and the
 * experiment-to-variant variantMap, and fills them from a local cache or from the server.
 * loadCache reads the cached list, keeps only entries whose source is a file, prunes invalid
 * models and adopts a non-empty result without clearing the map first. refresh sends the app key
 * and device UUID, discards failed responses and prunes the list. It then writes the cache,
 * replaces both views and calls the listener. isVariantEqual reads variantMap, and getParamJson
 * turns abTests into an experiment-to-variant JSON object.
 */
package com.zaldevan.carapp.data.abtest;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaldevan.carapp.business.datacache.DataEntry;
import com.zaldevan.carapp.business.datacache.DataManager;
import com.zaldevan.carapp.business.datasource.origin.DataSourceType;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;

public class ABTestManager {

    /**
     * Callbacks for refresh. onSuccess receives the pruned list after it has been cached and
     * applied. A null or failed response emits nothing, so only onComplete is called.
     */
    public interface ABTestListener {
        void onSuccess(List<ABTest> abTest);

        void onError(Throwable e);

        void onComplete();
    }

    /**
     * The instance is created on the first getInstance call, when the JVM initializes this holder
     * class.
     */
    private static class SingletonHolder {
        private static final ABTestManager INSTANCE = new ABTestManager();
    }

    public static ABTestManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The same key is read by loadCache and written by refresh, and loadCache deletes it when
     * reading fails.
     */
    private static final String CACHE_KEY = "abtest_cache_data";
    private static final String APP_KEY = "YOUR_ABTEST_APP_KEY";
    private static final String ABTEST_PARAM = "abtest";
    @NonNull
    private final Map<String, String> variantMap = new ArrayMap<>();
    /**
     * The whole list is replaced rather than edited, and the field is volatile, so readers see the
     * latest assigned list.
     */
    public volatile List<ABTest> abTests = new ArrayList<>();

    private ABTestManager() {
    }

    /**
     * 加载缓存数据
     * 必须在 UI 线程执行。
     */
    @UiThread
    public void loadCache() {
        DataManager.getInstance().<List<ABTest>>get(CACHE_KEY, new TypeToken<List<ABTest>>() {
        }.getType())
                .filter(new Func1<DataEntry<List<ABTest>>, Boolean>() {
                    @Override
                    public Boolean call(DataEntry<List<ABTest>> listDataEntry) {
                        // Only an entry whose source is FILE passes, so other sources reported by
                        // DataManager are ignored here.
                        return listDataEntry.source == DataSourceType.FILE;
                    }
                })
                .map(new Func1<DataEntry<List<ABTest>>, List<ABTest>>() {
                    @Override
                    public List<ABTest> call(DataEntry<List<ABTest>> listDataEntry) {
                        return listDataEntry.content;
                    }
                })
                .doOnNext(new Action1<List<ABTest>>() {
                    @Override
                    public void call(List<ABTest> abTests) {
                        // The list is pruned in place, so applyCache adopts this same
                        // already-filtered list object.
                        ValidationUtil.removeInvalidModels(abTests);
                    }
                })
                .subscribe(new Subscriber<List<ABTest>>() {
                    @Override
                    public void onCompleted() {
                        applyCache(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A cached value that fails to load is deleted so later loads do not read
                        // it again, and the in-memory views keep their values.
                        DataManager.getInstance().remove(CACHE_KEY);
                        applyCache(null);
                    }

                    @Override
                    public void onNext(List<ABTest> data) {
                        applyCache(data);
                    }

                    // A list that CollectionUtils reports empty changes nothing. The map is not
                    // cleared here, so earlier keys stay and only keys in the cached list are
                    // overwritten.
                    public void applyCache(List<ABTest> data) {
                        if (!CollectionUtils.isEmpty(data)) {
                            abTests = data;
                            for (ABTest abTest : abTests) {
                                variantMap.put(abTest.experiment, abTest.variant);
                            }
                        }
                    }
                });
    }

    public void refresh(final ABTestListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("appkey", APP_KEY);
        params.put("client", DeviceInfo.getInstance().getUuid());

        ApiUrls
                .request(ApiUrls.abtestParticipateUrl, params, ABTEST_PARAM, 0, ABTestResponse.class)
                .filter(new Func1<ABTestResponse, Boolean>() {
                    @Override
                    public Boolean call(ABTestResponse abTestResponse) {
                        // A null or unsuccessful response is dropped, so the subscriber goes
                        // straight to onCompleted and the cache and both views keep their previous
                        // values.
                        return abTestResponse != null && abTestResponse.isSuccess();
                    }
                })
                .map(new Func1<ABTestResponse, List<ABTest>>() {
                    @Override
                    public List<ABTest> call(ABTestResponse response) {
                        // A successful response with null data becomes an empty list, which then
                        // overwrites the cache and empties both views in saveAndNotify.
                        return response.data == null ? new ArrayList<ABTest>() : response.data;
                    }
                })
                .doOnNext(new Action1<List<ABTest>>() {
                    @Override
                    public void call(List<ABTest> abTests) {
                        ValidationUtil.removeInvalidModels(abTests);
                    }
                })
                .onTerminateDetach()
                .doOnUnsubscribe(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        Map<String, String> map = new ArrayMap<>();
                        if (!CollectionUtils.isEmpty(variantMap)) {
                            map.put(ABTEST_PARAM, JsonUtil.toJson(variantMap));
                        }
                        StatisticUtils.logEventWithParams("abtest_configure_change", map);
                    }
                })
                .subscribe(new Subscriber<List<ABTest>>() {
                    @Override
                    public void onCompleted() {
                        if (listener != null)
                            listener.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null)
                            listener.onError(e);
                    }

                    @Override
                    public void onNext(List<ABTest> abTests) {
                        saveAndNotify(abTests);
                    }

                    // The cache is written before the views change, and the map is cleared before
                    // it is refilled, so experiments missing from the new list stop matching in
                    // isVariantEqual. The listener is called last.
                    public void saveAndNotify(List<ABTest> abTests) {
                        DataManager.getInstance().put(CACHE_KEY, abTests);
                        ABTestManager.this.abTests = abTests;
                        variantMap.clear();
                        for (ABTest abTest : abTests) {
                            variantMap.put(abTest.experiment, abTest.variant);
                        }
                        if (listener != null)
                            listener.onSuccess(abTests);
                    }
                });
    }

    /**
     * For entries exp1 to B and exp2 to A this returns {"exp1":"B","exp2":"A"}, skipping null
     * entries. On JSONException it returns its initial value.
     */
    public String getParamJson() {
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject();
            for (ABTest abTest : abTests) {
                if (abTest != null) {
                    jsonObject.put(abTest.experiment, abTest.variant);
                }
            }
            LogUtil.log("request abtest param : " + jsonObject.toString());
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public boolean isVariantEqual(@NonNull String experiment, @NonNull String variant) {
        // An experiment absent from the map yields null, which never equals the non-null variant,
        // so the result is false.
        return TextUtils.equals(variantMap.get(experiment), variant);
    }
}
