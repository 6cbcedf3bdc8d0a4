/*
 * Models one currency's rates as a row of a local table. fromCursor reads a row into an object,
 * toContentValues turns one back into column values, and the companion holds the column names and
 * projections both rely on. Rate kinds (standard, buy, sell, send, receive) are reached by index
 * through getRateByIndex, with standard as the fallback. getUnitScale tells callers whether a
 * code's rates cover 100 units instead of one.
 */
package org.brivelor.app.currency.data

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import org.brivelor.app.currency.CurrencyFlags

class CurrencyRate {
    /**
     * -1 marks an object not read from the table; toContentValues never writes the id, so it comes
     * only from a cursor.
     */
    var id = -1L
    /**
     * fromCursor never reads the flag column, so objects built from a cursor keep -1 here.
     */
    var flagResource = -1
    var code: String? = null
    var currencyName: String? = null
    var country: String? = null
    var standard = 0.0
    var buy = 0.0
    var sell = 0.0
    var send = 0.0
    var receive = 0.0
    var diffValue = 0.0
    var diffPercent = 0.0
    var usdRatio = 0.0

    /**
     * Writes every column of allColumns except the id.
     */
    fun toContentValues(): ContentValues {
        val values = ContentValues()

        values.put(flagColumn, flagResource)
        values.put(countryColumn, country)
        values.put(symbolColumn, code)
        values.put(nameColumn, currencyName)

        values.put(standardColumn, standard)
        values.put(sellColumn, sell)
        values.put(buyColumn, buy)
        values.put(sendColumn, send)
        values.put(receiveColumn, receive)

        values.put(diffValueColumn, diffValue)
        values.put(diffPercentColumn, diffPercent)
        values.put(usdRatioColumn, usdRatio)
        return values
    }

    // JPY, IDR and VND rates are quoted per 100 units
    fun getUnitScale(): Double {
        // Matching is by substring, so "JPY 100" also gives 100.0; a null or empty code gives 1.0,
        // as does "USD".
        return if (TextUtils.isEmpty(code) || !(code!!.contains("JPY") || code!!.contains("IDR") || code!!.contains("VND"))) 1.0 else 100.0
    }

    fun hasCode(): Boolean {
        return !TextUtils.isEmpty(code)
    }

    /**
     * Sets the five rate kinds to 1.0; diffValue, diffPercent and usdRatio keep their values.
     */
    fun resetRates() {
        standard = defaultRate
        buy = defaultRate
        sell = defaultRate
        send = defaultRate
        receive = defaultRate
    }

    /**
     * Indices are compared in order, so if the mutable indices were set to equal values the
     * earliest branch wins; any unmatched index, such as 7, returns standard.
     */
    fun getRateByIndex(index: Int): Double {
        return if (index == STANDARD_INDEX) {
            standard
        } else if (index == buyIndex) {
            buy
        } else if (index == sellIndex) {
            sell
        } else if (index == sendIndex) {
            send
        } else if (index == receiveIndex) {
            receive
        } else {
            standard
        }
    }

    companion object {
        const val columnCount: Int = 5
        const val unsetRate: Double = -1000000.0
        const val reportDateColumn: String = "report_date"
        const val reportTimeColumn: String = "report_time"
        const val STANDARD_INDEX: Int = 0
        /**
         * Unlike STANDARD_INDEX these are vars, and getRateByIndex reads their current values on
         * each call.
         */
        var buyIndex: Int = 1
        var sellIndex: Int = 2
        var sendIndex: Int = 3
        var receiveIndex: Int = 4
        const val defaultRate: Double = 1.0

        /**
         * The lazy arrays are created once and shared by every caller, whereas allColumns builds a
         * new array on each access.
         */
        val baseColumns: Array<String> by lazy { arrayOf(idColumn, flagColumn, countryColumn, symbolColumn, nameColumn) }

        val summaryColumns: Array<String> by lazy { arrayOf(idColumn, flagColumn, countryColumn, symbolColumn, nameColumn, standardColumn, diffValueColumn, diffPercentColumn, usdRatioColumn) }

        val allColumns: Array<String>
            get() = arrayOf(idColumn, flagColumn, countryColumn, symbolColumn, nameColumn, standardColumn, sellColumn, buyColumn, sendColumn, receiveColumn, diffValueColumn, diffPercentColumn, usdRatioColumn)

        const val standardColumn: String = "standard"
        const val sellColumn: String = "sell"
        const val buyColumn: String = "buy"
        const val sendColumn: String = "send"
        const val receiveColumn: String = "receive"
        const val diffValueColumn: String = "diff_value"
        const val diffPercentColumn: String = "diff_percent"
        const val usdRatioColumn: String = "usd_ratio"
        const val idColumn: String = "_id"
        const val flagColumn: String = "flag"
        const val countryColumn: String = "country"
        const val symbolColumn: String = "currency_symbol"
        const val nameColumn: String = "currency_name"

        const val homeLabel: String = "대한민국"

        /**
         * Reads the cursor's current row without moving it, so the caller must position it first.
         * Every column of allColumns except flag is read. Any exception during the reads returns
         * null instead of a partly filled object.
         */
        fun fromCursor(cursor: Cursor?): CurrencyRate? {
            if (cursor == null) return null
            val cr = CurrencyRate()
            try {
                cr.id = cursor.getLong(cursor.getColumnIndex(idColumn))
                cr.currencyName = cursor.getString(cursor.getColumnIndex(nameColumn))
                cr.code = cursor.getString(cursor.getColumnIndex(symbolColumn))
                cr.country = cursor.getString(cursor.getColumnIndex(countryColumn))
                cr.standard = cursor.getDouble(cursor.getColumnIndex(standardColumn))
                cr.sell = cursor.getDouble(cursor.getColumnIndex(sellColumn))
                cr.buy = cursor.getDouble(cursor.getColumnIndex(buyColumn))
                cr.send = cursor.getDouble(cursor.getColumnIndex(sendColumn))
                cr.receive = cursor.getDouble(cursor.getColumnIndex(receiveColumn))
                cr.diffValue = cursor.getDouble(cursor.getColumnIndex(diffValueColumn))
                cr.diffPercent = cursor.getDouble(cursor.getColumnIndex(diffPercentColumn))
                cr.usdRatio = cursor.getDouble(cursor.getColumnIndex(usdRatioColumn))
            } catch (ex: Exception) {
                // Printing the stack trace depends on CurrencyFlags.logEnabled; null is returned
                // either way.
                if (CurrencyFlags.logEnabled)
                    ex.printStackTrace()
                return null
            }
            return cr
        }
    }
}
