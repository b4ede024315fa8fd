/*
 * Lazily created, synchronized singleton that also hosts LoginResponse, the model of the login API
 * reply.
 */
package com.zaldevan.carapp.business.login;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

/**
 * Singleton of Login Data model repository
 */
public class LoginRepository {

  /**
   * Singleton
   */
  private static LoginRepository instance = null;

  public static synchronized LoginRepository getInstance() {
    if (instance == null) {
      instance = new LoginRepository();
    }

    return instance;
  }

  private LoginRepository() {
  }

  /**
   * Login API model
   */
  @NoProguard
  public static class LoginResponse extends BaseResponse {
    private static final int STATUS_VERIFY_CODE_ERROR = -2;

    public String login_token;
    public String user_id;

    public boolean isVerifyCodeError() {
      // A status of -2 is read as a wrong SMS code; LoginPresenter uses it to pick the verify-code
      // toast over the generic failure toast.
      return STATUS_VERIFY_CODE_ERROR == status;
    }
  }
}
