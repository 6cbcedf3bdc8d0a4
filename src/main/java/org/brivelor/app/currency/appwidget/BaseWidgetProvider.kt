/*
 * Draws and wires the home-screen currency widgets. The WidgetFour and WidgetTwo providers and the
 * settings screen all go through updateWidget. It reads a widget's saved settings from
 * WidgetSettingsStore, looks up the chosen currency through CurrencyDao, and pushes a single
 * RemoteViews to AppWidgetManager. A full update fills that RemoteViews in a fixed order: click
 * intents, then text and flag, then colors, then icons, and only after that hands it over. A
 * partial update just shows the progress spinner. The provider's own callbacks only log, except
 * onDeleted, which drops stored settings and may turn off the refresh alarm.
 */
package org.brivelor.app.currency.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import com.squareup.picasso.Picasso

import java.io.File

import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.SettingsPrefs
import org.brivelor.app.currency.alarm.AlarmReceiver
import org.brivelor.app.currency.alarm.AlarmUtil
import org.brivelor.app.currency.data.CurrencyDao
import org.brivelor.app.currency.data.CurrencyLookup
import org.brivelor.app.currency.data.CurrencyRate
import org.brivelor.app.currency.service.CurrencyDownloadJobService
import org.brivelor.app.currency.service.CurrencyDownloadService
import org.brivelor.app.currency.ui.MainActivity
import org.brivelor.app.currency.ui.detail.DetailActivity
import org.brivelor.app.currency.util.CurrencyFormat
import org.brivelor.app.device.AppVersion

/**
 * Implementation of App Widget functionality.
 */
open class BaseWidgetProvider : AppWidgetProvider() {

    override fun onDeleted(context: Context, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        if (CurrencyFlags.logEnabled)
            Log.i(TAG, "+ onDeleted")

        appWidgetIds ?: return

        // Every deleted widget's stored settings are cleared before the alarm check below, so that
        // check runs against a store that no longer holds them.
        for (appWidgetId in appWidgetIds) {
            WidgetSettingsStore.clearWidget(context, appWidgetId)
        }

        if (AlarmUtil.shouldDisableAlarm(context)) {
            AlarmUtil.disableAlarm(context)
        }
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        if (CurrencyFlags.logEnabled)
            Log.i(TAG, "+ onDisabled")
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        if (CurrencyFlags.logEnabled)
            Log.i(TAG, "onEnabled")
    }

    companion object {

        private val TAG = BaseWidgetProvider::class.java.simpleName

        /**
         * Builds one widget's views from its stored settings. With update true it only turns on
         * the progress spinner and returns. With update false it redraws the whole widget. It
         * returns without touching the widget when the id is invalid, when the settings are
         * missing or empty, or when the currency can't be found or has no code.
         */
        fun updateWidget(context: Context, appWidgetManager: AppWidgetManager,
                         appWidgetId: Int, widgetLayoutResId: Int, update: Boolean) {
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                if (CurrencyFlags.logEnabled)
                    Log.i(TAG, "Invalid widget id")
                return
            }

            // Load the widget's saved settings
            val widgetInfo = WidgetSettingsStore.loadWidgetInfo(context, appWidgetId)
            if (widgetInfo == null || widgetInfo.isEmpty) {
                if (CurrencyFlags.logEnabled)
                    Log.i(TAG, "Widget info is null or invalid")
                return
            }

            val views = RemoteViews(context.packageName, widgetLayoutResId)
            if (update) {
                views.setViewVisibility(R.id.progress, View.VISIBLE)
                // partiallyUpdateAppWidget merges this change into what the widget already shows,
                // so the rates, colors and click targets stay. A full updateAppWidget with only
                // this change would replace them.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views)
                if (CurrencyFlags.logEnabled)
                    Log.i(TAG, "Partially update AppWidget")

                return
            }

            if (CurrencyFlags.logEnabled)
                Log.i(TAG, "Full update AppWidget")

            val currency = CurrencyDao.instance.findByName(context, widgetInfo.currency)
            if (currency == null || !currency.hasCode()) {
                if (CurrencyFlags.logEnabled)
                    Log.i(TAG, "Currency Info is invalid")
                return
            }

            // Only the widget_four layout has the USD ratio and percent views, so this flag guards
            // every access to them in the helpers below.
            val isWidgetFour = widgetLayoutResId == R.layout.widget_four

            // add interaction with the views
            bindClickIntents(context, appWidgetId, views, currency)

            // update data
            bindCurrencyViews(context, views, currency, appWidgetId, isWidgetFour)

            applyColors(currency, views, widgetInfo, isWidgetFour)

            setIconResources(views, widgetInfo.darkIcon)

            // hide progress
            views.setViewVisibility(R.id.progress, if (!update) View.INVISIBLE else View.VISIBLE)

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        /**
         * Fills the flag and text views. The code!! relies on the hasCode check in updateWidget.
         * For example, a usdRatio of 1.23456 shows as "USD 1.2346", and a diffPercent of -0.456
         * shows as "0.46%". The sign is dropped, and the direction is shown only by the color set
         * in applyColors. String.format uses the default locale, so the decimal separator follows
         * the device.
         */
        private fun bindCurrencyViews(context: Context, views: RemoteViews, currency: CurrencyRate, appWidgetId: Int, isWidgetFour: Boolean) {
            loadFlag(context, views, R.id.flag_from, appWidgetId, currency.code!!)
            views.setTextViewText(R.id.country_name, CurrencyLookup.getCountryName(context, currency.code))
            views.setTextViewText(R.id.currency_name, currency.code)
            views.setTextViewText(R.id.currency_value, CurrencyFormat.formatCurrency(currency.standard))
            views.setTextViewText(R.id.currency_change, CurrencyFormat.formatCurrency(currency.diffValue))
            if (isWidgetFour) {
                views.setTextViewText(R.id.currency_vs_usd, String.format("USD %.4f", currency.usdRatio))
                views.setTextViewText(R.id.currency_percent, String.format("%.2f%%", Math.abs(currency.diffPercent)))
            }

            // The date line shows the time and short date read from SettingsPrefs, not any date
            // from the currency record.
            views.setTextViewText(R.id.date, String.format("%s / %s", SettingsPrefs.getTime(context), SettingsPrefs.getShortDate(context)))

            // In dev mode the last_request timestamp is shown as well, with 0 as its default.
            // Outside dev mode, request_date keeps whatever visibility the layout gives it.
            if (CurrencyFlags.devModeEnabled) {
                views.setViewVisibility(R.id.request_date, View.VISIBLE)
                views.setTextViewText(R.id.request_date, CurrencyFormat.formatTimestamp(SettingsPrefs.getLong(context, "last_request", 0L)))
            }
        }

        /**
         * The background and main texts always take the chosen colors. If useTextColor is set, the
         * change value and the widget_four extras also use the foreground color. Otherwise the
         * change and percent get a fixed color by sign: a diffValue of -0.5 takes the down color,
         * while 0 or above takes the up color. In that case currency_vs_usd keeps the layout's own
         * color.
         */
        private fun applyColors(currency: CurrencyRate, views: RemoteViews, widgetInfo: WidgetSettingsStore.WidgetInfo, isWidgetFour: Boolean) {
            views.setInt(R.id.root, "setBackgroundColor", widgetInfo.bgColor)
            views.setTextColor(R.id.country_name, widgetInfo.fgColor)
            views.setTextColor(R.id.currency_value, widgetInfo.fgColor)
            views.setTextColor(R.id.date, widgetInfo.fgColor)
            views.setTextColor(R.id.currency_name, widgetInfo.fgColor)

            if (widgetInfo.useTextColor) {
                views.setTextColor(R.id.currency_change, widgetInfo.fgColor)
                if (isWidgetFour) {
                    views.setTextColor(R.id.currency_percent, widgetInfo.fgColor)
                    views.setTextColor(R.id.currency_vs_usd, widgetInfo.fgColor)
                }
            } else {
                if (currency.diffValue < 0) {
                    // currency is down
                    val color = 0xFF0097A7.toInt()
                    views.setTextColor(R.id.currency_change, color)
                    if (isWidgetFour)
                        views.setTextColor(R.id.currency_percent, color)
                } else {
                    // currency is up
                    val color = 0xFFD01716.toInt()
                    views.setTextColor(R.id.currency_change, color)
                    if (isWidgetFour)
                        views.setTextColor(R.id.currency_percent, color)
                }
            }
        }

        /**
         * Gives each button its PendingIntent. The activity intents use appWidgetId as the request
         * code, so each widget keeps its own. FLAG_CANCEL_CURRENT replaces any earlier matching
         * intent, so the extras always carry the current id and symbol.
         */
        private fun bindClickIntents(context: Context, appWidgetId: Int, views: RemoteViews, currency: CurrencyRate) {
            // add interaction with the views
            val detailsIntent = Intent(context, DetailActivity::class.java)
            detailsIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            detailsIntent.putExtra("symbol", currency.code)
            detailsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            views.setOnClickPendingIntent(R.id.currency_value, PendingIntent.getActivity(context, appWidgetId, detailsIntent, PendingIntent.FLAG_CANCEL_CURRENT))

            val settingsIntent = Intent(context, WidgetSettingsActivity::class.java)
            settingsIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            views.setOnClickPendingIntent(R.id.settings, PendingIntent.getActivity(context, appWidgetId, settingsIntent, PendingIntent.FLAG_CANCEL_CURRENT))

            val mainIntent = Intent(context, MainActivity::class.java)
            mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            mainIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            views.setOnClickPendingIntent(R.id.list, PendingIntent.getActivity(context, appWidgetId, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT))

            val refreshPendingIntent: PendingIntent
            // When WidgetSettingsStore.isRatingDue holds, the refresh button opens MainActivity
            // with from_widget set instead of starting a download.
            if (WidgetSettingsStore.isRatingDue(context)) {
                // open app instead
                val activityIntent = Intent(context, MainActivity::class.java)
                activityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                // The action keeps it apart from the list button's intent, which FLAG_CANCEL_CURRENT
                // would otherwise cancel.
                activityIntent.action = CurrencyDownloadService.downloadAction
                activityIntent.putExtra("from_widget", true)
                activityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                refreshPendingIntent = PendingIntent.getActivity(context, appWidgetId, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT)
            } else if (AppVersion.isAfterApi24) {
                // When AppVersion.isAfterApi24 holds, refresh sends a broadcast to AlarmReceiver.
                // It uses the fixed request code 1234 with FLAG_UPDATE_CURRENT, so every widget
                // shares one PendingIntent and no widget id is attached.
                val broadcastIntent = Intent(context, AlarmReceiver::class.java)
                broadcastIntent.action = CurrencyDownloadService.downloadAction
                broadcastIntent.putExtra("from_widget", true)
                refreshPendingIntent = PendingIntent.getBroadcast(context, 1234, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            } else {
                // Otherwise refresh starts CurrencyDownloadJobService directly, with one request
                // code per widget.
                val serviceIntent = Intent(context, CurrencyDownloadJobService::class.java)
                serviceIntent.action = CurrencyDownloadService.downloadAction
                serviceIntent.putExtra("from_widget", true)
                refreshPendingIntent = PendingIntent.getService(context, appWidgetId, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT)
            }

            views.setOnClickPendingIntent(R.id.refresh, refreshPendingIntent)
        }

        // drawable resource ids of the refresh, list and settings icons
        private fun setIconResources(views: RemoteViews, isDarkIcon: Boolean) {
            views.setImageViewResource(R.id.refresh, if (isDarkIcon) R.drawable.ic_widget_refresh_dark else R.drawable.ic_widget_refresh_light)
            views.setImageViewResource(R.id.list, if (isDarkIcon) R.drawable.ic_widget_list_dark else R.drawable.ic_widget_list_light)
            views.setImageViewResource(R.id.settings, if (isDarkIcon) R.drawable.ic_widget_settings_dark else R.drawable.ic_widget_settings_light)
        }

        /**
         * Sets the flag image for flagName, which is the currency code. Under
         * AppVersion.isBeforeApi21, Picasso reads a file of that name from the app's files
         * directory and fills the view later, updating only this widget id when the load finishes.
         * Otherwise the flag comes from a drawable looked up through CurrencyLookup. Any exception
         * is swallowed and printed only when logging is on, and the view keeps whatever image it
         * already had.
         */
        private fun loadFlag(context: Context, views: RemoteViews, viewId: Int, appWidgetId: Int, flagName: String) {
            try {
                if (AppVersion.isBeforeApi21) {
                    // before API 21, load the flag image file from internal storage
                    val built = Picasso.get()
                    built.load(File(context.filesDir, flagName))
                            .into(views, viewId, intArrayOf(appWidgetId))
                } else {
                    views.setImageViewResource(viewId, CurrencyLookup.getFlagResource(flagName))
                }
            } catch (e: Exception) {
                if (CurrencyFlags.logEnabled)
                    e.printStackTrace()
            }
        }
    }
}
