/*
 * Holds one country row, with its name, flag and checkbox, and fills them in bind from the symbol
 * via CurrencyLookup. Clicks go to the ItemSelectionListener, which CountryAdapter implements. In
 * multi-select mode the checkbox reports its new checked state. In single mode the checkbox is
 * hidden, and a tap on the whole row reports the symbol with selected set to false.
 */
package org.brivelor.app.currency.ui.setting.country

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.data.CurrencyLookup

class CountryViewHolder(view: View,
                        private val listener: CountryViewHolder.ItemSelectionListener?)
        : RecyclerView.ViewHolder(view) {

    private val flagView: ImageView = itemView.findViewById(R.id.flag_from)
    private val nameView: TextView = itemView.findViewById(R.id.country_name)
    private val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)

    companion object {
        private const val logTag = "[CountryHolder]"
    }

    interface ItemSelectionListener {
        /**
         * Receives the bound position and symbol, plus the checkbox state in multi-select mode.
         */
        fun onItemSelection(position: Int, symbol: String, selected: Boolean)
    }

    /* expose member(s) */
    fun getListener(): ItemSelectionListener? { return listener }
    fun getCheckBox(): CheckBox { return checkBox }

    fun bind( context: Context, position: Int, symbol: String,
              multiSelect: Boolean, selected: Boolean ) {

        // Only the USD row is logged, and only in dev mode.
        if ( symbol == "USD"  ) {
            if ( CurrencyFlags.devModeEnabled ) {
                Log.i( logTag, "+ CountryViewHolder.bind : $symbol, $selected" )
            }
        }
        nameView.text = CurrencyLookup.getCountryName(context, symbol)
        flagView.setImageResource(CurrencyLookup.getFlagResource(symbol))

        if (multiSelect) {
            // The state is set before any listener runs, and a click listener does not fire on
            // programmatic changes, so binding never calls back into the adapter.
            checkBox.isChecked = selected
            checkBox.setOnClickListener {
                // By the time the click listener runs the checkbox has already toggled, so
                // isChecked is the new state.
                listener?.apply { onItemSelection(position, symbol, getCheckBox().isChecked) }
            }
        }
        else {
            checkBox.isEnabled = false
            checkBox.visibility = View.GONE
            itemView.setOnClickListener {
                listener?.apply { onItemSelection(position, symbol, false) }
            }
        }
    }
}
