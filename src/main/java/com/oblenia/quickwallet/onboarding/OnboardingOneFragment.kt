/*
 * Shows onboarding page 0 and animates its chat-bubble and group images in when it resumes while
 * page 0 is current. The activity's adapter passes in the CurrentPageProvider through setListener.
 * onPageSelected in the activity repeats the same animation when the user swipes back to this
 * page. onPause hides both images, so every later resume starts them from hidden.
 */
package com.oblenia.quickwallet.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseFragment
import com.oblenia.quickwallet.databinding.OnboardingOneFragmentBinding
import com.oblenia.quickwallet.utils.inflateBinding

class OnboardingOneFragment : BaseFragment() {

    lateinit var binding : OnboardingOneFragmentBinding

    private var listener: OnboardingOneFragment.CurrentPageProvider? = null

    /**
     * Implemented by OnboardingActivity and shared by pages 0 and 2 to learn which page is
     * selected.
     */
    interface CurrentPageProvider {
        fun getCurrentPage(): Int
    }

    fun setListener(listener: CurrentPageProvider?) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = container.inflateBinding(R.layout.fragment_onboarding_one)
        // The root is tagged with this page's index, matching the index tag that the parallax
        // transformer reads.
        binding.root.tag = 0
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.ivChatBubbles.visibility = View.GONE

    }

    override fun onResume() {
        super.onResume()
        binding.ivChatBubbles?.visibility = View.GONE
        binding.groupImage?.visibility = View.GONE

        // If no provider is set, or another page is selected, the images stay gone.
        if (listener != null && listener!!.getCurrentPage() == 0) {
            binding.ivChatBubbles?.visibility = View.VISIBLE
            binding.ivChatBubbles?.scaleX = 0f
            binding.ivChatBubbles?.scaleY = 0f
            // The bubbles scale from 0 to 1 with overshoot over 1000 ms after a 500 ms delay,
            // while the group fades in over 1000 ms with no delay.
            binding.ivChatBubbles?.animate()?.scaleY(1f)?.scaleX(1f)?.setDuration(1000)
                ?.setStartDelay(500)?.setInterpolator(OvershootInterpolator())?.start()
            binding.groupImage?.visibility = View.VISIBLE
            binding.groupImage?.alpha = 0f
            binding.groupImage?.animate()?.alpha(1f)?.setDuration(1000)?.start()
        }
    }

    override fun onPause() {
        super.onPause()
        binding.ivChatBubbles?.visibility = View.GONE
        binding.groupImage?.visibility = View.GONE
    }
}
