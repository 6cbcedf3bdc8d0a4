/*
 * Shows a swipe-to-refresh list of currency rates, loaded through a CursorLoader from the currency
 * content provider and filtered by the countries selected in settings. Once the activity is
 * created, loadCurrencies starts loader 100. onCreateLoader builds its where clause with
 * buildFilter, and onLoadFinished swaps the resulting cursor into the adapter and rewrites the
 * last-update label. Pulling to refresh asks the host activity, through
 * OnListFragmentInteractionListener, to download rates. The host must implement that interface or
 * attaching throws.
 */
package org.brivelor.app.currency.ui.list

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.CursorLoader
import android.support.v4.content.Loader
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_currency_list.*
import org.brivelor.app.currency.AppResources
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.SettingsPrefs
import org.brivelor.app.currency.data.CurrencyProvider
import org.brivelor.app.currency.data.CurrencyRate

class CurrencyListFragment : Fragment(), LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * This is the host activity. It is set in onAttach and cleared in onDetach, so the fragment
     * keeps no reference to it after detaching.
     */
    private var listener: OnListFragmentInteractionListener? = null
    private val TAG = "[CurrencyListFragment]"
    private var adapter: CurrencyListAdapter? = null
    private var refreshLayout: SwipeRefreshLayout? = null

    /**
     * 初始化布局
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_currency_list, container, false)
        val context = view.context
        val recyclerView = view.findViewById<RecyclerView>(AppResources.ViewIds.list)
        recyclerView.setNestedScrollingEnabled(false)
        refreshLayout = view.findViewById(AppResources.ViewIds.refresh_layout)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter starts with no cursor; rows appear only after onLoadFinished supplies one.
        adapter = CurrencyListAdapter(context, null)
        recyclerView.adapter = adapter
        // 设置分割线
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        refreshLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // This only forwards the request; the spinner stays on until setRefreshing(false)
                // is called.
                listener?.downloadCurrency(true)
            }

        })

        return view
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnListFragmentInteractionListener) {
            listener = context
        } else {
            // A null context stops at !! and throws before this message is built.
            throw RuntimeException(context!!.toString() + " must implement OnListFragmentInteractionListener")
        }
    }

    /**
     * 查询货币列表
     */
    fun loadCurrencies(isRefreshing: Boolean = false) {
        val args = arguments
        // Every call here uses the same loader id, 100.
        val loader = loaderManager.getLoader<Cursor>(100)
        // An existing loader is restarted when isRefreshing is false, so onCreateLoader runs again
        // and the filter is rebuilt from the current settings. Otherwise initLoader either creates
        // the loader or, if one exists, reuses it and redelivers its last result.
        if (loader != null && !isRefreshing) {
            loaderManager.restartLoader(100, args, this)
        } else {
            // 创建Loader
            loaderManager.initLoader(100, args, this)
        }
    }

    /**
     * 创建Loader
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        if (CurrencyFlags.logEnabled)
            Log.i(TAG, "+ onCreateLoader")

        // The filter is read from settings only when a loader is created, so a change to the
        // selected countries takes effect after a restart.
        val filter = buildFilter()
        val uri = CurrencyProvider.currencyUri
        // A null projection returns all columns, and a null sort order leaves row order to the
        // provider.
        return CursorLoader(
            context!!,
            uri,
            null,
            filter.where,
            filter.whereArgs,
            null
        )
    }

    /**
     * 加载完成
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // This runs on every delivery, including redeliveries through initLoader, so the label is
        // refreshed each time.
        adapter?.changeCursor(data)
        if (CurrencyFlags.devModeEnabled) {
            // A null cursor is logged as a count of -1.
            Log.d(TAG, "+ onLoadFinished : " + (if (data != null) data.getCount() else -1).toString())
        }
        updateLogTime()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loading starts here, after onCreateView has created the adapter that onLoadFinished
        // fills.
        loadCurrencies()
    }

    fun setRefreshing(on: Boolean) {
        refreshLayout?.isRefreshing = on
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {

    }

    /**
     * 更新日志时间
     */
    fun updateLogTime() {
        // The label is followed by three spaces, then the time, two spaces and the date.
        val logTime: String = String.format(
            "%s   %s  %s", getString(R.string.last_update),
            SettingsPrefs.getTime(context!!), SettingsPrefs.getDate(context!!)
        )

        if (CurrencyFlags.logEnabled)
            Log.i(TAG, "+ updateLogTime $logTime")

        // last_update is found through the fragment's view, so this works only while that view
        // exists.
        last_update.text = logTime
    }

    /**
     * When both fields are null, the query has no selection clause and returns every row.
     */
    data class Filter(val where: String?, val whereArgs: Array<String>?)

    /**
     * 构建 where 条件
     */
    private fun buildFilter(): Filter {
        val countries: HashSet<String> = SettingsPrefs.getSelectedCountries(context!!)
        /**
         * An empty selection means no filter at all, not an empty result.
         */
        if (countries.isEmpty()) {
            return Filter(null, null)
        } else {
            val builder = StringBuilder()
            val iterator: Iterator<String> = countries.iterator()
            var index = 0
            val params: MutableList<String> = ArrayList()
            while (iterator.hasNext()) {
                // Builds one placeholder per country. Example: two selected codes A and B give
                // "<symbolColumn>=? OR <symbolColumn>=?" with args ["A","B"]. All clauses are
                // identical, so HashSet iteration order does not matter.
                builder.append(CurrencyRate.symbolColumn + "=?")
                // The separator goes only between clauses: with three countries, " OR " is
                // appended after the first and second but not the third.
                if (index < countries.size - 1) {
                    builder.append(" OR ")
                }
                val country: String = iterator.next()
                params.add(country)
                index++
            }
            val where = builder.toString()
            val args: Array<String> = params.toTypedArray()
            return Filter(where, args)
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnListFragmentInteractionListener {
        /**
         * The default is false; the pull-to-refresh listener passes true.
         */
        fun downloadCurrency(isRefreshing: Boolean = false)
    }

}
