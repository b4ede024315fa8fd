/*
 * Declares the view and presenter pair for entering an image verification code. Each side is
 * attached to the other. The presenter handles code submission, image refresh and error display,
 * and the view renders them. LOG_TAG is the shared tag for verification-code logging.
 */
package com.zaldevan.carapp.business.verifycode;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class VerifyCodeContract {

    public static final String LOG_TAG = "ZaldevanLog_verify";

    public interface ContractView {

        void attachPresenter(@NonNull Presenter presenter);

        // 显示验证码图片
        void showImage(@Nullable String url);

        // 设置刷新验证码图片事件监听
        void setRefreshCallback(@Nullable Callback callback);

        // 显示验证码输入错误提示
        void showInputError();

        // 清空已输入的验证码
        void clearInput();

        // 提交结束
        void onSubmitEnd();

        // 设置正在提交
        void setLoading(boolean submitting);

        // 关闭验证码界面
        void dismiss();

        /**
         * Set on the view through setRefreshCallback; null is accepted there to clear it.
         */
        interface Callback {

            // 刷新验证码图片
            void onRefresh();
        }

    }

    public interface Presenter {

        void attachView(@NonNull ContractView view);

        void detachView();

        // 是否处于与View绑定的状态
        boolean isActive();

        // 设置是否处于已提交
        void setSubmitting(boolean submitting);

        void showCodeError(@NonNull String error);

        /**
         * Receives the code the user typed for submission.
         */
        void submitCode(final String code);

        /**
         * The image URL may be null.
         */
        void refreshImage(@Nullable String codeImgUrl);

        /**
         * May return null when no image URL is held.
         */
        @Nullable
        String getImageUrl();
    }
}
