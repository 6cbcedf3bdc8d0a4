/*
 * Hosts the currency list fragment, the navigation drawer and the options menu, and starts a rate
 * download as soon as the screen is created. Download progress comes back through DownloadReceiver
 * into onResult, which turns the fragment's refresh indicator on or off and updates its log time.
 * The currencyListFragment and downloadReceiver fields are shared by the creation path, the
 * download callbacks and the activity result, so each use of the fragment goes through a safe
 * call. A successful country selection reloads the list.
 */
package org.brivelor.app.currency.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import kotlinx.android.synthetic.main.activity_main.*
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.SettingsPrefs
import org.brivelor.app.currency.alarm.AlarmUtil
import org.brivelor.app.currency.alarm.ui.AlarmListActivity
import org.brivelor.app.currency.alarm.ui.AlarmSettingActivity
import org.brivelor.app.currency.service.CurrencyDownloadJobService
import org.brivelor.app.currency.service.DownloadReceiver
import org.brivelor.app.currency.ui.calculator.CalculatorActivity
import org.brivelor.app.currency.ui.list.CurrencyListFragment
import org.brivelor.app.currency.ui.setting.SettingsActivity
import org.brivelor.app.currency.ui.setting.country.CountrySelectActivity
import org.brivelor.app.currency.util.ShareUtil

class MainActivity : BaseActivity(),
    NavigationView.OnNavigationItemSelectedListener, DownloadReceiver.ResultListener,
    CurrencyListFragment.OnListFragmentInteractionListener {

    private val logTag = "[MainActivity]"
    /**
     * Assigned in showCurrencyListFragment; onResult, downloadCurrency and onActivityResult all
     * reach it through safe calls.
     */
    private var currencyListFragment: CurrencyListFragment? = null
    /**
     * Created lazily on the first downloadCurrency call and then reused, so every later request
     * reports back through the same receiver and listener.
     */
    private var downloadReceiver: DownloadReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val fab: FloatingActionButton = findViewById(R.id.fab)
        fab.setOnClickListener {
            // onActivityResult reloads the list when a result arrives with CountrySelectActivity's
            // request code and RESULT_OK.
            CountrySelectActivity.startFromActivity(this, true)
        }

        val toggle = ActionBarDrawerToggle(
            this, drawer_layout, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(toggle)
        // Brings the toolbar's drawer icon into line with the drawer's current open or closed
        // state.
        toggle.syncState()

        setupNavigationView()

        initialize()

        // Create and show first page
        showCurrencyListFragment()

        // Update currency list
        downloadCurrency()
    }

    private fun setupNavigationView() {
        nav_view.setNavigationItemSelectedListener(this)

        val enableSwitch = nav_view.menu.findItem(R.id.alarm_enable_switch)
        val switch = enableSwitch.actionView as SwitchCompat
        // The switch starts from the stored "enable_alarm" value and is off when nothing has been
        // saved.
        switch.isChecked = SettingsPrefs.getBoolean(this, "enable_alarm", false)

        switch.setOnCheckedChangeListener { buttonview, ischecked ->
            if (CurrencyFlags.logEnabled) {
                Log.i(logTag, "Alarm switch checked $ischecked")
            }
            // The new value is stored before configureAlarm is called, and that call receives only
            // the context.
            SettingsPrefs.saveBoolean(this, "enable_alarm", ischecked)

            AlarmUtil.configureAlarm(this)
        }
    }

    private fun showCurrencyListFragment() {
        val fm = supportFragmentManager
        // Reuses a fragment the manager already holds under this tag, for example after the
        // activity is recreated, instead of always building a new one.
        currencyListFragment = fm.findFragmentByTag("currency_list") as? CurrencyListFragment
        if( currencyListFragment == null) {
            currencyListFragment = CurrencyListFragment()
        }
        val ft = fm.beginTransaction()
        // The tag used here is the one looked up above, so the next call finds this instance.
        ft.replace(R.id.content_view, currencyListFragment!!, "currency_list").commit()
    }

    override fun onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // The dev-mode item stays hidden unless devModeEnabled. The handler checks the flag again
        // before acting.
        if (!CurrencyFlags.devModeEnabled) {
            val action = menu.findItem(R.id.action_devmode)
            // The safe call covers a menu that has no dev-mode item.
            action?.isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        val id = item.itemId

        if (id == R.id.action_calculator) {
            CalculatorActivity.start(this, null)
            return true
        } else if (id == R.id.action_devmode) {
            if (CurrencyFlags.devModeEnabled) {
                runDevModeAlarmTest()
            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    // DEV
    private fun runDevModeAlarmTest() {
        Log.e(logTag, "Alarm is enabled : " + AlarmUtil.isAlarmAlreadyEnabled(this))
        AlarmUtil.disableAlarm(this)

        AlarmUtil.getAlarmBeginningTime("America/Los_Angeles")
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_notification_list -> {
                AlarmListActivity.start(this, null)
            }
            R.id.nav_notification_setting -> {
                AlarmSettingActivity.start(this)
            }
            R.id.nav_app_setting -> {
                SettingsActivity.launch(this, SettingsActivity.getDefaultType())
            }
            R.id.nav_apps -> {
                ShareUtil.openMarket(this)
            }
            R.id.nav_email -> {
                ShareUtil.sendEmail(this)
            }
        }
        // The drawer closes after any item, including ids that match no branch, and returning true
        // marks the item as selected.
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    // DownloadReceiver.ResultListener
    override fun onResult(resultCode: Int, resultData: Bundle?) {
        try {
            // Only code 1 starts the refresh indicator, and every other code stops it. For
            // example, resultCode 3 calls setRefreshing(false).
            when (resultCode) {
                1 -> {
                    currencyListFragment?.setRefreshing(true)
                }
                2 -> {
                    currencyListFragment?.setRefreshing(false)
                }
                3 -> {
                    currencyListFragment?.setRefreshing(false)
                }
                else -> {
                    currencyListFragment?.setRefreshing(false)
                }
            }

            // Runs for every result, including code 1, after the indicator has been updated.
            currencyListFragment?.updateLogTime()

        } catch (e: Exception) {
            // The exception is printed and swallowed, so a failure while updating the fragment
            // does not escape the receiver callback.
            e.printStackTrace()
        }
    }

    override fun downloadCurrency(manual: Boolean) {
        if (downloadReceiver == null) {
            // The no-argument Handler is bound to the looper of the thread that makes the first
            // download call.
            downloadReceiver = DownloadReceiver(Handler())
            downloadReceiver?.setListener(this)
        }

        val autoUpdate = SettingsPrefs.getBoolean(this, getString(R.string.key_autoupdate), true)
        // A manual request always goes ahead. Otherwise auto-update (default true) must be on and
        // the request must not be throttled. With autoUpdate true, throttled true and manual
        // false, nothing is enqueued and the indicator is cleared.
        if ((autoUpdate && !SettingsPrefs.isRequestThrottled(this)) || manual) {
            if (CurrencyFlags.logEnabled) {
                Log.i(logTag, "Request download in main activity")
            }
            CurrencyDownloadJobService.enqueueWork(this, downloadReceiver)
        } else {
            currencyListFragment?.setRefreshing(false)
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The list reloads only when country selection returns RESULT_OK, and other requests or
        // cancellations leave it unchanged.
        if(requestCode == CountrySelectActivity.getRequestCode() && resultCode == RESULT_OK)
        {
            currencyListFragment?.loadCurrencies()
        }
    }
}
