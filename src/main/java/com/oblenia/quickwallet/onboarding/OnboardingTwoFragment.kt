/*
 * Shows the second onboarding page and fades its notification icon in each time the page resumes
 * while the host reports it as the current page. The host is handed in through setHost, and the
 * page number it returns is compared with this page's number. The binding is created in
 * onCreateView and read again in onResume, so onResume must not run before onCreateView. With no
 * host set, the icon stays hidden.
 */
package com.oblenia.quickwallet.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseFragment
import com.oblenia.quickwallet.databinding.OnboardingTwoBinding
import com.oblenia.quickwallet.onboarding.OnboardingOneFragment.CurrentPageProvider
import com.oblenia.quickwallet.utils.inflateBinding

class OnboardingTwoFragment : BaseFragment() {
    lateinit var binding: OnboardingTwoBinding
    private var host : CurrentPageProvider? = null

    fun setHost(host: CurrentPageProvider) {
        this.host = host
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        binding = container.inflateBinding(R.layout.fragment_onboarding_two, false)

        // The tag is set to 1, the same page number that onResume compares with the host's current
        // page.
        binding.root.tag = 1

        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // The icon is hidden first, so it only shows when the check below passes. When it does
        // pass, the fade starts again from zero on every resume.
        binding.notificationMessageIcon?.visibility = View.GONE

        // Fade the icon in only when this page is the one currently shown
        if (host?.getCurrentPage() == 1) {
            binding.notificationMessageIcon?.visibility = View.VISIBLE
            // The alpha runs from 0 to 1 over 1000 ms after a 500 ms delay, so the icon is fully
            // opaque 1500 ms after onResume. The accelerating interpolator keeps it faint at the
            // start of the fade.
            binding.notificationMessageIcon?.alpha = 0.0f
            binding.notificationMessageIcon?.animate()?.alpha(1.0f)
                ?.setDuration(1000)
                ?.setInterpolator(AccelerateInterpolator())
                ?.setStartDelay(500)
                ?.start()
        }
    }
}
