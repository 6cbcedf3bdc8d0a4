/*
 * Stores each widget's currency, colors and icon flags in its own private SharedPreferences file
 * named after the widget id, and reads them back into a mutable WidgetInfo, using defaults for
 * missing keys. A launch counter in the default preferences cycles from 0 to 9, and isRatingDue
 * reports true when it reads 0. getWidgetType matches a widget's provider class against WidgetFour
 * and WidgetTwo to return a type constant.
 */
package org.brivelor.app.currency.appwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Color
import android.preference.PreferenceManager
import org.brivelor.app.currency.CurrencyFlags

/**
 *  Shared preferences helper
 */

object WidgetSettingsStore {

    private val positionKey = "position"
    private val countryKey = "country"
    private val currencyKey = "currency"
    private val bgColorKey = "bgcolor"
    private val fgColorKey = "fgcolor"
    private val darkIconKey = "dark_icon"
    private val useTextColorKey = "use_text_color"

    val defaultBgColor = Color.WHITE
    val defaultFgColor = Color.BLACK
    private val defaultDarkIcon = true
    private val defaultUseTextColor = false

    /**
     * These are what getWidgetType returns, and unknownWidgetType is returned for anything else.
     */
    val widgetTwoType = 2
    val widgetFourType = 4
    private val unknownWidgetType = -1

    fun saveWidgetInfo(context: Context, widgetId: Int, widgetInfo: WidgetInfo) {
        // currency!! means a currency must be chosen before saving.
        saveWidget(context, widgetId, widgetInfo.currency!!, widgetInfo.bgColor, widgetInfo.fgColor,
                widgetInfo.darkIcon, widgetInfo.useTextColor)
    }

    fun saveWidget(context: Context, widgetId: Int, currency: String, bgColor: Int,
                   fgColor: Int, darkIcon: Boolean, useTextColor: Boolean): Boolean {
        // Widget id 42, for example, maps to the file "widget_42"; loadWidgetInfo and clearWidget
        // build the same name, so all three must stay in step.
        val name = String.format("widget_%d", widgetId)
        val editor = context.getSharedPreferences(name,
                Context.MODE_PRIVATE).edit()
        editor.putString(currencyKey, currency)
        editor.putInt(bgColorKey, bgColor)
        editor.putInt(fgColorKey, fgColor)
        editor.putBoolean(darkIconKey, darkIcon)
        editor.putBoolean(useTextColorKey, useTextColor)
        // apply queues the write without reporting failure, so the true result only means the edit
        // was queued.
        editor.apply()
        return true
    }

    fun loadWidgetInfo(context: Context?, widgetId: Int): WidgetInfo? {
        // Returning null here is what leaves the settings fragment without a widgetInfo.
        if (context == null || widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return null
        val name = String.format("widget_%d", widgetId)
        val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        val info = WidgetInfo()
        info.country = preferences.getString(countryKey, null)
        info.currency = preferences.getString(currencyKey, null)
        // Keys never saved fall back to the defaults, for example white background, black text and
        // a dark icon.
        info.bgColor = preferences.getInt(bgColorKey, defaultBgColor)
        info.fgColor = preferences.getInt(fgColorKey, defaultFgColor)
        info.darkIcon = preferences.getBoolean(darkIconKey, defaultDarkIcon)
        info.useTextColor = preferences.getBoolean(useTextColorKey, defaultUseTextColor)
        return info
    }

    fun clearWidget(context: Context?, widgetId: Int) {
        if (context == null) return
        val name = String.format("widget_%d", widgetId)
        // clear empties every key in that widget's file, though the file itself remains.
        context.getSharedPreferences(name,
                Context.MODE_PRIVATE).edit().clear().apply()
    }

    fun isRatingDue(context: Context?): Boolean {
        if (context == null) return false
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The default of 1 keeps a fresh install from counting as due.
        val count = prefs.getInt("count", 1)
        return count == 0
    }

    fun incrementLaunchCount(context: Context?) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // From a fresh install, calls store 2, 3 and so on up to 9, and the ninth call stores 10 %
        // 10 = 0; after that, every tenth call lands on 0.
        val count = if (context != null) {
            (prefs.getInt("count", 1) + 1) % 10
        } else {
            0
        }
        prefs.edit().putInt("count", count).apply()
    }

    fun getWidgetType(context: Context, widgetId: Int): Int {
        try {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            // getAppWidgetInfo returns null for an unknown id, and the resulting exception is
            // caught, so the method then returns unknownWidgetType.
            val provider = appWidgetManager.getAppWidgetInfo(widgetId).provider
            val cls = provider.className

            // This asks whether the full WidgetFour class name contains the provider's class name,
            // and WidgetFour is checked before WidgetTwo.
            if (WidgetFour::class.java.name.contains(cls)) {
                return widgetFourType
            }

            if (WidgetTwo::class.java.name.contains(cls)) {
                return widgetTwoType
            }
        } catch (e: Exception) {
            // Stack traces are printed only when CurrencyFlags.logEnabled is set.
            if (CurrencyFlags.logEnabled) {
                e.printStackTrace()
            }
        }

        return unknownWidgetType
    }

    /**
     * The field defaults here are 0 and false; loadWidgetInfo replaces them with the store
     * defaults when keys are missing.
     */
    class WidgetInfo {
        var country: String? = null
        var currency: String? = null
        var bgColor: Int = 0
        var fgColor: Int = 0
        var darkIcon: Boolean = false
        var useTextColor: Boolean = false

        /**
         * True only when both country and currency are null or blank.
         */
        val isEmpty: Boolean
            get() = country.isNullOrBlank() && currency.isNullOrBlank()
    }
}
