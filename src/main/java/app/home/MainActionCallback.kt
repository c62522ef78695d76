/*
 * Implements HomeActionListener and is built with the home MainActivity.
 */
package app.home

import app.callback.HomeActionListener
import com.sensetime.heze.home.MainActivity

class MainActionCallback(activity: MainActivity) : HomeActionListener {

    override fun onAction() {
    }

}
