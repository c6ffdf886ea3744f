/*
 * Shows a web page in a WebView under a toolbar, with a loading overlay that stays until a page
 * finishes. A file input on the page can pick images through the system content chooser. init must
 * run first: it stores the activity and listener, configures the toolbar and WebView, and installs
 * the clients; loadData then loads the URL. When a page asks for a file, its callback is kept in
 * one of two fields and a chooser is started for a result. The hosting activity must forward
 * onActivityResult here so that callback gets answered.
 */
package com.garberix.emu.setting.model.viewholder

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.setLeftIcon
import com.garberix.base.sdk.setTitle as setToolbarTitle
import com.garberix.base.sdk.setTitleColor
import com.garberix.base.widget.LoadingView
import com.garberix.emu.R
import com.garberix.emu.setting.model.ProblemFeedbackModel
import com.garberix.emu.setting.ui.activity.ProblemFeedbackActivity

class ProblemFeedbackViewHolder(view: View) : BaseViewHolder(view) {

    /**
     * Null until init; while it is null, openImageChooserActivity starts nothing.
     */
    private var activity: ProblemFeedbackActivity? = null
    private val toolbar = getView(R.id.toolbar) as Toolbar
    private val webView = getView(R.id.webView) as WebView
    private val viewLoading: View = getView(R.id.viewLoading)
    private val loadingView = getView(R.id.loadingView) as LoadingView
    /**
     * Receives backFinish from the toolbar icon and finishActivity from handlerBack; both calls
     * are skipped while it is null.
     */
    private var listener: ProblemFeedbackModel.Model? = null

    @SuppressLint("SetJavaScriptEnabled")
    fun init(title: String?, model: ProblemFeedbackModel.Model?, problemFeedbackactivity: ProblemFeedbackActivity) {
        listener = model
        activity = problemFeedbackactivity
        setToolbarTitle(toolbar, title)
        toolbar.setLeftIcon(R.mipmap.icon_back_new, View.OnClickListener { listener?.backFinish() })
        toolbar.setTitleColor(R.color.white)

        val webSettings = webView.settings

        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(true)
        webSettings.supportMultipleWindows()
        // Serves cached resources when present, even expired ones, and uses the network only when
        // nothing is cached.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.allowFileAccess = true
        webSettings.setNeedInitialFocus(true)
        webSettings.loadsImagesAutomatically = true //支持自动加载图片
        webSettings.builtInZoomControls = false//设置是否支持缩放
        webSettings.setGeolocationEnabled(true)
        //缩放至屏幕的大小
        webSettings.useWideViewPort = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadWithOverviewMode = true
        // The argument is a percentage; a value above 0 replaces WebView's default initial zoom.
        webView.setInitialScale(35)
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY //滚动条风格，直接覆盖在网页上
        webView.setBackgroundColor(Color.TRANSPARENT)
        // The counter started here is stopped by loadComplete once a page finishes.
        loadingView.startCount()

        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }
        })
        // onPageFinished fires for every completed page load, including later navigations, so each
        // one schedules loadComplete again.
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                loadComplete()
            }
        })

        // Every file-chooser path stores the page's callback and opens the image chooser. WebView
        // expects that callback to be answered once, which onActivityResult does.
        webView.setWebChromeClient(object : WebChromeClient() {
            // Old platform versions reach these openFileChooser overloads by method name (the
            // three-argument one overrides the framework's hidden method), so their signatures
            // must stay as written.
            fun openFileChooser(uploadMsg: ValueCallback<Uri>?) {
                uploadMessage = uploadMsg
                openImageChooserActivity()
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?) {
                uploadMessage = uploadMsg
                openImageChooserActivity()
            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                uploadMessage = uploadMsg
                openImageChooserActivity()
            }

            // Returning true tells WebView this client will call filePathCallback itself;
            // onActivityResultAboveL answers it later.
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                uploadMessageAboveL = filePathCallback
                openImageChooserActivity()
                return true
            }
        })
    }

    /**
     * The single-URI callback from openFileChooser and the array callback from onShowFileChooser;
     * each is set to null after it is answered.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Request code passed to startActivityForResult; onActivityResult ignores results carrying any
     * other code.
     */
    private val FILE_CHOOSER_RESULT_CODE = 10000

    private fun openImageChooserActivity() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        activity?.let {
            ActivityCompat.startActivityForResult(it, Intent.createChooser(intent, "Image Chooser"), FILE_CHOOSER_RESULT_CODE, Bundle())
        }
    }

    /**
     * Returns early when no callback is pending. The array callback is answered first; result is
     * used only on the single-URI path, where a cancel or missing data gives null.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return
            var result: Uri? = if (data == null || resultCode != Activity.RESULT_OK) null else data!!.data
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data)
            } else if (uploadMessage != null) {
                // Cleared after answering, so a later result cannot reach the same callback twice.
                uploadMessage!!.onReceiveValue(result)
                uploadMessage = null
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return
        var results: MutableList<Uri> = mutableListOf()
        var clipDatas: ClipData?
        var clipDataString: String?
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                clipDataString = data!!.dataString
                clipDatas = data!!.clipData
                if (clipDatas != null) {
                    val itemCount = clipDatas!!.itemCount
                    for (i in 0 until itemCount) {
                        val item = clipDatas!!.getItemAt(i)
                        val uri = item.uri
                        results.add(uri)
                    }
                }
                // A non-null dataString replaces whatever the clip items added, leaving a
                // one-element list.
                if (clipDataString != null) results = arrayListOf(Uri.parse(clipDataString))
            }
        }
        uploadMessageAboveL!!.onReceiveValue(results.toTypedArray())
        uploadMessageAboveL = null
    }

    /**
     * Runs after each finished page. After 400 ms it stops the counter and removes the overlay
     * from layout with GONE.
     */
    fun loadComplete() {
        Handler().postDelayed({
            loadingView.finish()
            viewLoading.visibility = View.GONE
        }, 400)
    }

    /**
     * Used for back presses: it steps back through web history first and asks the listener to
     * finish only when there is no history left.
     */
    fun handlerBack() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            listener?.finishActivity()
        }
    }

    /**
     * Needs init to have run first; otherwise no WebViewClient calls loadComplete, and the overlay
     * never hides.
     */
    fun loadData(url: String?) {
        webView.loadUrl(url)
    }

}
