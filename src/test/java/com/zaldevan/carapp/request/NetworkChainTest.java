package com.zaldevan.carapp.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.data.abtest.ABTestManager;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.zdrecommend.RecommendTimeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** J37 (on the backend stand-in): the A/B test gate and the server time. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChainTest {

    @Test
    public void abTestRequestWaitsForTheExperimentsThenGoesOut() {
        // No experiments fetched yet (or too long ago).
        RuntimeEnvironment.getApplication().getSharedPreferences("response_server_time", 0).edit().clear().commit();
        ABTestManager.getInstance().abTests = new ArrayList<>();

        final List<Object> answers = send(ApiUrls.c1ExtraUrl);

        assertTrue(answers.get(0) instanceof BaseResponse);
        assertFalse(ABTestManager.getInstance().abTests.isEmpty());
        assertTrue(ABTestManager.getInstance().getParamJson().startsWith("{"));
        assertTrue(new AbTestInterceptor().isAbTestFresh());
    }

    @Test
    public void dailySwitchAnswerSetsTheServerTime() {
        long before = Instant.now().toEpochMilli();
        send(ApiUrls.dailySwitchUrl);
        long after = Instant.now().toEpochMilli();
        // The Date header has whole seconds.
        long serverTime = RecommendTimeHelper.getServerTime(true);
        assertTrue(serverTime + " not in " + before + ".." + after,
                serverTime > before - 2000 && serverTime <= after);
        assertTrue(Math.abs(RecommendTimeHelper.getServerDelta()) < 2000 + (after - before));
    }

    private static List<Object> send(String url) {
        final List<Object> answers = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("car_id", "1");
        ApiUrls.request(url, params, new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(@Nullable BaseResponse result) {
                answers.add(result);
            }

            @Override
            public void onError(@NonNull RequestError error) {
                answers.add(error);
            }
        }, url.equals(ApiUrls.c1ExtraUrl) ? 1 : 0);
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answers.isEmpty();
            }
        }));
        assertEquals(1, answers.size());
        return answers;
    }
}
