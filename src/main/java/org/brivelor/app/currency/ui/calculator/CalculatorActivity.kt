/*
 * Shows the calculator screen for one currency symbol. The symbol comes from saved state or the
 * launching intent and is handed to a CalculatorFragment, which is created once under the
 * "calculator" tag. The symbol is written back when state is saved, and the toolbar's up button
 * closes the screen.
 */
package org.brivelor.app.currency.ui.calculator

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import org.brivelor.app.currency.AppResources.ViewIds
import org.brivelor.app.currency.R
import org.brivelor.app.currency.ui.BaseActivity

class CalculatorActivity : BaseActivity() {

    /**
     * Nullable: a missing extra leaves it null, and null is passed on unchanged to
     * CalculatorFragment.newInstance.
     */
    private var symbol: String? = null
    private var calculatorFragment: CalculatorFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calculator)

        // Saved state wins over the intent, so a value stored on save is preferred over the
        // original extra.
        symbol = savedInstanceState?.getString("symbol") ?:
            intent.getStringExtra("symbol")

        val toolbar: Toolbar? = findViewById(ViewIds.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // initialize runs after symbol is set, because it may build the fragment from it.
        initialize()

        setTitle(R.string.title_calculator)
    }

    override fun initialize() {
        super.initialize()
        // The tag lookup comes first. A new fragment is built from symbol and added only when none
        // is found under "calculator"; a restored one is already added.
        calculatorFragment = supportFragmentManager.findFragmentByTag("calculator")
                as? CalculatorFragment
        if (calculatorFragment == null) {
            calculatorFragment = CalculatorFragment.newInstance(symbol)
            supportFragmentManager.beginTransaction()
                    .add(R.id.content_view, calculatorFragment!!, "calculator")
                    .commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
        super.onSaveInstanceState(outState, outPersistentState)
        outState?.putString("symbol", symbol)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item is treated as the home button, so it also finishes the screen.
        when (item?.itemId ?: android.R.id.home) {
            android.R.id.home -> finish()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Returns true without adding any items, so the menu has no entries of its own.
        return true
    }

    companion object {
        /**
         * Passes symbol as the "symbol" extra that onCreate reads when there is no saved state.
         */
        fun start(context: Context, symbol: String?) {
            val intent = Intent(context, CalculatorActivity::class.java)
            intent.putExtra("symbol", symbol)
            context.startActivity(intent)
        }
    }
}
