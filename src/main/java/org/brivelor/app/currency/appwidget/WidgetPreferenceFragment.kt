/*
 * Shows the settings screen for one home-screen widget and edits that widget's stored WidgetInfo
 * in memory. The host activity must implement OnWidgetSettingListener; onAttach picks it up before
 * onCreatePreferences runs. onCreatePreferences binds the preference rows, loads the widget by the
 * id from the arguments, then draws the previews. Country and color choices open picker
 * activities, and their results come back through onActivityResult, which updates widgetInfo and
 * redraws. The checkboxes and the interval list write into the fragment's state directly. Nothing
 * is written to storage here: the save menu item passes the id, widgetInfo and updateInterval to
 * the listener.
 */
package org.brivelor.app.currency.appwidget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v7.preference.CheckBoxPreference
import android.support.v7.preference.ListPreference
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceFragmentCompat
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.alarm.AlarmUtil
import org.brivelor.app.currency.data.CurrencyLookup
import org.brivelor.app.currency.ui.setting.color.ColorPickerActivity
import org.brivelor.app.currency.ui.setting.country.CountrySelectActivity

class WidgetPreferenceFragment : PreferenceFragmentCompat() {

    /**
     * The host activity implements this, because onAttach casts its context to this type, so a
     * host without it fails when the fragment attaches.
     */
    interface OnWidgetSettingListener {
        /**
         * widgetInfo is null when no settings could be loaded, and updateInterval is a position in
         * update_interval_titles.
         */
        fun onWidgetSettingSaved(widgetId: Int, widgetInfo: WidgetSettingsStore.WidgetInfo?, updateInterval: Int)
    }

    /**
     * Null until loadWidgetArguments runs, then either the real id or INVALID_APPWIDGET_ID.
     */
    private var widgetId : Int? = null
    /**
     * The working copy that every listener and onActivityResult change; when it is null, color,
     * icon and currency edits are dropped and only the interval survives.
     */
    private var widgetInfo: WidgetSettingsStore.WidgetInfo? = null
    /**
     * Seeded from AlarmUtil.getIntervalPosition in bindPreferences and replaced whenever the
     * interval list changes.
     */
    private var updateInterval = 0

    private var selectCountryPref: Preference? = null
    private var textColorPref: Preference? = null
    private var backgroundColorPref: Preference? = null
    private var iconTypePref: CheckBoxPreference? = null
    private var useTextColorPref: CheckBoxPreference? = null
    private var updateIntervalPref: ListPreference? = null

    private var listener: OnWidgetSettingListener? = null
    /**
     * Read once in bindPreferences and indexed by updateInterval to build the interval summary.
     */
    private var intervalTitles : Array<String>? = null

    /**
     * The request codes must differ from each other and from
     * CountrySelectActivity.getRequestCode(), since onActivityResult routes on them.
     */
    private val requestBgColor = 4369
    private val requestFgColor = 8738

    private val tag = "[WidgetPreference]"

    /**
     * bindPreferences must run before refreshPreviews, because refreshPreviews writes into the
     * preference fields it sets. loadWidgetArguments must also come first so the previews have a
     * widgetInfo to show.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.setting_widget)
        bindPreferences()

        setHasOptionsMenu(true)

        loadWidgetArguments()

        refreshPreviews()
    }

    /**
     * arguments!! requires a bundle, as newInstance provides, and a missing "id" becomes
     * INVALID_APPWIDGET_ID, for which loadWidgetInfo returns null.
     */
    private fun loadWidgetArguments() {
        // Load widget id from the fragment arguments
        widgetId = arguments!!.getInt("id", AppWidgetManager.INVALID_APPWIDGET_ID)

        widgetInfo = WidgetSettingsStore.loadWidgetInfo(context, widgetId!!)
    }

    /**
     * Click listeners start picker activities whose answers reach onActivityResult, while change
     * listeners update state at once; returning true lets each preference keep the new value as
     * well.
     */
    private fun bindPreferences() {
        intervalTitles = context!!.resources.getStringArray(R.array.update_interval_titles)
        selectCountryPref = findPreference("select_country")
        selectCountryPref?.setOnPreferenceClickListener(object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference?): Boolean {
                CountrySelectActivity.startFromFragment(this@WidgetPreferenceFragment, false)
                return true
            }
        })

        textColorPref = findPreference("text_color")
        textColorPref?.setOnPreferenceClickListener(object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference?): Boolean {
                // The picker starts at the current text color, or at the store default when no
                // widget info was loaded, and answers under requestFgColor.
                ColorPickerActivity.launch(this@WidgetPreferenceFragment, requestFgColor,
                        R.string.fg_color, widgetInfo?.fgColor ?: WidgetSettingsStore.defaultFgColor)
                return true
            }
        })

        backgroundColorPref = findPreference("background_color")
        backgroundColorPref?.setOnPreferenceClickListener(object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference?): Boolean {
                ColorPickerActivity.launch(this@WidgetPreferenceFragment, requestBgColor,
                        R.string.bg_color, widgetInfo?.bgColor ?: WidgetSettingsStore.defaultBgColor)
                return true
            }
        })

        // The cast is not nullable, so if the "icon_type" key were missing, this line would throw
        // instead of leaving the field null.
        iconTypePref = findPreference("icon_type") as CheckBoxPreference
        iconTypePref?.setOnPreferenceChangeListener(object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                if (widgetInfo != null) {
                    // newValue is the checkbox's new Boolean state.
                    widgetInfo!!.darkIcon = newValue as Boolean
                }
                return true
            }
        })

        useTextColorPref = findPreference("use_text_color") as CheckBoxPreference
        useTextColorPref?.setOnPreferenceChangeListener(object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                if (widgetInfo != null) {
                    widgetInfo!!.useTextColor = newValue as Boolean
                }
                return true
            }
        })

        updateIntervalPref = findPreference("update_interval") as ListPreference
        updateInterval = AlarmUtil.getIntervalPosition(context!!)
        // For example, a stored position of 2 makes the summary read the interval title followed
        // by " (" + intervalTitles[2] + ")", and it also selects entry 2 in the list.
        updateIntervalPref?.setSummary(getString(R.string.title_update_interval) + " (" + intervalTitles?.get(updateInterval) + ")")
        updateIntervalPref?.setValueIndex(updateInterval)
        updateIntervalPref?.setOnPreferenceChangeListener(object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                // The selected value string is parsed as an integer and then used as an index into
                // intervalTitles, so each entry value is expected to equal its position.
                updateInterval = (newValue as String).toInt()
                if (CurrencyFlags.logEnabled)
                    Log.i(tag, "+ setOnPreferenceChangeListener $updateInterval")
                updateIntervalPref?.setSummary(getString(R.string.title_update_interval) + " (" + intervalTitles?.get(updateInterval) + ")")
                return true
            }
        })
    }

    /**
     * Only RESULT_OK answers change widgetInfo, so a cancelled picker leaves the settings as they
     * were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (CurrencyFlags.logEnabled) {
            Log.i(tag, "resultCode : $resultCode")
        }

        when {
            resultCode == Activity.RESULT_OK -> {
                when {
                    requestCode == CountrySelectActivity.getRequestCode() -> {
                        val selectedSymbol = data?.getStringExtra("symbol")
                        // The returned symbol becomes the widget's currency, and refreshPreviews
                        // then shows that currency's country name and flag.
                        widgetInfo?.currency = selectedSymbol
                        refreshPreviews()
                    }
                    requestCode == requestBgColor -> {
                        // The color is read from the "color" extra, and the default background
                        // color is used when that extra is absent.
                        widgetInfo?.bgColor = data?.getIntExtra("color",
                                WidgetSettingsStore.defaultBgColor)!!
                        refreshPreviews()
                    }
                    requestCode == requestFgColor -> {
                        widgetInfo?.fgColor = data?.getIntExtra("color",
                                WidgetSettingsStore.defaultFgColor)!!
                        refreshPreviews()
                    }
                }
            }
        }
        // This runs for every result code, after the RESULT_OK branch, and only logs.
        if (requestCode == CountrySelectActivity.getRequestCode()) {
            val selectedSymbol = data?.getStringExtra("symbol")
            if (CurrencyFlags.logEnabled) {
                Log.i(tag, "Selected symbol : $selectedSymbol")
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.itemId?.let {
            // Saving only notifies the listener, and the call still falls through to super for
            // every item.
            if (it == R.id.action_save) {
                saveWidgetSettings()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun saveWidgetSettings() {
        // widgetId!! relies on onCreatePreferences having already run loadWidgetArguments.
        listener?.onWidgetSettingSaved(widgetId!!, widgetInfo, updateInterval)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_widget_setting, menu)
    }

    /**
     * Refresh preference summaries, icons and check states
     */
    private fun refreshPreviews() {
        // The country row's summary and flag are set only once a non-blank currency exists, so a
        // new widget keeps the row's resource defaults.
        if (!widgetInfo?.currency.isNullOrBlank()) {

            selectCountryPref?.let {
                val ctx = context!!
                it.setSummary(CurrencyLookup.getCountryName(ctx, widgetInfo?.currency))
                it.setIcon(VectorDrawableCompat.create(ctx.resources,
                        CurrencyLookup.getFlagResource(widgetInfo?.currency), null))
            }
        }

        widgetInfo?.let {
            val ctx = context!!
            // Tinting the stock icons with the chosen colors makes these rows act as color
            // previews.
            textColorPref?.setIcon(VectorDrawableCompat.create(ctx.resources,
                    R.drawable.ic_format_color_text_black_24dp, null)?.apply {
                this.setTint(it.fgColor)
            })

            backgroundColorPref?.setIcon(VectorDrawableCompat.create(ctx.resources,
                    R.drawable.ic_format_paint_black_24dp, null)?.apply {
                this.setTint(it.bgColor)
            })

            // The checkboxes are set from the loaded values so they match widgetInfo.
            iconTypePref?.setChecked(it.darkIcon)
            useTextColorPref?.setChecked(it.useTextColor)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        listener = context as OnWidgetSettingListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hide scroll bar from recycler view in preference page
        (listView)?.isVerticalScrollBarEnabled = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Create Instance of WidgetPreferenceFragment
         * @param appWidgetId widget id
         */
        fun newInstance(appWidgetId: Int): WidgetPreferenceFragment {
            val fragment = WidgetPreferenceFragment()
            val args = Bundle()
            // The "id" key must match the key that loadWidgetArguments reads.
            args.putInt("id", appWidgetId)
            fragment.arguments = args
            return fragment
        }
    }

}
