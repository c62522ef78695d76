/*
 * Gives each subclass screen a shared frame. onCreate sets the base layout, puts the subclass
 * layout from getLayoutId inside it, and styles the status bar white with dark text. It also makes
 * the toolbar back icon finish the screen. The toolbar helpers look up views in the base layout,
 * so they only work after onCreate.
 */
package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.sensetime.heze.R

abstract class BaseActivity : AppCompatActivity() {

    fun setToolbarVisible(visible: Boolean) {
        if (visible) {
            findViewById<View>(R.id.toolbar_layout).visibility = View.VISIBLE
        }else {
            findViewById<View>(R.id.toolbar_layout).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        // Passing content_layout as the root attaches the subclass layout inside it. This must
        // come after setContentView, or the lookup finds no view.
        LayoutInflater.from(this).inflate(getLayoutId(), findViewById<RelativeLayout>(R.id.content_layout))
        ImmersionBar.with(this).apply { statusBarDarkFont(true); statusBarColor(R.color.white); init() }
        findViewById<ImageView>(R.id.toolbar_back_iv).setOnClickListener(FinishClickListener(this))
    }

    abstract fun getLayoutId(): Int

    fun setToolbarTitle(title: String) {
        findViewById<TextView>(R.id.toolbar_title_tv).text = title
    }
}
