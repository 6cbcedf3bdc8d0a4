/*
 * Builds the settings screen from the setting_pref XML and attaches two listeners. Toggling the
 * analytics checkbox may start crash reporting, and tapping the "app_info" entry opens the store
 * listing through SettingsPrefs.
 */
package org.brivelor.app.currency.ui.setting

import android.os.Bundle
import android.support.v7.preference.CheckBoxPreference
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceFragmentCompat
import android.util.Log
import android.view.View
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.SettingsPrefs

class SettingsFragment: PreferenceFragmentCompat() {

    private val tag = "[AppPreference]"

    fun getLogTag(): String {
        return tag
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        if (CurrencyFlags.logEnabled) Log.i(tag ,"+ onCreatePreferences")

        addPreferencesFromResource(R.xml.setting_pref)

        bindPreferences()
    }

    /* View を作り終わった後の実装 */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView?.setVerticalScrollBarEnabled(false)
    }

    private fun bindPreferences() {

        // The cast throws unless setting_pref contains a CheckBoxPreference keyed
        // "agree_analytics", whereas "app_info" is optional and is skipped when missing.
        var agreeAna = findPreference("agree_analytics") as CheckBoxPreference
        agreeAna.setOnPreferenceChangeListener(Preference.OnPreferenceChangeListener { preference: Preference, newValue: Any? ->
            val agreed = newValue as Boolean
            if (CurrencyFlags.logEnabled) Log.i(getLogTag(), "Analytics agreed : " + agreed)
            // Crash reporting is set up only on a switch to true outside dev mode, and returning
            // true lets the preference store the new value in either case.
            if (agreed && !CurrencyFlags.devModeEnabled) {
                SettingsPrefs.initCrashlytics(context!!, agreed)
            }
            true
        })

        findPreference("app_info")?.apply {
            this.setOnPreferenceClickListener(Preference.OnPreferenceClickListener {
                SettingsPrefs.openStoreListing(this@SettingsFragment.context!!)
                true
            })
        }

    }
}
