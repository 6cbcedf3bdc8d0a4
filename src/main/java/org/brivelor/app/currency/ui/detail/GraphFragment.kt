/*
 * Shows a chart image for one symbol over one period. `onCreate` reads the arguments from
 * `newInstance` and picks the period by indexing the `graph_periods` array with the graph type.
 * After the activity is created, `loadImage` asks Picasso for the URL from
 * `SettingsPrefs.buildChartUrl` and draws it into `image_graph`. A pull on the refresh layout
 * reloads the chart while bypassing Picasso's caches. Every load callback turns the refresh
 * spinner off, whether the load succeeds or fails.
 */
package org.brivelor.app.currency.ui.detail

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.SettingsPrefs
import org.brivelor.app.file.FileUtils

/**
 * A simple [Fragment] subclass.
 * Use the [GraphFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class GraphFragment : Fragment() {
    private var symbol: String? = null
    private var graphType: Int? = null
    private var rotate: Boolean? = null
    private var enableMenu: Boolean? = null
    /**
     * Derived in `onCreate` from the graph type, and `!!`-unwrapped in `loadImage`, so it must be
     * set before any load.
     */
    private var period: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            symbol = arguments!!.getString("symbol")
            // `getInt` yields 0 when the key is missing, which selects the first period.
            graphType = arguments!!.getInt("graph_type")
            rotate = arguments!!.getBoolean("rotate")
            enableMenu = arguments!!.getBoolean("enable_menu")
            // `graphType` must be a valid index into `graph_periods`, or this lookup throws. For
            // example, graph type 0 picks the array's first entry.
            period = context!!.resources.getStringArray(R.array.graph_periods)[graphType!!]
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_graph, container, false).apply {
            // The lookup is nullable, so a layout without the refresh view simply gets no
            // pull-to-refresh.
            val refreshLayout = findViewById<SwipeRefreshLayout?>(R.id.refresh)

            if (refreshLayout != null) {
                // A pull reloads without rotation and skips both caches.
                refreshLayout.setOnRefreshListener { loadImage(false, true) }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after `onCreateView`, so `view` is available for finding `image_graph`.
        loadImage(rotateImage = false, noCache = false)
    }

    private fun loadImage(rotateImage: Boolean, noCache: Boolean) {
        // Called with the app's files directory path before every load.
        FileUtils.createDirectory(activity!!.filesDir.absolutePath)
        val chartUrl = SettingsPrefs.buildChartUrl(period!!, symbol!!)

        val requestBuilder = Picasso.get().load(chartUrl)

        val imageView = view?.findViewById<ImageView>(R.id.image_graph)

        // Picasso rotates the decoded image by 90 degrees when requested.
        if (rotateImage) requestBuilder.rotate(90F)

        // `MemoryPolicy.NO_CACHE` skips the in-memory cache, and `NetworkPolicy.NO_CACHE` skips
        // the disk cache when reading, forcing a fresh download.
        if (noCache) {
            requestBuilder.memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)

            // Both outcomes stop the refresh spinner. `view?` tolerates the view already being
            // gone when the callback arrives.
            requestBuilder.into(imageView, object : Callback {
                override fun onSuccess() {
                    if (CurrencyFlags.logEnabled) Log.i(logTag, "Successfully loaded image")
                    val refreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.refresh)
                    refreshLayout?.isRefreshing = false
                }

                override fun onError(e: Exception?) {
                    if (CurrencyFlags.logEnabled) Log.i(logTag, "Failed to load image")
                    val refreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.refresh)
                    refreshLayout?.isRefreshing = false
                }
            })
        } else {
            // Without automatic graph updates only the cached image is shown
            if (!SettingsPrefs.getBoolean(context!!, getString(R.string.key_auto_graph_update), true))
                // OFFLINE serves the image from cache only; with nothing cached, the load ends in
                // `onError`. The setting counts as enabled when it has never been stored.
                requestBuilder.networkPolicy(NetworkPolicy.OFFLINE)

            // This path is not started by a pull, but the spinner is still cleared in both
            // outcomes.
            requestBuilder.into(imageView, object : Callback {
                override fun onSuccess() {
                    if (CurrencyFlags.logEnabled) Log.i(logTag, "Successfully loaded image")
                    val refreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.refresh)
                    refreshLayout?.isRefreshing = false
                }

                override fun onError(e: Exception?) {
                    if (CurrencyFlags.logEnabled) Log.i(logTag, "Failed to load image")
                    val refreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.refresh)
                    refreshLayout?.isRefreshing = false
                }
            })
        }
    }

    companion object Factory {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param symbol Currency symbol
         * @param graphType   Graph type
         * @return A new instance of fragment GraphFragment.
         */
        fun newInstance(symbol: String, graphType: Int, enableMenu: Boolean, rotate: Boolean): GraphFragment {
            // Writes the keys that `onCreate` reads; `graphType` is later used as an index into
            // `graph_periods`.
            return GraphFragment().apply {
                arguments = Bundle().apply {
                    putString("symbol", symbol)
                    putInt("graph_type", graphType)
                    putBoolean("enable_menu", enableMenu)
                    putBoolean("rotate", rotate)
                }
            }
        }
    }

    private val logTag = "[CurrencyGraphFragment]"
}
