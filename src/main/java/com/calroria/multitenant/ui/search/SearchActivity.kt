/*
 * Lets the user search plates by keyword and shows matching survey records, with a way to call the
 * phone number on a record. Submitting a non-empty query builds a SearchCarMoudle for the
 * logged-in user, serializes it with Gson and hands the JSON to the presenter created in
 * initViews. The presenter answers through the SearchResultsView methods, which switch between the
 * list and a state layout showing a default, no-data or network-error message. Calls go through
 * callPhone, which stores the number and asks for CALL_PHONE at runtime before dialing.
 */
package com.calroria.multitenant.ui.search

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter
import com.google.gson.Gson
import com.calroria.multitenant.R
import com.calroria.multitenant.base.BaseHiddenTitleActivity
import com.calroria.multitenant.entity.bean.SearchCarMoudle
import com.calroria.multitenant.entity.bean.SurVeyBean
import com.calroria.multitenant.ui.adapter.SurveyAdapter
import com.calroria.multitenant.ui.search.SearchContract.SearchPresenter
import com.calroria.multitenant.ui.search.SearchContract.SearchResultsView
import com.calroria.multitenant.ui.taskdetail.TaskDetailActivity
import com.calroria.multitenant.utils.PreferenceUtils
import com.calroria.multitenant.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_search.*

val TAG: String = SearchActivity::class.java.simpleName

/**
 * Matched in onRequestPermissionsResult to tell the call-permission answer apart from other
 * requests.
 */
private const val REQUEST_CALL_PERMISSION = 200

/**
 * @description 车牌查询界面
 */
class SearchActivity : BaseHiddenTitleActivity(), SearchResultsView {
    private var presenter: SearchPresenter? = null

    override fun setPresenter(presenter: SearchPresenter?) {
        // checkNotNull throws IllegalStateException on null, so a presenter can be replaced but
        // never cleared this way.
        this.presenter = checkNotNull(presenter)
    }

    override fun getLayoutId(): Int = R.layout.activity_search

    override fun initViews() {
        // The presenter gets this activity as both context and view; the recycler view is also set
        // up here, before any query can be submitted.
        presenter = SearchPresenterImpl(this, this)
        showDefaultState()
        setupSearchView()
        setupRecyclerView()
        findViewById<Button>(R.id.finish).setOnClickListener { finish() }
    }

    private fun setupSearchView() {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                Log.e(TAG, "onQueryTextSubmit : $query")
                if (TextUtils.isEmpty(query)) {
                    showDefaultState()
                } else {
                    // With no stored user nothing is sent and the screen stays as it was.
                    val bean = PreferenceUtils.getUser()
                    val searchCarMoudle = SearchCarMoudle()
                    if (bean != null) {
                        searchCarMoudle.setAccountId(bean.getAccountId())
                        // The keyword is upper-cased, so "ab12" is sent as "AB12", and only page 1
                        // with 10 rows is requested.
                        searchCarMoudle.setKeyword(query!!.toUpperCase())
                        searchCarMoudle.setPageIndex(1)
                        searchCarMoudle.setPageSize(10)
                        val json = Gson().toJson(searchCarMoudle)
                        presenter!!.search(json)
                    }
                }
                // Returning false leaves SearchView to run its default submit handling.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                Log.e(TAG, "onQueryTextChange : $newText")
                // Clearing the field restores the default message; typed text does nothing until
                // submitted.
                if (TextUtils.isEmpty(newText)) {
                    showDefaultState()
                }
                return false
            }
        })

        searchView.setOnQueryTextFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    // The keyboard is requested 200 ms after focus, for whichever view holds focus
                    // at that moment.
                    v.postDelayed({
                        //自动弹出键盘
                        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputManager.showSoftInput(v.findFocus(), 0)
                    }, 200)
                }
            }
        })
        // Opens the search view expanded when the screen starts, so the field can be used at once.
        searchView.setIconified(false)
        searchView.onActionViewExpanded()
    }

    private fun setupRecyclerView() {
        adapter = SurveyAdapter(this)
        recyclerview.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerview.setLayoutManager(LinearLayoutManager(this))
        wrapperAdapter = LRecyclerViewAdapter(adapter!!)
        recyclerview.setAdapter(wrapperAdapter)
        // onReport is left empty; only onCall acts, passing the number into the permission-checked
        // call flow.
        adapter!!.setOnReportClickListener(object : SurveyAdapter.SurveyClickListener {
            override fun onReport(name: String, flowid: String, carNumber: String, reportId: String, agentId: String,
                                  isCall: Boolean?, phone: String?) {
            }

            override fun onCall(phone: String?) {
                callPhone(phone!!)
            }
        })
        // Paging is off, matching the fixed page index of 1 in each request.
        recyclerview.setLoadMoreEnabled(false)
        recyclerview.setOnLoadMoreListener { }
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    override fun onLoadStart() {

    }

    override fun onLoadEnd() {

    }

    /**
     * Wrapped in runOnUiThread because the presenter may call back from another thread;
     * showDefaultState is not, as it is only called from initViews and the SearchView listeners on
     * the main thread.
     */
    override fun showNoData() {
        runOnUiThread {
            recyclerview.setVisibility(View.GONE)
            statelayout.setVisibility(View.VISIBLE)
            content.setText(resources.getString(R.string.search_nodata))
        }
    }

    override fun showDefaultState() {
        recyclerview.setVisibility(View.GONE)
        statelayout.setVisibility(View.VISIBLE)
        content.setText(resources.getString(R.string.search_default))
    }

    override fun showNetworkError() {
        runOnUiThread {
            recyclerview.setVisibility(View.GONE)
            statelayout.setVisibility(View.VISIBLE)
            content.setText(resources.getString(R.string.network_err))
        }
    }

    override fun showSurveyList(list: ArrayList<SurVeyBean>?) {
        runOnUiThread {
            recyclerview.setVisibility(View.VISIBLE)
            statelayout.setVisibility(View.GONE)
            // The adapter is created in setupRecyclerView during initViews, so it exists before
            // any results can come back.
            adapter!!.replaceItems(list)
        }
    }

    private var adapter: SurveyAdapter? = null
    private var wrapperAdapter: LRecyclerViewAdapter? = null
    /**
     * Holds the number across the asynchronous permission request so onRequestPermissionsResult
     * can dial it.
     */
    private var phoneNumber: String = ""

    fun openTaskDetail(name: String?, flowid: String?, carNumber: String?, reportId: String?, agentId: String?, isCall: Boolean?,
                       phone: String?) {
        val intent = Intent(this, TaskDetailActivity::class.java)
        intent.putExtra("name", name)
        intent.putExtra("flowid", flowid)
        intent.putExtra("carnumber", carNumber)
        intent.putExtra("reportId", reportId)
        // agentid is added only when non-empty; the other extras are put even when null.
        if (!TextUtils.isEmpty(agentId)) {
            intent.putExtra("agentid", agentId)
        }


        intent.putExtra("isCall", isCall)
        intent.putExtra("phone", phone)
        startActivity(intent)
    }

    fun callPhone(phoneNum: String) {
        phoneNumber = phoneNum
        //判断是否在6.0以上
        //并且没有打电话权限
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE),
                    REQUEST_CALL_PERMISSION)
            } else {
                dialPhone(phoneNum)
            }
        } else {
            dialPhone(phoneNum)
        }
    }

    /**
     * The lint permission check is silenced because each caller reaches dialPhone only after a
     * grant check or on pre-23 devices.
     */
    @SuppressLint("MissingPermission")
    private fun dialPhone(phone: String) {
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone"))
        startActivity(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults:
    IntArray) {
        when (requestCode) {
            REQUEST_CALL_PERMISSION -> {
                // grantResults can be empty when the request is interrupted, hence the size check
                // before reading index 0.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPhone(phoneNumber)
                } else {
                    ToastUtils.show("您的电话呼叫权限没有开启")
                }
            }
            else -> {
                // Any other request code shows the same denial message.
                ToastUtils.show("您的电话呼叫权限没有开启")
            }
        }
    }

}
