package app.about

import android.os.Bundle
import android.view.View
import com.sensetime.heze.about.AboutUsActivity
import com.sensetime.heze.webview.WebViewActivity

class AboutUsDetailClickListener(private val activity: AboutUsActivity) : View.OnClickListener {

    override fun onClick(view: View?) {

        val bundle = Bundle()
        bundle.putString("title", "详情")
        bundle.putString("url", AboutUsActivity.serviceUrl)

        // Opens the service URL in a web page titled with the same label.
        WebViewActivity.start(activity, "详情", AboutUsActivity.serviceUrl, 0)
    }
}
