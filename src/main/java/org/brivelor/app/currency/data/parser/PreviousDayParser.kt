/*
 * Finds the day before a given rate date, loads that day's rates from a local cache or, on a miss,
 * over HTTP, and records each currency's standard rate in the inherited diffs map keyed by symbol.
 * parse runs these steps in order: previousDate, buildUrl, cache read, network fetch with a cache
 * write, then filling diffs.
 */
package org.brivelor.app.currency.data.parser

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.network.HttpClient
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PreviousDayParser : DiffParserBase() {
    companion object {
        /**
         * previousDate uses this one format both to parse its input and to format its result, so
         * the returned string has the same shape as the input.
         */
        private val dateFormat = SimpleDateFormat("yyyy.M.dd", Locale.KOREA)
    }

    fun buildUrl(date: String?): String {
        return "http://rates.example/currency/" + date + ".json"
    }

    /**
     * A null or unparsable date throws, is caught, and the current time is used instead, so the
     * result is one day before either the input or today. Adding -1 to DAY_OF_YEAR carries back
     * across month and year boundaries.
     */
    private fun previousDate(date: String?): String {
        var calendar: Calendar
        try {
            calendar = Calendar.getInstance().apply {
                time = dateFormat.parse(date)
            }
        } catch (e: Exception) {
            if (CurrencyFlags.devModeEnabled) {
                e.printStackTrace()
            }
            calendar = Calendar.getInstance()
        }

        calendar.add(Calendar.DAY_OF_YEAR, -1)
        return dateFormat.format(calendar.time)
    }

    override fun parse(context: Context, httpHelper: HttpClient, date: String?): Boolean {
        // 1. Create URL
        val prevDate = previousDate(date)
        val requestUrl = buildUrl(prevDate)

        // 2. read from file
        var dayCurrency: DayCurrency? = CurrencyCache.read(context, prevDate)
        // A missing cache entry and an entry with no currencies both lead to a network fetch.
        if (dayCurrency == null || dayCurrency.currencies.isEmpty()) {
            if (CurrencyFlags.devModeEnabled) {
                Log.e("[PreviousDayParser]", "Request Http resource")
            }
            try {
                val content = httpHelper.getBody(requestUrl)
                // body 로부터 json 객체를 생성합니다.
                val gson = Gson()
                dayCurrency = gson.fromJson(content, DayCurrency::class.java)
                // The raw body is cached only after Gson parsed it without throwing. It is keyed
                // by the previous-date string, so later runs for the same day read the cache.
                CurrencyCache.write(context, prevDate, content)
            } catch (e: Exception) {
                if (CurrencyFlags.devModeEnabled) {
                    e.printStackTrace()
                }
                // Any fetch, parse or cache-write failure leaves nothing to merge and makes parse
                // return false.
                dayCurrency = null
            }
        } else {
            if (CurrencyFlags.devModeEnabled) {
                Log.e("[PreviousDayParser]", "Currency is loaded from file")
            }
        }

        if (dayCurrency != null) {
            for (currency in dayCurrency.currencies) {
                diffs.put(currency.symbol, currency.standard)
            }
        }

        // True only when at least one currency was loaded; callers merge diffs only in that case.
        return dayCurrency != null && !dayCurrency.currencies.isEmpty()
    }
}
