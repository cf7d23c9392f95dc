/*
 * Hosts SelectContactFragment in the base fragment layout, passing on the flow and group id it was
 * started with. It sets the loader overlay before adding the fragment and closes itself when the
 * stored login flag is false.
 */
package com.oblenia.quickwallet.contacts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseActivity

class SelectContactActivity : BaseActivity() {

    companion object {
        /**
         * groupID may be null. onCreate reads both extras back under the same keys.
         */
        fun createIntent(flow: String, groupID: String?, context: Context): Intent {
            val intent = Intent(context, SelectContactActivity::class.java)
            intent.putExtra("flow_from", flow)
            intent.putExtra("groupID", groupID)
            return intent
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Plays a slide-down exit animation with no enter animation.
        overridePendingTransition(0, R.anim.slide_down_bottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_fragment)
        this.setOverlay(findViewById(R.id.flLoader) as FrameLayout)
        // Hawk returns the false default when nothing is stored. finish only schedules the close,
        // so the fragment below is still added.
        val isLoggedIn: Boolean? = Hawk.get("isLoggedIn", false)
        if (isLoggedIn == false) finish()
        supportFragmentManager.beginTransaction()
                .add(R.id.flFragmentContainer, SelectContactFragment.newInstance(intent.getStringExtra("flow_from"), intent.getStringExtra("groupID"))).commit()
    }

}
