/*
 * Downloads the Daum finance page and finds every run of twelve comma-separated quoted strings
 * with a regex. Each run is split by a TokenReader, and parseRow maps its values by position onto
 * a CurrencyRate. Rows that fail to parse, and rows whose country equals CurrencyRate.homeLabel,
 * are left out. The method then scans the whole body for the first HH:MM and YYYY.MM.DD text to
 * set the inherited time and date. If either is not found, that field keeps its earlier value.
 */
package org.brivelor.app.currency.data.parser

import android.util.Log
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.data.CurrencyRate
import org.brivelor.app.currency.util.LocaleFormatter
import org.brivelor.app.network.HttpClient
import org.brivelor.common.util.parseDoubleOr
import java.util.StringTokenizer
import java.util.regex.Pattern

/**
 * 다음 웹사이트 화폐 정보 파싱
 */
class DaumParser : BaseParser() {
    private val tag = DaumParser::class.java.simpleName

    val url: String
        get() {
            return "http://finance.daum.net/exchange/exchangeMain.daum"
        }

    override fun parse(httpHelper: HttpClient): List<CurrencyRate> {
        val body = httpHelper.getBody(url)
        val rates = mutableListOf<CurrencyRate>()
        val localeFormatter = LocaleFormatter()

        // find string javascript array pattern
        val pattern = Pattern.compile("(\"[^\"]+\",\\s*){11}(\"[^\"]+\"\\s*)")
        val matcher = pattern.matcher(body)
        while (matcher.find()) {
            val value: String = matcher.group()
            // Spaces, tabs and quotes are the delimiters, so the separating commas become
            // standalone "," tokens that nextValue skips.
            val tokenReader = TokenReader(value, " \t\"")

            if (CurrencyFlags.logEnabled) {
                Log.d(tag, value)
            }
            //// change data string to CurrencyRate object and add to list
            val rate = parseRow(tokenReader, localeFormatter)
            if (rate != null && rate.country != CurrencyRate.homeLabel) {
                rates.add(rate)
            }
        }

        // extract date and time format (HH:MM) (YYYY.MM.DD)
        val timePattern = Pattern.compile("\\d\\d:\\d\\d")
        val timeMatcher = timePattern.matcher(body)
        // Only the first match anywhere in the page is used. It is not tied to any particular rate
        // row.
        if (timeMatcher.find()) {
            time = timeMatcher.group()
        }
        val datePattern = Pattern.compile("\\d\\d\\d\\d\\.\\d\\d\\.\\d\\d")
        val dateMatcher = datePattern.matcher(body)
        if (dateMatcher.find()) {
            date = dateMatcher.group()
        }

        return rates
    }

    private fun parseRow(reader: TokenReader, formatter: LocaleFormatter): CurrencyRate? {
        val rate = CurrencyRate()

        try {
            // The order of nextValue calls fixes the column mapping. Positions 6 and 11 are read
            // only to advance, so removing either call would shift every later field.
            rate.country = reader.nextValue()   // [1]
            rate.code = reader.nextValue()      // [2]
            rate.currencyName = reader.nextValue()  // [3]
            rate.standard = reader.nextValue().parseDoubleOr(0.0)   // [4]
            rate.diffValue = reader.nextValue().parseDoubleOr(0.0) // [5]
            reader.nextValue()  // [6]
            rate.buy = reader.nextValue().parseDoubleOr(0.0)   // [7]
            rate.sell = reader.nextValue().parseDoubleOr(0.0)  // [8]
            rate.send = reader.nextValue().parseDoubleOr(0.0)  // [9]
            rate.receive = reader.nextValue().parseDoubleOr(0.0)   // [10]
            reader.nextValue()  // [11]
            rate.usdRatio = reader.nextValue().parseDoubleOr(0.0)  // [12]

            // With a diff of 2.3 on a standard of 1150, this gives 2.3 / 1150 * 100 = 0.2.
            rate.diffPercent = changePercent(rate.diffValue, rate.standard)
        } catch (e: Exception) {
            if (CurrencyFlags.logEnabled) e.printStackTrace()

            return null
        }
        return rate
    }

    // 변동률(%) = value / standard * 100
    fun changePercent(value: Double?, standard: Double?): Double {
        if (value == null || standard == null) return 0.0
        // This is Double division, so a standard of 0.0 does not throw. It yields Infinity, or NaN
        // when the value is also 0.0.
        return value / standard * 100
    }

    class TokenReader(data: String, delimiter: String) {
        private val tokenizer = StringTokenizer(data, delimiter)

        fun nextValue(): String? {
            // Skipped "," tokens are consumed by the recursive call, so the caller always receives
            // the next real value.
            if (tokenizer.hasMoreTokens()) {
                val value = tokenizer.nextToken()
                // A token that is only "," is skipped. Commas inside a value are thousands
                // separators and are dropped, so "1,234.50" turns into "1234.50".
                return when {
                    ",".equals(value) -> nextValue()
                    else -> value.replace(",", "")
                }
            }
            // Once the tokens are exhausted, every later call returns null.
            return null
        }
    }
}
