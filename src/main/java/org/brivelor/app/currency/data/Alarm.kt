/*
 * Holds one price alarm row and converts it to and from the alarm table's columns. toContentValues
 * builds the values used for inserts and updates, and fromCursor reads a cursor's current row back
 * into an object. The companion's column names are shared by both directions and by the table
 * definition in DatabaseHelper.
 */
package org.brivelor.app.currency.data

import android.content.ContentValues
import android.database.Cursor
import org.brivelor.app.currency.CurrencyFlags

class Alarm {
    var id: Long = -1
    var symbol: String? = null
    var price: Double = 0.0
    var isAbove: Boolean = false
    var enable: Boolean = false

    /**
     * The id is not put, so an insert lets the table assign a fresh _id.
     */
    fun toContentValues(): ContentValues {
        var values = ContentValues()
        values.put(getSymbolColumn(), symbol)
        // Booleans are stored as 1 or 0, and fromCursor reads any value above 0 as true.
        values.put(getEnableColumn(), if(enable) 1 else 0)
        values.put(getIsAboveColumn(), if(isAbove) 1 else 0)
        values.put(getPriceColumn(), price)
        return values
    }

    companion object {
        private const val idColumn = "_id"
        private const val symbolColumn = "currency_symbol"
        private const val isAboveColumn = "is_above"
        private const val priceColumn = "price"
        private const val enableColumn = "enable"

        fun getIdColumn() = idColumn
        fun getSymbolColumn() = symbolColumn
        fun getIsAboveColumn() = isAboveColumn
        fun getPriceColumn() = priceColumn
        fun getEnableColumn() = enableColumn

        /**
         * Reads the row at the cursor's current position, so the caller must have moved it onto a
         * row. Returns null for a null cursor, and also when any column read throws, for example
         * when a column is missing and its index is -1.
         */
        fun fromCursor(cursor: Cursor?): Alarm? {
            cursor ?: return null
            var alarm: Alarm? = Alarm()
            try {
                alarm?.id = cursor?.getLong(cursor.getColumnIndex(getIdColumn())) ?: -1
                alarm?.enable = (cursor?.getInt(cursor.getColumnIndex(getEnableColumn())) ?: 0) > 0
                alarm?.isAbove = (cursor?.getInt(cursor.getColumnIndex(getIsAboveColumn())) ?: 0) > 0
                alarm?.symbol = cursor?.getString(cursor.getColumnIndex(getSymbolColumn()))
                alarm?.price = cursor?.getDouble(cursor.getColumnIndex(getPriceColumn())) ?: 0.0
            } catch (e: Exception) {
                if (CurrencyFlags.logEnabled)
                    e.printStackTrace()
                alarm = null
            }
            return alarm
        }
    }
}
