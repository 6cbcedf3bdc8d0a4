/*
 * Wraps content-resolver reads and writes for currency rates, alarms, notification rows and stored
 * expressions behind one shared instance. Each keyed lookup builds a "column=?" selection with the
 * id or symbol as its argument, maps the first row or every row through the model's mapper, and
 * closes the cursor itself. Rate lookups fall back to one shared CurrencyRate kept in the
 * companion, so findByName never returns null.
 */
package org.brivelor.app.currency.data

import android.content.ContentValues
import android.content.Context
import android.provider.BaseColumns
import org.brivelor.app.currency.CurrencyFlags

class CurrencyDao private constructor() {

    companion object {
        val instance = CurrencyDao()
        private val TAG = "[CurrencyDao]"

        // Default rates returned when no stored row matches a lookup
        private var fallback = CurrencyRate()

        /**
         * Runs once when the companion is initialized, so the fallback is reset before any lookup
         * can return it.
         */
        init {
            fallback.resetRates()
        }

    }

    /**
     * Returns the shared object itself, so a caller's changes to it show up in every later
     * fallback.
     */
    fun getFallback(): CurrencyRate = fallback

    fun findByName(context: Context?, symbol: String?): CurrencyRate? {
        val sel = String.format("%s=?", CurrencyRate.symbolColumn)
        val args = arrayOf(symbol)
        val cursor = context?.contentResolver?.query(CurrencyProvider.currencyUri, null, sel, args, null)
        var cr: CurrencyRate? = null
        try {
            // The moveToFirst result is ignored; with no matching row or a failed mapping, the
            // fallback below is returned instead.
            cursor?.moveToFirst()
            cr = CurrencyRate.fromCursor(cursor)
        } catch (ex: Exception) {
            // Mapping failures are swallowed; the trace is printed only when
            // CurrencyFlags.logEnabled is set.
            if (CurrencyFlags.logEnabled)
                ex.printStackTrace()
        }
        cursor?.close()
        return cr ?: fallback
    }

    /**
     * Works like findByName against the alarm URI, but with no fallback: no row or a failed
     * mapping returns null.
     */
    fun loadById(context: Context?, id: Long): Alarm? {
        val sel = String.format("%s=?", Alarm.getIdColumn())
        val args = arrayOf(id.toString())
        val cursor = context?.contentResolver?.query(CurrencyProvider.alarmUri, null, sel, args, null)
        var alarm: Alarm? = null
        try {
            cursor?.moveToFirst()
            alarm = Alarm.fromCursor(cursor)
        } catch (ex: Exception) {
            if (CurrencyFlags.logEnabled)
                ex.printStackTrace()
        }
        cursor?.close()
        return alarm
    }

    /**
     * An id of -1 inserts, and succeeds when a URI comes back; any other id updates, and succeeds
     * when at least one row changed, so an unknown id returns false without inserting.
     */
    fun save(context: Context, id: Long, alarm: Alarm?): Boolean {
        if (alarm == null) return false

        val cv = alarm.toContentValues()
        var res = false
        if (id != -1L) {
            val sel = String.format("%s=?", Alarm.getIdColumn())
            val args = arrayOf(id.toString())
            val cnt = context.contentResolver.update(CurrencyProvider.alarmUri, cv, sel, args)
            res = cnt > 0
        }
        else {
            val uri = context.contentResolver.insert(CurrencyProvider.alarmUri, cv)
            res = uri != null
        }
        return res
    }

    fun deleteById(context: Context, id: Long) {
        val sel = String.format("%s=?", Alarm.getIdColumn())
        val args = arrayOf(id.toString())
        context.contentResolver.delete(CurrencyProvider.alarmUri, sel, args)
    }

    /**
     * Stores 1 or 0, the same encoding countActive filters on with the argument "1".
     */
    fun setFlag(context: Context, id: Long, enabled: Boolean) {
        val sel = String.format("%s=?", Alarm.getIdColumn())
        val args = arrayOf(id.toString())
        val cv = ContentValues()
        cv.put(Alarm.getEnableColumn(), if(enabled) 1 else 0)
        context.contentResolver.update(CurrencyProvider.alarmUri, cv, sel, args)
    }

    /**
     * Rows the mapper rejects are skipped; items keep cursor order within each name's list, and a
     * null cursor gives an empty map.
     */
    fun getItemsGroupedByName(context: Context): Map<String, ArrayList<CurrencyItem>> {
        val cursor = context.contentResolver.query(CurrencyProvider.notificationUri, null, null, null, null)
        val cmap: MutableMap<String, ArrayList<CurrencyItem>> = HashMap()
        while(cursor != null && cursor.moveToNext()) {
            val item = CurrencyItem.mapper.fromCursor(cursor)
            if (item != null) {
                val arr = cmap.getOrPut(item.getName()!!, { arrayListOf() })
                arr.add(item)
            }
        }
        cursor?.close()
        return cmap
    }

    /**
     * Expressions with any null or blank field return false without calling the provider.
     */
    fun insertExpression(context: Context, expressionInfo: ExpressionInfo): Boolean {
        var res = false
        if (expressionInfo.isComplete()) {
            val cv = expressionInfo.toContentValues()
            val uri = context.contentResolver.insert(CurrencyProvider.expressionUri, cv)
            res = uri != null
        }
        return res
    }

    fun deleteExpression(context: Context, id: Long) {
        val sel = String.format("%s=?", BaseColumns._ID)
        val args = arrayOf(id.toString())
        context.contentResolver.delete(CurrencyProvider.expressionUri, sel, args)
    }

    fun findExpression(context: Context, id: Long): ExpressionInfo? {
        val sel = String.format("%s=?", BaseColumns._ID)
        val args = arrayOf(id.toString())
        val cursor = context.contentResolver.query(CurrencyProvider.expressionUri, null, sel, args, null)
        var info: ExpressionInfo? = null
        if (cursor != null && cursor.moveToFirst()) {
            info = ExpressionInfo.mapper.fromCursor(cursor)
        }
        cursor?.close()
        return info
    }

    /**
     * Without onlyActive there is no selection: three alarms with one disabled count 3, or 2 with
     * onlyActive.
     */
    fun countActive(context: Context, onlyActive: Boolean): Int {
        val sel: String? = if(onlyActive) { String.format("%s=?", Alarm.getEnableColumn()) } else { null }
        val args = if(onlyActive) { arrayOf("1") } else { null }

        val cursor = context.contentResolver.query(CurrencyProvider.alarmUri, null, sel, args, null)
        var count = 0
        if (cursor != null) {
            count = cursor.count
        }
        cursor?.close()
        return count
    }

}
