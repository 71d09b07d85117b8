/*
 * On every resume, until a request comes back with a denial, this activity asks for any location,
 * storage or phone-state permission that is not granted or that needs a rationale. If any result
 * is not granted, a dialog that cannot be cancelled offers two choices: finish the activity or
 * open this app's settings page. After that, automatic requests stop. It also keeps an id-to-view
 * map, created on first use, for repeated view lookups.
 */
package com.calroria.multitenant.config

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View

class CheckPermissionsActivity : AppCompatActivity(),ActivityCompat.OnRequestPermissionsResultCallback {
    private var permissions = arrayOf(
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE
    )
    /**
     * Set to false after a denied result. Without this, onResume would run again after the
     * permission prompt or the settings page and ask again in a loop.
     */
    private var shouldRequest = true

    override fun onResume() {
        super.onResume()

        if (shouldRequest) {
            requestPermissions(*permissions)
        }
    }
    private fun requestPermissions(vararg permissions: String) {
        val deniedPermissions = findDeniedPermissions(*permissions)

        if (deniedPermissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, deniedPermissions.toTypedArray(), PERMISSION_REQUEST_CODE)
        }
    }
    private fun findDeniedPermissions(vararg permissions: String): List<String> {
        val denied = arrayListOf<String>()
        for (p in permissions) {
            // A permission counts as denied if it is not granted, or if the system says a
            // rationale should be shown.
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                denied.add(p)
            }
        }
        return denied
    }
    private fun allGranted(grantResults: IntArray): Boolean {
        for (r in grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty results array counts as all granted, so no dialog is shown in that case.
            if (!allGranted(grantResults)) {
                showPermissionDialog()
                shouldRequest = false
            }

        }
    }

    private fun showPermissionDialog() {
        AlertDialog.Builder(this)
            .setTitle("权限")
            .setMessage("权限1")
            .setNegativeButton("取消") { _, _ -> finish() }
            .setPositiveButton("确定") { _, _ -> openAppSettings() }
            .setCancelable(false)
            .show()
    }
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:$packageName")
        startActivity(intent)
    }


    companion object {
        /**
         * Checked in onRequestPermissionsResult, so only results for requests made here lead to
         * the dialog.
         */
        private const val PERMISSION_REQUEST_CODE = 0
    }

    // 按id缓存查找到的视图
    private var viewCache: HashMap<Int, View>? = null
    fun findCachedView(id: Int): View? {
        if(viewCache == null){
            viewCache = HashMap()
        }
        // Null results are cached too, so a missing id is searched again on each call.
        var view: View? = viewCache!![id]
        if(view == null) {
            view = findViewById<View>(id)
            viewCache!!.put(id, view)
        }

        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
