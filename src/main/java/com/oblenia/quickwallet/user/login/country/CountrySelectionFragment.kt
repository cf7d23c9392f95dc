/*
 * Shows a fixed list of countries and hands the tapped one back to whoever started the host
 * activity. onCreateView inflates the binding, and onActivityCreated then builds the adapter with
 * this fragment as its click listener. A tap puts the CountryCode into a result Intent, sets
 * RESULT_OK and finishes the activity.
 */
package com.oblenia.quickwallet.user.login.country

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseFragment
import com.oblenia.quickwallet.base.ContactClickListener
import com.oblenia.quickwallet.data.localModels.CountryCode
import com.oblenia.quickwallet.databinding.SelectCountryBinding
import com.oblenia.quickwallet.utils.inflateBinding

class CountrySelectionFragment : BaseFragment(), ContactClickListener {

    /**
     * Assigned in onCreateView, which runs before onActivityCreated reads it in setupRecyclerView.
     */
    lateinit var binding: SelectCountryBinding

    private var adapter: CountryAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = container.inflateBinding(R.layout.fragment_select_country)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // The fragment passes itself as the listener, so row taps arrive at onItemClick.
        adapter = CountryAdapter(buildCountryList(), this)
        binding.rvCountries.adapter = adapter
        binding.rvCountries.layoutManager = LinearLayoutManager(context)
    }

    /**
     * The entries are kept in alphabetical order by hand, with no sorting in code, so a new
     * country must be inserted in its place. Shared prefixes such as "+1" for Canada and the
     * United States still give two separate rows.
     */
    private fun buildCountryList(): ArrayList<CountryCode> {
        val countries = ArrayList<CountryCode>()
        countries.add(CountryCode("Brazil", "BR", "+55", "R$", "real"))
        countries.add(CountryCode("Canada", "CA", "+1", "$", "dollar"))
        countries.add(CountryCode("China", "CN", "+86", "¥", "yen"))
        countries.add(CountryCode("Egypt", "EG", "+20", "£", "pound"))
        countries.add(CountryCode("India", "IN", "+91", "₹", "inr"))
        countries.add(CountryCode("Indonesia", "ID", "+62", "Rp", "rupiah"))
        countries.add(CountryCode("Japan", "JP", "+81", "¥", "yen"))
        countries.add(CountryCode("Nigeria", "NG", "+234", "₦", "naira"))
        countries.add(CountryCode("Pakistan", "PK", "+92", "Rs", "rupees"))
        countries.add(CountryCode("Singapore", "SG", "+65", "$", "dollar"))
        countries.add(CountryCode("South Africa", "ZA", "+27", "R", "rand"))
        countries.add(CountryCode("Spain", "ES", "+34", "€", "euro"))
        countries.add(CountryCode("United Kingdom", "GB", "+44", "£", "pound"))
        countries.add(CountryCode("United States", "US", "+1", "$", "dollar"))
        return countries
    }

    override fun onItemClick(view: View, item: Any?) {
        // The cast always succeeds for taps from CountryAdapter, which passes the bound
        // CountryCode.
        val cc = item as CountryCode
        val returnIntent = Intent()
        // Callers read the selection back from the result Intent under the "extra_cc" key.
        returnIntent.putExtra("extra_cc", cc)
        // When the fragment is detached, activity is null, so no result is set and nothing
        // finishes.
        activity?.setResult(Activity.RESULT_OK, returnIntent)
        activity?.finish()
    }
}
