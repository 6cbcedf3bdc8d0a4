/*
 * Wraps the default SharedPreferences with typed getters and setters for settings, the last update
 * date and time, alarm bookkeeping and the selected currencies. Each writer calls apply, so later
 * reads see the change at once while the disk write happens in the background. It also builds
 * chart image URLs, tells whether a request came too soon after the last one, sets up crash
 * reporting and opens the store page.
 */
package org.brivelor.app.currency

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import io.fabric.sdk.android.Fabric
import org.brivelor.app.network.HttpClient
import org.brivelor.common.market.StoreHelper
import java.util.Locale

object SettingsPrefs {

    private val logTag = "[Settings]"

    private val chartUrlFormat = "https://t1.daumcdn.net/finance/chart/kr/daumforex/%s/FRX.KRW%s.png"
    /**
     * Minimum gap between requests checked by isRequestThrottled: 10000 ms, ten seconds.
     */
    private val minRequestInterval = 10000

    fun saveTime(context: Context, time: String) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putString("time", time)
        editor.apply()
    }

    fun saveDate(context: Context, sequence: String) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putString("date", sequence)
        editor.apply()
    }

    fun getTime(context: Context): String {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("time", "")
    }

    fun getDate(context: Context): String {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("date", "")
    }

    fun getShortDate(context: Context): String {
        val fullDate = PreferenceManager.getDefaultSharedPreferences(context).getString("date", "")
        // Only a value of exactly 10 characters is shortened: the first five are dropped and the
        // last five kept. Empty values and other lengths come back unchanged.
        return if (fullDate.length == 10) {
            fullDate.substring(5, fullDate.length)
        } else {
            fullDate
        }
    }

    /**
     * Compares only the language code of the default locale, so Korean with any region counts.
     */
    val isKoreanLocale: Boolean
        get() = Locale.KOREAN.language == Locale.getDefault().language

    fun saveBoolean(context: Context, key: String, value: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply()
    }

    fun saveInt(context: Context, key: String, value: Int) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply()
    }

    fun saveLong(context: Context, key: String, value: Long) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply()
    }

    @JvmStatic
    fun getBoolean(context: Context, key: String, value: Boolean): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, value)
    }

    fun getInt(context: Context, key: String, value: Int): Int {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, value)
    }

    fun getLong(context: Context, key: String, value: Long): Long {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, value)
    }

    fun saveStringSet(context: Context, key: String, value: HashSet<String>?) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(key, value).apply()
    }

    fun getStringSet(context: Context, key: String, defValue: Set<String>?): Set<String>? {
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet(key, defValue)
    }

    fun getSelectedCountries(context: Context): HashSet<String> {

        // A missing key and an empty stored set both fall back to every entry of the
        // currency_symbol array; that fallback is not written back to preferences.
        var countries: MutableSet<String>? = PreferenceManager.getDefaultSharedPreferences(context).getStringSet("selected_country", null)
        if (countries == null) {
            countries = HashSet()
        }

        if (countries.isEmpty()) {
            context.resources.getStringArray(R.array.currency_symbol)!!.forEach { countries.add(it) }
        }

        // Returns a new set, so callers can change it without touching the instance
        // SharedPreferences handed out, which must not be modified.
        return HashSet(countries as HashSet<String>)
    }

    fun buildChartUrl(period: String, symbol: String): String {
        // The period and the symbol fill the two %s slots of chartUrlFormat in that order, and
        // HttpClient.serverUrl receives the result.
        return HttpClient.serverUrl(String.format(chartUrlFormat, period, symbol))
    }

    fun isRequestThrottled(context: Context): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)

        // When last_request was never stored, the default -1 makes diff the current time plus one,
        // far above the limit, so the first request is not throttled. This method only reads the
        // key and never writes it.
        val diff = System.currentTimeMillis() - preferences.getLong("last_request", -1)
        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "Skip Diff value : $diff")
        }

        // The check is inclusive: a request exactly 10000 ms after the last one still counts as
        // throttled, while one at 10001 ms does not.
        return diff <= minRequestInterval
    }

    fun initCrashlytics(context: Context, disablePrintStack: Boolean) {
        // The core is disabled when the flag is false, so passing a consent value of true turns
        // crash reporting on.
        val crashlyticsKit = Crashlytics.Builder().core(CrashlyticsCore.Builder().disabled(!disablePrintStack).build()).build()
        Fabric.with(context, crashlyticsKit)
    }

    fun openStoreListing(context: Context) {
        // Opens this app's own listing, found by its package name.
        StoreHelper.openStore(context, context.packageName)
    }
}
