/*
 * Lists stored alarms from CurrencyProvider.alarmUri in a RecyclerView, fed by a cursor loader
 * with id 100. onCreateView creates the adapter without a cursor. onActivityCreated starts the
 * loader, and onLoadFinished passes the cursor to the adapter and hides the card when there are no
 * rows. While symbol is set, only that symbol's alarms are queried; the "show all" menu item
 * clears it and runs the query again. Tapping an alarm opens the chooser dialog to edit it.
 */
package org.brivelor.app.currency.alarm.ui

import android.database.Cursor
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.CursorLoader
import android.support.v4.content.Loader
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import org.brivelor.app.currency.AppResources
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.data.Alarm
import org.brivelor.app.currency.data.CurrencyProvider

class AlarmListFragment : Fragment(), LoaderManager.LoaderCallbacks<Cursor>, AlarmListener {
    private var symbol: String? = null
    private var adapter: AlarmAdapter? = null
    private val logTag = "[AlarmListFragment]"

    companion object {
        fun newInstance(symbol: String?): AlarmListFragment {
            val args = Bundle()
            args.putString("symbol", symbol)
            val fragment = AlarmListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        symbol = arguments?.getString("symbol")
        if (symbol != null) {
            if (CurrencyFlags.logEnabled) {
                Log.i(logTag, "Argument is not null. SYMBOLS : " + symbol)
            }
        } else {
            if (CurrencyFlags.logEnabled) {
                Log.i(logTag, "Argument is null")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_alarm_setting, container, false)

        val recyclerView = view.findViewById<RecyclerView>(AppResources.ViewIds.recyclerView)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(context)

        // Starts with no cursor; rows appear once onLoadFinished hands over the query result.
        adapter = AlarmAdapter(context, null, this)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(
                DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initLoader()
    }

    private fun initLoader() {
        // An existing loader is restarted so onCreateLoader builds a new query from the current
        // symbol. initLoader on an existing id would keep the old query, for example after "show
        // all" clears the filter.
        val loader = loaderManager.getLoader<Cursor>(100)
        if (loader == null) {
            loaderManager.initLoader(100, null, this)
        } else {
            loaderManager.restartLoader(100, null, this)
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Null selection and arguments select every alarm; otherwise the symbol is bound to the
        // single ? placeholder.
        val selection = if (symbol == null) null else Alarm.getSymbolColumn() + "=?"
        val selectionArgs = if (symbol == null) null else arrayOf(symbol)
        // Rows are grouped by symbol, then by direction, then by price, all ascending.
        val sortOrder = Alarm.getSymbolColumn() + " ASC, " +
                Alarm.getIsAboveColumn() + " ASC, " +
                Alarm.getPriceColumn() + " ASC"

        return CursorLoader(
                context!!,
                CurrencyProvider.alarmUri,
                null,
                selection,
                selectionArgs,
                sortOrder
        )
    }

    override fun onLoaderReset(data: Loader<Cursor>) {
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        if (CurrencyFlags.logEnabled) {
            val count = data?.count
            Log.i(logTag, "+ onLoadFinished: " + count)
        }

        with(view!!.findViewById<CardView>(AppResources.ViewIds.cardview)) {
            // A null cursor counts as empty. INVISIBLE hides the card but keeps its space in the
            // layout.
            visibility = if ((data?.count ?: 0) == 0) View.INVISIBLE else View.VISIBLE
        }

        // Ties the cursor to alarmUri, so changes notified on that URI, such as a save from the
        // dialog, make the loader deliver fresh data.
        data?.setNotificationUri(context?.contentResolver, CurrencyProvider.alarmUri)

        adapter?.changeCursor(data)
    }

    override fun onAlarmSelected(id: Long, currencySymbol: String) {
        // Passing the row's id makes the dialog load and edit that alarm. The save callback goes
        // to the hosting activity, not to this fragment.
        AlarmChooserDialog.newInstance(id, currencySymbol).show(fragmentManager, "alarm_chooser")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_alarm_setting, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val itemId = item?.itemId
        return  if (itemId == null) {
            super.onOptionsItemSelected(item)
        } else {
            when (itemId) {
                R.id.action_show_all -> {
                    // The filter is cleared and the query rerun only when one was set; the item
                    // counts as handled either way.
                    if (null != symbol) {
                        symbol = null
                        initLoader()
                    }
                    true
                }
                else -> {
                    super.onOptionsItemSelected(item)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
