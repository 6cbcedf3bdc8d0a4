/*
 * Hosts a tab strip and a pager for one currency symbol. `onCreate` takes the symbol from saved
 * state or the launching intent and closes the screen when it is blank. It then sets up the
 * toolbar and calls `initialize`, which adds one tab per `detail_tab_header` entry and links the
 * tabs and pager both ways. The pager shows `CurrencyDetailFragment` at position 0 and
 * `GraphFragment` pages after it. The menu opens the calculator for the same symbol.
 */
package org.brivelor.app.currency.ui.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.util.Log
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import kotlinx.android.synthetic.main.activity_detail.*
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.ui.BaseActivity
import org.brivelor.app.currency.ui.calculator.CalculatorActivity

/**
 * An activity representing a single Currency detail screen.
 */
class DetailActivity : BaseActivity() {
    /**
     * Read in `onCreate` and used later by the pager pages and the calculator menu action.
     */
    private var symbol: String? = null
    private var pagerAdapter: DetailPagerAdapter? = null

    override fun initialize() {
        super.initialize()

        // The tab count comes from this string array, separately from the adapter's page count.
        val tabTitles = resources.getStringArray(R.array.detail_tab_header)

        tabTitles.forEach({
            if (CurrencyFlags.logEnabled) Log.i(logTag, "Title $it")
            tabs.addTab(tabs.newTab().setText(it))
        })

        pagerAdapter = DetailPagerAdapter(supportFragmentManager)

        container.adapter = pagerAdapter
        // The two listeners keep tabs and pager in step: swiping selects the matching tab, and
        // tapping a tab moves the pager.
        container.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))
        tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(container))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_detail)

        // A saved value takes precedence over the intent extra that `launch` writes under the same
        // key.
        symbol = savedInstanceState?.getString("symbol") ?: intent.getStringExtra("symbol")

        // `finish` only schedules closing, so the rest of `onCreate` still runs afterwards.
        if (symbol.isNullOrBlank()) {
            finish()
        }

        // Show the Up button in the action bar.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        initialize()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_detail, menu)
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            // This ID represents the Home or Up button.
            finish()
            true
        }
        R.id.action_calculator -> {
            CalculatorActivity.start(this, symbol)
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
        super.onSaveInstanceState(outState, outPersistentState)
        // Writes the symbol under the key that `onCreate` checks first when the activity is
        // recreated.
        outState?.putString("symbol", symbol)
    }

    /**
     * An inner class, so each page reads the activity's current symbol. Each fragment created is
     * recorded in `fragments` under its position.
     */
    inner class DetailPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val fragments = SparseArray<Fragment>()

        override fun getItem(position: Int): Fragment {
            var item: Fragment? = null

            if (position == 0) item = CurrencyDetailFragment.newInstance(symbol!!)
            else if (position in 1..5) item = GraphFragment.newInstance(symbol!!, position - 1, false, false)

            if (item != null) fragments.put(position, item)
            return item!!
        }

        override fun getCount(): Int = 5
    }

    companion object Launcher {
        /**
         * Puts the symbol under the "symbol" extra that `onCreate` falls back to.
         */
        fun launch(context: Context, symbol: String) {
            with(Intent(context, DetailActivity::class.java)) {
                putExtra("symbol", symbol)
                context.startActivity(this)
            }
        }
    }

    private val logTag = "[DetailActivity]"
}
