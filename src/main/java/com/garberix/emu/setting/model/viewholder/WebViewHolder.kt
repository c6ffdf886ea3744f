/*
 * Wires a toolbar, a WebView and a loading overlay found in a given view into a simple in-app
 * browser. init must run first: it stores the WebModel.Model callbacks, styles the toolbar and
 * configures the WebView, and only then should loadData open a page. When a page finishes,
 * loadComplete hides the overlay after a short delay, and handlerBack lets back presses walk the
 * page history before asking the callbacks to close the screen.
 */
package com.garberix.emu.setting.model.viewholder

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Handler
import android.support.v7.widget.Toolbar
import android.view.View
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
import com.garberix.emu.setting.model.WebModel

class WebViewHolder(view : View) : BaseViewHolder(view){
    private var listener :WebModel.Model? = null
    private val toolbar :Toolbar = getView(R.id.toolbar)
    private val webView :WebView = getView(R.id.webView)
    private val viewLoading:View = getView(R.id.viewLoading)
    private val loadingView:LoadingView = getView(R.id.loadingView)
    /**
     * The toolbar's back icon goes through listener.backFinish rather than closing anything
     * itself, so the owning screen decides what back means; with a null model the icon does
     * nothing.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun init(title:String?,model: WebModel.Model?){
        this.listener = model
        setToolbarTitle(toolbar, title)
        toolbar.setLeftIcon(R.mipmap.icon_back_new,View.OnClickListener { listener?.backFinish() })
        toolbar.setTitleColor(R.color.white)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.setSupportZoom(true)//支持缩放
        settings.supportMultipleWindows()//多窗口
        // Cached resources are used even when expired, so a page seen before can show stale
        // content.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)//优先使用缓存
        settings.allowFileAccess=true//设置可以访问文件
        settings.setNeedInitialFocus(true)
        settings.loadsImagesAutomatically=true//支持自定加载图片
        settings.setBuiltInZoomControls(false)//不显示缩放按钮
        settings.setGeolocationEnabled(true)
        webView.setInitialScale(35)
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        // Transparent, so the layout behind the web view shows through
        // until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        loadingView.startCount()
        webView.webChromeClient = object :WebChromeClient(){
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }
        }
        webView.webViewClient = object :WebViewClient(){
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                loadComplete()
            }
        }
    }
    /**
     * Handler() binds to the calling thread's looper; onPageFinished arrives on the UI thread, so
     * the overlay is hidden there, 400 ms after the page reports finished.
     */
    fun loadComplete(){
        Handler().postDelayed(object :Runnable{
            override fun run() {
                loadingView.finish()
                viewLoading.visibility = View.GONE
            }
        },400)
    }

    /**
     * Steps back while the WebView has history; only on the first page does it call
     * finishActivity, and with no listener set it does nothing.
     */
    fun handlerBack(){
        if(webView.canGoBack()){
            webView.goBack()
        }else{
            listener?.finishActivity()
        }
    }
    fun loadData(url:String?){
        webView.loadUrl(url)
    }
}
