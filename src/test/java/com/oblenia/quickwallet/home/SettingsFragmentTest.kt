/*
 * Checks SettingsActivity against Hawk and Realm. The switches start at notifications on and
 * hide-settled off, and each row tap flips both its switch and the stored flag. The tutorial row
 * sets chatTutorial back to true and opens a three-page onboarding. Logout empties Hawk and Realm
 * and starts LoginActivity as a new, cleared task. setUp seeds a logged-in user with chatTutorial
 * false and one chat, so both the re-arming and the clearing can be seen.
 */
package com.oblenia.quickwallet.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Switch
import com.google.firebase.database.FirebaseDatabase
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.onboarding.OnboardingActivity
import com.oblenia.quickwallet.user.login.LoginActivity
import com.orhanobut.hawk.Hawk
import io.realm.Realm
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    @Before
    fun setUp() {
        mapOf("uid" to "me", "UserName" to "Ann", "UserNumber" to "+15550001", "currency" to "$", "CC" to "IN",
                "isLoggedIn" to true, "chatTutorial" to false).forEach { (k, v) -> Hawk.put(k, v) }
        Realm.getDefaultInstance().executeTransaction { it.insertOrUpdate(ChatLocal().apply { chatID = "c1"; creatorId = "me"; creatorName = "Ann"; opponentId = "op"; opponentName = "Bob" }) }
    }

    @After
    fun tearDown() {
        FirebaseDatabase.getInstance().getReference().removeValue()
    }

    @Test
    fun switchesAreSavedTutorialIsRearmedAndLogoutClearsTheUser() {
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Idles the main looper after each click so posted work, such as the logout's clearing,
        // has finished before the asserts run.
        fun tap(id: Int) = s.findViewById<View>(id).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        fun switched(id: Int) = s.findViewById<Switch>(id).isChecked

        assertEquals(listOf(true, false), listOf(switched(R.id.switchNotification), switched(R.id.switchSettled)))
        tap(R.id.rlNotifications)
        // Read with a default of true, so false shows the tap actually wrote the key.
        assertEquals(listOf(false, false), listOf(switched(R.id.switchNotification), Hawk.get("showNotification", true)))
        tap(R.id.rlHideSettled)
        // Read with a default of false, so true shows the key was written.
        assertEquals(listOf(true, true), listOf(switched(R.id.switchSettled), Hawk.get("hideSettled", false)))

        tap(R.id.rlTutorial)
        assertEquals(true, Hawk.get<Boolean>("chatTutorial"))
        val tutorial = shadowOf(s).nextStartedActivity
        assertEquals(listOf(OnboardingActivity::class.java.name, 3), listOf(tutorial.component!!.className, tutorial.getIntExtra("numOfPages", 0)))

        tap(R.id.btnLogout)
        // A count of zero means every key is gone, including the ones setUp stored.
        assertEquals(0L, Hawk.count())
        assertEquals(0, Realm.getDefaultInstance().where(ChatLocal::class.java).findAll().size)
        val login = shadowOf(s).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // The flags must be exactly these two, so LoginActivity starts in a new task with the old
        // back stack cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, login.flags)
    }
}
