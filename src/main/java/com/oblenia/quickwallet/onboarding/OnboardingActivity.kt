/*
 * Runs a swipeable onboarding flow in a ViewPager, with one dot indicator per page, a next button
 * and entrance animations for each page. The page count comes from the launching Intent and
 * defaults to 4. The adapter maps positions 0–3 to three intro fragments and a LoginFragment. Each
 * page change goes through the OnPageChangeListener, which redraws the dots, stores currentPage
 * and replays that page's animation. Pages 0 and 2 read currentPage back through
 * CurrentPageProvider when they resume. Back steps one page left, except that page 0 exits and
 * page 3 asks the LoginFragment first.
 */
package com.oblenia.quickwallet.onboarding

import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AccelerateInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseActivity
import com.oblenia.quickwallet.base.BaseFragment
import com.oblenia.quickwallet.databinding.ActivityOnboardingBinding
import com.oblenia.quickwallet.user.login.LoginFragment

/**
 * Implements CurrentPageProvider so that the page 0 and page 2 fragments can ask which page is
 * selected when they resume.
 */
class OnboardingActivity : BaseActivity(), OnboardingOneFragment.CurrentPageProvider {

    lateinit var binding: ActivityOnboardingBinding
    private var pager: ViewPager? = null
    private var pagerAdapter: OnboardingPagerAdapter? = null
    /**
     * Set only in onPageSelected, so it starts at 0 to match the pager's first page.
     */
    private var currentPage = 0
    /**
     * The default of 4 matches the four explicit adapter cases, and onCreate overwrites it from
     * the intent.
     */
    private var pageCount = 4

    companion object {
        /**
         * Stores pageCount under "numOfPages", the same key that onCreate reads back.
         */
        fun createIntent(context: Context, pageCount: Int): Intent {
            val intent = Intent(context, OnboardingActivity::class.java)

            intent.putExtra("numOfPages", pageCount)

            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because window features cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_onboarding)
        pager = binding.vpOnboarding
        setOverlay(findViewById<FrameLayout>(R.id.flLoader))

        // Read before the adapter and the dots are built, since both size themselves from
        // getPageCount.
        pageCount = intent.getIntExtra("numOfPages", 4)

        // On the last page the next button closes the activity; on any other page it
        // smooth-scrolls one page right. For example, with pageCount 4 and page 3 selected, it
        // finishes.
        binding.ibNext.setOnClickListener {
            if (getPage() == getPageCount() - 1) {
                finish()
            } else {
                pager?.setCurrentItem(((pager?.currentItem) ?: 0) + 1, true)
            }
        }


        val fm = supportFragmentManager
        pagerAdapter = OnboardingPagerAdapter(fm)
        pager?.adapter = (pagerAdapter)
        pager?.setPageTransformer(true, HeaderParallaxTransformer())

        pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // onPageScrolled reports the left-hand page, and a positive offset means the next
                // page is partly in view. The buttons are hidden on page 3, and also while
                // dragging from page 2 toward 3. For example, position 2 with offset 0.4 hides
                // them, and offset 0 shows them.
                if (position == 3) {
                    binding.rlOnboardingButtons.visibility = View.GONE
                } else {
                    if (position == 2) {
                        if (positionOffset > 0) {
                            binding.rlOnboardingButtons.visibility = View.GONE
                        } else {
                            binding.rlOnboardingButtons.visibility = View.VISIBLE
                        }
                    } else {
                        binding.rlOnboardingButtons.visibility = View.VISIBLE
                    }
                }
            }

            // Activity-level findViewById searches the whole window, so it reaches views inside
            // the page fragments. Pages 0, 1 and 2 each replay their entrance animation when they
            // are selected.
            override fun onPageSelected(position: Int) {
                updateIndicators(position)
                setCurrentPage(position)
                if (position == 0) {
                    val chatBubbles = findViewById<View>(R.id.ivChatBubbles)
                    chatBubbles?.visibility = View.VISIBLE
                    chatBubbles?.scaleX = 0f
                    chatBubbles?.scaleY = 0f
                    chatBubbles?.animate()?.scaleY(1f)?.scaleX(1f)?.setDuration(1000)
                        ?.setStartDelay(500)?.setInterpolator(OvershootInterpolator())?.start()

                    val group = findViewById<View>(R.id.ivGroup)
                    group?.alpha = 0f
                    group?.visibility = View.VISIBLE
                    group?.animate()?.alpha(1f)?.setDuration(1000)?.start()
                }

                if (position == 1) {
                    val notificationMessage =
                        findViewById<View>(R.id.ivNotificationMessage)
                    notificationMessage?.visibility = View.VISIBLE
                    notificationMessage?.alpha = 0f
                    notificationMessage?.animate()?.alpha(1f)?.setDuration(1000)
                        ?.setInterpolator(AccelerateInterpolator())?.setStartDelay(500)?.start()
                }

                if (position == 2) {
                    val notificationMessage = findViewById<View>(R.id.ivMessageOne)
                    notificationMessage?.visibility = View.VISIBLE
                    notificationMessage?.visibility = View.VISIBLE
                    notificationMessage?.scaleX = 0f
                    notificationMessage?.alpha = 0f
                    notificationMessage?.animate()?.scaleX(1f)?.alpha(1f)?.setDuration(1000)
                        ?.setStartDelay(500)?.setInterpolator(BounceInterpolator())?.start()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // Runs after pageCount is read, so one dot is created per page.
        setupIndicators()
    }

    fun setCurrentPage(currentPage: Int) {
        this.currentPage = currentPage
    }

    override fun getCurrentPage(): Int {
        return currentPage
    }

    /**
     * Returns the same field as getCurrentPage.
     */
    fun getPage(): Int {
        return currentPage
    }

    fun getPageCount(): Int {
        return pageCount
    }

    private fun setupIndicators() {
        val density = resources.displayMetrics.density
        // Converts 5dp to pixels, and the +0.5 rounds to the nearest pixel. For example, density
        // 2.0 gives 10.5, which becomes 10 px on each side of every dot.
        val margin = (5 * density + 0.5f).toInt()
        for (i in 0 until getPageCount()) {
            val imageView = ImageView(this)
            imageView.setImageResource(R.drawable.circle)
            val lp = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            imageView.layoutParams = (lp)
            imageView.adjustViewBounds = (true)
            imageView.setPadding(margin, 0, margin, 0)
            binding.llCircles.addView(imageView)
        }
        updateIndicators(0)
    }

    /**
     * Positions at or beyond the count are ignored. The code relies on llCircles holding exactly
     * the dots added by setupIndicators, in page order. For example, position 1 of 4 marks child 1
     * as selected and children 0, 2 and 3 as plain.
     */
    private fun updateIndicators(position: Int) {
        if (position < getPageCount()) {
            for (i in 0 until getPageCount()) {
                val imageView = binding.llCircles.getChildAt(i) as ImageView
                if (i == position) {
                    imageView.setImageResource(R.drawable.circle_selected)
                } else {
                    imageView.setImageResource(R.drawable.circle)
                }
            }
        }
    }

    override fun onBackPressed() {
        // Page 0 leaves the activity, and pages 1 and 2 scroll back one page.
        if (currentPage == 0) super.onBackPressed()
        else if (currentPage == 3) {
            // Page 3 is current, so its fragment is instantiated and present in the adapter's map.
            val fragment =
                pagerAdapter?.getRegisteredFragment(currentPage) as LoginFragment?
            if (fragment != null) {
                // If the LoginFragment reports its login view as shown, back returns to page 2;
                // otherwise the fragment shows its begin screen and the pager stays on page 3.
                if (fragment.isLoginShown()) {
                    pager?.setCurrentItem(((pager?.currentItem) ?: 1) - 1, true)
                } else {
                    fragment.showBeginScreen()
                }
            }
        } else {
            pager?.setCurrentItem(((pager?.currentItem) ?: 1) - 1, true)
        }
    }

    /**
     * Position is the page's offset from the centre, in page widths. Headers are shifted by
     * -xPosition, which cancels the page's own movement, so they stay fixed while fading.
     * Descriptions are shifted forward by half, so they move at 1.5× speed. For example, width
     * 1000 and position 0.3 give a header shift of -300, alpha 0.7 and a description shift of
     * +150.
     */
    internal inner class HeaderParallaxTransformer : ViewPager.PageTransformer {
        override fun transformPage(view: View, position: Float) {
            // Every page root carries its index as a tag.
            view.tag as Int
            val xPosition = view.width * position
            val fractionAlpha = 1 - Math.abs(position)

            if (position <= -1f || position >= 1f) {
                // This page is off-screen.
            } else {
                // This page is partly visible while swiping, or at rest (position 0 resets it).
                view.findViewById<View?>(R.id.tvHeaderOne)?.translationX = -xPosition
                view.findViewById<View?>(R.id.tvHeaderOne)?.alpha = fractionAlpha
                view.findViewById<View?>(R.id.tvDescriptionOne)?.translationX = xPosition * 0.5f

                view.findViewById<View?>(R.id.tvHeaderTwo)?.translationX = -xPosition
                view.findViewById<View?>(R.id.tvHeaderTwo)?.alpha = fractionAlpha
                view.findViewById<View?>(R.id.tvDescriptionTwo)?.translationX = xPosition * 0.5f

                view.findViewById<View?>(R.id.tvHeaderThree)?.translationX = -xPosition
                view.findViewById<View?>(R.id.tvHeaderThree)?.alpha = fractionAlpha
                view.findViewById<View?>(R.id.tvDescriptionThree)?.translationX = xPosition * 0.5f
            }
        }
    }

    private inner class OnboardingPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {

        /**
         * Maps positions to live fragments. instantiateItem fills it and destroyItem clears it,
         * which lets onBackPressed reach the LoginFragment.
         */
        private val fragments = SparseArray<BaseFragment>()

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> OnboardingOneFragment().apply { setListener(this@OnboardingActivity) }
                1 -> OnboardingTwoFragment().apply { setHost(this@OnboardingActivity) }
                2 -> OnboardingThreeFragment().apply { setListener(this@OnboardingActivity) }
                3 -> LoginFragment()
                else -> OnboardingOneFragment().apply { setListener(this@OnboardingActivity) }
            }
        }

        override fun getCount(): Int {
            return getPageCount()
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // super returns either a new fragment from getItem or the one already held by the
            // FragmentManager; both are recorded under their position.
            val fragment = super.instantiateItem(container, position)
            fragments.put(position, fragment as BaseFragment?)
            return fragment
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            fragments.remove(position)
            super.destroyItem(container, position, `object`)
        }

        /**
         * Only positions that are currently instantiated are present in the map.
         */
        fun getRegisteredFragment(position: Int): BaseFragment {
            return fragments[position]
        }
    }

}
