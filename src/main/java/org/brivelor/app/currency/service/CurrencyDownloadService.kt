/*
 * Handles two kinds of work on an IntentService queue, chosen by the intent action: a currency
 * refresh and a chart image download. The refresh marks both widget sizes as refreshing and parses
 * rates with a single parser. It then bulk-inserts them through the content provider and updates
 * saved times, notifications and the alarm before clearing the widget state. The graph path
 * fetches a chart image for a symbol and period, stores it as a file and reports the file name.
 * Both paths report through an optional ResultReceiver extra, with 2 for success and 3 for
 * failure; the refresh also sends 1 at start.
 */
package org.brivelor.app.currency.service

import android.app.IntentService
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.ResultReceiver
import android.util.Log
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.SettingsPrefs
import org.brivelor.app.currency.alarm.AlarmUtil
import org.brivelor.app.currency.alarm.ui.NotificationHelper
import org.brivelor.app.currency.appwidget.WidgetFour
import org.brivelor.app.currency.appwidget.WidgetTwo
import org.brivelor.app.currency.data.CurrencyDao
import org.brivelor.app.currency.data.CurrencyProvider
import org.brivelor.app.currency.data.parser.BaseParser
import org.brivelor.app.currency.data.parser.DaumParser
import org.brivelor.app.currency.util.CurrencyFormat
import org.brivelor.app.currency.util.FileHelper
import org.brivelor.app.network.HttpClient

class CurrencyDownloadService : IntentService("CurrencyDownloadService") {

    private val tag = CurrencyDownloadService::class.java.simpleName
    /**
     * One client per service instance is shared by both download paths.
     */
    private val httpClient = HttpClient()

    companion object {
        // Other classes can read this value but only this class can assign it. Intents carrying
        // this action start a currency refresh.
        var downloadAction = "org.brivelor.app.currency.download"
            private set

        private var graphUrlFormat = "http://chart.finance.daum.net/exchange/%s/%s-359176.png"
        private var graphAction = "org.brivelor.app.currency.download.graph"

        // The period fills the first slot and the code the second, the reverse of the parameter
        // order. For example, code X with period P produces a URL whose path has P in the segment
        // before X.
        private fun formatGraphUrl(code: String, period: String): String {
            return String.format(graphUrlFormat, period, code)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        // A null intent is ignored, and intents with any other action fall through without doing
        // work.
        if (intent == null)
            return

        val action = intent.action

        if (action == downloadAction) {
            val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")

            // 1. Update widget to reflect the refreshing state.
            WidgetFour.updateAll(this, true)
            WidgetTwo.updateAll(this, true)

            // 2. Update data
            downloadCurrency(receiver)

            // 3. Remove refreshing state on widget.
            WidgetFour.updateAll(this, false)
            WidgetTwo.updateAll(this, false)
        } else if (action == graphAction) {
            downloadGraph(intent)
        }
    }

    private fun downloadCurrency(receiver: ResultReceiver?) {
        if (CurrencyFlags.logEnabled) {
            Log.i(tag, "+ downloadCurrency")
        }

        var success = true

        // call on start parsing
        receiver?.send(1, Bundle.EMPTY)

        // 1. create parser
        val parser: BaseParser = DaumParser()

        // Exceptions anywhere from fetching through the bookkeeping after the insert are caught
        // below and become code 3.
        try {
            // 2. Get data and parse content using `parser`
            val currencies = parser.parse(httpClient)

            // 6. convert `List<CurrencyRate>` to `ContentValues[]`
            val values = currencies.map { it.toContentValues() }.toTypedArray()

            // 7. insert to database
            val parsedCount = contentResolver.bulkInsert(CurrencyProvider.currencyUri, values)

            // 8. check if provider had no inserted data
            if (parsedCount > 0) {
                // Date and time must both be non-null once rows were inserted. A null throws into
                // the catch, which reports failure after the rows are already stored.
                val logDate = parser.date!!
                val logTime = parser.time!!

                val notifyTime = AlarmUtil.isSameAlarmTime(this, logDate, logTime)
                val inactiveAlarm = AlarmUtil.isOffHours()
                val notificationEnabled = NotificationHelper.isAlarmEnabled(this)
                val existsActiveAlarm = CurrencyDao.instance.countActive(this, true) > 0

                if (CurrencyFlags.logEnabled) {
                    Log.i(tag, "Same report date  : $notifyTime")
                    Log.i(tag, "Is Inactive alarm : $inactiveAlarm")
                    Log.i(tag, "Is Notification enabled : $notificationEnabled")
                    Log.i(tag, "exist Active Alarm : $existsActiveAlarm")
                }

                // save the last update time and date
                SettingsPrefs.saveDate(this, logDate)
                SettingsPrefs.saveTime(this, logTime)
                SettingsPrefs.saveLong(this, "last_request", System.currentTimeMillis())
                if (CurrencyFlags.logEnabled) {
                    val longTimeStamp = SettingsPrefs.getLong(this, "last_request", 0L)
                    Log.i(tag, CurrencyFormat.formatTimestamp(longTimeStamp))
                }

                // NOTE 알람 대상인 유저만 체크한다.
                if (notificationEnabled && existsActiveAlarm && !notifyTime) {
                    // Notifies only when notifications are on, at least one active alarm exists,
                    // and isSameAlarmTime returned false.
                    NotificationHelper.notifyRateChanges(this, CurrencyDao.instance.getItemsGroupedByName(this))
                }
                // Runs after every refresh that inserted rows.
                AlarmUtil.configureAlarm(this)
            }
            if (CurrencyFlags.devModeEnabled) {
                // In developer mode, the full row count at the currency URI is logged beside the
                // count from bulkInsert.
                val cursor = contentResolver.query(CurrencyProvider.currencyUri, null, null, null, null)

                Log.i(tag, "Parsed : " + parsedCount + ", Inserted : " + cursor?.count)
                Log.i(tag, "Log date " + parser.date + " : " + parser.time)
                cursor?.close()
            }
        } catch (e: Exception) {
            if (CurrencyFlags.logEnabled) {
                e.printStackTrace()
            }
            success = false
        }

        // call on finish parsing
        val resultCode = if (success) 2 else 3
        receiver?.send(resultCode, Bundle.EMPTY)
    }

    /**
     * Downloads a chart only when force_refresh is set or the named file is missing. The finally
     * block sends the outcome, with the file name under the graph key, whenever a receiver was
     * given.
     */
    private fun downloadGraph(intent: Intent) {
        val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")
        val periods = resources.getStringArray(R.array.graph_periods)
        val symbol = intent.getStringExtra("symbol")
        val graphType = intent.getIntExtra("graph_type", 0)
        val reload = intent.getBooleanExtra("force_refresh", false)
        intent.getBooleanExtra("rotate", true)

        // The file name joins symbol and graph type. For example, symbol USD with type 2 gives
        // USD2.graph, so each symbol and period pair has its own file.
        val fileName = String.format("%s%d.graph", symbol, graphType)
        var result = false

        try {
            var bitmap: Bitmap? = null
            if (reload || !FileHelper.fileExists(this, fileName)) {
                // graphType indexes the graph_periods array; an index outside that array throws
                // and is caught as a failure.
                val graphUrl = formatGraphUrl(symbol, periods[graphType])

                if (CurrencyFlags.logEnabled) {
                    Log.d(tag, "Graph image url : $graphUrl")
                    Log.e(tag, "Local FIle name : $fileName")
                }
                val input = httpClient.getStream(graphUrl)
                if (input != null) {
                    try {
                        // A decode failure is swallowed and leaves bitmap null before the save.
                        bitmap = BitmapFactory.decodeStream(input)
                    } catch (e: Exception) {
                        if (CurrencyFlags.logEnabled) {
                            e.printStackTrace()
                        }
                    }
                    input.close()
                    val saved = FileHelper.saveBitmap(this, fileName, bitmap)
                    // success only when the saved file can be found again
                    if (saved && FileHelper.fileExists(this, fileName)) {
                        result = true
                    }
                    // The pixels are freed once the file is written, since only the file name is
                    // handed back.
                    bitmap?.recycle()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result = false
        } finally {
            // call after parsing data
            if (null != receiver) {
                val bundle = Bundle()
                bundle.putString("graph", fileName)
                receiver.send(if (result) 2 else 3, bundle)
            }
        }
    }
}
