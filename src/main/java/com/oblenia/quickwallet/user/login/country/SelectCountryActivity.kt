/*
 * Hosts CountrySelectionFragment in flContainer behind an action bar with an up arrow. Callers
 * start it for a result with request code 21, and both the up arrow and back end with the
 * slide-down exit animation.
 */
package com.oblenia.quickwallet.user.login.country

import android.os.Bundle
import android.view.MenuItem
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseActivity

class SelectCountryActivity : BaseActivity() {

    companion object {
        const val REQUEST_CODE = 21
        fun getRequestCode() = REQUEST_CODE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_country)
        supportActionBar?.setTitle("Select Country")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The fragment is replaced on every onCreate, including after a recreation.
        supportFragmentManager.beginTransaction().replace(R.id.flContainer, CountrySelectionFragment()).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // Routing the up arrow through onBackPressed gives it the same exit animation as the
            // back key.
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, R.anim.slide_down_bottom)
    }
}
