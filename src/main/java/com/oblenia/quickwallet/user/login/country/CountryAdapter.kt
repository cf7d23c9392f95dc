/*
 * Shows a list of CountryCode entries, one row each, and reports a tapped row's CountryCode to the
 * shared ContactClickListener. onCreateViewHolder inflates the item binding, and onBindViewHolder
 * fills its four text views.
 */
package com.oblenia.quickwallet.user.login.country

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.ContactClickListener
import com.oblenia.quickwallet.data.localModels.CountryCode
import com.oblenia.quickwallet.databinding.CountryItemBinding
import com.oblenia.quickwallet.utils.inflateBinding

class CountryAdapter(private val countryCodes: ArrayList<CountryCode>, private val commonClickListener: ContactClickListener) : RecyclerView.Adapter<CountryAdapter.CountryViewHolder>() {

    class CountryViewHolder(val binding: CountryItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = countryCodes.size

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        val country = countryCodes[position]
        with(holder) {
            binding.countryCodeText.text = country.countryCode
            binding.countryNameText.text = country.countryName
            // The prefix is wrapped in parentheses, so "+91" shows as "(+91)".
            binding.countryPrefixText.text = "(${country.numberPrefix})"
            binding.currencyText.text = country.currency
            // A new listener is set on every bind and captures the country for this position, so a
            // recycled row always reports its current item.
            binding.root.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    commonClickListener.onItemClick(view, country)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        // The cast holds because the item_country layout generates CountryItemBinding.
        val binding = parent.inflateBinding(R.layout.item_country) as CountryItemBinding
        return CountryViewHolder(binding)
    }
}
