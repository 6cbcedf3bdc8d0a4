/*
 * Provider for the widget_two layout, working the same way as WidgetFour. Every update path calls
 * BaseWidgetProvider.updateWidget with widget_two once for each placed widget. Because this layout
 * isn't widget_four, the USD ratio and percent views are never set for it.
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
class WidgetTwo : BaseWidgetProvider() {

    private val tag: String = WidgetTwo::class.java.simpleName

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray?) {
        appWidgetIds ?: return

        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            // System updates always redraw fully; the spinner-only partial path is reached only
            // through updateAll.
            updateWidget(context, appWidgetManager, appWidgetId, R.layout.widget_two, false)
        }
    }

    companion object {

        /**
         * A partialUpdate of true only shows each widget's spinner, while false redraws with
         * current data. An exception on one widget ends the loop for the rest and is swallowed.
         */
        fun updateAll(context: Context, partialUpdate: Boolean) {
            val thisWidget = ComponentName(context, WidgetTwo::class.java)
            try {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget) ?: return
                for (appWidgetId in appWidgetIds) {
                    updateWidget(context, appWidgetManager, appWidgetId, R.layout.widget_two, partialUpdate)
                }
            } catch (e: Exception) {
                if (CurrencyFlags.logEnabled)
                    e.printStackTrace()
            }
        }

        fun getWidgetCount(context: Context): Int {
            val thisWidget = ComponentName(context, WidgetTwo::class.java)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            try {
                val ids = appWidgetManager.getAppWidgetIds(thisWidget)
                // A null id array gives zero, and any exception also ends at the return of zero
                // below.
                return ids?.size ?: 0
            } catch (e: Exception) {
                if (CurrencyFlags.logEnabled)
                    e.printStackTrace()
            }

            return 0
        }
    }

}
