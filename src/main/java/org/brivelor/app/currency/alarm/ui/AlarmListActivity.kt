/*
 * Shows the alarm list, filtered to the symbol from the intent extra when one is given, and opens
 * the chooser dialog for a new alarm from the floating button. The dialog reports back through
 * onAlarmSaved. That method stores the alarm with CurrencyDao, reports the outcome in a snackbar
 * and may schedule the background alarm. start is the entry point that puts the "symbol" extra.
 */
package org.brivelor.app.currency.alarm.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v7.widget.Toolbar
import android.view.View
import org.brivelor.app.currency.AppResources
import org.brivelor.app.currency.R
import org.brivelor.app.currency.alarm.AlarmUtil
import org.brivelor.app.currency.data.Alarm
import org.brivelor.app.currency.data.CurrencyDao
import org.brivelor.app.currency.ui.BaseActivity

class AlarmListActivity : BaseActivity(), AlarmChooserDialog.OnAlarmInteractionListener {
    private val logTag: String = "AlarmActivity"
    private var symbol: String? = null

    companion object {
        fun start(context: Context, symbol: String?) {
            with(context) {
                val intent = Intent(this, AlarmListActivity::class.java)
                intent.putExtra("symbol", symbol)
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_setting)

        setSupportActionBar(findViewById<Toolbar>(AppResources.ViewIds.toolbar))
        with(supportActionBar) {
            this?.setDisplayHomeAsUpEnabled(true)
        }

        with(intent) {
            // A null symbol means the list shows every alarm.
            symbol = this?.getStringExtra("symbol")
        }
        initialize()
    }

    override fun initialize() {
        super.initialize()
        // After recreation the fragment manager restores the list fragment itself, so the tag
        // check prevents adding a second one.
        if (supportFragmentManager.findFragmentByTag("alarm_list") == null) {
            val fragment = AlarmListFragment.newInstance(symbol)
            supportFragmentManager.beginTransaction()
                    .add(R.id.content_view, fragment, "alarm_list")
                    .commit()
        }

        with(findViewById<FloatingActionButton>(AppResources.ViewIds.fab)) {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // -1 asks the dialog to create a new alarm, with the current filter symbol
                    // preselected.
                    AlarmChooserDialog.newInstance(-1L, symbol).show(supportFragmentManager, "alarm_chooser")
                }
            })
        }
    }

    override fun onAlarmSaved(id: Long, alarm: Alarm?): Boolean {
        val dao = CurrencyDao.instance
        // The result chooses the snackbar message and is also returned to the dialog.
        val retVal = dao.save(this, id, alarm)

        val snackbar = Snackbar.make(findViewById<CoordinatorLayout>(AppResources.ViewIds.root),
                if (retVal) R.string.succeed_to_save else R.string.failed_to_save,
                Snackbar.LENGTH_SHORT)
                .setAction("Action", null)
        snackbar.show()

        // Scheduling starts only if nothing is already scheduled and the stored interval is larger
        // than defaultIntervalMs; otherwise scheduling is left as it is.
        if (!AlarmUtil.isAlarmAlreadyEnabled(this)) {
            val interval = AlarmUtil.getAlarmInterval(this)
            if (interval > AlarmUtil.defaultIntervalMs) {
                AlarmUtil.enableAlarm(this, interval)
            }
        }
        return retVal
    }
}
