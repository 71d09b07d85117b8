/*
 * Screen where the user confirms a plate number and starts a loss-assessment report, either a
 * video survey or a photo upload depending on the isvideosurvey extra. initView reads the intent
 * extras. When no plate is supplied, it offers to go to OcrCarNumActivity. A click builds a
 * ReportInfoBen from the stored user, shows the loading dialog and hands it to AddSurveyPresenter,
 * which calls back onRequestSuccess or onRequestError on the UI thread. On success the response's
 * state decides whether to open the video or camera capture screen, carrying the returned ids, or
 * to show a message.
 */
package com.calroria.multitenant.ui.addsurvey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calroria.multitenant.R;
import com.calroria.multitenant.base.BaseHiddenTitleActivity;
import com.calroria.multitenant.entity.bean.ReportInfoBen;
import com.calroria.multitenant.entity.bean.UserBean;
import com.calroria.multitenant.ui.camera.CameraActivity;
import com.calroria.multitenant.ui.ocrcarnumber.OcrCarNumActivity;
import com.calroria.multitenant.ui.showclaimfrom.ShowClaimFromActivity;
import com.calroria.multitenant.ui.videoevidence.VideoActivity;
import com.calroria.multitenant.utils.PreferenceUtils;
import com.calroria.multitenant.utils.StatisticsUtils;
import com.calroria.multitenant.widget.DialogHelper;
import com.calroria.multitenant.widget.LoadingDialog;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSurveyActivity extends BaseHiddenTitleActivity implements View.OnClickListener, AddSurveyView {
    private static final String TAG = AddSurveyActivity.class.getSimpleName();
    /**
     * These fields are filled from the submit response and forwarded as extras in
     * startEvidenceCapture.
     */
    String name = null;
    String carNumberResult = null;
    String reportId = null;
    String flowId = null;
    /**
     * Defaults to true, and so to the video flow, when the launching intent has no isvideosurvey
     * extra.
     */
    boolean isVideoSurvey = true;
    private Button submitButton;//提交按钮
    private AddSurveyPresenter presenter;
    private EditText carNumberEdit;
    private LoadingDialog loadingDialog;
    private String agentId;
    private String carNumber;
    private String handInput;



    @Override
    public int getLayoutId() {
        return R.layout.activity_survey;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // Shown in onClick and dismissed in both presenter callbacks.
        loadingDialog = new LoadingDialog(AddSurveyActivity.this, "正在发起定损....", 0);
        setTitleText(this.getResources().getString(R.string.add_survey));
        carNumberEdit = (EditText) findView(R.id.edit_car_number);
        submitButton = findViewById(R.id.btn_login);
        isVideoSurvey = getIntent().getBooleanExtra("isvideosurvey", true);
        carNumber = getIntent().getStringExtra("carnumber");
        handInput = getIntent().getStringExtra("handinput");

        // The prompt only appears when the plate extra is null or empty and no handinput extra was
        // passed; a non-null handinput skips it and leaves the field blank for typing.
        if (TextUtils.isEmpty(carNumber)) {
            if (handInput == null) {
                // onConfirm only records an analytics event and keeps this screen open for typing;
                // onCancel opens OcrCarNumActivity with the same survey flag and closes this
                // screen.
                DialogHelper.showDialog(this, this.getResources().getString(R.string.ocr_err), "重试", "手动输入", getResources().getColor(R.color.color_007aff), -1, new DialogHelper.DialogListener() {
                    @Override
                    public void onConfirm() {
                        if (isVideoSurvey) {
                            // Analytics failures are caught and printed so they never interrupt
                            // the flow.
                            try {
                                Properties prop = new Properties();
                                StatisticsUtils.trackEvent(AddSurveyActivity.this, "首页-视频定损-输入车牌", prop);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Properties prop = new Properties();
                                StatisticsUtils.trackEvent(AddSurveyActivity.this, "首页-照片上传-输入车牌", prop);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onCancel() {
                        Intent intent = new Intent(AddSurveyActivity.this, OcrCarNumActivity.class);
                        intent.putExtra("isvideosurvey", isVideoSurvey);
                        AddSurveyActivity.this.startActivity(intent);
                        AddSurveyActivity.this.finish();
                    }
                });
            }
        } else {
            carNumberEdit.setText(carNumber);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        super.initData();
        submitButton.setOnClickListener(this);
        // Created in initData, which runs after initView, so the presenter exists before any click
        // reaches onClick.
        presenter = new AddSurveyPresenter(AddSurveyActivity.this, this);

        showBackButton(true);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Upper-cased so a typed "abc" is sent as "ABC"; only an empty string is rejected, so
        // whitespace-only input is still submitted.
        String carnumber = carNumberEdit.getText().toString().toUpperCase();
        if (carnumber.equals("")) {
            showMessageDialog("输入的车牌号不能为空");
        } else {
            // If there is no stored user, buildReportInfo returns null and the presenter reports
            // code -1. The user then sees "发起定损失败" followed by "该报案单号不存在!", and the analytics
            // event below is still recorded.
            loadingDialog.show();
            ReportInfoBen infoBen = buildReportInfo(carnumber);
            presenter.reportSurvey(infoBen);
            if (isVideoSurvey) {
                try {
                    Properties prop = new Properties();
                    StatisticsUtils.trackEvent(AddSurveyActivity.this, "首页-视频定损-发起定损", prop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Properties prop = new Properties();
                    StatisticsUtils.trackEvent(AddSurveyActivity.this, "首页-照片上传-发起定损", prop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Left empty because this screen drives loadingDialog directly in onClick and the callbacks.
     */
    @Override
    public void showLoading() {

    }


    @Override
    public void hideLoading() {

    }

    @Override
    public void onRequestSuccess(String response) {
        Log.d(TAG, "onRequestHttpSuccess: ");
        loadingDialog.dismiss();

        JSONObject responseObject = null;
        try {
            responseObject = new JSONObject(response);
            // Without a state field, nothing is parsed and the screen simply stays after the
            // dialog is dismissed.
            if (responseObject.has("state")) {
                // carNumber replaces the value taken from reporterCellPhone; without it the plate
                // typed here is kept.
                if (responseObject.has("reporterCellPhone")) {
                    carNumberResult = responseObject.getString("reporterCellPhone");
                }

                if (responseObject.has("flowId")) {
                    flowId = responseObject.getString("flowId");
                }

                if (responseObject.has("agentId")) {
                    agentId = responseObject.getString("agentId");
                }

                // When state is present, carNumberResult is always set: from the response when it
                // has carNumber, otherwise from the typed field, upper-cased as in onClick.
                if (responseObject.has("carNumber")) {
                    carNumberResult = responseObject.getString("carNumber");
                } else {
                    carNumberResult = carNumberEdit.getText().toString().toUpperCase();
                }

                if (responseObject.has("reportId")) {
                    reportId = responseObject.getString("reportId");
                }
                // getString throws JSONException for a non-string-convertible state; untreated,
                // tbc and offline open capture, checked and evidenced show a message, and any
                // other value does nothing.
                String reportState = responseObject.getString("state");
                if (reportState.equals("untreated")) {//未处理
                    Log.d(TAG, "onRequestHttpSuccess: untreated");
                    startEvidenceCapture();

                } else if (reportState.equals("checked")) {//已定损
                    showMessageDialog("该车牌已定损");
                } else if (reportState.equals("tbc")) {//审核中
                    startEvidenceCapture();
                    Log.d(TAG, "onSuccess: 正在审核");
                } else if (reportState.equals("offline")) {//已转线下
                    Log.d(TAG, "onSuccess: 已转线下");
                    startEvidenceCapture();
                } else if (reportState.equals("evidenced")) {//已取证
                    Log.d(TAG, "onSuccess: 已取证");
                    AddSurveyActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessageDialog("该车牌已取证");
                        }
                    });

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void showMessageDialog(String desc) {
        // Both buttons are no-ops, so the dialog only informs the user.
        DialogHelper.getInstance().showMessage(AddSurveyActivity.this, desc, new DialogHelper.DialogListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * OK opens ShowClaimFromActivity with the given url as the "url" extra; cancel only closes the
     * dialog.
     */
    public void showCheckedDialog(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddSurveyActivity.this);
        builder.setMessage(this.getResources().getString(R.string.report_checked));

        builder.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(AddSurveyActivity.this, ShowClaimFromActivity.class);
                intent.putExtra("url", url);
                AddSurveyActivity.this.startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // 创建对话框
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }


    public void startEvidenceCapture() {
        // Without permissions only a toast is shown; the screen stays, so the user can grant them
        // and submit again.
        if (!hasPermissions()) {
            Toast.makeText(AddSurveyActivity.this, "拍照或者录音权限没有开启，请在应用权限管理中开启，以确保App正常使用", Toast.LENGTH_LONG).show();
        } else {
            // Receiving screens must read these exact keys: "flowid", "carnumber" and "agentid"
            // are lowercase, while "reportId" is camel case.
            Class<?> captureActivity = isVideoSurvey ? VideoActivity.class : CameraActivity.class;
            Intent intent = new Intent(AddSurveyActivity.this, captureActivity);
            intent.putExtra("name", name);
            intent.putExtra("flowid", flowId);
            intent.putExtra("carnumber", carNumberResult);
            intent.putExtra("reportId", reportId);
            // agentid is added only when non-empty, so the capture screen sees a missing extra
            // rather than an empty one.
            if (agentId != null && !agentId.equals("")) {
                intent.putExtra("agentid", agentId);
            }

            AddSurveyActivity.this.startActivity(intent);
            // Finishing means going back from the capture screen skips this one.
            AddSurveyActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before the reference is dropped so its window is not left
        // attached to a destroyed activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    public void onRequestError(String msg, int code) {
        loadingDialog.dismiss();

        // The toast text depends only on code: -1, -2 and -3 have their own messages, and every
        // other code gets the generic one.
        String errMsg = "数据请求错误";
        if (code == -1) {
            errMsg = "该报案单号不存在!";
        } else if (code == -2) {
            errMsg = "报案号不正确!";
        } else if (code == -3) {
            errMsg = "车牌号不正确!";
        }
        Toast.makeText(AddSurveyActivity.this, errMsg, Toast.LENGTH_LONG).show();
    }

    public ReportInfoBen buildReportInfo(String carnumber) {

        ReportInfoBen reportInfoBen = new ReportInfoBen();
        // A null user makes the method return null, after a toast, instead of a partly filled
        // report.
        UserBean userInfo = PreferenceUtils.getUserInfo();
        if (userInfo == null) {
            Toast.makeText(this, "发起定损失败", Toast.LENGTH_LONG).show();
            reportInfoBen = null;
        } else {
            reportInfoBen.setCarNumber(carnumber);
            reportInfoBen.setAccountId(userInfo.getAccountId());
            reportInfoBen.setPlace(userInfo.getAddress());

        }
        return reportInfoBen;

    }


}
