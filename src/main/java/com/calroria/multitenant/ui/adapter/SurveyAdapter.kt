/*
 * Binds each SurVeyBean to a survey row: amount, operator name, car number, formatted creation
 * time, a type-dependent call icon or upload badge, and a state label whose text and color come
 * from the application's report state list. Tapping the call icon hands the phone number to the
 * listener set by setOnReportClickListener and tracks a statistics event. Tapping the row scans
 * the same state list to set isCall, saves the survey's state in the state field, then calls
 * openTaskDetail to start TaskDetailActivity with extras from the bean and the saved user request
 * data. isCall and state are shared fields that each row tap overwrites just before openTaskDetail
 * reads them.
 */
package com.calroria.multitenant.ui.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calroria.library.base.SuperViewHolder
import com.calroria.multitenant.R
import com.calroria.multitenant.config.MainApplication
import com.calroria.multitenant.entity.bean.ReportStateListBean
import com.calroria.multitenant.entity.bean.SurVeyBean
import com.calroria.multitenant.ui.taskdetail.TaskDetailActivity
import com.calroria.multitenant.utils.ClickListenerWrapper
import com.calroria.multitenant.utils.DateUtils
import com.calroria.multitenant.utils.ItemClickCallback
import com.calroria.multitenant.utils.PreferenceUtils
import com.calroria.multitenant.utils.StatisticsUtils
import java.text.ParseException
import java.util.Properties
import org.json.JSONException

/**
 * getLayoutId 方法是把布局文件返回父类，
 * 最主要的是重写 convert 方法，把你对Item中的View的操作写在里面就可以了
 */
class SurveyAdapter(mContext: Context) : BaseRecyclerAdapter<SurVeyBean>(mContext) {

    /**
     * Must be set before any type "3" row's call icon is tapped, since that handler dereferences
     * it with !! and throws NullPointerException on null.
     */
    private var listener: SurveyClickListener? = null
    /**
     * Set at each item click; null when no state code matches that item's state.
     */
    private var isCall: Boolean? = null
    private var lastPhone: String? = null
    /**
     * Holds the state of the most recently tapped row; it is "" until the first tap, and
     * openTaskDetail sends it as the "state" extra.
     */
    private var state = ""

    override fun getLayoutId(): Int {
        return R.layout.item_view_survey
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SuperViewHolder {

        return super.onCreateViewHolder(parent, viewType)
    }

    override fun convert(holder: SuperViewHolder, position: Int) {
        val survey = items[position]
        val carNumber = holder.getView<TextView>(R.id.carNumber)
        val time = holder.getView<TextView>(R.id.create_time)
        val btnState = holder.getView<TextView>(R.id.btn_status)
        val iv_call = holder.getView<ImageView>(R.id.iv_call)
        val tv_uploadtype_green = holder.getView<TextView>(R.id.tv_uploadtype_green)
        val tv_uploadtype_orange = holder.getView<TextView>(R.id.tv_uploadtype_orange)
        val tv_surveyName = holder.getView<TextView>(R.id.name)
        val tv_money = holder.getView<TextView>(R.id.tv_money)

        var doneSum = survey.doneSum

        // TextUtils.isEmpty is true for null or "", so the amount text is cleared then; "12.5"
        // shows as "12.5元".
        if (TextUtils.isEmpty(doneSum)) {
            tv_money.text = ""
        } else {
            tv_money.text = "$doneSum" + "元"
        }
        // An empty or null operator falls back to a fixed placeholder so a reused row never shows
        // another survey's name.
        if (!TextUtils.isEmpty(survey.surveyOperater)) {
            tv_surveyName.text = survey.surveyOperater
        } else {
            tv_surveyName.text = "暂无"
        }

        // Types other than "3", "4", "5" and "6" hide the three views.
        when (survey.type) {
            "4" -> {
                iv_call.setVisibility(View.GONE)
                tv_uploadtype_orange.setVisibility(View.GONE)
                tv_uploadtype_green.setVisibility(View.VISIBLE)
            }
            "3" -> {
                // Type "3" shows the call icon only when a non-empty phone exists; otherwise all
                // three views are hidden, as for unknown types.
                if (survey.getSurveyPhone() != null && survey.getSurveyPhone().length > 0) {
                    tv_uploadtype_green.setVisibility(View.GONE)
                    tv_uploadtype_orange.setVisibility(View.GONE)
                    iv_call.setVisibility(View.VISIBLE)
                    iv_call.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            listener!!.onCall(survey.getSurveyPhone())
                            try {
                                // An empty Properties is tracked with callEvent; a JSONException
                                // from tracking is printed and the call already made still stands.
                                val properties = Properties()
                                StatisticsUtils.track(mContext,
                                        StatisticsUtils.callEvent,
                                        properties)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }

                    })
                } else {
                    iv_call.setVisibility(View.GONE)
                    tv_uploadtype_green.setVisibility(View.GONE)
                    tv_uploadtype_orange.setVisibility(View.GONE)
                }
            }
            "5" -> {
                iv_call.setVisibility(View.GONE)
                tv_uploadtype_green.setVisibility(View.GONE)
                tv_uploadtype_orange.setVisibility(View.VISIBLE)
                tv_uploadtype_orange.setText("待上传")
            }
            "6" -> {
                iv_call.setVisibility(View.GONE)
                tv_uploadtype_green.setVisibility(View.GONE)
                tv_uploadtype_orange.setVisibility(View.VISIBLE)
                tv_uploadtype_orange.setText("上传失败")
            }
            else -> {
                iv_call.setVisibility(View.GONE)
                tv_uploadtype_green.setVisibility(View.GONE)
                tv_uploadtype_orange.setVisibility(View.GONE)
            }
        }
        // An empty car number leaves the reused view's previous text in place.
        if (!TextUtils.isEmpty(survey.carNumber)) {
            carNumber.setText(survey.carNumber)
        }
        try {
            // A null or empty ctime leaves the time text unchanged, and a ParseException from
            // formatTime is printed without clearing it either.
            if (survey.ctime != null && survey.ctime.length > 0) {
                time.setText(DateUtils.formatTime(survey.getCtime()))
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val reportStateListBeanList = MainApplication.mInstance.getReportStateList()
        // Scans the whole list, so the last matching code wins; no match leaves btnState empty.
        btnState.setText("")
        for (reportStateListBean: ReportStateListBean in reportStateListBeanList) {
            if (survey.state == reportStateListBean.getCode()) {
                btnState.setText(reportStateListBean.getName())
                // Each state's color must be a string Color.parseColor accepts, such as "#RRGGBB";
                // otherwise it throws IllegalArgumentException and binding fails.
                btnState.setTextColor(Color.parseColor(reportStateListBean.getColor()))
            }
        }

        holder.itemView.setOnClickListener(ClickListenerWrapper(object : ItemClickCallback {
            override fun onItemClick(v: View?) {
                Log.d(SurveyLogTag.tag, "onClick: " + survey.state)
                val reportStateListBeanList =
                        MainApplication.mInstance.getReportStateList()
                // Reset to null before the scan, so no matching code yields null; on a match, "0"
                // gives false and any other value, including null, gives true, and the last match
                // wins.
                isCall = null
                for ( reportStateListBean: ReportStateListBean  in reportStateListBeanList ) {
                    if(reportStateListBean.getCode() == survey.state){
                        isCall = when(reportStateListBean.getIsCall()){
                            "0" ->false
                            else -> true
                        }
                    }
                }
                state = survey.state
                val userRequestMoudle = PreferenceUtils.getUserRequestData()
                // Null bean fields become "" so every string extra is non-null; isCall alone may
                // still be null.
                openTaskDetail(userRequestMoudle.loginName ?: "",
                        survey.flowId ?: "", survey.carNumber ?: "", survey.reportId ?: "",
                        survey.agentId ?: "", isCall, survey.surveyPhone ?: "")
            }
        }))

    }

    /**
     * Passing null clears the listener, after which a call-icon tap throws at the !! in convert.
     */
    fun setOnReportClickListener(clickListener: SurveyClickListener?) {
        Log.d(SurveyLogTag.tag, "setOnReportClickListener: ")
        listener = clickListener
    }

    interface SurveyClickListener {
        fun onReport(name: String, flowid: String, carnumber: String, reportId: String, agentid: String, isCall: Boolean?, phone: String?)
        /**
         * Receives the surveyPhone of a type "3" row whose call icon was tapped.
         */
        fun onCall(phone: String?)
    }

    /**
     * Copies its arguments into TaskDetailActivity extras under fixed keys and adds the state
     * field, so a direct call sends whatever state the last row tap left.
     */
    fun openTaskDetail(name: String, flowid: String, carNumber: String, reportId: String, agentId: String, isCall: Boolean?, phone: String?) {
        val intent = Intent(mContext, TaskDetailActivity::class.java)
        intent.putExtra("name", name)
        intent.putExtra("flowid", flowid)
        intent.putExtra("carnumber", carNumber)
        intent.putExtra("reportId", reportId)
        if (!TextUtils.isEmpty(agentId)) {
        }
        intent.putExtra("agentid", agentId)
        // Because isCall is nullable it goes to the Serializable overload, so null is stored as
        // null rather than false.
        intent.putExtra("isCall", isCall)
        intent.putExtra("phone", phone)
        intent.putExtra("state", state)
        mContext.startActivity(intent)
    }
}
