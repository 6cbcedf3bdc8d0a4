/*
 * Keeps three process-wide lookup tables keyed by currency code: flag drawable ids filled from a
 * fixed list in code, and currency and country names built by pairing string-array resources index
 * by index. Each getter loads its table on first use. The two name getters load all three tables
 * together, so callers need no separate setup call. The reset flags let a caller rebuild the
 * tables from the current resources.
 */
package org.brivelor.app.currency.data

import android.content.Context
import org.brivelor.app.currency.R

object CurrencyLookup {
    /**
     * Built in code rather than from resources, so it needs no Context; keys include per-100
     * variants such as "JPY 100" that reuse the base currency's flag.
     */
    private var flagResources: HashMap<String?, Int>? = null
    /**
     * Both name maps stay null until first loaded, and the getters treat that null as their
     * not-yet-loaded signal.
     */
    private var symbolToName: HashMap<String?, String?>? = null
    private var symbolToCountry: HashMap<String?, String?>? = null

    /**
     * Without reset, existing entries are overwritten with the same values, so repeated calls
     * leave the map unchanged; with reset, the map is emptied and refilled.
     */
    fun loadFlags(reset: Boolean) {
        if (flagResources == null) flagResources = HashMap()
        if (reset) flagResources!!.clear()

        flagResources!!["USD"] = R.drawable.flag_united_states_of_america
        flagResources!!["JPY"] = R.drawable.flag_japan
        flagResources!!["JPY 100"] = R.drawable.flag_japan
        flagResources!!["EUR"] = R.drawable.flag_european_union
        flagResources!!["CNY"] = R.drawable.flag_china
        flagResources!!["GBP"] = R.drawable.flag_engliand
        flagResources!!["CHF"] = R.drawable.flag_switzerland
        flagResources!!["CAD"] = R.drawable.flag_canada
        flagResources!!["AUD"] = R.drawable.flag_australia
        flagResources!!["NZD"] = R.drawable.flag_newzealand
        flagResources!!["HKD"] = R.drawable.flag_hongkong
        flagResources!!["SEK"] = R.drawable.flag_sweden
        flagResources!!["DKK"] = R.drawable.flag_denmark
        flagResources!!["NOK"] = R.drawable.flag_norway
        flagResources!!["SAR"] = R.drawable.flag_saudiarabia
        flagResources!!["KWD"] = R.drawable.flag_kuwait
        flagResources!!["BHD"] = R.drawable.flag_bahrain
        flagResources!!["AED"] = R.drawable.flag_united_arab_emirates
        flagResources!!["THB"] = R.drawable.flag_thailand
        flagResources!!["SGD"] = R.drawable.flag_singapore
        flagResources!!["INR"] = R.drawable.flag_india
        flagResources!!["MYR"] = R.drawable.flag_malaysia
        flagResources!!["IDR"] = R.drawable.flag_indonesia
        flagResources!!["IDR 100"] = R.drawable.flag_indonesia
        flagResources!!["PKR"] = R.drawable.flag_pakistan
        flagResources!!["BDT"] = R.drawable.flag_bangladesh
        flagResources!!["PHP"] = R.drawable.flag_philippines
        flagResources!!["EGP"] = R.drawable.flag_egypt
        flagResources!!["MXN"] = R.drawable.flag_mexico
        flagResources!!["BRL"] = R.drawable.flag_brazil
        flagResources!!["TWD"] = R.drawable.flag_taiwan
        flagResources!!["BND"] = R.drawable.flag_brunei
        flagResources!!["ILS"] = R.drawable.flag_israel
        flagResources!!["JOD"] = R.drawable.flag_jordan
        flagResources!!["RUB"] = R.drawable.flag_russia
        flagResources!!["VND"] = R.drawable.flag_vietnam
        flagResources!!["VND 100"] = R.drawable.flag_vietnam
        flagResources!!["HUF"] = R.drawable.flag_hungary
        flagResources!!["PLN"] = R.drawable.flag_poland
        flagResources!!["ZAR"] = R.drawable.flag_southafrica
        flagResources!!["MNT"] = R.drawable.flag_mongolia
        flagResources!!["CZK"] = R.drawable.flag_czech
        flagResources!!["KZT"] = R.drawable.flag_kazakhstan
        flagResources!!["QAR"] = R.drawable.flag_qatar
        flagResources!!["TRY"] = R.drawable.flag_turkey
        flagResources!!["KRW"] = R.drawable.flag_korea
    }

    /**
     * Pairs currency_symbol[i] with country_name[i], so both arrays must be in the same order and
     * country_name must be at least as long as currency_symbol; extra names are ignored. Without
     * reset, an already loaded map is kept as is.
     */
    fun loadCountryNames(context: Context, reset: Boolean) {
        if (symbolToCountry == null || reset) {
            if (symbolToCountry != null)
                symbolToCountry!!.clear()
            symbolToCountry = HashMap()
            context.resources.apply {
                val symbols = getStringArray(R.array.currency_symbol)
                val names = getStringArray(R.array.country_name)
                for (i in symbols.indices) {
                    symbolToCountry!![symbols[i]] = names[i]
                }
            }
        }
    }

    /**
     * Uses the same index pairing as loadCountryNames, against the currency_name array.
     */
    fun loadCurrencyNames(context: Context, reset: Boolean) {
        if (symbolToName == null || reset) {
            if (symbolToName != null)
                symbolToName!!.clear()
            symbolToName = HashMap()
            context.resources.apply {
                val symbols = getStringArray(R.array.currency_symbol)
                val names = getStringArray(R.array.currency_name)
                for (i in symbols.indices) {
                    symbolToName!![symbols[i]] = names[i]
                }
            }
        }
    }

    /**
     * Only a null name map triggers loading, and that first call also rebuilds the country map and
     * fills the flags. A null symbol, or one missing from the resource arrays, returns null.
     */
    fun getCurrencyName(context: Context, symbol: String?): String? {
        if (symbolToName == null) {
            loadFlags(false)
            loadCountryNames(context, true)
            loadCurrencyNames(context, true)
        }

        return symbolToName!![symbol];
    }

    /**
     * Mirrors getCurrencyName but checks the country map; a first call here also loads the
     * currency names, so a later getCurrencyName does no loading.
     */
    fun getCountryName(context: Context, symbol: String?): String? {
        if (symbolToCountry == null) {
            loadFlags(false)
            loadCountryNames(context, true)
            loadCurrencyNames(context, true)
        }

        return symbolToCountry!![symbol];
    }

    /**
     * Unknown or null symbols fall back to the US flag instead of failing: "XYZ" yields
     * flag_united_states_of_america, while "JPY 100" finds its own entry.
     */
    fun getFlagResource(symbol: String?): Int {
        if (flagResources == null)
            loadFlags(false)

        return if (flagResources!!.containsKey(symbol)) flagResources!![symbol]!!
        else R.drawable.flag_united_states_of_america
    }
}
