/*
 * Models a stored expression row that links a from symbol and a to symbol with an expression and
 * its value, plus the provider row id. toContentValues turns the four text fields into insert
 * values for CurrencyDao, and the nested mapper reads them back from a cursor along with the row
 * id. Both use the column names kept in the companion.
 */
package org.brivelor.app.currency.data

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns

/**
 * A row id of -1 marks an object not read from storage; toContentValues leaves the id out, so
 * inserts carry no id column.
 */
class ExpressionInfo(
        private var fromSymbol: String?,
        private var toSymbol: String?,
        private var expression: String?,
        private var value: String?,
        private var rowId: Long = -1L): BaseColumns {

    companion object {
        val mapper = ExpressionInfoMapper()
        private val TAG = "[Expression]"
        private var fromSymbolColumn = "from_symbol"
        private var toSymbolColumn = "to_symbol"
        private var expressionColumn = "expression"
        private var valueColumn = "value"
    }

    fun setFromSymbol(fromSymbol: String?) {
        this.fromSymbol = fromSymbol
    }

    fun setToSymbol(toSymbol: String?) {
        this.toSymbol = toSymbol
    }

    fun setExpression(expression: String?) {
        this.expression = expression
    }

    fun setValue(value: String?) {
        this.value = value
    }

    fun setRowId(rowId: Long) {
        this.rowId = rowId
    }

    fun getFromSymbol() = fromSymbol

    fun getToSymbol() = toSymbol

    fun getExpression() = expression

    fun getValue() = value

    fun getRowId() = rowId

    /**
     * True only when all four text fields hold a non-whitespace character; for example, a value of
     * "  " makes it false.
     */
    fun isComplete() =
            !(fromSymbol.isNullOrBlank() || toSymbol.isNullOrBlank() ||
                    expression.isNullOrBlank() || value.isNullOrBlank())

    fun toContentValues(): ContentValues {
        val cv = ContentValues()
        cv.put(ExpressionInfo.fromSymbolColumn, fromSymbol)
        cv.put(ExpressionInfo.toSymbolColumn, toSymbol)
        cv.put(ExpressionInfo.expressionColumn, expression)
        cv.put(ExpressionInfo.valueColumn, value)
        return cv
    }

    class ExpressionInfoMapper {

        fun getFromSymbolColumn() = fromSymbolColumn

        fun getToSymbolColumn() = toSymbolColumn

        fun getExpressionColumn() = expressionColumn

        fun getValueColumn() = valueColumn

        /**
         * A null cursor is not rejected: every read yields null, giving an object with row id -1
         * and all fields null. Any exception during the reads returns null.
         */
        fun fromCursor(cursor: Cursor?): ExpressionInfo? {
            val info = ExpressionInfo(null, null, null, null, -1L)
            try {
                info.setRowId(cursor?.getLong(cursor.getColumnIndex(BaseColumns._ID)) ?: -1L)
                info.setFromSymbol(cursor?.getString(cursor.getColumnIndex(getFromSymbolColumn())))
                info.setToSymbol(cursor?.getString(cursor.getColumnIndex(getToSymbolColumn())))
                info.setExpression(cursor?.getString(cursor.getColumnIndex(getExpressionColumn())))
                info.setValue(cursor?.getString(cursor.getColumnIndex(getValueColumn())))
            } catch (ex: Exception) {
                return null
            }
            return info
        }

    }
}
