/*
 * Serves currency rates, price alarms, triggered alarm notifications and expressions through a
 * content provider backed by one SQLite database that is opened in onCreate. Each call matches its
 * URI against uriMatcher and branches on the resulting code to a table-specific path. Unhandled
 * codes throw, except in query, which returns null. Every write notifies observers of the request
 * URI, and each query cursor registers its own URI, so open cursors hear of later writes reported
 * there. Currency rows arrive only through bulkInsert, which inserts or updates each row by symbol
 * inside one transaction.
 */
package org.brivelor.app.currency.data

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.text.TextUtils
import org.brivelor.app.currency.CurrencyFlags

class CurrencyProvider : ContentProvider() {

    /**
     * Created once in onCreate and reused by every operation. Calls go through the null-safe
     * database, so if it is null, insert returns a null Uri and update and delete return 0.
     */
    private var dbHelper: DatabaseHelper? = null
    private var database: SQLiteDatabase? = null

    companion object {

        private const val authority: String = "org.brivelor.app.currency"

        /**
         * Public collection URIs; currency and alarm also accept a numeric id appended as a second
         * path segment.
         */
        val currencyUri: Uri = Uri.parse("content://$authority/currency")
        val alarmUri: Uri = Uri.parse("content://$authority/alarm")
        val notificationUri: Uri = Uri.parse("content://$authority/notification")
        val expressionUri: Uri = Uri.parse("content://$authority/expression")

        private const val currencyCode: Int = 1
        private const val currencyItemCode: Int = 2
        private const val alarmCode: Int = 100
        private const val alarmItemCode: Int = 101
        private const val notificationCode: Int = 200
        private const val expressionCode: Int = 300

        private const val currencyDirType: String = "vnd.android.cursor.dir/vnd.brivelor.currency"
        private const val currencyItemType: String = "vnd.android.cursor.item/vnd.brivelor.currency"

        private const val alarmDirType: String = "vnd.android.cursor.dir/vnd.brivelor.currency.alarm"
        private const val alarmItemType: String = "vnd.android.cursor.item/vnd.brivelor.currency.alarm"

        private const val notificationDirType: String = "vnd.android.cursor.dir/vnd.brivelor.currency.notification"
        private const val expressionDirType: String = "vnd.android.cursor.dir/vnd.brivelor.currency.expression"

        /**
         * "#" matches only a numeric segment, so "currency/7" yields currencyItemCode while
         * "currency/abc" yields NO_MATCH.
         */
        private val uriMatcher : UriMatcher = run {
            val matcher = UriMatcher(UriMatcher.NO_MATCH)
            matcher.addURI(authority, "currency", currencyCode)
            matcher.addURI(authority, "currency/#", currencyItemCode)
            matcher.addURI(authority, "alarm", alarmCode)
            matcher.addURI(authority, "alarm/#", alarmItemCode)
            matcher.addURI(authority, "notification", notificationCode)
            matcher.addURI(authority, "expression", expressionCode)
            matcher
        }
    }

    /**
     * Opens the writable database eagerly, which runs DatabaseHelper's create or upgrade if
     * needed. Returns false when no database could be obtained.
     */
    override fun onCreate(): Boolean {
        dbHelper = DatabaseHelper(context, DatabaseHelper.getDatabaseName(), null, DatabaseHelper.getDatabaseVersion())
        database = dbHelper?.writableDatabase
        return database != null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val rowId: Long
        when(uriMatcher.match(uri)) {
            alarmCode -> rowId = database?.insert(DatabaseHelper.getAlarmTable(), null, values) ?: -1
            expressionCode -> rowId = database?.insert(DatabaseHelper.getExpressionTable(), null, values) ?: -1
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
        // Observers are notified before the -1 check, so they are told even when the insert
        // failed.
        context.contentResolver.notifyChange(uri, null)
        var rowUri: Uri? = null
        if (rowId != -1L) {
            rowUri = ContentUris.withAppendedId(uri, rowId)
        }

        return rowUri
    }

    /**
     * Only the currency collection URI is accepted. A null or empty array inserts nothing and
     * returns 0, but observers are still notified.
     */
    override fun bulkInsert(uri: Uri?, valuesArray: Array<out ContentValues>?): Int {
        if (uriMatcher.match(uri) != currencyCode)
            throw IllegalArgumentException("Empty content values are not permitted ")
        var insertCount = 0
        if (valuesArray != null && valuesArray.isNotEmpty()) {
            database?.beginTransaction()
            try {
                // symbol is UNIQUE, so a repeated symbol makes insertOrThrow fail with a
                // constraint exception, a SQLiteException subclass. That row is then updated in
                // place instead. The count adds inserts and updated rows: 3 values, one with an
                // existing symbol, return 3.
                valuesArray.forEach { values ->
                    try {
                        database?.insertOrThrow(DatabaseHelper.getCurrencyTable(), null, values)
                        insertCount++
                    } catch (e: SQLiteException) {
                        // Row already exists: update it by its currency code instead
                        val whereClause: String = "%s=?".format(CurrencyRate.symbolColumn)
                        // The symbol comes from the same values, so each row must carry the symbol
                        // column to find its existing record.
                        val whereArgs: Array<String> = arrayOf(values.get(CurrencyRate.symbolColumn).toString())
                        insertCount += database?.update(DatabaseHelper.getCurrencyTable(), values, whereClause, whereArgs) ?: 0
                    }
                }
                // Rows whose exception was caught do not stop the loop. An uncaught exception
                // skips this line, and endTransaction then rolls back every row in the batch.
                database?.setTransactionSuccessful()
            } finally {
                database?.endTransaction()
            }
        }
        context.contentResolver.notifyChange(uri, null)
        return insertCount
    }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor? {
        var cursor: Cursor? = null

        // A URI with no matching branch leaves cursor null, so query returns null instead of
        // throwing.
        val code = uriMatcher.match(uri)
        when {
            code == currencyCode || code == currencyItemCode ->
                cursor = queryCurrencies(code, uri, projection, selection, selectionArgs, sortOrder)
            code == alarmCode || code == alarmItemCode ->
                cursor = queryAlarms(code, uri, projection, selection, selectionArgs, sortOrder)
            code == notificationCode ->
                cursor = queryAlarmNotifications(uri, projection, selection, selectionArgs, sortOrder)
            code == expressionCode ->
                cursor = queryExpressions(uri, projection, selection, selectionArgs, sortOrder)
        }

        return cursor
    }

    private fun queryExpressions(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        val builder = SQLiteQueryBuilder()
        builder.tables = DatabaseHelper.getExpressionTable()

        // No default sort is applied, and there is no item URI for expressions.
        val cursor = builder.query(database, projection, selection, selectionArgs, null, null, sortOrder)
        cursor?.setNotificationUri(context?.contentResolver, uri)
        return cursor
    }

    private fun queryAlarms(
        code: Int, uri: Uri, projection: Array<out String>?,
        selection: String?, selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {

        val builder = SQLiteQueryBuilder()
        builder.tables = DatabaseHelper.getAlarmTable()

        // Item URIs take the id from the second path segment, so alarm/12 adds "_id = 12".
        // SQLiteQueryBuilder ANDs this with any caller selection.
        if (code == alarmItemCode) {
            builder.appendWhere("_id = ${uri.pathSegments[1].toLong()}")
        }

        var _sortOrder = sortOrder
        // A null or empty sort order falls back to ascending _id, which is insertion order under
        // AUTOINCREMENT.
        if (TextUtils.isEmpty(_sortOrder)) {
            _sortOrder = "_id ASC"
        }

        val cursor: Cursor? = builder.query(
            database, projection, selection,
            selectionArgs, null, null, _sortOrder
        )
        // Registers the request URI so this cursor is notified of later changes reported there.
        cursor?.setNotificationUri(context?.contentResolver, uri)
        return cursor
    }

    private fun queryAlarmNotifications(
        uri: Uri, projection: Array<out String>?,
        selection: String?, selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        // Enabled alarms whose price threshold has been reached by the current standard rate
        val cursor = database?.rawQuery("" +
        "SELECT " +
        "c.currency_symbol,  c.standard, a.price, a.is_above, a.enable " +
        "FROM alarm a " +
        "INNER JOIN currency c " +
            "ON (a.currency_symbol = c.currency_symbol " +
                "AND a.enable=1 AND (" +
                    "(a.is_above = 1 " +
                    "AND a.price <= c.standard) " +

                    "OR (a.is_above = 0 " +
                    "AND a.price >= c.standard)" +

                ")" +
            ") ORDER BY a.currency_symbol ASC, a.price ASC, a.is_above DESC", null)

        cursor?.setNotificationUri(context?.contentResolver, uri)
        return cursor
    }

    private fun queryCurrencies(
        code: Int, uri: Uri, projection: Array<out String>?,
        selection: String?, selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {

        var builder = SQLiteQueryBuilder()
        builder.tables = DatabaseHelper.getCurrencyTable()

        // Same id handling as queryAlarms: currency/3 restricts the query to "_id = 3".
        if (code == currencyItemCode) {
            builder.appendWhere("_id = ${uri.pathSegments[1].toLong()}")
        }

        var _sortOrder = sortOrder
        if (TextUtils.isEmpty(_sortOrder)) {
            _sortOrder = "_id ASC"
        }

        val cursor = builder.query(
            database, projection, selection, selectionArgs,
            null, null, _sortOrder
        )

        cursor?.setNotificationUri(context?.contentResolver, uri)
        return cursor
    }

    /**
     * Only the alarm collection URI is writable; the selection alone decides which rows change.
     * Item URIs and every other URI throw.
     */
    override fun update(
        uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        val rowsUpdated: Int
        when(uriMatcher.match(uri)) {
            alarmCode -> rowsUpdated = database?.update(DatabaseHelper.getAlarmTable(), values, selection, selectionArgs) ?: 0
            else -> throw UnsupportedOperationException("Update Operation is not allowed")
        }
        context.contentResolver.notifyChange(uri, null)
        return rowsUpdated
    }

    /**
     * Deletes from the alarm, currency or expression collection by selection. Item and
     * notification URIs throw.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        var table: String
        val match = uriMatcher.match(uri)
        if ( match == alarmCode) {
            table = DatabaseHelper.getAlarmTable()
        } else if(match == currencyCode) {
            table = DatabaseHelper.getCurrencyTable()
        } else if(match == expressionCode) {
            table = DatabaseHelper.getExpressionTable()
        } else {
            throw UnsupportedOperationException("Update Operation is not allowed")
        }
        var rowsDeleted = 0

        // A constraint failure is swallowed, so 0 rows are reported and observers are still
        // notified.
        try {
            rowsDeleted = database?.delete(table, selection, selectionArgs) ?: 0
        }catch (e: SQLiteConstraintException) {
            if (CurrencyFlags.logEnabled) e.printStackTrace()
        }
        context.contentResolver.notifyChange(uri, null)
        return rowsDeleted
    }

    /**
     * Collection codes map to dir MIME types and id codes map to item types. An unknown URI
     * throws.
     */
    override fun getType(uri: Uri): String {
        val type : String
        when(uriMatcher.match(uri)) {
            currencyCode -> type = currencyDirType
            currencyItemCode -> type = currencyItemType
            alarmCode -> type = alarmDirType
            alarmItemCode -> type = alarmItemType
            notificationCode -> type = notificationDirType
            expressionCode -> type = expressionDirType
            else -> throw IllegalArgumentException("Unsupported URI : $uri")
        }
        return type
    }
}
