/*
 * Sets up process-wide services when the app process starts. It stores the instance, then uses the
 * dev-mode flag to choose between image-loader debugging and crash reporting. It then arms or
 * clears the periodic refresh alarm through AlarmUtil and starts the mobile ads SDK. onTerminate
 * only logs.
 */
package org.brivelor.app.currency

import android.support.multidex.MultiDexApplication
import android.util.Log
import com.google.android.gms.ads.MobileAds
import com.squareup.picasso.Picasso
import org.brivelor.app.currency.alarm.AlarmUtil

class CurrencyApplication : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()

        // Held in the companion's private field, so only this class can read it.
        instance = this

        // Debug logging is gated by logEnabled, while the Picasso and Crashlytics choices below
        // depend on devModeEnabled.
        if (CurrencyFlags.logEnabled) {
            Log.e("[Application]", "+ onCreate")
        }

        if (CurrencyFlags.devModeEnabled) {
            // Picasso's singleton can only be set once, so this must run before anything else
            // obtains it; the built instance shows cache indicators and logs its work.
            Picasso.setSingletonInstance(Picasso.Builder(applicationContext).indicatorsEnabled(true).loggingEnabled(true).build())
        }

        if (!CurrencyFlags.devModeEnabled) {
            // The stored analytics consent decides whether the crash-reporting core is enabled; it
            // reads false when never set.
            SettingsPrefs.initCrashlytics(this, SettingsPrefs.getBoolean(this, "agree_analytics", false))
        }

        // Runs on every process start, so the alarm is checked again against the saved interval,
        // widgets and notices.
        AlarmUtil.configureAlarm(this)

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
    }

    override fun onTerminate() {
        super.onTerminate()

        if (CurrencyFlags.logEnabled) {
            Log.e("[Application]", "+ onTerminate")
        }
    }

    companion object {
        private var instance: CurrencyApplication? = null
    }
}
