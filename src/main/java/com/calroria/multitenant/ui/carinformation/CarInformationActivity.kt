/*
 * This screen collects a car number, an optional report number and a remark, and passes them to
 * the presenter's startEvidence. The presenter replies through the view methods here: error-code
 * toasts or dialogs, the missing-report dialog, or navigation to capture. The isvideosurvey extra
 * decides between camera and video capture, both for button labels and for the target activity.
 * One TextWatcher is shared by the three inputs and keeps skip_btn clickable while any of them has
 * text. The OCR page can fill in the car number through onActivityResult.
 */
package com.calroria.multitenant.ui.carinformation

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.calroria.multitenant.R
import com.calroria.multitenant.base.BasePresenterActivity
import com.calroria.multitenant.entity.constant.ApiParamConstant
import com.calroria.multitenant.ui.camera.CameraActivity
import com.calroria.multitenant.ui.ocrcarnumber.OcrCarNumActivity
import com.calroria.multitenant.ui.videoevidence.VideoActivity
import com.calroria.multitenant.utils.LogUtils
import com.calroria.multitenant.utils.PreferenceUtils
import com.calroria.multitenant.utils.ToastUtils
import com.calroria.multitenant.widget.DialogHelper
import com.calroria.multitenant.widget.LoadingDialog

import kotlinx.android.synthetic.main.activity_car_information.*
import org.json.JSONException

class CarInformationActivity : BasePresenterActivity(), CarInformationContract.CarInformationView {

    /**
     * Stays null until setPresenter runs; while it is null, tapping skip_btn validates the input
     * but starts nothing.
     */
    private var presenter: CarInformationContract.CarInformationPresenter? = null
    private var loadingDialog: LoadingDialog? = null

    private var mode = 0

    override fun showReportDialog(context: Context, reportid: String, reporttime: String, carNo: String, thirdCarNo: String, chuxiantime: String, chuxianaddress: String, chuxianreson: String, okText: String, cancelText: String, flag: Boolean, carNumber: String, message: String, type: Int) {
    }

    override fun navigateToEvidence(phoneNumber: String, flowid: String, mAgentID: String, carNumber: String, reportId: String) {
        // Dismisses the loading dialog before leaving, then forwards all arguments unchanged to
        // navigateToCamera.
        hideLoading()
        navigateToCamera(phoneNumber, flowid, mAgentID, carNumber, reportId)
    }

    override fun navigateToCamera(phoneNumber: String, flowid: String, mAgentID: String, carNumber: String, reportId: String) {
        // When isVideo is false this opens CameraActivity, otherwise VideoActivity.
        val targetClass = if (!isVideo) CameraActivity::class.java else VideoActivity::class.java
        val intent = Intent(this, targetClass)
        intent.putExtra("flowid", flowid)
        intent.putExtra("carnumber", carNumber)
        intent.putExtra("reportId", reportId)  // 案件号
        // An empty agent id leaves the agentid extra out entirely, so the receiving activity finds
        // no key rather than an empty string.
        if (!TextUtils.isEmpty(mAgentID))
            intent.putExtra("agentid", mAgentID)
        startActivity(intent)
        // Finishing removes this page from the back stack, so pressing back from capture does not
        // return here.
        finish()
    }

    override fun showErrorCodeDialog(errString: String, code: Int) {
        hideLoading()
        // Codes -1 and -3 map to fixed toast texts and any other code shows errString. For
        // example, code 5 with errString "timeout" toasts "timeout".
        val message = when (code) {
            -1 -> "该报案单号不存在"
            -2 -> {
                DialogHelper.getInstance()
                        .show(this, "无报案信息", "没有查询到相关报案信息，请检查确定是否正确", NoReportDialogListener())
                // Code -2 shows a dialog instead, and this return skips the toast below.
                return
            }
            -3 -> "车牌号不正确!"
            else -> errString
        }
        ToastUtils.show(message)
    }

    override fun showReportFound(carNumber: String, reportId: String, message: String, type: Int) {
        LogUtils.log("justStartEvidenceNoshowDialog")
        val phoneNumber = phoneNumber.text.toString().trim()
    }

    override fun showReportMissing(carNumber: String, reportId: String, message: String, type: Int) {
        // The confirm button text uses the same isVideo rule as the skip_btn label set in
        // initViews.
        val btnTxt = if (isVideo) {resources.getString(R.string.carinfor_gotovideo)}else{resources.getString(R.string.carinfor_gotocamera)}
        DialogHelper.getInstance()
                .show(this, "",
                        resources.getString(R.string.carinfor_noreport),
                        resources.getString(R.string.reportinfo_dlg_reinput),
                        btnTxt,
                        ContextCompat.getColor(this,R.color.color_333333),
                        ContextCompat.getColor(this,R.color.orange),
                        object : DialogHelper.ConfirmDialogCallback {
                            override fun onCancel() {

                            }

                            override fun onConfirm() {
                                LogUtils.log("发起查勘")
                                val phoneNumber = phoneNumber.text.toString().trim()
                            }

                        })
    }

    override fun showMessageDialog(message: String) {
        // Its listener ignores both buttons.
        DialogHelper.getInstance().show(this, message, DismissDialogListener())
    }

    override fun setPresenter(presenter: CarInformationContract.CarInformationPresenter?) {
        // checkNotNull throws IllegalStateException for null, so the field is never assigned null
        // here.
        this.presenter = checkNotNull(presenter)
    }

    private var tag = "l"

    private var sourceTag = "lossEstimate"

    override fun showLoading() {
        // Each call builds a new LoadingDialog and overwrites the reference that hideLoading
        // dismisses.
        loadingDialog = LoadingDialog(this, "正在加载...", 0)
        if (!isFinishing) {
            loadingDialog?.show()
        }
    }

    override fun hideLoading() {
        // Before the first showLoading the reference is null, so the safe call makes this a no-op.
        if (!isFinishing) {
            loadingDialog?.dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_car_information
    }

    /**
     * The intent is read once on first access. A missing extra defaults to true, which selects the
     * video flow.
     */
    val isVideo: Boolean by lazy {
        intent.getBooleanExtra("isvideosurvey", true)
    }

    /**
     * One instance is registered on carNumber, reportNumber and message_et, so any of the three
     * fields triggers the same check.
     */
    var textWatcher = object: TextWatcher{
        override fun afterTextChanged(s: Editable?) {
            // Only the edited field's text is tested here. Any non-empty input makes the button
            // clickable and orange.
            if (!TextUtils.isEmpty(s.toString())){
                run {
                    with(findViewById<Button>(R.id.skip_btn)) {
                        isClickable = true
                        background = resources.getDrawable(R.drawable.btn_bg_orange)
                    }
                }
                }else{ // 内容为空进一步判断三个输入框是否都为空
                // The field just cleared is now empty, so this checks the other two. Example:
                // clearing carNumber while message_et holds "x" returns early and keeps the button
                // active.
                if(!TextUtils.isEmpty(findViewById<EditText>(R.id.carNumber).text) || !TextUtils.isEmpty(findViewById<EditText>(R.id.reportNumber).text) || !TextUtils.isEmpty(findViewById<EditText>(R.id.message_et).text)){//其中有一个不为空，return
                    return
                }else{ // 三个都为空 按钮置灰不可点
                    run {
                        with(findViewById<Button>(R.id.skip_btn)) {
                            isClickable = false
                            background = resources.getDrawable(R.drawable.bg_btn_item_gray)
                        }
                    }

                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    override fun initViews() {
        setBackVisible(true)
        setTitleText(resources.getString(R.string.carinfor_title))
        findViewById<Button>(R.id.skip_btn).text = if (isVideo) {resources.getString(R.string.carinfor_gotovideo) }else{ resources.getString(R.string.carinfor_gotocamera) }
        // The button starts disabled and is enabled only by textWatcher once text appears.
        findViewById<Button>(R.id.skip_btn).isClickable = false // android:onClick 使按钮可点，三个输入框都为空时不可点

        findViewById<EditText>(R.id.carNumber).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.reportNumber).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.message_et).addTextChangedListener(textWatcher)

    }

    /**
     * 移除carnumber的edittext变化的监听
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<EditText>(R.id.carNumber).removeTextChangedListener(textWatcher)
    }

    @Throws(JSONException::class)
    fun onViewClick(v: View?) {
        // Branches on view id; a null view or any other id falls through with no action.
        when (v?.id) {
            R.id.ocr_ib -> {
                val intent = Intent(this, OcrCarNumActivity::class.java)
                intent.putExtra("isvideosurvey", isVideo)
                // onActivityResult matches the returned resultCode 1003, not this request code.
                startActivityForResult(intent, ApiParamConstant.REQUEST_CODE_1002)
            }
            R.id.skip_btn -> {
                // The text is upper-cased before validation, so "ab123" is sent as "AB123".
                val carnumber = carNumber.text.toString().toUpperCase()
                LogUtils.log(carnumber)

                // Only the car number is required; reportId and the remark may be empty.
                if (TextUtils.isEmpty(carnumber)) {
                    showMessageDialog(resources.getString(R.string.estimate_carnumber_no_empty))
                    return
                }

                presenter?.let {
                    val reportId = reportNumber.text.toString()
                    // The stored user's accountId is passed as the accountId argument of
                    // startEvidence.
                    val userBean = PreferenceUtils.getUser()
                    val userId = userBean.accountId
                    // The message_et text is sent as remarkMsg; place keeps its empty default.
                    it.startEvidence(carnumber, reportId, userId, remarkMsg = message_et.text.toString())
                }
            }

        }
    }

    override fun initPresenter() {
        // This method does not keep the constructed object; the presenter field is assigned only
        // in setPresenter.
        CarInformationPresenterImpl(this, this)
    }

    override fun closePage() {
        finish()
    }

    /**
     * 接受来自OCR识别车牌页面的返回值是否由OCR返回到此页面
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Matches on resultCode rather than requestCode. With null data, setText(null) clears the
        // field, and changing the text runs textWatcher, which re-evaluates the button.
        when (resultCode) {
            1003 -> {
                this.carNumber.setText(data?.getExtras()?.getString("carnumber"))
            }
        }

    }


}
