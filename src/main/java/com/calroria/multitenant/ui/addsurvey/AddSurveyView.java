/*
 * Result callbacks: raw response text on success, message and code on failure.
 */
package com.calroria.multitenant.ui.addsurvey;

import com.calroria.multitenant.base.BaseView;

public interface AddSurveyView<T> extends BaseView {
    void onRequestError(String msg, int code);

    void onRequestSuccess(String response);
}
