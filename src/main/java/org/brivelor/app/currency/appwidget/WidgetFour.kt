/*
 * Provider for the widget_four layout. Each system update and each updateAll call runs
 * BaseWidgetProvider.updateWidget once for every placed widget of this class, and getWidgetCount
 * reports how many are placed.
 */
package org.brivelor.app.currency.appwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context

import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R

/**
 * Implementation of App Widget functionality.
 */
class WidgetFour : BaseWidgetProvider() {

    private val tag: String = WidgetFour::class.java.simpleName

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray?) {
        appWidgetIds ?: return

        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            // System updates always redraw fully; only updateAll can ask for the spinner-only
            // partial path.
            updateWidget(context, appWidgetManager, appWidgetId, R.layout.widget_four, false)
        }
    }

    companion object {

        /**
         * With partialUpdate true this only shows each widget's progress spinner; with false it
         * redraws them with current data. An exception on one widget stops the loop for the
         * remaining ones and is swallowed.
         */
        fun updateAll(context: Context, partialUpdate: Boolean) {
            val thisWidget = ComponentName(context, WidgetFour::class.java)
            try {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget) ?: return
                for (appWidgetId in appWidgetIds) {
                    updateWidget(context, appWidgetManager, appWidgetId, R.layout.widget_four, partialUpdate)
                }
            } catch (e: Exception) {
                if (CurrencyFlags.logEnabled)
                    e.printStackTrace()
            }
        }

        fun getWidgetCount(context: Context): Int {
            val thisWidget = ComponentName(context, WidgetFour::class.java)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            try {
                val ids = appWidgetManager.getAppWidgetIds(thisWidget)
                // A null id array counts as zero, and so does any exception, which falls through
                // to the return below.
                return ids?.size ?: 0
            } catch (e: Exception) {
                if (CurrencyFlags.logEnabled)
                    e.printStackTrace()
            }

            return 0
        }
    }

}
