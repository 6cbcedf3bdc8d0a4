/*
 * Hosts AlarmSettingsFragment in the content view under the tag "pref_fragment", below a toolbar
 * whose up arrow finishes the activity. start launches it from any context. initialize reuses a
 * fragment that the fragment manager restored after recreation instead of adding another.
 */
package org.brivelor.app.currency.alarm.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import org.brivelor.app.currency.AppResources
import org.brivelor.app.currency.R
import org.brivelor.app.currency.ui.BaseActivity

class AlarmSettingActivity : BaseActivity() {
    private val logTag: String = "[SettingsActivity]"

    companion object {
        fun start(context: Context) {
            with(context) {
                val intent = Intent(this, AlarmSettingActivity::class.java)
                startActivity(intent)
            }
        }
    }

    private var prefFragment: Fragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        setSupportActionBar(findViewById<Toolbar>(AppResources.ViewIds.toolbar))
        with(supportActionBar) {
            this?.setDisplayHomeAsUpEnabled(true)
        }

        // The title is set on the activity, so the action bar shows it rather than the app label.
        setTitle(R.string.title_activity_alarm_setting)
        initialize()
    }

    override fun initialize() {
        super.initialize()
        // After recreation the manager already holds the fragment, so looking it up by tag
        // prevents a duplicate from being added.
        prefFragment = supportFragmentManager.findFragmentByTag("pref_fragment")
        if (prefFragment == null) {
            prefFragment = AlarmSettingsFragment()

            val tx = supportFragmentManager.beginTransaction()
            tx.add(R.id.content_view,
                    prefFragment!!,
                    "pref_fragment")
            tx.commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == android.R.id.home) {
            // The up arrow closes this screen directly, and the superclass result is still
            // returned.
            finish()
            super.onOptionsItemSelected(item)
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
