/*
 * Defines the login screen's view side: calls that report results, toggle loading, and supply the
 * request JSON and the API model.
 */
package com.calroria.multitenant.ui.login;

import com.calroria.multitenant.api.MultitenantApi;
import com.calroria.multitenant.base.BaseView;

public interface LoginContract {
    interface LoginView extends BaseView {
        void showError(String message, int code);

        void onLoginSuccess();

        MultitenantApi getModel();

        String getLoginInfo();

        void hideLoading();

        void dismissLoading();
    }

    interface Presenter {
    }
}
