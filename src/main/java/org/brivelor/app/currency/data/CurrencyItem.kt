/*
 * Holds one notification row, made of a name, a purchase price, a sale price and an active flag,
 * built from a cursor by the nested mapper that CurrencyDao uses when grouping rows by name.
 */
package org.brivelor.app.currency.data

import android.database.Cursor
import org.brivelor.app.currency.CurrencyFlags

class CurrencyItem {

    companion object {
        val mapper = CurrencyItemMapper()
    }

    private var name: String? = null
    private var purchasePrice: Double = 0.0
    private var salePrice: Double = 0.0
    private var active: Boolean = true

    fun getName(): String? {
        return name
    }

    fun setName(name: String?) {
        this.name = name
    }

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun setPurchasePrice(price: Double) {
        this.purchasePrice = price
    }

    fun getPurchasePrice(): Double = this.purchasePrice

    fun setSalePrice(price: Double) {
        this.salePrice = price
    }

    fun getSalePrice(): Double = this.salePrice

    fun isActive(): Boolean {
        return active
    }

    override fun toString(): String {
        return "$name (P : ${purchasePrice}, S: $salePrice, A: $active"
    }
    class CurrencyItemMapper {
        /**
         * Returns null for a null cursor or any failed column read, so callers skip the row rather
         * than get a half-filled item. Active is true when the alarm's is-above column holds a
         * value above zero; the sale price is read from the rate's standard column and the
         * purchase price from the alarm's price column.
         */
        fun fromCursor(cursor: Cursor?): CurrencyItem? {
            cursor ?: return null
            val ci = CurrencyItem()
            try {
                ci.setName(cursor.getString(cursor.getColumnIndex(CurrencyRate.symbolColumn)))
                ci.setActive(
                        cursor.getInt(cursor.getColumnIndex(Alarm.getIsAboveColumn())) > 0
                )
                ci.setSalePrice(cursor.getDouble(cursor.getColumnIndex(CurrencyRate.standardColumn)))
                ci.setPurchasePrice(cursor.getDouble(cursor.getColumnIndex(Alarm.getPriceColumn())))
            } catch (ex: Exception) {
                if (CurrencyFlags.logEnabled)
                    ex.printStackTrace()
                return null
            }
            return ci
        }
    }
}
