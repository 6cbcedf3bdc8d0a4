/*
 * Hosts a single preference fragment under a toolbar with an up button, choosing either the
 * general SettingsFragment or WidgetPreferenceFragment from an integer type. On first creation the
 * type comes from the launch intent, and after recreation it comes from the saved state. The same
 * type also picks the title, and onSaveInstanceState writes it back so a recreated activity shows
 * the same screen.
 */
package org.brivelor.app.currency.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import org.brivelor.app.currency.AppResources
import org.brivelor.app.currency.R
import org.brivelor.app.currency.appwidget.WidgetPreferenceFragment
import org.brivelor.app.currency.ui.BaseActivity

class SettingsActivity: BaseActivity() {

    private val tag = "[SettingsActivity]"
    private var type: Int = defaultType
    private var currentFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)
        val toolbar = findViewById<Toolbar>(AppResources.ViewIds.toolbar)

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            this.setDisplayHomeAsUpEnabled(true)
        }

        // Saved state takes priority over the intent, and an intent with no "type" extra falls
        // back to defaultType (1).
        this.type = when {
            savedInstanceState != null -> {
                savedInstanceState.getInt("type")
            }
            else ->  {
                val intent = this.intent
                intent.getIntExtra("type", SettingsActivity.defaultType)
            }
        }

        setTitle( (if (this.type == defaultType) R.string.title_setting else R.string.title_widget_seting) )

        this.initialize()
    }

    override fun initialize() {
        super.initialize()

        // After recreation the fragment manager has already restored the fragment under
        // "pref_fragment", so looking it up first keeps a second copy from being added.
        this.currentFragment = supportFragmentManager.findFragmentByTag("pref_fragment")

        if (this.currentFragment == null) {
            // Any type other than defaultType, for example 2, selects the widget fragment, which
            // matches the title choice made in onCreate.
            this.currentFragment = when {
                this.type == defaultType -> {
                    SettingsFragment()
                }
                else -> {
                    WidgetPreferenceFragment()
                }
            }
            val ft = supportFragmentManager.beginTransaction()

            ft.add(R.id.content_view, currentFragment!!, "pref_fragment").commit()
        }
    }

    /**
     * The up button finishes the activity but still passes the item on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId) {
            android.R.id.home -> {
                this.finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.apply {
            this.putInt("type", type)
        }
    }

    companion object {
        private var defaultType = 1
        private const val TYPE_WIDGET = 2

        fun launch(context: Context, type: Int) {
            context.apply {
                Intent(this, SettingsActivity::class.java).apply {
                    this.putExtra("type", type)
                }.run {
                    this@apply.startActivity(this)
                }

            }
        }

        fun getDefaultType(): Int {
            return defaultType
        }
    }
}
