/*
 * Gives fragments shared helpers: a connectivity check through ConnectivityManager, progress shown
 * with the host BaseActivity's overlay, a styled top toast, and a default back-press answer that
 * never consumes the event.
 */
package com.oblenia.quickwallet.base

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.oblenia.quickwallet.R

open class BaseFragment : Fragment(), BaseActivity.BackPressInterceptor {



    /**
     * Reports Wi-Fi as connected first, then mobile by state, then Wi-Fi by state, and turns any
     * exception from those lookups into false.
     */
    fun isNetworkConnected(): Boolean {
        // Needs an attached activity: with none, the cast of null fails before the try below.
        val cm = activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

        if (mWifi != null && mWifi.isConnected) {
            return true
        }
        return try {
            val activeNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)

            if (activeNetworkInfo != null && activeNetworkInfo.state == NetworkInfo.State.CONNECTED) {
                true
            } else {
                val activeNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                activeNetworkInfo != null && activeNetworkInfo.state == NetworkInfo.State.CONNECTED
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

    }


    /**
     * The host must be a BaseActivity or the cast throws, and nothing shows unless that activity
     * set an overlay.
     */
    fun showProgress() {
        (activity as BaseActivity).showOverlay()
    }

    fun hideProgress() {
        (activity as BaseActivity).hideOverlay()
    }

    fun showToast(context: Context, message: CharSequence, timeLength: Int, isPositive: Boolean) {
        val inflater = activity?.getLayoutInflater()
        val layout = inflater?.inflate(R.layout.custom_toast, null)
        // The casts throw if the inflated layout lacks these views or the activity is null.
        val tvTitle = layout?.findViewById<TextView>(R.id.tvToastText) as TextView
        tvTitle.text = message

        val container = layout?.findViewById<LinearLayout>(R.id.llToastBackground) as LinearLayout
        if (isPositive) {
            container.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSecondary))
        }

        val toast = Toast(context)
        toast.view = layout
        toast.setGravity(Gravity.TOP or Gravity.FILL_HORIZONTAL, 0, 0)
        toast.duration = timeLength
        toast.show()
    }

    override fun consumeBackPress(): Boolean {
        // Child classes that don't override this method won't consume back presses.
        return false
    }

    /**
     * Throws NullPointerException while the fragment has no context, such as before attach or
     * after detach.
     */
    fun contextOrThrow(): Context = context ?: throw NullPointerException()

}
