/*
 * Settings screen for a single widget id, opened for example from the settings button wired in
 * BaseWidgetProvider. It hosts WidgetPreferenceFragment and gets the chosen settings back through
 * onWidgetSettingSaved. That callback stores them, redraws the widget, updates the refresh alarm
 * and reports RESULT_OK with the same id. Until then the result stays RESULT_CANCELED.
 */
package org.brivelor.app.currency.appwidget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.MenuItem

import kotlinx.android.synthetic.main.activity_settings.*

import org.brivelor.app.currency.R
import org.brivelor.app.currency.alarm.AlarmUtil
import org.brivelor.app.currency.ui.BaseActivity

class WidgetSettingsActivity : BaseActivity(), WidgetPreferenceFragment.OnWidgetSettingListener {

    /**
     * Null until onCreate reads the extra. After that it holds either a real id or
     * INVALID_APPWIDGET_ID, and in the latter case the activity finishes at once.
     */
    private var widgetId: Int? = null

    private val logTag = "[WidgetSettingsActivity]"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setTitle(R.string.title_widget_seting)

        // the result stays canceled unless the settings are saved
        setResult(Activity.RESULT_CANCELED)

        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
        } else {
            initialize()
        }
    }

    private var prefFragment: Fragment? = null

    /**
     * When called from onCreate, this runs only after the id was checked, which the widgetId!!
     * below depends on.
     */
    override fun initialize() {
        super.initialize()

        // reuse the fragment that survived a configuration change
        prefFragment = supportFragmentManager.findFragmentByTag("pref_fragment")
        if (prefFragment == null) {
            prefFragment = WidgetPreferenceFragment.newInstance(widgetId!!)
            supportFragmentManager.beginTransaction()
                    .add(R.id.content_view, prefFragment!!, "pref_fragment")
                    .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val menuId = item?.itemId
        if (menuId != null) {
            when (menuId) {
                // Up navigation just finishes, so the result stays canceled if nothing was saved.
                android.R.id.home -> {
                    finish()
                }
                else -> {
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
    }

    override fun onWidgetSettingSaved(appWidgetId: Int, widgetInfo: WidgetSettingsStore.WidgetInfo?, updateInterval: Int) {
        widgetInfo ?: return
        // An empty currency keeps the screen open with a message, and nothing is stored or
        // reported.
        if (TextUtils.isEmpty(widgetInfo.currency)) {
            Snackbar.make(main_content, R.string.message_empty_country, Snackbar.LENGTH_LONG)
                    .show()
        } else {
            val context = this
            // Saving must come first, because updateWidget reloads the settings from
            // WidgetSettingsStore.
            WidgetSettingsStore.saveWidgetInfo(context, appWidgetId, widgetInfo)

            // make sure we pass back the original appWidgetId
            val resultValue = Intent()
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val widgetType = WidgetSettingsStore.getWidgetType(context, appWidgetId)
            // The layout is chosen from the stored widget type. A widget of any other type is
            // saved but not redrawn here.
            if (widgetType == WidgetSettingsStore.widgetFourType) {
                BaseWidgetProvider.updateWidget(context, appWidgetManager, appWidgetId, R.layout.widget_four, false)
            } else if (widgetType == WidgetSettingsStore.widgetTwoType) {
                BaseWidgetProvider.updateWidget(context, appWidgetManager, appWidgetId, R.layout.widget_two, false)
            }
            setResult(Activity.RESULT_OK, resultValue)
            // The alarm is updated with the stored interval position and the interval just chosen,
            // after the result is set and before the activity closes.
            AlarmUtil.updateAlarmState(context, AlarmUtil.getIntervalPosition(context), updateInterval)
            finish()
        }
    }

    companion object
}
