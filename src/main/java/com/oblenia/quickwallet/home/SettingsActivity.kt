/*
 * Hosts the settings screen: it sets the shared fragment-container layout, then puts a new
 * SettingsFragment into flFragmentContainer.
 */
package com.oblenia.quickwallet.home

import android.databinding.DataBindingUtil
import android.os.Bundle
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseActivity
import com.oblenia.quickwallet.databinding.ActivityBaseFragmentBinding

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the transaction so that flFragmentContainer exists when
        // replace runs.
        DataBindingUtil.setContentView<ActivityBaseFragmentBinding>(this, R.layout.activity_base_fragment)

        /** Begin Fragment */
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.flFragmentContainer, SettingsFragment())
                .commit()
    }
}
