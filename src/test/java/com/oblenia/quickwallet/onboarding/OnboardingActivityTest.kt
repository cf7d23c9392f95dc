/*
 * Walks OnboardingActivity, built with createIntent and 4, through its pager. Each of the three
 * content pages shows its header, has its own dot selected and keeps the button bar visible. The
 * fourth page is the login page, with the bar hidden, and back returns one page.
 */
package com.oblenia.quickwallet.onboarding

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.oblenia.quickwallet.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {

    /**
     * Collects the text of every TextView under v, depth-first in child order, so first() is the
     * first text on a page.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun pagesShowInTurnWithTheirDotAndTheLastIsTheLoginPage() {
        val a = Robolectric.buildActivity(OnboardingActivity::class.java,
                OnboardingActivity.createIntent(RuntimeEnvironment.getApplication(), 4)).setup().get()
        val pager = a.findViewById<ViewGroup>(R.id.vpOnboarding)
        val dots = a.findViewById<ViewGroup>(R.id.llCircles)
        // After the main looper runs, the visible page is the pager child whose left edge is 0.
        // single() fails if no child or several children match.
        fun shownPage(): View {
            shadowOf(Looper.getMainLooper()).idle()
            return (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.left == 0 }
        }
        // Returns the indices of the dots drawn from circle_selected, so a one-element list proves
        // that exactly one dot is lit.
        fun selectedDot() = (0 until dots.childCount).filter {
            shadowOf((dots.getChildAt(it) as ImageView).drawable).createdFromResId == R.drawable.circle_selected
        }

        assertEquals(4, dots.childCount)
        for ((page, header) in listOf("Split with friends", "Stay up to date", "Settle up").withIndex()) {
            assertEquals(header, texts(shownPage()).first())
            assertEquals(listOf(page), selectedDot())
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rlOnboardingButtons).visibility)
            a.findViewById<View>(R.id.ibNext).performClick()
        }
        val login = shownPage()
        assertEquals("Get started", login.findViewById<TextView>(R.id.btnLoginStart).text.toString())
        assertEquals(listOf(3), selectedDot())
        assertEquals(View.GONE, a.findViewById<View>(R.id.rlOnboardingButtons).visibility)

        // Back from the login page goes to the third page and selects its dot.
        a.onBackPressed()
        assertEquals("Settle up", texts(shownPage()).first())
        assertEquals(listOf(2), selectedDot())
    }
}
