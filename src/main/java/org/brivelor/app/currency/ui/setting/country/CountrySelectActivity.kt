/*
 * Hosts the country list and reports the user's choice to the caller as an activity result.
 * onCreate reads the "multi_select" extra, which defaults to true, builds the adapter and sets
 * RESULT_CANCELED, so leaving without a choice reports a cancel. In multi-select mode the menu
 * offers select all, clear all and save, and save writes the set under "selected_country" before
 * returning RESULT_OK. In single mode the adapter calls finishWithSymbol, which returns the picked
 * symbol in the "symbol" extra. Callers start it through the Launcher companion with its request
 * code.
 */
package org.brivelor.app.currency.ui.setting.country

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import kotlinx.android.synthetic.main.activity_country_select.*
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.SettingsPrefs
import org.brivelor.app.currency.data.CurrencyLookup
import org.brivelor.app.currency.ui.BaseActivity
import org.brivelor.app.currency.util.SymbolImageCache
import org.brivelor.dialog.MessageDialogFragment
import org.brivelor.app.device.AppVersion

class CountrySelectActivity : BaseActivity() {

    private val logTag = "[CountrySelect]"
    private var multiSelect = false
    private var adapter: CountryAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_select)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // This must be read before initialize, because the adapter is built with this flag there.
        multiSelect = intent.getBooleanExtra("multi_select", true)

        initialize()

        /* set default result */
        setResult(Activity.RESULT_CANCELED)
        setTitle( R.string.title_countries )
    }

    override fun initialize() {
        super.initialize()

        // If the layout has no recycler, the adapter stays null and the menu actions that use it
        // do nothing.
        if (recycler != null) {
            recycler.layoutManager = LinearLayoutManager(this)
            recycler.isNestedScrollingEnabled = false
            recycler.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
            adapter = CountryAdapter(this, R.array.currency_symbol, multiSelect)
            recycler.adapter = adapter
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()
            R.id.action_select_all -> {
                adapter?.selectAll(true)
            }
            R.id.action_clear_all -> {
                adapter?.selectAll(false)
            }
            R.id.action_save -> {
                if (saveSelection()) {
                    finish()
                }
            }
        }
        // Every item, handled or not, still falls through to the superclass, including home after
        // finish has been called.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // No menu is inflated in single-select mode, so select all, clear all and save never
        // appear there.
        if ( multiSelect ) {
            menuInflater.inflate( R.menu.menu_country_select, menu )
        }
        return true
    }

    private fun saveSelection(): Boolean {
        // With nothing selected, a notice dialog is shown and false is returned, so the activity
        // stays open and its result stays canceled.
        if (adapter!!.isSelectionEmpty()) {
            val messageDialog = MessageDialogFragment.newInstance(R.string.title_notice,
                    R.string.message_empty_country)
            messageDialog.show(supportFragmentManager, "message_dialog")
            return false
        }
        // The OK result carries no data, so the saved preference is the only place the
        // multi-select choice ends up.
        SettingsPrefs.saveStringSet(this@CountrySelectActivity,
                "selected_country", adapter?.getSelectedSymbols())

        setResult(Activity.RESULT_OK)

        if (CurrencyFlags.devModeEnabled) {
            val loadedSelection = SettingsPrefs.getStringSet(this@CountrySelectActivity,
                    "selected_country", null)
            // Prints -1 when the preference holds no set.
            Log.i(logTag, "Loaded String set : ${loadedSelection?: -1}")
        }
        return true
    }

    /**
     * Finish Activity after Select single Symbol
     */
    fun finishWithSymbol(symbol: String) {
        val intent = Intent()
        intent.putExtra("symbol", symbol)
        // Below API 21 the flag drawable for the symbol is saved into SymbolImageCache before
        // returning, and only if it is not cached already.
        if(AppVersion.isBeforeApi21) {
            if (SymbolImageCache.isCached(this, symbol)) {
                /* cached already */
            }
            else {
                /* not cached */
                SymbolImageCache.saveDrawable(this, symbol, CurrencyLookup.getFlagResource(symbol))
            }
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object Launcher {

        /**
         * Both launchers use this code, and getRequestCode exposes it so a caller can match the
         * result.
         */
        private var requestCode = 1000

        fun getRequestCode(): Int = requestCode

        fun startFromActivity(activity: Activity, multiSelect: Boolean) {
            val intent = Intent(activity, CountrySelectActivity::class.java)
            intent.putExtra("multi_select", multiSelect )
            activity.startActivityForResult( intent, requestCode )
        }

        fun startFromFragment(fragment: Fragment, multiSelect: Boolean) {
            // The fragment's activity serves as the context, while the result is delivered through
            // the fragment.
            val intent = Intent(fragment.activity, CountrySelectActivity::class.java)
            intent.putExtra("multi_select", multiSelect )
            fragment.startActivityForResult( intent, requestCode )
        }
    }
}
