package com.zaldevan.carapp.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import android.content.Intent;
import android.os.Looper;

import com.zaldevan.carapp.data.abtest.ABTestManager;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.framework.request.core.HermesRequest;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.TestCarApp;
import com.zaldevan.carapp.ui.activity.HomeActivity;
import com.zaldevan.carapp.ui.activity.SplashActivity;
import com.zaldevan.carapp.zdrecommend.RecommendTimeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** On the backend stand-in: signatures, the A/B test gate and the server time. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChainTest {

    @Test
    public void abTestRequestWaitsForTheExperimentsThenGoesOut() {
        // No experiments fetched yet (or too long ago).
        RuntimeEnvironment.getApplication().getSharedPreferences("response_server_time", 0).edit().clear().commit();
        // Replacing the list with an empty one means the isEmpty assertion below can only pass if
        // this request fetched experiments itself.
        ABTestManager.getInstance().abTests = new ArrayList<>();

        // c1ExtraUrl is the one URL that send flags with 1 as the last argument of
        // ApiUrls.request.
        final List<Object> answers = send(ApiUrls.c1ExtraUrl);

        assertTrue(answers.get(0) instanceof BaseResponse);
        assertFalse(ABTestManager.getInstance().abTests.isEmpty());
        // The fetched experiments serialise to the params as a JSON object, hence the leading
        // brace.
        assertTrue(ABTestManager.getInstance().getParamJson().startsWith("{"));
        assertTrue(new AbTestInterceptor().isAbTestFresh());
    }

    @Test
    public void dailySwitchAnswerSetsTheServerTime() {
        // before and after bracket the whole request in wall-clock milliseconds.
        long before = Instant.now().toEpochMilli();
        send(ApiUrls.dailySwitchUrl);
        long after = Instant.now().toEpochMilli();
        // The Date header has whole seconds.
        long serverTime = RecommendTimeHelper.getServerTime(true);
        // The lower bound allows up to 2000 ms below before because the header drops the
        // milliseconds: a request at 10,999 ms can read as 10,000, and the rest is slack; the
        // upper bound stays at after.
        assertTrue(serverTime + " not in " + before + ".." + after,
                serverTime > before - 2000 && serverTime <= after);
        // The offset between device and server is bounded by that same slack plus the request's
        // duration; with a 300 ms round trip, for example, the bound is 2300 ms.
        assertTrue(Math.abs(RecommendTimeHelper.getServerDelta()) < 2000 + (after - before));
    }

    /**
     * From the launcher to the home page every request the app sends (GETs with their signed
     * params in the query, POSTs with a signed body) verifies on the stand-in.
     */
    @Test
    public void requestsAtStartVerifyAgainstTheirSignatures() {
        final BackendServer backend = TestCarApp.backend();
        // Sizes taken before launch let the later lists be cut to the requests this launch made.
        final int answeredBefore = backend.answered().size();
        int refusedBefore = backend.refusedSignatures().size();
        DeviceInfo.getInstance().saveLastLoadVersion();
        DeviceInfo.getInstance().refresh();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Ten seconds of main looper time run the splash page's delayed steps, so it has started
        // its next page by the read below.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        Robolectric.buildActivity(HomeActivity.class, next).setup();
        // Both home page requests must have been answered before the POST and the refusals are
        // checked, so the launch has gone through its start-up requests.
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> answered = backend.answered();
                answered = answered.subList(answeredBefore, answered.size());
                return answered.contains("GET /headlines") && answered.contains("GET /portal");
            }
        }));
        List<String> answered = backend.answered();
        answered = answered.subList(answeredBefore, answered.size());
        // The list is the failure message, so a missing push registration shows every route that
        // was answered.
        assertTrue(answered.toString(), answered.contains("POST /push/register"));
        List<String> refused = backend.refusedSignatures();
        // Comparing with an empty list makes a failure print the refused routes instead of just a
        // count.
        assertEquals(new ArrayList<String>(), refused.subList(refusedBefore, refused.size()));
    }

    /**
     * A param changed after the request was signed is refused; the app fetches a new token,
     * signs the request again and gets its answer.
     */
    @Test
    public void tamperedRequestIsRefusedThenSignedAgain() {
        // refusedBefore is read after this plain request, so any refusal it causes stays out of
        // the count.
        send(ApiUrls.dailySwitchUrl);
        BackendServer backend = TestCarApp.backend();
        int refusedBefore = backend.refusedSignatures().size();
        final List<Object> answers = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("car_id", "1");
        // The request is built directly instead of through ApiUrls.request so that a param can be
        // changed on it before it is sent.
        HermesRequest<BaseResponse> request = new HermesRequest<>(ApiUrls.dailySwitchUrl, params,
                new ApiCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(@Nullable BaseResponse result) {
                        answers.add(result);
                    }

                    @Override
                    public void onError(@NonNull RequestError error) {
                        answers.add(error);
                    }
                }, null, 0, null, BaseResponse.class, 0);
        // car_id changes from 1 to 2 here, so the signature made at construction no longer matches
        // the params that are sent.
        request.addParam("car_id", "2");
        RequestSender.getInstance().send(request);
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answers.isEmpty();
            }
        }));
        // Status 0 on the only answer shows the request that was signed again went through.
        assertEquals(0, ((BaseResponse) answers.get(0)).status);
        List<String> refused = backend.refusedSignatures();
        // Exactly one refusal, for the daily switch GET, shows the tampered request was refused
        // once and the second attempt passed.
        assertEquals(Arrays.asList("GET /recommend/daily/switch"), refused.subList(refusedBefore, refused.size()));
    }

    /**
     * Sends one request with car_id=1, waits for its callback and returns the single answer, a
     * BaseResponse on success or a RequestError on failure.
     */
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
        // Exactly one answer rules out a callback that fires twice, or both onSuccess and onError
        // for the same request.
        assertEquals(1, answers.size());
        return answers;
    }
}
