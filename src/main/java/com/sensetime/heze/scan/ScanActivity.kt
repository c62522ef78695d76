/*
 * Runs a camera QR scanner and reacts to what it decodes. The camera and spot detection start in
 * onResume and the camera stops in onPause, while onDestroy releases the scanner view and then the
 * sound pool. Results arrive through the QRCodeView.Delegate callbacks. Each success plays a beep;
 * a result starting with "http" opens a web page, or a no-network screen when offline, and then
 * closes the scanner. Any other result shows a toast and scanning stays open.
 */
package com.sensetime.heze.scan

import android.media.SoundPool
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.compat.AppActivity
import app.compat.NetworkUtils
import com.sensetime.heze.R
import com.sensetime.heze.network.NoneNetworkActivity
import com.sensetime.heze.webview.WebViewActivity
import app.scan.QRCodeView
import app.scan.TorchClickListener
import com.gyf.immersionbar.ImmersionBar

class ScanActivity : AppActivity(), QRCodeView.Delegate {

    /**
     * At most one stream, so only one beep sounds at a time.
     */
    private val soundPool = SoundPool.Builder().setMaxStreams(1).build()
    /**
     * Stays -1 until load in onCreate returns the real sound id.
     */
    private var soundId = -1


    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        // 配置并初始化StatusBarHelper
        val statusBarHelper = ImmersionBar.with(this).apply {
            barParams.statusBarColor = 0
            statusBarDarkFont(true, 0.2f)
            statusBarAlpha(0.0f) // 设置透明度
        }

        statusBarHelper.init()
        findViewById<ZXingView>(R.id.zxingview).setDelegate(this)

        soundId = soundPool.load(this, R.raw.beep, 1)
        // 设置点击监听
        findViewById<ImageView>(R.id.back).setOnClickListener(app.scan.ScanCloseClickListener(this))
        findViewById<TextView>(R.id.flash_switch).setOnClickListener(TorchClickListener(this))
    }


    override fun onDestroy() {

        // The scanner view is released before super, and the sound pool only after, so no beep can
        // be played on a released pool.
        findViewById<ZXingView>(R.id.zxingview).onDestroy()
        super.onDestroy()
        soundPool.release()
    }

    override fun onPause() {
        findViewById<ZXingView>(R.id.zxingview).stopCamera()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<ZXingView>(R.id.zxingview).startCamera()
        findViewById<ZXingView>(R.id.zxingview).startSpot()

    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

    }

    override fun onScanQRCodeSuccess(result: String?) {
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f)
        Log.d("dzg", "dzg=========onScanQRCodeSuccess=========" + result)
        // Comparing with == true sends a null result to the else branch; "https" links also match.
        if (result?.startsWith("http") == true) {
            //    网络不可用 跳到  NoneNetworkActivity activity
            if (NetworkUtils.isNetworkAvailable()){
                // result cannot be null here, because the startsWith check above returned true.
                WebViewActivity.start(this, "详情", result!!, 0)
            }else{
                NoneNetworkActivity.start(this)
            }
            // Runs after either branch, so the scanner closes whether the page or the no-network
            // screen opened.
            finish()
        } else {
            Toast.makeText(this, "没有链接", Toast.LENGTH_LONG).show()
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        System.out.print("dzg打开相机出错")
    }

    override fun onAmbientBrightnessChanged(isDark: Boolean) {}


}
