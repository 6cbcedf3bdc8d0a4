/*
 * Runs a currency refresh as queued background work. It marks both widget sizes as refreshing,
 * downloads current rates, optionally merges a previous-rate difference into each rate, and
 * bulk-inserts the rows through the content provider. It then updates saved times, notification
 * and alarm state, and clears the refreshing state. Progress goes to an optional ResultReceiver
 * carried in the intent, with code 1 at start, 2 on success and 3 on failure.
 */
package org.brivelor.app.currency.service

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.app.JobIntentService
import android.util.Log
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.SettingsPrefs
import org.brivelor.app.currency.alarm.AlarmUtil
import org.brivelor.app.currency.alarm.ui.NotificationHelper
import org.brivelor.app.currency.appwidget.WidgetFour
import org.brivelor.app.currency.appwidget.WidgetSettingsStore
import org.brivelor.app.currency.appwidget.WidgetTwo
import org.brivelor.app.currency.data.CurrencyDao
import org.brivelor.app.currency.data.CurrencyProvider
import org.brivelor.app.currency.data.CurrencyRate
import org.brivelor.app.currency.data.parser.BaseParser
import org.brivelor.app.currency.data.parser.DaumDiffParser
import org.brivelor.app.currency.data.parser.DiffParserBase
import org.brivelor.app.currency.data.parser.KebParser
import org.brivelor.app.currency.data.parser.PreviousDayParser
import org.brivelor.app.currency.util.CurrencyFormat
import org.brivelor.app.network.HttpClient

class CurrencyDownloadJobService : JobIntentService() {

    companion object {
        private var tag = "CurrencyJobSvc"
        /**
         * Every enqueue uses this same id, as JobIntentService expects one fixed job id per
         * service class.
         */
        private var jobId = 1000

        fun enqueueWork(context: Context, receiver: ResultReceiver?) {
            if (CurrencyFlags.logEnabled) {
                Log.i(tag, "+ enqueueWork")
            }

            val work = Intent(context, CurrencyDownloadJobService::class.java).apply {
                action = CurrencyDownloadService.downloadAction
                // The receiver may be null. It travels as a Parcelable extra and is read back in
                // onHandleWork under the same key.
                putExtra("receiver", receiver)
            }

            enqueueWork(context, CurrencyDownloadJobService::class.java,
                    jobId, work)
        }
    }

    /**
     * The steps run in order on the worker thread. downloadCurrency catches exceptions thrown
     * inside its try block, so a failed download still lets the widgets leave the refreshing
     * state.
     */
    override fun onHandleWork(intent: Intent) {
        if (CurrencyFlags.logEnabled) {
            Log.i(tag, "+ onHandleWork")
        }

        val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")

        // 1. Update widget to reflect the refreshing state.
        WidgetFour.updateAll(this, true)
        WidgetTwo.updateAll(this, true)

        // 2. Update data
        downloadCurrency(receiver)

        // 3. Update settings
        WidgetSettingsStore.incrementLaunchCount(this)

        // 4. Remove refreshing state on widget.
        WidgetFour.updateAll(this, false)
        WidgetTwo.updateAll(this, false)
    }

    private fun downloadCurrency(receiver: ResultReceiver?) {
        if (CurrencyFlags.logEnabled) {
            Log.i(tag, "+ downloadCurrency")
        }

        var success = true

        // call on start parsing
        receiver?.send(1, Bundle.EMPTY)

        // 1. create parser
        val parser: BaseParser = KebParser()
        // With defaultEnabled, the diff comes from the previous day's cached or fetched rates for
        // the date KebParser reports. Otherwise another diff parser is used through its
        // two-argument parse.
        val diffParser: DiffParserBase = if (CurrencyFlags.defaultEnabled) {
            PreviousDayParser()
        } else {
            DaumDiffParser()
        }

        try {
            // 2. Get data and parse content using `parser`
            val httpClient = HttpClient()
            // With skipRateParsing nothing is parsed, so parser.date keeps whatever value it had and
            // PreviousDayParser may fall back to yesterday.
            val currencies = if (CurrencyFlags.skipRateParsing) {
                // ignore
                ArrayList<CurrencyRate>()
            } else {
                parser.parse(httpClient)
            }

            // 3. DiffParser
            val successDiff = if (CurrencyFlags.defaultEnabled) {
                diffParser.parse(this, httpClient, parser.date)
            } else {
                diffParser.parse(this, httpClient)
            }

            // 4. Merge with diff data
            if (successDiff) {
                for (c in currencies) {
                    // Rates whose code has no entry in diffs keep their diff fields unchanged.
                    val diffValue = diffParser.diffs[c.code] ?: continue
                    // Both values are measured against the earlier rate. For example, a standard
                    // of 1200 against a stored 1180 gives a diffValue of 20 and a diffPercent of
                    // about 1.69.
                    c.diffValue = c.standard - diffValue
                    c.diffPercent = c.diffValue / diffValue * 100
                }
            }

            // 5. convert `List<CurrencyRate>` to `ContentValues[]`
            val values = currencies.map { it.toContentValues() }.toTypedArray()

            // 6. insert to database
            val parsedCount = contentResolver.bulkInsert(CurrencyProvider.currencyUri, values)

            // 7. check if provider had no inserted data
            if (parsedCount > 0) {
                // The !! calls require the parser to have set date and time whenever rows were
                // inserted. A null throws into the catch below, and the run reports code 3 even
                // though the rows are already stored.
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
                // Stored as epoch milliseconds under the last_request key.
                SettingsPrefs.saveLong(this, "last_request", System.currentTimeMillis())
                if (CurrencyFlags.logEnabled) {
                    val longTimeStamp = SettingsPrefs.getLong(this, "last_request", 0L)
                    Log.i(tag, CurrencyFormat.formatTimestamp(longTimeStamp))
                }

                // NOTE 알람 대상인 유저만 체크한다.
                if (notificationEnabled && existsActiveAlarm && !notifyTime) {
                    // A notification is sent only when notifications are enabled, at least one
                    // active alarm row exists, and isSameAlarmTime returned false for this
                    // report's date and time.
                    NotificationHelper.notifyRateChanges(this, CurrencyDao.instance.getItemsGroupedByName(this))
                }
                // The alarm is reconfigured after every refresh that inserted rows, whether or not
                // a notification was shown.
                AlarmUtil.configureAlarm(this)
            }

            if (CurrencyFlags.devModeEnabled) {
                // In developer mode, the row count from a full query at the currency URI is logged
                // next to the count that bulkInsert reported.
                val cursor = contentResolver.query(CurrencyProvider.currencyUri, null, null, null, null)

                Log.i(tag, "Parsed : " + parsedCount + ", Inserted : " + cursor?.count)
                Log.i(tag, "Log date " + parser.date + " : " + parser.time)

                cursor?.close()
            }
        } catch (e: Exception) {
            if (CurrencyFlags.devModeEnabled) {
                e.printStackTrace()
            }
            success = false
        }

        // call on finish parsing
        val resultCode = if (success) 2 else 3
        // Code 2 means the whole try block finished. Any exception in parsing, merging, inserting
        // or the bookkeeping after the insert yields 3.
        receiver?.send(resultCode, Bundle.EMPTY)
    }
}
