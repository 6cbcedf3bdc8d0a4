/*
 * Creates and upgrades the SQLite file behind CurrencyProvider, which passes in the companion's
 * name and version. onCreate builds the currency, alarm and expression tables from column names
 * the data classes expose. onUpgrade rebuilds only the currency table. Raising databaseVersion
 * makes the next open call onUpgrade.
 */
package org.brivelor.app.currency.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.provider.BaseColumns

class DatabaseHelper(
    context: Context?,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SQLiteOpenHelper(context, name, factory, version) {

    companion object {
        private const val databaseName: String = "currency_new.db"
        private const val databaseVersion: Int = 11
        private const val currencyTable: String = "currency"
        private const val alarmTable: String = "alarm"
        private const val expressionTable: String = "expression"

        fun getDatabaseName() = databaseName
        fun getDatabaseVersion() = databaseVersion
        fun getCurrencyTable() = currencyTable
        fun getAlarmTable() = alarmTable
        fun getExpressionTable() = expressionTable
    }

    override fun onCreate(database: SQLiteDatabase?) {
        createTables(database)
    }

    /**
     * Runs for any version increase regardless of oldVersion. Only the currency table is dropped,
     * and its rows are lost before onCreate runs; the alarm and expression tables are kept.
     */
    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // The drop must come first because the currency CREATE has no IF NOT EXISTS and would fail
        // on an existing table. The other two tables use IF NOT EXISTS, so rerunning createTables
        // leaves them untouched.
        database?.execSQL("DROP TABLE IF EXISTS $currencyTable")
        onCreate(database)
    }

    private fun createTables(database: SQLiteDatabase?) {
        //create currency table
        var builder = StringBuilder()
        builder.append("CREATE TABLE ")
        builder.append(currencyTable)
        builder.append(" (")

        // The _id column backs the provider's item URIs (currency/#) and its default ascending
        // sort.
        builder.append("${BaseColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT, ")

        builder.append("${CurrencyRate.buyColumn} INTEGER ,")
        // UNIQUE on symbol makes a repeated insert throw, which bulkInsert relies on to switch to
        // an update for that symbol.
        builder.append("${CurrencyRate.symbolColumn} TEXT UNIQUE ,")
        builder.append("${CurrencyRate.nameColumn} TEXT ,")
        builder.append("${CurrencyRate.countryColumn} TEXT ,")
        builder.append("${CurrencyRate.sendColumn} TEXT ,")
        builder.append("${CurrencyRate.diffValueColumn} TEXT ,")
        // standard is declared TEXT, yet the provider's notification query compares it against
        // alarm.price, which is REAL.
        builder.append("${CurrencyRate.standardColumn} TEXT ,")
        builder.append("${CurrencyRate.usdRatioColumn} TEXT ,")
        builder.append("${CurrencyRate.flagColumn} TEXT ,")
        builder.append("${CurrencyRate.receiveColumn} TEXT ,")
        builder.append("${CurrencyRate.sellColumn} TEXT ,")
        builder.append("${CurrencyRate.diffPercentColumn} TEXT );")

        database?.execSQL(builder.toString())

        //create alarm table
        builder = StringBuilder()
        builder.append("CREATE TABLE IF NOT EXISTS ")
        builder.append(alarmTable)
        builder.append(" (")

        builder.append("${BaseColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT, ")

        // NOT NULL means an Alarm whose symbol is null, which toContentValues still puts, fails to
        // insert. The provider then gets -1 and returns a null Uri.
        builder.append("${Alarm.getSymbolColumn()} TEXT NOT NULL ,")
        builder.append("${Alarm.getPriceColumn()} REAL ,")
        // is_above and enable hold the 1 or 0 written by Alarm.toContentValues; the notification
        // query tests them with =1 and =0.
        builder.append("${Alarm.getIsAboveColumn()} INTEGER ,")
        builder.append("${Alarm.getEnableColumn()} INTEGER );")

        database?.execSQL(builder.toString())

        //create expression table
        builder = StringBuilder()
        builder.append("CREATE TABLE IF NOT EXISTS ")
        builder.append(expressionTable)
        builder.append(" (")

        builder.append("${BaseColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT, ")

        // All four expression columns are NOT NULL, so an insert missing any of them fails and
        // returns -1.
        builder.append("${ExpressionInfo.mapper.getFromSymbolColumn()} TEXT NOT NULL ,")
        builder.append("${ExpressionInfo.mapper.getToSymbolColumn()} TEXT NOT NULL ,")
        builder.append("${ExpressionInfo.mapper.getExpressionColumn()} TEXT NOT NULL ,")
        builder.append("${ExpressionInfo.mapper.getValueColumn()} TEXT NOT NULL );")

        database?.execSQL(builder.toString())
    }
}
