/*
 * Starts the app the way a home-screen tap would and checks three things: where the launcher
 * activity sends the user, what it reads from Firebase Remote Config, and which app shortcuts it
 * enables. Every launch resolves the MAIN/LAUNCHER activity, runs it until it has finished itself
 * and reads the next activity it started. Hawk flags written between launches persist within a
 * test and steer each following launch. tearDown clears the database and restores the rating
 * threshold with setServerValue, so each test begins from the same values.
 */
package com.oblenia.quickwallet.user.login

import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.os.Bundle
import android.os.Looper
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.oblenia.quickwallet.QuickSplitApplication
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.home.MainActivity
import com.oblenia.quickwallet.onboarding.OnboardingActivity
import com.orhanobut.hawk.Hawk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowShortcutManager
import java.time.Duration

/** Starts the app as the phone does: `mvn -B -ntp test -Dtest=LauncherTest -Dsurefire.failIfNoSpecifiedTests=false`. */
@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        FirebaseDatabase.getInstance().getReference().removeValue()
        // Puts the server threshold back to 5, then fetches with a cache expiry of 0 and activates
        // it, so a value one test sets does not carry into the next.
        FirebaseRemoteConfig.setServerValue("ratingDialogThreshold", "5")
        FirebaseRemoteConfig.getInstance().run { fetch(0); activateFetched() }
    }

    /** The launcher's tap: the MAIN/LAUNCHER intent resolved by the PackageManager, that activity started. */
    private fun launch(): Activity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        intent.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // A launcher activity that stays open, or that runs under another Application class, fails
        // here.
        assertTrue(activity.isFinishing && activity.application is QuickSplitApplication)
        return activity
    }

    /**
     * Returns the class name of the activity this launch opened; the !! fails if it opened none.
     */
    private fun next() = shadowOf(launch()).nextStartedActivity.component!!.className

    @Test
    fun routesByLoginAndSyncState() {
        // Not logged in leads to onboarding, logged in but not synced leads to SplashActivity, and
        // both lead to MainActivity.
        assertEquals(OnboardingActivity::class.java.name, next())
        Hawk.put("isLoggedIn", true)
        assertEquals(SplashActivity::class.java.name, next())
        Hawk.put("isSynced", true)
        assertEquals(MainActivity::class.java.name, next())
    }

    @Test
    fun eachStartFetchesRemoteConfigAndCountsUpToTheServersRatingThreshold() {
        FirebaseRemoteConfig.setServerValue("ratingDialogThreshold", "2")
        // Reads the stored count after each of four launches.
        val counts = (1..4).map { launch(); Hawk.get("ratingThreshold", 0L) }
        val config = FirebaseRemoteConfig.getInstance()
        assertEquals(2L, config.getLong("ratingDialogThreshold"))
        // This test sets no server value for supportMessageCount, yet it reads 3.
        assertEquals(3L, config.getLong("supportMessageCount"))
        // With the threshold at 2, the third and fourth launches both leave the count at 2, so it
        // stops at the server's value.
        assertEquals(listOf(2L, 2L), counts.takeLast(2))
    }

    @Test
    fun theLoginPageWaitsWhileTheAppIsInTheBackgroundAndIsBuiltOnce() {
        Hawk.put("isOnboarding", true)
        // The user leaves before the fetch completes.
        val screen = Robolectric.buildActivity(LoginActivity::class.java).create().start().resume()
        // State is saved before the 3-second wait, so any fragment transaction due during that
        // wait would come after onSaveInstanceState.
        screen.pause().stop().saveInstanceState(Bundle())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        screen.restart().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // After the activity returns and the wait ends, flContainer holds a LoginFragment.
        val login = screen.get().supportFragmentManager.findFragmentById(R.id.flContainer)
        assertTrue(login is LoginFragment)
        screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Another pause and resume leaves that same instance, so the page is not added a second
        // time.
        assertSame(login, screen.get().supportFragmentManager.findFragmentById(R.id.flContainer))
    }

    @Test
    @Config(shadows = [PhoneShortcutManager::class])
    fun shortcutsAreEnabledWhileLoggedInAndSyncedAndDisabledWhenLoggedOut() {
        val shortcuts = app.getSystemService(ShortcutManager::class.java)
        Hawk.put("isLoggedIn", true)
        Hawk.put("isSynced", true)
        // Logged in and synced: all three dynamic shortcuts exist and are enabled.
        launch()
        assertEquals(setOf("addTransaction", "createChat", "createGroup"), shortcuts.dynamicShortcuts.map { it.id }.toSet())
        assertTrue(shortcuts.dynamicShortcuts.all { it.isEnabled })

        Hawk.put("isLoggedIn", false)
        launch()
        // PhoneShortcutManager removes disabled shortcuts, so after logging out the list is empty
        // and none() holds for it.
        assertTrue(shortcuts.dynamicShortcuts.none { it.isEnabled })

        Hawk.put("isLoggedIn", true)
        // Logging in again brings all three back, enabled.
        launch()
        assertEquals(setOf("addTransaction", "createChat", "createGroup"), shortcuts.dynamicShortcuts.map { it.id }.toSet())
        assertTrue(shortcuts.dynamicShortcuts.all { it.isEnabled })
    }

    /** As the phone does, disabling removes the app's dynamic shortcuts (and would disable their pinned copies). */
    @Implements(ShortcutManager::class)
    class PhoneShortcutManager : ShadowShortcutManager() {
        /**
         * disabledMessage is ignored; only the ids are passed to removeDynamicShortcuts.
         */
        @Implementation
        override fun disableShortcuts(shortcutIds: List<String>, disabledMessage: CharSequence) = removeDynamicShortcuts(shortcutIds)
    }
}
