/*
 * Builds the alarm preference screen from setting_alarm and wires up the update-interval list and
 * the app-info entry. onCreatePreferences inflates the XML first, because setUpPreferences looks
 * up preferences by key and would find nothing otherwise. The interval summary shows the title at
 * the selected index and is rewritten whenever the choice changes. Each change is also forwarded
 * to AlarmUtil.
 */
package org.brivelor.app.currency.alarm.ui

import android.os.Bundle
import android.support.v7.preference.ListPreference
import android.support.v7.preference.PreferenceFragmentCompat
import android.util.Log
import android.view.View
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.SettingsPrefs
import org.brivelor.app.currency.alarm.AlarmUtil

class AlarmSettingsFragment : PreferenceFragmentCompat() {

  val logTag = "[AlarmPreference]"

  private var intervalTitles: Array<String>? = null
  private var intervalPreference: ListPreference? = null
  private var selectedIndex: Int = 0

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    if (CurrencyFlags.logEnabled) Log.i(logTag, "+ onCreatePreferences")

    addPreferencesFromResource(R.xml.setting_alarm)

    setUpPreferences()
  }

  private fun setUpPreferences() {
    //Intervals
    intervalTitles = context!!.resources.getStringArray(R.array.update_interval_titles)
    // The cast throws if the XML has no "update_interval" entry or if that entry is not a
    // ListPreference.
    intervalPreference = findPreference("update_interval") as ListPreference
    selectedIndex = AlarmUtil.getIntervalPosition(context!!)
    intervalPreference?.setSummary(
        getString(R.string.title_update_interval) + " (" + intervalTitles?.get(selectedIndex) + ')')
    intervalPreference?.setValueIndex(selectedIndex)
    intervalPreference?.setOnPreferenceChangeListener { _, newValue ->
      selectedIndex = Integer.parseInt(newValue as String)
      if (CurrencyFlags.logEnabled) Log.i(logTag,
          "+ setOnPreferenceChangeListener $selectedIndex")
      intervalPreference?.setSummary(
          getString(R.string.title_update_interval) + " (" + intervalTitles?.get(selectedIndex) + ')')

      // Update with active alarm when interval changed
      AlarmUtil.updateAlarmState(context!!, AlarmUtil.getIntervalPosition(context!!), selectedIndex)
      // Returning true lets the preference store the new value.
      true
    }

    // App Information
    findPreference("app_info")?.setOnPreferenceClickListener {
      SettingsPrefs.openStoreListing(context!!)
      true
    }

  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Disable default scrollbar
    listView?.isVerticalScrollBarEnabled = false
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

}
