/*
 * Shows a task's record page in an embedded WebView. When the view is built, it URL-encodes the
 * app's own https server address from AppConfig. It then appends that address and the host
 * TaskDetailActivity's flowId to a fixed record URL, and loads the page with JavaScript on and
 * caching off. Links followed inside the page stay in the same WebView, and reloadPage lets the
 * host refresh it.
 */
package com.calroria.multitenant.ui.taskdetail

import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.calroria.library.base.BaseLazyFragment
import com.calroria.multitenant.AppConfig
import com.calroria.multitenant.R
import kotlinx.android.synthetic.main.activity_taskdetail_web.*
import java.net.URLEncoder

class TaskWebFragment : BaseLazyFragment() {

    companion object {
        fun newInstance() = TaskWebFragment()
    }

    var taskActivity: TaskDetailActivity? = null

    override fun getLayoutId(): Int = R.layout.activity_taskdetail_web

    override fun getTitleBarId(): Int = 0

    override fun initView() {
        // This must be set before loadWebPage, which reads flowId from it.
        taskActivity = supportActivity as TaskDetailActivity
        loadWebPage()
    }

    override fun initData() {
    }

    private fun loadWebPage() {
        val host = AppConfig.host
        val port = AppConfig.port
        val serverUrl = "https://$host:$port"
        var recordUrl = "https://web-h5.example/record/"
        // Encoding turns the full address into one path segment. For host a.b and port 8443 it
        // becomes https%3A%2F%2Fa.b%3A8443.
        val encodedServerUrl = URLEncoder.encode(serverUrl, "UTF-8")
        recordUrl = recordUrl + encodedServerUrl + "/" + taskActivity?.flowId
        webView.apply {
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
            loadUrl(recordUrl)
            webViewClient = TaskWebViewClient()
            settings.javaScriptEnabled = true
            // LOAD_NO_CACHE makes each load, including reloads, go to the network.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            webChromeClient = ProgressChromeClient()
        }
    }

    /**
     * Reloads whatever page the WebView currently shows, which may be one reached by following a
     * link.
     */
    fun reloadPage() {
        webView.reload()
    }

    class TaskWebViewClient : WebViewClient() {
        /**
         * Loading the URL here and returning true keeps navigation inside this WebView instead of
         * handing it to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }

    class ProgressChromeClient : WebChromeClient() {
        /**
         * Progress updates are received but ignored.
         */
        override fun onProgressChanged(webView: WebView?, newProgress: Int) {
        }
    }

    override fun isLazyLoad(): Boolean = false

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
