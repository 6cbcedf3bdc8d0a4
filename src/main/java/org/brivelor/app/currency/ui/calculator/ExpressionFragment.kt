/*
 * Lists saved expressions. A cursor loader queries CurrencyProvider.expressionUri, and each
 * finished load hides or shows the card, registers the cursor for change notifications and swaps
 * it into an ExpressionAdapter. The host context becomes the selection listener in onAttach,
 * before onCreateView builds the adapter with it, so row taps reach the activity. The loader is
 * started from onActivityCreated, once the view exists for onLoadFinished to update.
 */
package org.brivelor.app.currency.ui.calculator

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.CursorLoader
import android.support.v4.content.Loader
import android.support.v7.widget.CardView
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.brivelor.app.currency.AppResources.ViewIds
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.data.CurrencyProvider

class ExpressionFragment : Fragment(), LoaderManager.LoaderCallbacks<Cursor> {

    private val tag = "[ExpressionFragment]"
    private var adapter: ExpressionAdapter? = null
    private var listener: ExpressionSelectionListener? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_expression_list, container, false)

        view.findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(context)
        // The adapter starts without a cursor, so rows appear only after the first onLoadFinished.
        adapter = ExpressionAdapter(context, null, listener)
        view.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        view.findViewById<RecyclerView>(ViewIds.recyclerView).isNestedScrollingEnabled = false
        view.findViewById<RecyclerView>(ViewIds.recyclerView).addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        return view
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must implement ExpressionSelectionListener; any other non-null context makes
        // this cast throw.
        listener = context as ExpressionSelectionListener?
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initLoader()
    }

    private fun initLoader() {
        // Loader id 100. An existing loader is restarted, which runs a new query rather than
        // redelivering its last result.
        when (loaderManager.getLoader<Cursor>(100)) {
            null -> loaderManager.initLoader(100, null, this)
            else -> loaderManager.restartLoader(100, null, this)
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val uri = CurrencyProvider.expressionUri
        return CursorLoader(context!!, uri, null, null, null, null)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        if (CurrencyFlags.logEnabled) Log.i(tag, "+ onLoadFinished: ${cursor?.count}")
        view!!.findViewById<CardView>(ViewIds.cardview).visibility =
                when (cursor?.count ?: 0) {
                    0 -> View.INVISIBLE
                    else -> View.VISIBLE
                }
        // Changes notified on expressionUri then make the loader reload and call this method
        // again.
        cursor?.setNotificationUri(context!!.contentResolver,
                CurrencyProvider.expressionUri)
        adapter?.changeCursor(cursor)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
    }

    companion object {
        fun newInstance(): ExpressionFragment {
            return ExpressionFragment()
        }
    }
}
