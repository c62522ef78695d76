/*
 * Consent screen that asks the user to accept the user agreement and privacy policy. The
 * description text is built in order: the plain text is set first, and then the two clickable
 * titles and the joining text are appended. The two titles are handled by
 * PrivacyAgreementClickListener and PrivacyDetailClickListener. onClick returns RESULT_OK for the
 * agree button and RESULT_CANCELED for the exit button, and then finishes. The back key is
 * ignored, so only these two buttons close the screen.
 */
package com.sensetime.heze.splash

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.sensetime.heze.R
import app.base.BaseActivity
import app.splash.PrivacyAgreementClickListener
import app.splash.PrivacyDetailClickListener
import com.gyf.immersionbar.ImmersionBar

class PrivacyConfirmActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_privacy_confirm
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 配置并初始化StatusBarHelper
        val statusBarHelper = ImmersionBar.with(this).apply {
            statusBarColor(android.R.color.transparent)
            statusBarDarkFont(true, 0.2f)
            statusBarAlpha(0.0f) // 设置透明度
        }
        statusBarHelper.init()
        // Hides the toolbar so that only the consent content shows.
        setToolbarVisible(false)
        setupPrivacyText()
    }

    private fun setupPrivacyText() {
        val spanClass: SpannableString = SpannableString("《用户协议》")
        val spanClassTwo: SpannableString = SpannableString("《隐私政策》")

        // 创建分别用于用户协议和隐私政策的 ClickableSpan
        val agreementSpan: PrivacyAgreementClickListener = PrivacyAgreementClickListener(this, this)
        val privacySpan: PrivacyDetailClickListener = PrivacyDetailClickListener(this, this)

        // 为不同部分设置不同的 ClickableSpan
        spanClass.setSpan(agreementSpan, 0, spanClass.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Each span runs from 0 to the string's full length (6 characters), so the whole bracketed
        // title can be tapped.
        spanClassTwo.setSpan(privacySpan, 0, spanClassTwo.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Assigning text replaces any earlier content; the appends below depend on this running
        // first.
        findViewById<TextView>(R.id.tv_desc).text =
            "       感谢您信任并使用AI·菏泽的平台产品和服务，我们非常重视您的个人信息和隐私保护，为了更好的保障您的个人权益，请您在使用前充分阅读完整版"

        findViewById<TextView>(R.id.tv_desc).append(spanClass)
        findViewById<TextView>(R.id.tv_desc).append("和")
        findViewById<TextView>(R.id.tv_desc).append(spanClassTwo)
        findViewById<TextView>(R.id.tv_desc).append("所有条款，尤其是：我们对你的个人信息的收集、使用、存储和共享个人信息的情况以及您所享有的相关权利。\n")
        findViewById<TextView>(R.id.tv_desc).append("        您点击“同意”的行为代表您已经阅读完毕并同意以上协议和政策的全部内容")
        // Without LinkMovementMethod the TextView does not send taps to the ClickableSpans.
        findViewById<TextView>(R.id.tv_desc).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The override does not call super, so pressing back leaves the screen open.
     */
    override fun onBackPressed() {
    }


    /**
     * Any view id other than the two buttons is ignored and leaves the screen open.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.btn_agree -> {
                setResult(RESULT_OK)
                finish()
            }

            R.id.btn_exit -> {
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    /**
     * ClickableSpan whose onClick does nothing, drawn in red (#FF3B30) without an underline. It is
     * open, so subclasses can supply a click action.
     */
    open class NoUnderlineClickableSpan(context: Context) : ClickableSpan() {

        override fun onClick(widget: View) {
        }

        override fun updateDrawState(ds: TextPaint) {
            // super runs first, so the color and underline set after it replace the default link
            // style.
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#FF3B30")
            ds.isUnderlineText = false
        }
    }
}
