/*
 * Feeds a RecyclerView with one row per symbol from a string-array resource and tracks which
 * symbols are chosen. The chosen set starts from the symbols stored in SettingsPrefs. Row clicks
 * come back from CountryViewHolder through onItemSelection and change that set in place. In
 * multi-select mode a click adds or removes a symbol; in single mode it hands the symbol to
 * CountrySelectActivity, which closes the screen.
 */
package org.brivelor.app.currency.ui.setting.country

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.SettingsPrefs

class CountryAdapter(private val context: Context, arrayRes: Int,
                     private val multiSelect: Boolean) :
        RecyclerView.Adapter<CountryViewHolder>(), CountryViewHolder.ItemSelectionListener {

    private val logTag = "[CountryAdapter]"
    /**
     * The array order defines row positions, and both getItemCount and onBindViewHolder index into
     * it.
     */
    private val symbols: Array<String> = context.resources.getStringArray(arrayRes)!!

    init {
        if ( CurrencyFlags.logEnabled ) {
            Log.i( logTag, "Country Adapter constructor is initialized" )
        }
    }

    /**
     * Return all selected Symbols
     */
    private val selectedSymbols: HashSet<String> =
            SettingsPrefs.getSelectedCountries(context)

    /**
     * Returns the adapter's own set rather than a copy, so whoever changes the result also changes
     * what the rows show.
     */
    fun getSelectedSymbols(): HashSet<String> { return selectedSymbols }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {

        val symbol = symbols[position]
        // Selection is looked up by symbol and position is unused, so a symbol listed twice in the
        // array shows the same state on both rows.
        val selected = isSelected(position, symbol)
        holder.bind(context, position, symbol, multiSelect, selected)

        if ( CurrencyFlags.logEnabled ) {
            logSelectedCount()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {

        val view = LayoutInflater.from(context)
                .inflate(R.layout.item_country, parent, false)
        return CountryViewHolder(view, this)
    }

    override fun getItemCount(): Int {
        return symbols.size
    }

    /**
     * Multi-select adapters only update the set here; persisting it is left to the activity's save
     * action.
     */
    override fun onItemSelection(position: Int, symbol: String, selected: Boolean) {

        if ( CurrencyFlags.logEnabled ) {
            Log.i( logTag, "+ onItemSelection : $selected" )
        }

        if (multiSelect) {
            updateSelection(position, symbol, selected)
        } else {
            selectSymbol(position, symbol)
        }
    }

    private fun updateSelection(position: Int, symbol: String, selected: Boolean) {
        if (selected) {
            selectedSymbols.add(symbol)
        } else {
            selectedSymbols.remove(symbol)
        }
    }

    /**
     * Return symbol to previous Activity (as result)
     */
    private fun selectSymbol(position: Int, symbol: String) {

        // The cast succeeds only when the adapter was built with a CountrySelectActivity context;
        // otherwise the click is swallowed and no symbol is returned.
        try {
            (context as CountrySelectActivity).finishWithSymbol(symbol)
        } catch (e: ClassCastException) {
            if ( CurrencyFlags.logEnabled ) {
                e.printStackTrace()
            }
        }
    }

    fun isSelected(position: Int, symbol: String): Boolean {
        return selectedSymbols.contains(symbol)
    }

    /**
     * Selecting all adds every array symbol to the existing set, and clearing empties it. All rows
     * are then rebound so their checkboxes match.
     */
    fun selectAll( selected: Boolean ) {
        if (selected) {
            selectedSymbols.addAll(symbols)
        }
        else {
            selectedSymbols.clear()
        }
        notifyDataSetChanged()
    }

    fun isSelectionEmpty(): Boolean {
        return selectedSymbols.isEmpty()
    }

    private fun logSelectedCount() {
        Log.i(logTag, "Selected Item count : ${selectedSymbols.size}")
    }
}
