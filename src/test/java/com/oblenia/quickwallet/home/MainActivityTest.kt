/*
 * Drives MainActivity the way the launcher reaches it. launch() builds LoginActivity, idles until
 * its config fetch routes a logged-in user on, and builds MainActivity from the intent that
 * LoginActivity started. The tests cover the drawer, the bottom tabs, the floating buttons, the
 * share chooser and back navigation, the currency icon download, and the update and rating dialogs
 * driven by Remote Config values. tearDown clears the database and publishes and activates the
 * default config values again, because those values persist across tests.
 */
package com.oblenia.quickwallet.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.oblenia.quickwallet.idle
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.contacts.SelectContactActivity
import com.oblenia.quickwallet.dashboard.DashboardFragment
import com.oblenia.quickwallet.home.groups.GroupListFragment
import com.oblenia.quickwallet.transaction.AddTransactionActivity
import com.oblenia.quickwallet.user.login.LoginActivity
import com.orhanobut.hawk.Hawk
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import com.oblenia.quickwallet.assertCurrencyIconsSaved
import com.oblenia.quickwallet.currencyIcons

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The exact EXTRA_TEXT the share intents must carry, including the line break before the store
     * link.
     */
    private val shareText = "Join me on QuickSplit and we can easily manage our transactions. Follow this link:\nhttps://play.google.com/store/apps/details?id=com.oblenia.quickwallet"

    @Before
    fun setUp() {
        mapOf("uid" to "me", "UserName" to "Ann", "UserNumber" to "+15550001", "currency" to "$", "CC" to "IN",
                "isLoggedIn" to true, "isSynced" to true).forEach { (k, v) -> Hawk.put(k, v) }
    }

    @After
    fun tearDown() {
        FirebaseDatabase.getInstance().getReference().removeValue()
        // The Remote Config stand-in lives as long as the JVM: publish the defaults' values again
        FirebaseRemoteConfig.setServerValue("minimumVersionCode", "28")
        FirebaseRemoteConfig.setServerValue("ratingDialogThreshold", "5")
        currencyIcons.forEach { FirebaseRemoteConfig.setServerValue(it, "") }
        // fetch(0) uses a cache expiration of zero, so the values just set are fetched. Activating
        // them makes the next test read the defaults.
        FirebaseRemoteConfig.getInstance().run { fetch(0); activateFetched() }
    }

    /** As the launcher does: LoginActivity fetches the config and routes a logged-in user to MainActivity. */
    private fun launch(): MainActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idle()
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The new MainActivity gets the same intent LoginActivity started, so any extras on it
        // reach the activity as they would on a device.
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get().also { idle() }
    }

    private fun MainActivity.click(v: View) = v.performClick().also { idle() }
    private fun MainActivity.click(id: Int) = click(findViewById<View>(id))
    private fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.flContainer)
    /**
     * Each call consumes the next started intent, so every assertion sees only the intent started
     * since the previous call.
     */
    private fun MainActivity.started() = shadowOf(this).nextStartedActivity

    /**
     * The share action must wrap an ACTION_SEND text/plain intent carrying shareText in a chooser.
     */
    private fun assertShared(chooser: Intent) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", shareText), listOf(send.action, send.type, send.getStringExtra(Intent.EXTRA_TEXT)))
    }

    @Test
    fun dashboardDrawerTabsFabAndShareLeadWhereTheCodeSays() {
        val a = launch()
        assertTrue(a.shown() is DashboardFragment)
        // The dashboard comes first, with the bottom navigation GONE and no update or rating
        // dialog showing.
        assertEquals(View.GONE, a.binding.llBottomNav.visibility)
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())

        a.click(R.id.ivDrawerMenu)
        assertEquals(View.VISIBLE, a.binding.navView.visibility)
        a.click(R.id.nav_settings)
        assertEquals(SettingsActivity::class.java.name, a.started().component!!.className)
        a.click(R.id.nav_share)
        assertShared(a.started())

        a.click(R.id.nav_groups)
        assertTrue(a.shown() is GroupListFragment)
        // Opening a tab from the drawer hides the drawer and shows the bottom navigation.
        assertEquals(View.INVISIBLE, a.binding.navView.visibility)
        assertEquals(View.VISIBLE, a.binding.llBottomNav.visibility)
        a.click(a.binding.tvFriends)
        assertTrue(a.shown() is HomeFragment)
        a.click(R.id.ivMenu)
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.action_share, 0)
        assertShared(a.started())
        a.click(a.binding.tvGroups)
        assertTrue(a.shown() is GroupListFragment)

        for ((fab, flow) in listOf(R.id.fabCreateChat to "flowChat", R.id.fabCreateGroup to "flowGroup")) {
            a.click(fab)
            // Each floating button opens the contact picker, and its flow_from extra names the
            // flow that button starts.
            a.started().let { assertEquals(listOf(SelectContactActivity::class.java.name, flow), listOf(it.component!!.className, it.getStringExtra("flow_from"))) }
        }
        a.click(R.id.fabAddTransaction)
        assertEquals(AddTransactionActivity::class.java.name, a.started().component!!.className)

        // Back from the groups tab returns to the dashboard rather than closing the activity.
        a.onBackPressed()
        idle()
        assertTrue(a.shown() is DashboardFragment)
    }

    /**
     * Passes launch() to the shared currency-icon check, which runs the launch with every icon
     * sent in chunks.
     */
    @Test
    fun currencyIconsSentWithoutALengthAreSavedWhole() {
        // all of them go out in chunks, without a Content-Length
        assertCurrencyIconsSaved({ true }) { launch() }
    }

    @Test
    fun raisedMinimumVersionShowsUpdateSheetAndLaunchCountShowsRatingPrompt() {
        FirebaseRemoteConfig.setServerValue("minimumVersionCode", "29")
        FirebaseRemoteConfig.setServerValue("ratingDialogThreshold", "5")
        // With a stored count of 4 and a threshold of 5, this launch reaches the threshold: the
        // next assertion shows the count stepping up to 5.
        Hawk.put("ratingThreshold", 4L)
        val a = launch()
        assertEquals(5L, Hawk.get<Long>("ratingThreshold"))

        // Both dialogs show on this launch. The rating dialog is first in the shown list and the
        // update sheet is second.
        val (rating, update) = ShadowDialog.getShownDialogs()
        assertEquals("Update QuickSplit", update.findViewById<TextView>(R.id.tvHeader).text)
        // The update sheet cannot be dismissed, so its button is the only way out.
        assertTrue(!shadowOf(update).isCancelable)
        update.findViewById<View>(R.id.btnSingleAction).performClick()
        assertEquals("market://details?id=com.oblenia.quickwallet", a.started().data.toString())

        assertEquals("RATE US", rating.findViewById<TextView>(R.id.tvHeader).text)
        rating.findViewById<View>(R.id.btnTripleActionOne).performClick()
        assertEquals("market://details?id=com.oblenia.quickwallet", a.started().data.toString())
        // Taking the rating action stores Long.MIN_VALUE as the threshold count.
        assertEquals(Long.MIN_VALUE, Hawk.get<Long>("ratingThreshold"))
    }
}
