/*
 * Shows onboarding page 2 and animates its message image in when it resumes while page 2 is
 * current. It gets its CurrentPageProvider from the activity's adapter through setListener.
 * onPageSelected in the activity also animates this image, and that version fades alpha in as
 * well.
 */
package com.oblenia.quickwallet.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseFragment
import com.oblenia.quickwallet.databinding.OnboardingThreeBinding
import com.oblenia.quickwallet.utils.inflateBinding

class OnboardingThreeFragment : BaseFragment() {

    lateinit var binding: OnboardingThreeBinding

    private var listener: OnboardingOneFragment.CurrentPageProvider? = null

    fun setListener(listener: OnboardingOneFragment.CurrentPageProvider?) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = container.inflateBinding(R.layout.fragment_onboarding_three)
        // The root is tagged with this page's index, matching the index tag that the parallax
        // transformer reads.
        binding.root.tag = 2
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        binding.ivMessageOne.visibility = View.GONE

        // Only when page 2 is current does the image stretch horizontally from 0 to 1 with a
        // bounce, over 1000 ms after a 500 ms delay.
        if (listener != null && listener!!.getCurrentPage() == 2) {
            binding.ivMessageOne?.visibility = View.VISIBLE
            binding.ivMessageOne?.scaleX = 0f
            binding.ivMessageOne?.animate()?.scaleX(1f)?.setDuration(1000)
                ?.setStartDelay(500)?.setInterpolator(BounceInterpolator())?.start()
        }

    }
}
