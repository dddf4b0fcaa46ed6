/*
 * Fragment base that creates one LoginHttpProxy on the first getLoginHttpProxy call and reuses it
 * afterward.
 */
package com.norravia.login.ui;

import com.norravia.haopifu.BaseFragment;
import com.norravia.login.LoginHttpProxy;

public class BaseLoginFragment extends BaseFragment {
  LoginHttpProxy loginHttpProxy = null;

  public LoginHttpProxy getLoginHttpProxy() {
    if (loginHttpProxy == null) {
      loginHttpProxy = createHttpProxy(LoginHttpProxy.class);
    }
    return loginHttpProxy;
  }
}
