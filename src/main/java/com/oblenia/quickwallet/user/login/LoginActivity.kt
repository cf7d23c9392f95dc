/*
 * Runs the launch screen. On creation it updates a stored rating threshold. On each resume it
 * fetches remote config and then routes to the next screen. Routing starts from whichever comes
 * first: the fetch completing, whether it succeeds or fails, or a 2000 ms timeout. From the stored
 * login, sync and onboarding flags, it opens the main screen, the splash screen, onboarding, or
 * the login fragment in place. Launcher shortcuts are created or re-enabled for synced users and
 * disabled for logged-out users. All three shortcut helpers use the same three IDs.
 */
package com.oblenia.quickwallet.user.login

import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.annotation.RequiresApi
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.orhanobut.logger.Logger
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseActivity
import com.oblenia.quickwallet.contacts.SelectContactActivity
import com.oblenia.quickwallet.home.MainActivity
import com.oblenia.quickwallet.onboarding.OnboardingActivity
import com.oblenia.quickwallet.transaction.AddTransactionActivity

class LoginActivity : BaseActivity() {
    // Routing runs once, and only while the screen is resumed: onPause removes the pending
    // timeout, a fetch that completes while paused (when the state may be saved) is dropped, and
    // the next onPostResume fetches and posts the timeout again.
    private val handler = Handler()
    private var resumed = false
    /**
     * The resumed flag is true only between onPostResume and onPause. The routed flag stays set
     * for the life of this instance once routing has run.
     */
    private var routed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        setOverlay(findViewById<FrameLayout>(R.id.flLoader))

        /**
         * Update rating threshold
         */
        val threshold = Hawk.get("ratingThreshold", 0L)
        val thresholdServer = FirebaseRemoteConfig.getInstance().getLong("ratingDialogThreshold")
        // While the stored value differs from the remote value, each launch raises it by one. For
        // example, stored 3 and remote 5 becomes 4 on this launch and 5 on the next, and then it
        // stays at 5.
        if (threshold == null || threshold != thresholdServer)
            Hawk.put("ratingThreshold", threshold + 1L)

    }

    override fun onPostResume() {
        super.onPostResume()
        resumed = true

        var firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .build()
        firebaseRemoteConfig.setConfigSettings(configSettings);

        // Navigate only once, whichever comes first: fetch completion or the timeout below
        var hasNavigated = false

        // The defaults supply values for any key the fetch does not provide, and also when the
        // fetch fails.
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults)

        // A cache expiration of 0 asks for fresh values from the server on every resume.
        firebaseRemoteConfig.fetch(0).addOnSuccessListener {
            Logger.i("Fetched config")
            // Fetched values reach getLong and getString only after they are activated.
            firebaseRemoteConfig.activateFetched()


            Logger.i("minVersion: ${firebaseRemoteConfig.getLong("minimumVersionCode")}")
            Logger.i("supportMessage3: ${firebaseRemoteConfig.getString("supportMessage3")}")


        }.addOnFailureListener {
            Logger.e("Fetch config failed")
        }.addOnCompleteListener {
            // The complete listener fires after success and after failure alike, so a failed fetch
            // still routes.
            if (!hasNavigated) {
                hasNavigated = true
                routeToNextScreen()
            }
        }

        // If the fetch takes longer than 2000 ms, this timeout routes first. The local flag then
        // stops the fetch from routing a second time.
        handler.postDelayed(Runnable {
            if (!hasNavigated) {
                hasNavigated = true
                routeToNextScreen()
            }
        }, 2000)
    }

    override fun onPause() {
        resumed = false
        handler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    private fun routeToNextScreen() {
        // This guard drops routing while the activity is paused and any routing after the first.
        if (!resumed || routed) return
        routed = true
        if (Hawk.get("isLoggedIn", false)) {
            if (Hawk.get("isSynced", false)) {
                // Shortcuts are handled only on API 25 and above, the first level that has
                // ShortcutManager.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    // When the shortcuts were added in an earlier session, logging out disabled the
                    // pinned ones and removed the dynamic ones, so they are enabled and built again.
                    if (Hawk.get("shortcutsAdded", false) == true) {
                        enableShortcuts()
                        createShortcuts()
                    } else
                        createShortcuts()
                }


                    startActivity(Intent(applicationContext, MainActivity::class.java))
                    finish()
            } else {
                // A user who is logged in but not synced goes to the splash screen, and no
                // shortcuts are changed.
                startActivity(Intent(applicationContext, SplashActivity::class.java))
                finish()
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                // A logged-out user keeps pinned shortcuts that cannot be opened. Their dynamic
                // shortcuts are removed, and tapping a pinned one shows the disabled message.
                disableShortcuts()
            }

            if (Hawk.get("isOnboarding", false)) {
                // The splash overlay is hidden so the login fragment, placed in the container, can
                // be seen. The activity stays open in this branch.
                findViewById<RelativeLayout>(R.id.rlSplash).visibility = View.GONE
                supportFragmentManager.beginTransaction().replace(R.id.flContainer, LoginFragment()).commit()
            } else {
                startActivity(OnboardingActivity.createIntent(applicationContext, 4))
                finish()
            }
        }
    }


    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun createShortcuts() {
        // Setting the dynamic shortcuts replaces the whole dynamic set, so repeated launches do
        // not add duplicates.
        val shortcutManager = applicationContext.getSystemService(ShortcutManager::class.java)

        // create add transaction shortcut
        val addTransactionIntent = Intent(applicationContext, AddTransactionActivity::class.java)
        addTransactionIntent.action = Intent.ACTION_VIEW

        val addTransactionShortcut = ShortcutInfo.Builder(applicationContext, "addTransaction")
                .setIcon(Icon.createWithResource(applicationContext, R.drawable.ic_transaction_primary))
                .setDisabledMessage("Please login to access this shortcut")
                .setShortLabel("Add Transaction")
                .setIntent(addTransactionIntent)
                .build()


        // create add chat shortcut
        val addChatIntent = SelectContactActivity.createIntent("flowChat", null, applicationContext)
        addChatIntent.action = Intent.ACTION_VIEW
        val addChatShortcut = ShortcutInfo.Builder(applicationContext, "createChat")
                .setIcon(Icon.createWithResource(applicationContext, R.drawable.friend_add_primary))
                .setDisabledMessage("Please login to access this shortcut")
                .setShortLabel("Create Chat")
                .setIntent(addChatIntent)
                .build()

        // create create group chat shortcut
        val addGroupIntent = SelectContactActivity.createIntent("flowGroup", null, applicationContext)
        addGroupIntent.action = Intent.ACTION_VIEW
        val addGroupShortcut = ShortcutInfo.Builder(applicationContext, "createGroup")
                .setIcon(Icon.createWithResource(applicationContext, R.drawable.group_add_primary))
                .setDisabledMessage("Please login to access this shortcut")
                .setShortLabel("Create Group")
                .setIntent(addGroupIntent)
                .build()

        // The IDs used here must match the lists in enableShortcuts and disableShortcuts, or
        // those calls will miss these shortcuts.
        shortcutManager.dynamicShortcuts = arrayListOf(addTransactionShortcut, addChatShortcut, addGroupShortcut)
        // This flag makes later launches enable the pinned copies again as well.
        Hawk.put("shortcutsAdded", true)
    }

    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun enableShortcuts() {
        // The shortcuts are enabled again by ID. This affects only the pinned copies left disabled
        // by disableShortcuts.
        val shortcuts = arrayListOf<String>("addTransaction", "createChat", "createGroup")
        applicationContext.getSystemService(ShortcutManager::class.java).enableShortcuts(shortcuts)
    }

    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun disableShortcuts() {
        val shortcuts = arrayListOf<String>("addTransaction", "createChat", "createGroup")
        // The same message is shown when a user taps a disabled pinned shortcut, as the builder
        // sets for each shortcut.
        applicationContext.getSystemService(ShortcutManager::class.java).disableShortcuts(shortcuts, "Please login to access this shortcut")
    }
}
