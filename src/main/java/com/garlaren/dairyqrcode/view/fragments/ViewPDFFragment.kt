/*
 * Shows one document, whose address comes from the fragment arguments, and asks the user to mark
 * it verified or not verified before leaving. The document appears in a WebView, or in an
 * ImageView when it is a local image. onCreate reads the url and opt_type arguments, onCreateView
 * inflates the layout, and initializeUI chooses the display path, sets up the WebView and wires
 * the clicks. The hardware back key (set in onResume) and the toolbar back button run the same
 * verification dialogs. Each outcome sends a message code to SurveyReportFragment.handlerRefresh
 * before popping the back stack, and str_is_verified decides whether leaving must prompt first.
 */
package com.garlaren.dairyqrcode.view.fragments

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.garlaren.acquisition.R
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.view.fragments.SurveyReportFragment
import com.garlaren.elearning.utils.pdf_table.TableGenerator

/**
 * One onClick serves every view registered in initializeUI and dispatches on the clicked view's
 * id.
 */
class ViewPDFFragment : Fragment(), View.OnClickListener {
    /**
     * The raw document address from the arguments. It picks the display path, is the retry target
     * when the viewer page fails, and is what the print action sends.
     */
    private var url: String? = null
    private var pDialog: ProgressDialog? = null
    internal var mView: View? = null
    internal var mContext: Context? = null
    /**
     * Only the exact value "adhar_card" changes behaviour: a "not verified" choice then reports
     * code 2 at once instead of opening the second dialog.
     */
    var opt_type: String? = null
    var builder: AlertDialog.Builder? = null
    /**
     * Set to true once the back-key dialog opens, so further back key events while it is up do not
     * stack another dialog; onResume resets it to false.
     */
    var is_visible: Boolean? = false
    /**
     * An empty string means no choice has been made yet, so leaving prompts; "1" is set after
     * verifying and "0" after any not-verified path. Once it is non-empty, back simply pops.
     */
    var str_is_verified: String = ""
    /**
     * The address the WebView loads and reloads on swipe; the local-image path never assigns it,
     * so it keeps its initial value there.
     */
    var urlMain: String = ""

    internal val TAG: String = "ViewPDFFragment"

    override fun onResume() {
        super.onResume()
        try {
            is_visible = false
            // A View only receives OnKeyListener callbacks while it holds focus, so the root view
            // is made focusable in touch mode and focused on every resume.
            view!!.isFocusableInTouchMode = true
            view!!.requestFocus()
            view!!.setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                    // The listener fires for both key-down and key-up of the back key; the
                    // is_visible check keeps the second event from opening a second dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (fragmentManager != null) {
                            // The prompt appears only while no choice has been recorded; otherwise
                            // the back key pops the fragment directly.
                            if (str_is_verified == "") {
                                if (!is_visible!!) {
                                    is_visible = true
                                    builder = AlertDialog.Builder(mContext)
                                    builder!!.setTitle(resources.getString(R.string.verfy))
                                    builder!!.setMessage(resources.getString(R.string.is_verfy_msg))
                                    builder!!.setCancelable(false)
                                    // "Yes" records the document as verified, sends code 3 and
                                    // leaves.
                                    builder!!.setPositiveButton(resources.getString(R.string.btn_yes)) { dialog, which ->
                                        LTU.TOAST_L(mContext, resources.getString(R.string.verfy_msg))
                                        SurveyReportFragment.handlerRefresh.sendEmptyMessage(3)
                                        str_is_verified = "1"
                                        fragmentManager!!.popBackStack()
                                    }
                                    // "No" either reports code 2 directly for opt_type
                                    // "adhar_card", or opens a second dialog offering to upload a
                                    // new image (code 1) or to view another image (code 2).
                                    builder!!.setNegativeButton(resources.getString(R.string.btn_no_tag)) { dialog, which ->
                                        dialog.dismiss()
                                        if (opt_type == "adhar_card") {
                                            SurveyReportFragment.handlerRefresh.sendEmptyMessage(2)
                                            str_is_verified = "0"
                                            fragmentManager!!.popBackStack()
                                        } else {
                                            // This local builder shadows the field, so the field
                                            // still refers to the first dialog's builder.
                                            val builder = AlertDialog.Builder(mContext)
                                            builder.setTitle(resources.getString(R.string.select_verfy_opt))
                                            builder.setMessage(resources.getString(R.string.is_verfy_doc_preview_msg))
                                            builder.setCancelable(false)
                                            builder.setPositiveButton(resources.getString(R.string.upload_new_img)) { dialog, which ->
                                                str_is_verified = "0"
                                                // Besides code 1, the upload choice also writes "0"
                                                // under ACU.SURVEY_IMG through ACU.MySP.
                                                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "0")
                                                SurveyReportFragment.handlerRefresh.sendEmptyMessage(1)
                                                fragmentManager!!.popBackStack()
                                            }
                                            builder.setNegativeButton(resources.getString(R.string.vw_oth_img)) { dialog, which ->
                                                dialog.dismiss()
                                                SurveyReportFragment.handlerRefresh.sendEmptyMessage(2)
                                                str_is_verified = "0"
                                                fragmentManager!!.popBackStack()
                                            }
                                            builder.show()
                                        }
                                    }
                                    builder!!.show()
                                }
                            } else {
                                fragmentManager!!.popBackStack()
                            }
                        }
                        // The back key is consumed in every case, even when fragmentManager is
                        // null, so the system never handles it itself while this view has focus.
                        return true
                    }
                    return false
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val bundle = this.arguments
            if (bundle != null) {
                // Missing keys fall back to "0"; with no arguments bundle at all, url stays null,
                // and initializeUI needs it non-null.
                url = bundle.getString("url", "0")
                opt_type = bundle.getString("opt_type", "0")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_view_pdf, container, false)
        initializeUI()
        return mView
    }

    private fun initializeUI() {
        mContext = context
        // The display path follows the MIME type that Utils.extractMimeType derives from url; any
        // type containing "image" counts as an image.
        if (Utils.extractMimeType(url!!)!!.contains("image")) {
            // Any url containing "http" (so "https" too) is treated as remote and shown directly
            // in the WebView.
            if (url!!.contains("http")) {
                urlMain = url.toString()
            } else {
                // A local image is shown in the ImageView while the WebView is hidden, and is
                // loaded through Utils.loadImageDoc.
                mView?.findViewById<ImageView>(R.id.fragment_view_image)?.visibility = View.VISIBLE
                mView?.findViewById<WebView>(R.id.fragment_view_pdf_webview)?.visibility = View.GONE
                Utils.loadImageDoc(mContext!!, url!!, mView?.findViewById<ImageView>(R.id.fragment_view_image)!!)
            }
        } else {
            urlMain = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + url
        }

        mView?.findViewById<ImageView>(R.id.fragment_view_pdf_img_toolbar_back)?.setOnClickListener(this)
        mView?.findViewById<TextView>(R.id.fragment_view_pdf_txt_skip)?.setOnClickListener(this)
        mView?.findViewById<TextView>(R.id.fragment_view_pdf_txt_print)?.setOnClickListener(this)
        mView?.findViewById<RelativeLayout>(R.id.fragment_view_pdf_sr_refresh)?.setOnClickListener(this)
        mView?.findViewById<TextView>(R.id.fragment_view_pdf_txt_load)?.setOnClickListener(this)
        mView?.findViewById<TextView>(R.id.fragment_view_pdf_txt_verified)?.setOnClickListener(this)
        mView?.findViewById<TextView>(R.id.fragment_view_pdf_txt_not_verified)?.setOnClickListener(this)
        // The progress dialog opens before loading starts and is closed by onPageFinished or by a
        // failed main-frame load with no retry left. It is cancelable, so the user can also
        // dismiss it.
        pDialog = ProgressDialog(mContext)

        mView!!.findViewById<TextView>(R.id.fragment_view_pdf_txt_toolbar_name)!!.text = mContext?.resources?.getString(R.string.view_doc)
        pDialog!!.setTitle(mContext?.resources?.getString(R.string.view_doc))
        pDialog!!.setMessage(mContext?.resources?.getString(R.string.loading_please_wait))
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(true)
        pDialog!!.show()

        // The embedded viewer page needs JavaScript, and the cache and history are cleared so each
        // opening fetches the document again.
        mView!!.findViewById<WebView>(R.id.fragment_view_pdf_webview)!!.settings.javaScriptEnabled = true
        mView!!.findViewById<WebView>(R.id.fragment_view_pdf_webview)!!.clearCache(true)
        mView!!.findViewById<WebView>(R.id.fragment_view_pdf_webview)!!.clearHistory()
        val settings: WebSettings = mView!!.findViewById<WebView>(R.id.fragment_view_pdf_webview)!!.getSettings()
        settings.setLoadWithOverviewMode(true)
        settings.setUseWideViewPort(true)
        settings.setBuiltInZoomControls(true)
        settings.setDomStorageEnabled(true)
        settings.setAppCacheEnabled(true)
        settings.setLoadsImagesAutomatically(true)

        // MIXED_CONTENT_NEVER_ALLOW blocks http subresources on https pages; the property exists
        // only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        settings.pluginState = WebSettings.PluginState.ON

        mView!!.findViewById<WebView>(R.id.fragment_view_pdf_webview)!!.loadUrl(urlMain)
        mView!!.findViewById<WebView>(R.id.fragment_view_pdf_webview)!!.webViewClient = object : WebViewClient() {
            // This fires for every finished page, including redirects; repeated dismiss calls on
            // the same dialog are harmless.
            override fun onPageFinished(view: WebView, url: String) {
                pDialog!!.dismiss()
            }

            // HTTP errors are only logged; they neither retry nor close the progress dialog.
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                LTU.LE(TAG, "http error::" + errorResponse?.mimeType)
                LTU.LE(TAG, "http error::" + errorResponse)
            }

            // The original document address is the fragment's url property, not urlMain, so a
            // failed viewer page is retried once with the raw document address. A failed
            // subresource changes nothing, and a failed raw address ends the wait.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                LTU.LE(TAG, "error::" + error)
                if (request?.isForMainFrame != true) return
                // Retry with the original document url
                if (request.url.toString() != url) view!!.loadUrl(url) else pDialog!!.dismiss()
            }

            override
            fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                LTU.LE(TAG, "onPageStarted::" + url)
                // The load label is hidden as soon as any page starts loading.
                mView!!.findViewById<TextView>(R.id.fragment_view_pdf_txt_load)!!.visibility = View.GONE
            }

            override
            // Every link or redirect is loaded in this same WebView, and returning true stops the
            // platform from handling it as well.
            fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                LTU.LE(TAG, "onPageStarted:AAA:" + url)
                view.loadUrl(url)
                return true
            }
        }

        // After the 500 ms delay the spinner stops and urlMain reloads. The reload restarts from
        // the viewer address even when the page shown is the fallback raw url.
        mView?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener {
            // A Handler created here binds to the main looper, because the refresh listener runs
            // on the UI thread.
            Handler().postDelayed({
                // Stop the refresh indicator and reload the page
                mView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.setRefreshing(false)
                mView!!.findViewById<WebView>(R.id.fragment_view_pdf_webview)!!.loadUrl(urlMain)
            }, 500)
        }
    }

    companion object {}

    override fun onClick(v: View) {
        when (v.id) {
            // Printing hands the raw url, not urlMain, to TableGenerator.printPaperURL and then
            // leaves. If it throws, the fragment stays open.
            R.id.fragment_view_pdf_txt_print -> {
                try {
                    TableGenerator().printPaperURL(mContext, url)
                    this.fragmentManager!!.popBackStack()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // This matches the "No" branch of the verify dialog without the first question: code 2
            // for "adhar_card", otherwise the upload-or-view choice.
            R.id.fragment_view_pdf_txt_not_verified -> {
                if (opt_type == "adhar_card") {
                    SurveyReportFragment.handlerRefresh.sendEmptyMessage(2)
                    str_is_verified = "0"
                    fragmentManager!!.popBackStack()
                } else {
                    val builder = AlertDialog.Builder(mContext)
                    builder.setTitle(resources.getString(R.string.select_verfy_opt))
                    builder.setMessage(resources.getString(R.string.is_verfy_doc_preview_msg))
                    builder.setCancelable(false)
                    builder.setPositiveButton(resources.getString(R.string.upload_new_img)) { dialog, which ->
                        str_is_verified = "0"
                        ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "0")
                        SurveyReportFragment.handlerRefresh.sendEmptyMessage(1)
                        fragmentManager!!.popBackStack()
                    }
                    builder.setNegativeButton(resources.getString(R.string.vw_oth_img)) { dialog, which ->
                        dialog.dismiss()
                        SurveyReportFragment.handlerRefresh.sendEmptyMessage(2)
                        str_is_verified = "0"
                        fragmentManager!!.popBackStack()
                    }
                    builder.show()
                }
            }
            // This matches the "Yes" branch of the verify dialog: toast, code 3, str_is_verified
            // "1", pop.
            R.id.fragment_view_pdf_txt_verified -> {
                LTU.TOAST_L(mContext, resources.getString(R.string.verfy_msg))
                SurveyReportFragment.handlerRefresh.sendEmptyMessage(3)
                str_is_verified = "1"
                fragmentManager!!.popBackStack()
            }
            // Skipping leaves without changing str_is_verified and sends no message code.
            R.id.fragment_view_pdf_txt_skip -> {
                fragmentManager!!.popBackStack()
            }
            // This repeats the back-key flow but has no is_visible guard, so each tap while no
            // choice is recorded opens a new dialog.
            R.id.fragment_view_pdf_img_toolbar_back -> {
                if (str_is_verified == "") {
                    val builder = AlertDialog.Builder(mContext)
                    builder.setTitle(resources.getString(R.string.verfy))
                    builder.setMessage(resources.getString(R.string.is_verfy_msg))
                    builder.setCancelable(false)
                    builder.setPositiveButton(resources.getString(R.string.btn_yes)) { dialog, which ->
                        LTU.TOAST_L(mContext, resources.getString(R.string.verfy_msg))
                        SurveyReportFragment.handlerRefresh.sendEmptyMessage(3)
                        str_is_verified = "1"
                        fragmentManager!!.popBackStack()
                    }
                    builder.setNegativeButton(resources.getString(R.string.btn_no_tag)) { dialog, which ->
                        dialog.dismiss()
                        if (opt_type == "adhar_card") {
                            SurveyReportFragment.handlerRefresh.sendEmptyMessage(2)
                            str_is_verified = "0"
                            fragmentManager!!.popBackStack()
                        } else {
                            val builder = AlertDialog.Builder(mContext)
                            builder.setTitle(resources.getString(R.string.select_verfy_opt))
                            builder.setMessage(resources.getString(R.string.is_verfy_doc_preview_msg))
                            builder.setCancelable(false)
                            builder.setPositiveButton(resources.getString(R.string.upload_new_img)) { dialog, which ->
                                str_is_verified = "0"
                                ACU.MySP.setSPString(mContext, ACU.SURVEY_IMG, "0")
                                SurveyReportFragment.handlerRefresh.sendEmptyMessage(1)
                                fragmentManager!!.popBackStack()
                            }
                            builder.setNegativeButton(resources.getString(R.string.vw_oth_img)) { dialog, which ->
                                dialog.dismiss()
                                SurveyReportFragment.handlerRefresh.sendEmptyMessage(2)
                                str_is_verified = "0"
                                fragmentManager!!.popBackStack()
                            }
                            builder.show()
                        }
                    }
                    builder.show()
                } else {
                    fragmentManager!!.popBackStack()
                }
            }
        }
    }
    /**
     * Only the superclass behaviour runs; the WebView and progress dialog get no extra teardown
     * here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
