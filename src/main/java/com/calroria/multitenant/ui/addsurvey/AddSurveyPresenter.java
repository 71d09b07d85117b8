/*
 * Serializes the report with Gson and submits the JSON through
 * MultitenantApi.submitBusinessReport, using the API object from BasePresenter.createApi. Both
 * results are posted to the activity's UI thread before reaching the view. A null report skips the
 * request and calls onRequestError directly.
 */
package com.calroria.multitenant.ui.addsurvey;

import android.app.Activity;

import com.google.gson.Gson;
import com.calroria.multitenant.api.MultitenantApi;
import com.calroria.multitenant.base.BasePresenter;
import com.calroria.multitenant.entity.bean.ReportInfoBen;
import com.calroria.multitenant.https.HttpCallback;

public class AddSurveyPresenter extends BasePresenter {

    private Activity activity;
    private AddSurveyView view;
    public AddSurveyPresenter(Activity activity, AddSurveyView view) {
        this.activity = activity;
        this.view = view;
    }


    // 提交定损报案信息
    public void reportSurvey(ReportInfoBen reportInfo) {
        if (reportInfo == null) {
            // Synchronous, with code -1, so the activity shows its "该报案单号不存在!" message for a
            // missing report.
            view.onRequestError("moudle i null", -1);
            return;
        }
        Gson gson = new Gson();
        String json = gson.toJson(reportInfo);

        createApi(MultitenantApi.class).submitBusinessReport(json, new HttpCallback.RequestCallback(){
            @Override
            public void onSuccess(final String response) {
               // Posted through runOnUiThread so the view can dismiss dialogs and touch widgets on
               // the UI thread.
               activity.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       // Guards the callback in case the view reference is null when the result
                       // arrives.
                       if (view != null) {

                           view.onRequestSuccess(response);
                       }
                   }
               });


            }

            @Override
            public void onFailure(final String err, final int code) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.onRequestError(err, code);
                        }
                    }
                });


            }
        });


    }

}
