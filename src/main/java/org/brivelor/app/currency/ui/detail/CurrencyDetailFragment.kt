/*
 * Shows the stored rates for one currency symbol. `onCreate` reads the symbol from the arguments
 * that `newInstance` sets. `onActivityCreated` then starts loader 100, whose `CursorLoader`
 * queries `CurrencyProvider.currencyUri` for rows matching that symbol. `onLoadFinished` passes
 * the first row to `bindCursor`, which fills the layout inflated in `onCreateView`. The symbol
 * must be set before `onCreateLoader` runs, because it is the query's only selection argument. All
 * logging is skipped unless `CurrencyFlags.logEnabled` is set.
 */
package org.brivelor.app.currency.ui.detail

import android.database.Cursor
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.CursorLoader
import android.support.v4.content.Loader
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.data.CurrencyLookup
import org.brivelor.app.currency.data.CurrencyProvider
import org.brivelor.app.currency.data.CurrencyRate
import org.brivelor.app.currency.util.CurrencyFormat

/**
 * A fragment representing a single Currency detail screen.
 */
class CurrencyDetailFragment : Fragment(), LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Stays null when the fragment has no arguments, and is then passed as-is into the query's
     * selection arguments.
     */
    private var symbol: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (CurrencyFlags.logEnabled) Log.i(logTag, "+ onCreate")

        if (arguments != null) {
            symbol = arguments!!.getString("symbol")
            if (CurrencyFlags.logEnabled) Log.i(logTag, "Argument is not null. SYMBOLS : $symbol")
        } else {
            if (CurrencyFlags.logEnabled) Log.i(logTag, "Argument is null")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (CurrencyFlags.logEnabled) Log.i(logTag, "+ onCreateView")
        return inflater.inflate(R.layout.fragment_currency_detail, container, false)
    }

    /**
     * Uses fixed loader id 100. The first call creates the loader; later calls restart it so the
     * query runs again, and results always come back to this fragment's callbacks.
     */
    private fun loadData() {
        if (loaderManager.getLoader<Cursor>(100) == null)
            loaderManager.initLoader(100, null, this)
        else
            loaderManager.restartLoader(100, null, this)
    }


    /**
     * Loading starts here, after `onCreateView` has inflated the layout that `bindCursor` writes
     * into.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadData()
    }

    /**
     * The logging block's `moveToFirst` does not affect the result, because the condition below
     * calls `moveToFirst` again before binding.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, dataCursor: Cursor?) {
        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ onLoadFinished")
            Log.i(logTag, "is Added :  + $isAdded")
            Log.i(logTag, "is Visible :  + $isVisible")
            Log.i(logTag, "Data is null ?  ${dataCursor == null}")
            Log.i(logTag, "Move to First  ?  ${dataCursor?.moveToFirst()}")
        }

        // Binds only when the fragment is attached, a cursor arrived and it has at least one row;
        // an empty result leaves the views as inflated.
        if (isAdded && dataCursor != null && dataCursor.moveToFirst()) {
            if (CurrencyFlags.logEnabled) Log.i(logTag, "Added, Visible and Data is ok")
            bindCursor(dataCursor)
        } else {
            if (CurrencyFlags.logEnabled) Log.i(logTag, "Fragment is not valid")
        }
    }

    /**
     * Needs a non-null view and context, since both are unwrapped with `!!`. If
     * `CurrencyRate.fromCursor` returns null for the current row, no view is changed.
     */
    private fun bindCursor(dataCursor: Cursor) {
        CurrencyRate.fromCursor(dataCursor)?.let {
            val layout = view!!
            val context = context!!

            val countryName = CurrencyLookup.getCountryName(context, it.code)

            layout.findViewById<TextView>(R.id.country).text = countryName
            layout.findViewById<ImageView>(R.id.flag_from).setImageResource(CurrencyLookup.getFlagResource(it.code))

            layout.findViewById<TextView>(R.id.standard).text = CurrencyFormat.formatCurrency(it.standard)
            layout.findViewById<TextView>(R.id.sell).text = CurrencyFormat.formatCurrency(it.sell)
            layout.findViewById<TextView>(R.id.buy).text = CurrencyFormat.formatCurrency(it.buy)
            layout.findViewById<TextView>(R.id.receive).text = CurrencyFormat.formatCurrency(it.receive)
            layout.findViewById<TextView>(R.id.send).text = CurrencyFormat.formatCurrency(it.send)
            // Prints the ratio with four decimals; for example 0.00085 becomes "USD 0.0009".
            layout.findViewById<TextView>(R.id.usd_ratio).text = String.format("USD %.4f", it.usdRatio)

            // `toInt` is needed because these ARGB literals exceed the Int range and are typed as
            // Long. A negative difference gets the first colour; zero or positive gets the second.
            if (it.diffValue < 0)
                layout.findViewById<TextView>(R.id.difference).setTextColor(0xFF2A36B1.toInt())
            else
                layout.findViewById<TextView>(R.id.difference).setTextColor(0xFFD32F2F.toInt())

            // The sign is kept on the value but dropped from the percent: diffValue -1.5 with
            // diffPercent -0.75 shows "-1.50 (0.75%)".
            layout.findViewById<TextView>(R.id.difference).text = String.format("%.2f (%.2f%%)", it.diffValue, Math.abs(it.diffPercent))

            layout.findViewById<TextView>(R.id.currency_name).text = String.format("%s (%s)", it.code, CurrencyLookup.getCurrencyName(context, it.code))
        }
    }

    /**
     * Builds the selection "<symbol column>=?" with the symbol bound as its argument. The null
     * projection and null sort order request all columns in provider order.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val selection = CurrencyRate.symbolColumn + "=?"
        val selArgs = arrayOf(symbol)

        return CursorLoader(context!!, CurrencyProvider.currencyUri, null, selection, selArgs, null)
    }

    /**
     * Nothing to release, since `bindCursor` copies values into views and keeps no cursor
     * reference.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Stores the symbol under the same "symbol" key that `onCreate` reads back.
     */
    companion object Factory {
        fun newInstance(symbol: String): CurrencyDetailFragment {
            return CurrencyDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("symbol", symbol)
                }
            }
        }
    }

    private val logTag = "[CurrencyDetail]"
}
