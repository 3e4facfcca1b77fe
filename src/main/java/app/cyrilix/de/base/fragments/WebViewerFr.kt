/*
 * Shows a web page in a WebView from a URL given at creation, with a progress bar and a back
 * button. newInstance stores the URL. initComponents shows the bar, configures the WebView, starts
 * the load and installs a client that hides the bar when a page finishes.
 */
package app.cyrilix.de.base.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.widgets.SPLButton

class WebViewerFr : FragmentBase() {

    private lateinit var rootView: View
    private lateinit var url: String

    companion object {
        fun newInstance(url: String): WebViewerFr {
            val fr = WebViewerFr()
            fr.url = url
            return fr
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.web_viewer_fr, container, false)
        initComponents()

        return rootView
    }

    private fun initComponents() {
        rootView.findViewById<ProgressBar>(R.id.web_page_pb).visibility = View.VISIBLE
        rootView.findViewById<WebView>(R.id.web_view).webViewClient = WebViewClient()
        // Overview mode together with a wide viewport lays the page out at its own viewport width
        // and zooms out to fit the screen.
        rootView.findViewById<WebView>(R.id.web_view).settings.loadWithOverviewMode = true
        rootView.findViewById<WebView>(R.id.web_view).settings.useWideViewPort = true
        rootView.findViewById<WebView>(R.id.web_view).loadUrl(url)
        // This client replaces the plain one set above, and its onPageFinished hides the progress
        // bar. Setting GONE again on a later page finish changes nothing.
        rootView.findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                rootView.findViewById<ProgressBar>(R.id.web_page_pb).visibility = View.GONE
            }
        }
        rootView.findViewById<SPLButton>(R.id.back_btn).setOnClickListener {
            finishPage()
        }
    }
}
