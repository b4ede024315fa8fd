/*
 * Drives the installment evaluation screens: one evaluation view, plus a deque of result views
 * where the most recently attached one sits at the head. submitInstallment checks the login and
 * the stored plan, then fetches the base status. When the user has already been evaluated, it
 * chains a car list request so the evaluation view gets the result with recommended cars;
 * otherwise it gets a page with a null result. submitAnswers posts the user's answers, then either
 * loads recommended cars for the evaluation view or asks the top result view to show a failure
 * notice. loadInstallment must be called before either request. Loading state goes to the
 * evaluation view for submitInstallment and to the top result view for submitAnswers.
 */
package com.zaldevan.carapp.business.installment.presentation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.business.installment.model.InstallmentPlan;
import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.data.installment.InstallmentBaseResponse;
import com.zaldevan.carapp.data.installment.InstallmentEvaluatedResponse;
import com.zaldevan.carapp.data.installment.InstallmentRepository;
import com.zaldevan.carapp.data.list.CarListApi;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.model.response.TempCarListResponse;
import com.zaldevan.carapp.ui.fragment.carlist.CarItem;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.util.ToastUtil;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;

import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * 分期评估业务逻辑
 */
public class InstallmentEvaluationPresenter implements InstallmentContract.InstallmentPresenter {
    // 返回给界面刷新的view
    @Nullable
    private InstallmentContract.InstallmentEvaluationView view;
    // 检测评估结果的订阅
    @Nullable
    private Subscription subscription;
    //  绑定的view列表
    @NonNull
    private Deque<InstallmentContract.EvaluationResultView> pendingTasks = new LinkedList<>();
    // 分期评估请求需要的参数
    private InstallmentPlan installmentParams;

    /**
     * 绑定当前界面
     */
    @Override
    public void attachView(InstallmentContract.InstallmentEvaluationView view) {
        this.view = view;
    }

    /**
     * 与绑定的界面脱钩
     */
    @Override
    public void detachView(InstallmentContract.InstallmentEvaluationView view) {
        // Clearing view first means callbacks that still arrive find it null and skip the UI
        // update. Only the request from submitInstallment is ended here, not the car list request
        // started by submitAnswers.
        this.view = null;
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * 查询用户的分期评估结果
     */
    @Override
    public void submitInstallment() {
        // 1. 先校验用户是否登录
        // 2. 再校验请求的参数
        // 3. 向数据层请求分期的数据
        // 4. 刷新界面
        if (!UserSession.getInstance().isLogin() || installmentParams == null) {
            // Returning here shows no loading and no toast, so the screen is given no feedback in
            // these two cases.
            return;
        }
        // Each call overwrites subscription, so detachView can end only the most recent request.
        // The car id comes from getNote(), and the total cost is sent as a string.
        subscription = InstallmentRepository.getInstance()
                .fetchInstallmentBase(UserSession.getInstance().getLoginPhoneNum(),
                        installmentParams.getNote(),
                        String.valueOf(installmentParams.getTotalCost()))
                .filter(new Func1<InstallmentBaseResponse, Boolean>() {
                    @Override
                    public Boolean call(InstallmentBaseResponse response) {
                        // A null or failed response shows a toast and is dropped by the filter.
                        // The stream can then complete without onNext, and onCompleted still hides
                        // the loading shown by doOnSubscribe.
                        if (response == null || !response.isSuccess()) {
                            showNetworkError();
                            return false;
                        }
                        return true;
                    }
                })
                .doOnSubscribe(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        // Runs once when subscribe is called, before any response arrives, so
                        // loading is set before filter or flatMap can run.
                        showLoading(true);
                    }
                })
                .flatMap(
                        new Func1<InstallmentBaseResponse, Observable<InstallmentEvaluationPageInfo>>
                                () {

                            @Override
                            public Observable<InstallmentEvaluationPageInfo> call(
                                    InstallmentBaseResponse response) {
                                Observable<InstallmentEvaluationPageInfo> observable;
                                // Only the evaluated branch needs a second network call. Both
                                // branches use page type 0; they differ only in whether the result
                                // is null.
                                if (response.hasEvaluated()) {
                                    final InstallmentEvaluationResult result =
                                            InstallmentEvaluationResult
                                                    .fromResponse(response.getData());
                                    Map<String, String> carFilter = new ArrayMap<>();
                                    // A result without a filter still queries the car list, using
                                    // only the row limit.
                                    if (result.getFilter() != null) {
                                        carFilter.putAll(result.getFilter().getValueMap());
                                    }
                                    // The "rows" entry caps the recommended list at 10 cars.
                                    carFilter.put("rows", String.valueOf(10));
                                    observable = CarListApi
                                            .getInstance()
                                            .fetchCarListForCity(carFilter, null)
                                            .map(new Func1<TempCarListResponse,
                                                    InstallmentEvaluationPageInfo>() {
                                                @Override
                                                public InstallmentEvaluationPageInfo call(
                                                        TempCarListResponse response) {
                                                    // result is the final object from the outer call. It
                                                    // is filled in here, so the page info carries that
                                                    // same object with its cars set.
                                                    result.setRecommendCars(CarItem
                                                            .createList(
                                                                    response
                                                                            .getDocs()
                                                            )
                                                    );
                                                    return new InstallmentEvaluationPageInfo(0, result);
                                                }
                                            }
                                            );
                                } else {
                                    // A user who has not been evaluated gets page type 0 with a
                                    // null result, and no car list request is made.
                                    observable = Observable.just(new
                                            InstallmentEvaluationPageInfo(0, null));
                                }
                                return observable;
                            }
                        }
                )
                .subscribe(new Subscriber<InstallmentEvaluationPageInfo>() {
                    @Override
                    public void onNext(InstallmentEvaluationPageInfo info) {
                        handleEvaluation(info);
                    }

                    @Override
                    public void onCompleted() {
                        showLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from both requests in the chain end here, so a failed car list
                        // hides the evaluation result as well.
                        showNetworkError();
                        showLoading(false);
                    }

                    void handleEvaluation(InstallmentEvaluationPageInfo info) {
                        // The view is null once detachView has run, and the late result is then
                        // dropped.
                        if (view != null) {
                            view.showEvaluation(info);
                        }
                    }
                });

    }

    /**
     * 显示网络错误
     */
    private void showNetworkError() {
        ToastUtil.showToast(R.string.common_network_error_retry);
    }


    /**
     * 弹框显示加载中
     */
    private void showLoading(boolean show) {
        // Both loading helpers do nothing when there is no target view.
        if (view != null) {
            view.setProgressing(show);
        }
    }

    /**
     * 在最上层的评估结果界面显示加载中
     */
    private void showTopLoading(boolean loading) {
        // peek returns the head of the deque, which is the view most recently added by addFirst.
        if (currentTask() != null) {
            currentTask().setProgressing(loading);
        }
    }

    /**
     * 保存分期的参数信息
     */
    @Override
    public void loadInstallment(InstallmentPlan installmentParams) {
        // Must be called before submitAnswers, which reads these params without a null check.
        // submitInstallment silently returns while they are null.
        this.installmentParams = installmentParams;
    }

    /**
     * 用户输入自己的信息，然后提交信息
     *
     * @param workedIn       就业时间
     * @param salary         收入情况
     * @param credit         信用卡
     * @param socialSecurity 社保
     * @param housing        公积金
     */
    @Override
    public void submitAnswers(int workedIn,
                              int salary,
                              int credit,
                              int socialSecurity,
                              int housing) {
        InstallmentRepository.InstallmentRequest request =
                new InstallmentRepository.InstallmentRequest();
        request.setWorkedIn(workedIn);
        request.setSalary(salary);
        request.setCredit(credit);
        request.setSocialSecurity(socialSecurity);
        request.setHousing(housing);
        // Unlike submitInstallment, no login check is made before the phone number is read.
        request.setMobileNumber(UserSession.getInstance().getLoginPhoneNum());
        // The same note and total cost as in submitInstallment identify the car and the amount, so
        // both requests describe one plan.
        request.setRrcId(installmentParams.getNote());
        request.setAmount(installmentParams.getTotalCost());
        // The returned subscription is not kept, so detachView cannot cancel this request.
        InstallmentRepository.getInstance().fetchInstallmentDetail(request)
                .doOnSubscribe(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        // Loading is shown on the top result view, not on the evaluation view.
                        showTopLoading(true);
                    }
                })
                .subscribe(new Subscriber<InstallmentEvaluatedResponse>() {
                    @Override
                    public void onNext(InstallmentEvaluatedResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onCompleted() {
                        // This runs when the detail request completes, without waiting for the
                        // nested car list request started in onNext.
                        showTopLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showNetworkError();
                        showTopLoading(false);
                    }

                    private void handleResponse(InstallmentEvaluatedResponse response) {
                        // A null response, a failed one, or one that fails the model check all get
                        // the same toast and go no further. onCompleted still clears the top
                        // loading.
                        if (response == null || !response.isSuccess() || !response
                                .checkModelDataVaild()) {
                            showNetworkError();
                            return;
                        }
                        final InstallmentEvaluationResult result = InstallmentEvaluationResult
                                .fromResponse(response.getData());
                        // A matching result leads to recommended cars shown on the evaluation view
                        // as page type 1. A non-matching one tells the top result view, if there
                        // is one, to show its failure notice.
                        if (result.isMatchCondition()) {
                            Map<String, String> carFilter = new ArrayMap<>();
                            if (result.getFilter() != null) {
                                carFilter.putAll(result.getFilter().getValueMap());
                            }
                            carFilter.put("rows", String.valueOf(10));
                            // This request is not stored in subscription, so detachView does not
                            // end it. The view check in handleEvaluation is what guards a late
                            // result.
                            CarListApi.getInstance().fetchCarListForCity(carFilter, null)
                                    .map(new Func1<TempCarListResponse, InstallmentEvaluationPageInfo>
                                            () {
                                        @Override
                                        public InstallmentEvaluationPageInfo call(
                                                TempCarListResponse response) {
                                            result.setRecommendCars(CarItem
                                                    .createList(response.getDocs()));
                                            return new InstallmentEvaluationPageInfo(1, result);
                                        }
                                    })
                                    .subscribe(new Subscriber<InstallmentEvaluationPageInfo>() {
                                        @Override
                                        public void onNext(InstallmentEvaluationPageInfo info) {
                                            handleEvaluation(info);
                                        }

                                        // Left empty because this nested request sets no loading
                                        // state.
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // Only a toast is shown, since this request turned on
                                            // no loading.
                                            showNetworkError();
                                        }

                                        void handleEvaluation(InstallmentEvaluationPageInfo info) {
                                            if (view != null) {
                                                view.showEvaluation(info);
                                            }
                                        }
                                    });
                        } else {
                            if (currentTask() != null) {
                                currentTask().showFailNotice();
                            }
                        }
                    }

                });
    }

    /**
     * 绑定评估的界面EvaluationResultView
     */
    @Override
    public void attachView(InstallmentContract.EvaluationResultView task) {
        // Attaching a view that is already in the deque does nothing, so the deque holds no
        // duplicates and its order is not changed.
        if (!pendingTasks.contains(task)) {
            // If the new view already has an evaluation, every earlier result view is dismissed
            // and removed first. For example, with the deque [A, B], attaching C leaves only [C].
            if (task.hasEvaluation()) {
                reload();
            }
            pendingTasks.addFirst(task);
        }
    }

    /**
     * 解绑定评估结果界面view
     */
    @Override
    public void detachView(InstallmentContract.EvaluationResultView task) {
        // This does nothing if the view was never attached.
        pendingTasks.remove(task);
    }

    /**
     * 在前台界面上拨打分期咨询电话
     */
    @Override
    public void retryEvaluation() {
        // A call happens only when an evaluation view is attached and an activity is in the
        // foreground; otherwise the method does nothing.
        if (view != null && PageLifecycleTracker.getInstance().getForegroundActivity() != null) {
            IntentUtil.callPhone(PageLifecycleTracker.getInstance().getForegroundActivity(),
                    PhoneNumberConfig.getInstance().getInstallmentPhone());
        }
    }

    /**
     * 关闭全部评估结果界面的dialog
     */
    @Override
    public void reload() {
        // The deque is drained from the head, and each view's dialog is dismissed. Afterwards
        // currentTask returns null.
        while (!pendingTasks.isEmpty()) {
            pendingTasks.poll().dismissDialog();
        }
    }

    /**
     * 重新评估的时候，直接显示评估的界面
     */
    @Override
    public void reevaluate() {
        if (view != null) {
            // The evaluation view gets page type 2 with a null result, and no network request is
            // made.
            view.showEvaluation(new InstallmentEvaluationPageInfo
                    (2, null));
        }
    }

    /**
     * 获取最上层的评估结果界面的view
     */
    @Nullable
    private InstallmentContract.EvaluationResultView currentTask() {
        // Returns null on an empty deque instead of throwing.
        return pendingTasks.peek();
    }
}
