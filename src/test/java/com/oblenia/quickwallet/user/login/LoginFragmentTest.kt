/*
 * Takes a new user from the launcher through onboarding to the phone login panel, then checks the
 * sign-in flow against Firebase. It covers the country choice, the name and number check, a wrong
 * and a right one-time code, taking over a temporary user, and a failure after the connection
 * drops. No test submits after typing the code, so typing it is what starts verification. Results
 * are read from Hawk, the users node and the next started activity. tearDown clears the database
 * and empties each currency icon value in Remote Config.
 */
package com.oblenia.quickwallet.user.login

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.assertCurrencyIconsSaved
import com.oblenia.quickwallet.currencyIcons
import com.oblenia.quickwallet.dbSnapshot
import com.oblenia.quickwallet.idleUntil
import com.oblenia.quickwallet.utils.createTempUser
import com.oblenia.quickwallet.data.models.User
import com.oblenia.quickwallet.onboarding.OnboardingActivity
import com.oblenia.quickwallet.user.login.country.SelectCountryActivity
import com.orhanobut.hawk.Hawk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginFragmentTest {
    private val db = FirebaseDatabase.getInstance()

    @After
    fun tearDown() {
        db.getReference().removeValue()
        currencyIcons.forEach { FirebaseRemoteConfig.setServerValue(it, "") }
        FirebaseRemoteConfig.getInstance().run { fetch(0); activateFetched() }
    }

    /**
     * Runs the main looper for ms of simulated time; with 0 it runs only what is due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** From the launcher to the login page's input panel, as a new user gets there. */
    private fun openLogin(): OnboardingActivity {
        val launcher = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idle()
        // The launcher's next started intent is reused to build onboarding. Three Next taps then
        // reach the login page, Get started opens its form, and the form gets 300 ms to settle.
        val a = Robolectric.buildActivity(OnboardingActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        repeat(3) { a.findViewById<View>(R.id.ibNext).performClick() }
        a.findViewById<View>(R.id.btnLoginStart).performClick()
        idle(300)
        return a
    }

    /**
     * Every edit idles the looper, so the screen's reaction to the text is visible before the next
     * step.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text).also { idle() }
    private fun Activity.submit() = findViewById<View>(R.id.btnSubmit).performClick().also { idle() }
    /**
     * Reads the toast's custom layout; view!! fails for a toast without a custom view.
     */
    private fun toast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvToastText).text.toString()

    /**
     * Makes one read of users/uid, and idle lets the callback run. The result stays null when the
     * node is absent or the read is cancelled.
     */
    private fun user(uid: String): User? {
        var user: User? = null
        db.getReference("users").child(uid).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { user = snapshot.getValue(User::class.java) }
            override fun onCancelled(error: DatabaseError) {}
        })
        idle()
        return user
    }

    @Test
    fun startingLoginDownloadsTheCurrencyIconsRemoteConfigNames() {
        // The red icon comes chunked, with no Content-Length.
        assertCurrencyIconsSaved({ "red" in it }) { openLogin() }
    }

    @Test
    fun rightCodeAfterAWrongOneSignsInANewUserFromTheChosenCountry() {
        val a = openLogin()
        a.findViewById<View>(R.id.tvCountryCode).performClick()
        // The country picker is started for a result. The test builds it from that intent and
        // hands its result intent back.
        val pick = shadowOf(a).nextStartedActivityForResult
        val countries = Robolectric.buildActivity(SelectCountryActivity::class.java, pick.intent).setup().get()
        val list = countries.findViewById<ViewGroup>(R.id.rvCountries)
        (0 until list.childCount).map { list.getChildAt(it) }
                .single { it.findViewById<TextView>(R.id.tvCountryName).text.toString() == "United States" }.performClick()
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(countries).resultIntent)
        assertEquals("+1", a.findViewById<TextView>(R.id.tvCountryCode).text.toString())

        a.type(R.id.etPhoneNumber, "6502530000")
        a.submit()
        // A number alone is refused: the toast asks for both, and the code field stays hidden.
        assertEquals("Please enter number and name", toast())
        assertEquals(View.GONE, a.findViewById<View>(R.id.etOTP).visibility)

        a.type(R.id.etName, "Asha")
        a.submit()
        // Each digit d becomes 9 - d, which never equals d. For example, 123456 turns into 876543,
        // so the code is wrong in every place.
        val wrong = PhoneAuthProvider.getLastSentCode().map { '0' + ('9' - it) }.joinToString("")
        a.type(R.id.etOTP, wrong)
        assertEquals("Invalid OTP entered", toast())
        assertEquals(false, Hawk.get("isLoggedIn", false))

        // A second submit comes before the right code, which is read again from getLastSentCode.
        a.submit()
        a.type(R.id.etOTP, PhoneAuthProvider.getLastSentCode())
        assertTrue(Hawk.get("isLoggedIn", false))
        val saved = user(Hawk.get("uid"))!!
        // The number is stored without the +1 the picker set. The country, the currency and CC all
        // follow the choice of United States.
        assertEquals(listOf("Asha", "6502530000", "US", false), listOf(saved.name, saved.number, saved.countryCode, saved.isTempUser))
        assertEquals(listOf("$", "US"), listOf(Hawk.get<String>("currency"), Hawk.get<String>("CC")))
        assertEquals(SplashActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun signInTakesOverTheUserAFriendAddedWithThatNumberAndASecondSignInFindsItAgain() {
        // A friend added this number as a temporary user. Its formatted +91 number has to match
        // the plain 9876543210 typed below with no country chosen.
        val t1 = db.createTempUser("+91 98765-43210", "Ash").uid
        for (time in 1..2) {
            // The flag is reset on each pass so the launcher routes to onboarding again.
            Hawk.put("isLoggedIn", false)
            val a = openLogin()
            a.type(R.id.etName, "Asha")
            a.type(R.id.etPhoneNumber, "9876543210")
            a.submit()
            a.type(R.id.etOTP, PhoneAuthProvider.getLastSentCode())
            // Both sign-ins reuse the temporary user's uid.
            assertEquals(t1, Hawk.get<String>("uid"))
            assertEquals(SplashActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
        val saved = user(t1)!!
        // The record takes the new name, is no longer temporary, gains a firebaseId and stays the
        // only child under users.
        assertEquals(listOf("Asha", false, "IN", "9876543210"), listOf(saved.name, saved.isTempUser, saved.countryCode, saved.number))
        assertTrue(saved.firebaseId.isNotEmpty())
        assertEquals(1, dbSnapshot("users").children.count())
    }

    @Test
    fun aSignInFailingForAnotherReasonThanTheCodeResetsTheFormAndHidesTheLoader() {
        val a = openLogin()
        a.type(R.id.etName, "Asha")
        a.type(R.id.etPhoneNumber, "9876543210")
        a.submit()
        // The connection drops after the code is sent and before it is typed.
        db.getReference(".info/connected").setValue(false)
        a.type(R.id.etOTP, PhoneAuthProvider.getLastSentCode())
        // The failure hides both the loader and the code field, and the user stays logged out.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.flLoader, R.id.etOTP).map { a.findViewById<View>(it).visibility })
        assertEquals(false, Hawk.get("isLoggedIn", false))
    }
}
