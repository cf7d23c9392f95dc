/*
 * Shows the settings screen, filling its views from values kept in Hawk storage and wiring click
 * handlers that write the user's choices back. The binding is set in onCreateView, and setupViews
 * runs in onActivityCreated, so the views exist before any handler is attached. Logout goes ahead
 * only when the device is connected. It wipes Hawk and the default Realm, deletes the Firebase
 * instance id off the main thread, signs out of FirebaseAuth, cancels sync and starts
 * LoginActivity as a fresh task. The BaseView loading callbacks do nothing, and messages appear as
 * short toasts.
 */
package com.oblenia.quickwallet.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.QuickSplitApplication
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseFragment
import com.oblenia.quickwallet.base.BaseView
import com.oblenia.quickwallet.databinding.SettingsBinding
import com.oblenia.quickwallet.onboarding.OnboardingActivity
import com.oblenia.quickwallet.user.login.LoginActivity
import com.oblenia.quickwallet.utils.RxEventBus
import com.oblenia.quickwallet.utils.cancelSync
import com.oblenia.quickwallet.utils.inflateBinding
import com.oblenia.quickwallet.utils.setLetterImage
import io.realm.Realm

class SettingsFragment: BaseFragment(), BaseView {

    /**
     * Stays null when onCreateView gets a null container; every later access is a safe call, so
     * setupViews then does nothing.
     */
    var binding: SettingsBinding? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = container?.inflateBinding(R.layout.fragment_settings)
        return binding?.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupViews()
    }

    fun setupViews() {
        binding?.profileImage?.setLetterImage(Hawk.get<String>("UserName"))
        binding?.nameInput?.setText(Hawk.get<String>("UserName"))
        // The "" default means trim never sees null when no number has been stored.
        binding?.mobileNumberLabel?.text = Hawk.get("UserNumber", "").trim()
        binding?.logoutButton?.setOnClickListener {
            if (QuickSplitApplication.ConnectivityChecker.isConnected()) {
                // Clear all local data and sign out before returning to the login screen
                Hawk.deleteAll()

                // deleteInstanceId blocks on network work, so both calls run on their own thread
                // while the rest of logout continues without waiting for them.
                val task = Thread(Runnable {
                    FirebaseInstanceId.getInstance().deleteInstanceId()
                    FirebaseInstanceId.getInstance().token
                })
                task.start()
                // Removes every object in the default Realm inside one transaction, then closes
                // this instance.
                Realm.getDefaultInstance().run { executeTransaction { realm -> realm.deleteAll() }; close() }
                FirebaseAuth.getInstance().signOut()
                cancelSync(activity)

                val intent = Intent(activity, LoginActivity::class.java)
                // CLEAR_TASK with NEW_TASK drops the existing activity stack, so pressing back
                // from the login screen cannot return to settings.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } else
                showMessage("Please connect to the internet and try again")
        }

        // Notifications default to on until a false value is stored.
        binding?.notificationSwitch?.isChecked = Hawk.get("showNotification", true)
        binding?.notificationsLayout?.setOnClickListener {
            // Branches on the stored flag, not on the switch state, and writes the opposite value
            // back. For example, stored true turns the switch off and stores false.
            if (Hawk.get("showNotification", true)) {
                binding?.notificationSwitch?.isChecked = false
                Hawk.put("showNotification", false)
            } else {
                binding?.notificationSwitch?.isChecked = true
                Hawk.put("showNotification", true)
            }
        }

        binding?.settledSwitch?.isChecked = Hawk.get("hideSettled", false)
        binding?.settledToggleLayout?.setOnClickListener {
            // Publishes false on every tap, before the flag flips, whatever the new value will be.
            RxEventBus.publish(RxEventBus.settledFilter, false)
            if (Hawk.get("hideSettled", false)) {
                binding?.settledSwitch?.isChecked = false
                Hawk.put("hideSettled", false)
            } else {
                binding?.settledSwitch?.isChecked = true
                Hawk.put("hideSettled", true)
            }
        }

        binding?.toolbarBack?.setOnClickListener { activity?.onBackPressed() }

        binding?.tutorialLayout?.setOnClickListener {
            Hawk.put("chatTutorial", true)
            // Sets chatTutorial, then opens onboarding with 3 as its second argument; activity!!
            // throws if the fragment is detached.
            startActivity(OnboardingActivity.createIntent(activity!!, 3))
        }

    }

    override fun onViewAttached() {
    }

    override fun showLoading() {

    }

    override fun showMessage(message: String) {
        // contextOrThrow throws when the fragment has no context.
        showToast(contextOrThrow(), message, Toast.LENGTH_SHORT, false)
    }

    override fun hideLoading() {

    }
}
