/*
 * Runs the home screen: a tab per report state, a paged survey list for the selected tab, picture
 * and video report buttons, phone calls from list items, and a location listener that fills shared
 * location info. The presenter calls showReportStates to build the tabs, and that sets reportCode.
 * Tab selection, pull-to-refresh and load-more then call loadSurveyPage(reportCode, pageNumber).
 * The presenter answers with showSurveys or showSurveyError. Those calls share pageNumber,
 * surveyBeans, reportCode and refreshing. initViews must assign the presenter before onCreate
 * calls start, and initLocation must run before onDestroy.
 */
package com.calroria.multitenant.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter
import com.google.common.base.Preconditions
import com.calroria.multitenant.R
import com.calroria.multitenant.api.Base64Encoder
import com.calroria.multitenant.api.SystemBaiduLocation
import com.calroria.multitenant.api.SystemHttpRequest
import com.calroria.multitenant.base.BaseTitleActivity
import com.calroria.multitenant.config.MainApplication
import com.calroria.multitenant.entity.bean.ReportStateListBean
import com.calroria.multitenant.entity.bean.SurVeyBean
import com.calroria.multitenant.service.LocationManager
import com.calroria.multitenant.ui.adapter.SurveyAdapter
import com.calroria.multitenant.ui.carinformation.CarInformationActivity
import com.calroria.multitenant.ui.search.SearchActivity
import com.calroria.multitenant.ui.setting.SettingActivity
import com.calroria.multitenant.utils.DebugLogger
import com.calroria.multitenant.utils.LogUtils
import com.calroria.multitenant.utils.StatisticsUtils
import com.calroria.multitenant.utils.ToastUtils
import com.calroria.multitenant.widget.DialogHelper
import com.calroria.multitenant.widget.LoadingDialog

import kotlinx.android.synthetic.main.activity_main.*

import java.util.Properties

/**
 *
 *
 * 首页
 */
class MainActivity : BaseTitleActivity(), MainContract.MainView {

    /**
     * Created in setupSurveyList and wrapped by lRecyclerAdapter; it stays null until then, which
     * is why showSurveys checks it.
     */
    private var adapter: SurveyAdapter? = null

    private var presenter: MainContract.MainPresenter? = null

    /**
     * Created in initLocation; onDestroy dereferences it with !!, so initLocation must have run by
     * then.
     */
    private var locationService: LocationManager? = null

    /**
     * Time in milliseconds of the last back press that only showed the exit toast, used by
     * onKeyDown's two-second double-press rule.
     */
    private var lastBackPressTime: Long = 0


    private var lRecyclerAdapter: LRecyclerViewAdapter? = null

    protected var itemOffset: Int = 0

    /**
     * Set true when a pull-to-refresh starts and cleared by showSurveys or showSurveyError; while
     * it is true, selecting a tab skips recyclerView.b().
     */
    private var refreshing = false

    private var loadingDialog: LoadingDialog? = null

    /**
     * tabTitles and tabCodes are parallel lists: index i of both comes from the same
     * ReportStateListBean, so a tab position maps straight to its code.
     */
    private val tabTitles = ArrayList<String>()
    private val tabCodes = ArrayList<String>()

    private val surveyList = ArrayList<SurVeyBean>()
    /**
     * The startup permission set; initLocation requests only the entries not yet granted.
     */
    private val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    var pendingPermissions: MutableList<String> = ArrayList()
    /**
     * Switches only between GONE and VISIBLE; a view that is INVISIBLE is left unchanged in both
     * branches.
     */
    override fun setUploadFailVisible(visible: Boolean) {
        if (visible) {
            if (uploadfail.getVisibility() === View.GONE) {
                uploadfail.setVisibility(View.VISIBLE)
            }
        } else {
            if (uploadfail.getVisibility() === View.VISIBLE) {
                uploadfail.setVisibility(View.GONE)
            }
        }

    }

    /**
     * Code of the selected report state, sent with every page request; it is empty until
     * showReportStates runs.
     */
    private var reportCode = ""
    /**
     * Kept so the dial can still happen after the CALL_PHONE request (code 200) is answered in
     * onRequestPermissionsResult.
     */
    private var phoneNum = ""

    /**
     * Builds a new adapter and wrapper on each call; showReportStates calls it, so each load of
     * report states replaces the list adapter.
     */
    override fun setupSurveyList() {

        adapter = SurveyAdapter(this)

        // Apply to RecyclerView
        recyclerView!!.setLayoutManager(LinearLayoutManager(this))

        //用LRecyclerViewAdapter将普通的adapter封装一下
        lRecyclerAdapter = LRecyclerViewAdapter(adapter)


        recyclerView!!.setAdapter(lRecyclerAdapter)

        recyclerView?.setLoadMoreEnabled(true)

        recyclerView?.setRefreshProgressStyle(22)

        recyclerView?.setArrowImageView(R.drawable.progressbar)

        recyclerView?.b(R.color.gray_text, R.color.gray_text, R.color.app_bg)

        recyclerView?.a(R.color.gray_text, R.color.gray_text, R.color.app_bg)

        // Load-more and pull-to-refresh both end in presenter.loadSurveyPage, using the current
        // reportCode and pageNumber.
        recyclerView?.setOnLoadMoreListener {
            DebugLogger.log("上拉加载更多")
            loadMore()
        }

        recyclerView?.setOnRefreshListener {
            DebugLogger.log("下拉刷新加载更多")
            refreshing = true
            refresh()
        }

        adapter!!.setOnReportClickListener(object : SurveyAdapter.SurveyClickListener {
            override fun onCall(phone: String?) {
                // Calls go through callPhone, which stores the number and checks CALL_PHONE before
                // dialling.
                callPhone(phone!!)
            }

            override fun onReport(name: String, flowid: String, carNumber: String, reportId: String, agentId: String, isCall: Boolean?, phone: String?) {
            }
        })

    }

    /**
     * Requests the current pageNumber, which showSurveys has already moved past the last loaded
     * page: after pages 1 and 2 have loaded, this asks for page 3.
     */
    fun loadMore() {
        DebugLogger.log(pageNumber.toString())
        if (pageNumber == 1) {
            recyclerView.b()
        }
        presenter?.loadSurveyPage(reportCode, pageNumber)

    }

    /**
     * Resets to page 1 and drops the accumulated beans before requesting, so the addAll in
     * showSurveys starts from an empty list.
     */
    fun refresh() {
        pageNumber = 1
        surveyBeans.clear()
        presenter?.loadSurveyPage(reportCode, pageNumber)
    }

    override fun showTimeoutDialog() {

        // Posted to the UI thread, so this is safe to call from a background callback; the dialog
        // is skipped once the activity is finishing, and confirming opens the video survey.
        runOnUiThread {
            if (!isFinishing) {
                DialogHelper.getInstance().showDialog(this@MainActivity, "请求超时，请检查网络重新登录", object : DialogHelper.DialogListener {
                    override fun onConfirm() {
                        presenter!!.startVideoSurvey()
                    }

                    override fun onCancel() {
                    }
                })
            }
        }
    }

    /**
     * On API 23+ without CALL_PHONE, this only requests the permission and returns. The dial
     * happens later in onRequestPermissionsResult, using the stored phoneNum.
     */
    override fun callPhone(phoneNum: String) {
        this.phoneNum = phoneNum
        //6.0才用动态权限
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 200)
            } else {
                //这个地方可以用来拨打电话
                startCall(phoneNum)
            }

        } else {
            //这个地方可以用来拨打电话
            startCall(phoneNum)
        }

    }

    /**
     * 直接拨打电话
     *
     * @param number
     */
    @SuppressLint("MissingPermission")
    private fun startCall(number: String) {
        // ACTION_CALL dials immediately without the dialer's confirmation and needs CALL_PHONE,
        // which is why the lint check is suppressed above.
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$number"))
        startActivity(intent)
    }

    override fun showLoading() {
        // A new dialog is created on each call, and hideLoading dismisses only the latest one.
        loadingDialog = LoadingDialog(this, "正在加载...", 0)
        if (!isFinishing) {
            loadingDialog?.show()
        }
    }

    override fun hideLoading() {
        if (!isFinishing) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * Saves the list on the application, fills the parallel tab lists, then registers the tab
     * listener before adding tabs so the first selection reaches it.
     */
    override fun showReportStates(beanList: ArrayList<ReportStateListBean>) {

        setupSurveyList()

        tabTitles.clear()
        tabCodes.clear()
        MainApplication.mInstance.setReportStateList(beanList)
        for (bean in beanList) {
            tabTitles.add(bean.name)
            tabCodes.add(bean.code)
        }

        // With no states there are no tabs, and reportCode stays empty.
        reportCode = tabCodes.firstOrNull() ?: ""

        tablayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The position indexes tabCodes directly, because the tabs are added in the same
                // order as tabCodes.
                reportCode = tabCodes[tab!!.position]
                if (!refreshing) {
                    recyclerView.b()
                }
            }

        })
        // A tab whose title equals the first title is added selected, which fires onTabSelected;
        // every other tab is added unselected.
        for (title in tabTitles) {
            if (title == tabTitles[0]) {
                tablayout.addTab(tablayout.newTab().setText(title), true)
            } else {
                tablayout.addTab(tablayout.newTab().setText(title), false)
            }
        }
    }

    override fun getLayoutId(): Int {

        return R.layout.activity_main
    }



    override fun setPresenter(presenter: MainContract.MainPresenter) {
        // checkNotNull throws NullPointerException on a null presenter, so the field is never set
        // to null here.
        this.presenter = Preconditions.checkNotNull(presenter)
    }

    /**
     * The presenter is created in initViews, so initViews must have run inside super.onCreate
     * before start is called here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter!!.start()
    }

    override fun initViews() {

        // Builds the presenter here and asks it to refresh right away, before the buttons are
        // wired.
        presenter = MainPresenterImpl(this, this)
        setTitleText(resources.getString(R.string.app_name))
        setRightIcon(R.drawable.icon_search_selector)
        setRightSecondIcon(R.drawable.icon_setting_selector)

        presenter!!.refresh()
        report_pic!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Tracking failures are caught and printed, so a statistics error never stops the
                // report from opening.
                try {
                    val properties = Properties()
                    StatisticsUtils.trackEvent(this@MainActivity, StatisticsUtils.EVENT_REPORT_PIC, properties)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                // A picture report opens car information directly with the video flag false; the
                // video button goes through the presenter instead.
                openCarInformation(false)


            }
        })
        report_video!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                try {
                    val properties = Properties()
                    StatisticsUtils.trackEvent(this@MainActivity, StatisticsUtils.EVENT_REPORT_VIDEO, properties)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                presenter!!.startVideoSurvey()
            }
        })
    }

    var surveyBeans = ArrayList<SurVeyBean>()

    override fun openSearch() {
        // Runs the base right-click handling before opening search.
        super.onRightClick()
        startActivity(Intent(this, SearchActivity::class.java))
    }

    override fun openSettings() {
        super.openSettings()
        startActivity(Intent(this, SettingActivity::class.java))
    }

    /**
     * Request code 100 comes from initLocation, 200 from callPhone, and every other code,
     * including 1 for the camera, falls to the toast branch.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Location starts when a location permission was granted, whatever happened to the rest.
            100 -> if (grantResults.indices.any { permissions[it].endsWith("_LOCATION") && grantResults[it] == PackageManager.PERMISSION_GRANTED }) {
                locationService!!.startLocation()
            }
            // Dials the stored number only if the first result is a grant; a cancelled request
            // gives an empty array and nothing happens.
            200 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCall(phoneNum)
            }
            else -> if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show("您的视频选择权限没有开启")
            }
        }
    }

    override fun initLocation() { // -----------location config ------------
        // The listener and options are set before any startLocation call, so the first fix already
        // reaches locationListener.
        locationService = LocationManager(applicationContext)
        //注册监听
        locationService!!.registerListener(locationListener)

        locationService!!.setLocationOption(locationService!!.getDefaultLocationClientOption())

        // 未授权的权限
        pendingPermissions.clear()
        // Rebuilds the pending list from scratch. If every entry is already granted, the list is
        // empty and location starts at once with no dialog.
        for (i in permissions.indices) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(permissions[i])
            }
        }
        if (pendingPermissions.isEmpty()) {
            locationService!!.startLocation()  //开始定位
        } else {
            // Code 100 starts location in onRequestPermissionsResult once a location permission
            // is granted.
            ActivityCompat.requestPermissions(this, pendingPermissions.toTypedArray(), 100)
        }
        // Camera gets its own request under code 1, whose denial lands in the toast branch of
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
        }

    }

    override fun openCarInformation(isVideoSurvey: Boolean) {

        val intent = Intent(this@MainActivity, CarInformationActivity::class.java)
        // CarInformationActivity reads this flag under the key "isvideosurvey".
        intent.putExtra("isvideosurvey", isVideoSurvey)
        startActivity(intent)
    }


    override fun onResume() {
        super.onResume()

        if (refreshing) {

        }
        // Called on every resume, independent of the refreshing flag.
        recyclerView.b()
    }

    /**
     * Two back presses within 2000 ms exit. For example, a press at 10000 ms only records the time
     * and shows the toast; a press at 11500 ms (1500 ≤ 2000) finishes and calls exit; a press at
     * 13000 ms instead would show the toast again. The key is consumed either way.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {  //判断是否点击了返回按键
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis()
                ToastUtils.show(R.string.exit_application)
            } else {
                finish()
                getSystem(Base64Encoder::class.java).exit()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)

    }

    /**
     * Appends the page to surveyBeans, then redraws the adapter from the whole accumulated list.
     * An empty first page clears the adapter and shows the empty view; an empty later page sets
     * no-more.
     */
    override fun showSurveys(list: List<SurVeyBean>) {


        surveyBeans.addAll(list)

        if (list.isEmpty()) {
            if (pageNumber == 1) {
                //加空图
                if (adapter != null) {
                    adapter!!.clear()

                }
                if (recyclerView != null) {
                    recyclerView.setEmptyView(empty_view)
                }
                DebugLogger.log("EmptyView")
            } else {
                //加没有更多布局
                recyclerView.setNoMore(true);
                DebugLogger.log("NoMore")
            }


        } else {

            if (adapter != null) {
                adapter!!.clear()
            }
            if (adapter != null) {
                adapter!!.addAll(surveyBeans)
            }
        }
        // Runs for empty pages too, so pageNumber advances anyway: an empty page 3 leaves it at 4.
        recyclerView.a(pageSize)
        pageNumber++
        refreshing = false

    }
    override fun showSurveyError() {
        // Posted to the UI thread. pageNumber is left unchanged, so the next load asks for the
        // same page again; surveyBeans keeps its contents while the adapter is cleared.
        runOnUiThread {
            ToastUtils.show(R.string.request_fail)
            recyclerView.a(pageSize)
            if (adapter != null) {
                adapter!!.clear()
            }
            if (recyclerView != null) {
                recyclerView.setEmptyView(empty_view)
            }
            refreshing = false
        }


    }

    override fun getApiService(): SystemHttpRequest {
        // The HTTP service comes from getSystem, not from a field of this activity.
        return getSystem(SystemHttpRequest::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops updates and unregisters before dropping the reference, so later location fixes no
        // longer reach this listener.
        locationService!!.stopLocation()

        locationService!!.unregisterListener(locationListener)
        locationService = null

    }

    /**
     * Next page to request, starting at 1; showSurveys increments it and refresh resets it.
     * pageSize is passed to recyclerView.a after each result.
     */
    protected var pageNumber = 1
    protected val pageSize = 10


    /**
     * 监听百度定位结果
     */
    private val locationListener = object : BDAbstractLocationListener() {

        // Returns at once for a null location or a server error. Otherwise it builds a text
        // summary whose details depend on locType.
        override fun onReceiveLocation(location: BDLocation?) {
            //获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
            if (location == null || location.locType == BDLocation.TypeServerError) {
                return
            }
            //Receive Location
            val sb = StringBuffer(256)
            sb.append("time : ")
            sb.append(location.time)
            sb.append("\nlocType : ")// 定位类型
            sb.append(location.locType)
            sb.append("\nlocType description : ")// *****对应的定位类型说明*****
            sb.append(location.locTypeDescription)
            sb.append("\nlatitude : ")// 纬度
            sb.append(location.latitude)
            sb.append("\nlontitude : ")// 经度
            sb.append(location.longitude)
            sb.append("\nradius : ")// 半径
            sb.append(location.radius)
            sb.append("\nCountryCode : ")// 国家码
            sb.append(location.countryCode)
            sb.append("\nCountry : ")// 国家名称
            sb.append(location.country)
            sb.append("\ncitycode : ")// 城市编码
            sb.append(location.cityCode)
            sb.append("\ncity : ")// 城市
            sb.append(location.city)
            sb.append("\nDistrict : ")// 区
            sb.append(location.district)
            sb.append("\nStreet : ")// 街道
            sb.append(location.street)
            sb.append("\naddr : ")// 地址信息
            sb.append(location.addrStr)
            sb.append("\nUserIndoorState: ")// *****返回用户室内外判断结果*****
            sb.append(location.userIndoorState)
            sb.append("\nDirection(not all devices have value): ")
            sb.append(location.direction)// 方向
            sb.append("\nlocationdescribe: ")
            sb.append(location.locationDescribe)// 位置语义化信息
            sb.append("\nPoi: ")// POI信息
            if (location.poiList != null && !location.poiList.isEmpty()) {
                var i = 0
                val size = location.poiList.size
                while (i < size) {
                    val p = location.poiList[i]
                    sb.append(p.name + ";")
                    i++
                }
            }
            // Each locType branch appends only the fields that apply to that fix type: speed and
            // satellites for GPS, operators for network.
            if (location.locType == BDLocation.TypeGpsLocation) {// GPS定位结果
                sb.append("\nspeed : ")
                sb.append(location.speed)// 速度
                sb.append("\nsatellite : ")
                sb.append(location.satelliteNumber)// 卫星数目
                sb.append("\nheight : ")
                sb.append(location.altitude)// 海拔高度
                sb.append("\ngps status : ")
                sb.append(location.gpsAccuracyStatus)// *****gps质量判断*****
                sb.append("\ndescribe : ")
                sb.append("gps定位成功")
            } else if (location.locType == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                if (location.hasAltitude()) {// *****如果有海拔高度*****
                    sb.append("\nheight : ")
                    sb.append(location.altitude)
                }
                sb.append("\noperationers : ")// 运营商信息
                sb.append(location.operators)
                sb.append("\ndescribe : ")
                sb.append("网络定位成功")
            } else if (location.locType == BDLocation.TypeOffLineLocation) {// 离线定位结果
                sb.append("\ndescribe : ")
                sb.append("离线定位成功，离线定位结果也是有效的")
            } else if (location.locType == BDLocation.TypeServerError) {
                sb.append("\ndescribe : ")
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因")
            } else if (location.locType == BDLocation.TypeNetWorkException) {
                sb.append("\ndescribe : ")
                sb.append("网络不同导致定位失败，请检查网络是否通畅")
            } else if (location.locType == BDLocation.TypeCriteriaException) {
                sb.append("\ndescribe : ")
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机")
            }

			// Shared info is reset and refilled only when an address string is present, so a fix
			// without one leaves earlier values in place. The province field receives
			// location.district.
			if (location.addrStr != null) {
				getSystem(SystemBaiduLocation::class.java).reset()

				getSystem(SystemBaiduLocation::class.java).mInfo.longitude = location.longitude.toString()
				getSystem(SystemBaiduLocation::class.java).mInfo.latitue = location.latitude.toString()
				getSystem(SystemBaiduLocation::class.java).mInfo.address = location.addrStr
				getSystem(SystemBaiduLocation::class.java).mInfo.city = location.city
				getSystem(SystemBaiduLocation::class.java).mInfo.province = location.district

				LogUtils.d(MainConstants.getTag(), "onReceiveLocation: " + location.latitude.toString() + "\n" + location.longitude.toString() + "\n" + location.addrStr + "\n" + location.city + "\n" + location.district)
			}

		}

	}

}
