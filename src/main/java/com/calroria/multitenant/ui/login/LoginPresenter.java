/*
 * Runs one login attempt. It reads the request JSON from the view, sends it through the view's API
 * model, and reports the outcome back through the view. A non-empty response is stored in
 * preferences and static state before the view is told of success. Any failure sets the shared
 * login flag and shows the error on the UI thread. Both paths record analytics events.
 */
package com.calroria.multitenant.ui.login;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.stat.StatService;
import com.calroria.multitenant.base.BaseActivity;
import com.calroria.multitenant.entity.bean.UserBean;
import com.calroria.multitenant.entity.bean.UserRequestMoudle;
import com.calroria.multitenant.entity.constant.ApiParamConstant;
import com.calroria.multitenant.https.HttpCallback;
import com.calroria.multitenant.utils.PreferenceUtils;
import com.calroria.multitenant.utils.PrefsUtils;
import com.calroria.multitenant.utils.StatisticsUtils;

import java.util.Properties;

public class LoginPresenter implements LoginContract.Presenter {

    private LoginContract.LoginView view;
    /**
     * Serves as the context for preferences and analytics, and is used to post failure handling
     * onto the UI thread.
     */
    private Activity activity;
    private String tag = LoginPresenter.class.getSimpleName();

    public LoginPresenter(@NonNull Activity activity, @NonNull LoginContract.LoginView view) {
        this.activity = activity;
        this.view = view;

    }

    /**
     * Does nothing, not even show loading, when there is no view or the login JSON is null or
     * empty.
     */
    public void login() {
        if (view != null) {
            final String loginInfo = view.getLoginInfo();
            if (loginInfo == null || loginInfo.equals("")) {
                return;
            }
            // Parsed only to supply the login name to analytics; malformed JSON makes Gson throw
            // here, before loading is shown.
            final UserRequestMoudle userRequest = new Gson().fromJson(loginInfo, UserRequestMoudle.class);
            view.showLoading();
            view.getModel().loginBusinessAccount(loginInfo, new HttpCallback.RequestCallback() {

                @Override
                public void onSuccess(String json) {
                    Log.d(tag, "responseLoginAssess: " + json);
                    // Only a non-empty response is saved and reported as success; an empty one is
                    // reported as a failure. The statistics block below runs either way.
                    if (!TextUtils.isEmpty(json)) {
                        view.hideLoading();
                        PreferenceUtils.saveUserInfo(json);
                        PreferenceUtils.saveLoginInfo(loginInfo);
                        UserBean userBean = new Gson().fromJson(json, UserBean.class);
                        // The response watermark is kept in a static field, so it outlives this
                        // presenter.
                        ApiParamConstant.currentDateTime = userBean.getWatermark();
                        PrefsUtils.putString(activity, "orgName", userBean.getOrgName());
                        view.onLoginSuccess();
                        // The flag is cleared only after the view has handled success.
                        BaseActivity.needLogin = false;
                    } else {
                        onFailure("登录失败", 0);
                    }
                    // Any exception, such as a null login name that Properties rejects, is printed
                    // and swallowed here.
                    try {
                        Properties properties = new Properties();
                        properties.setProperty("名称", userRequest.getLoginName());
                        properties.setProperty("登录账号", userRequest.getLoginName());
                        properties.setProperty("登录状态", "true");
                        StatisticsUtils.recordEvent(activity, "登录", properties);
                        StatService.trackCustomKVEvent(activity, "homepage", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(final String err, final int code) {
                    Log.d(tag, "responseLoginAssess: " + err + "---" + code);
                    // Set before the UI work is posted, so the flag is already true when the error
                    // appears.
                    BaseActivity.needLogin = true;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Properties properties = new Properties();
                                properties.put("登录状态", false);
                                StatisticsUtils.recordEvent(activity, "登录", properties);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Loading is dismissed before the error is shown; the success path
                            // calls hideLoading instead.
                            view.dismissLoading();
                            view.showError(err, code);
                        }
                    });

                }
            });
        }
    }


}
