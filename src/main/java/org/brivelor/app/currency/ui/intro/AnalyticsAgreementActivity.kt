/*
 * Shows an analytics consent screen whose close control stores the consent checkbox and a
 * "pass_analytics" flag in SettingsPrefs, then hands off to SwitcherActivity. The companion lets
 * other code launch the screen and read or set that flag, so a caller can check isAnalyticsPassed
 * before launching and show the screen only once.
 */
package org.brivelor.app.currency.ui.intro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.CheckBox
import android.widget.TextView
import org.brivelor.app.currency.AppResources
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.SettingsPrefs
import org.brivelor.app.currency.ui.SwitcherActivity

class AnalyticsAgreementActivity: AppCompatActivity() {

    private val tag = "AnalyticsAgree"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_analytics_agreement)
        setupCloseButton()
    }

    /**
     * The listener writes "agree_analytics" before marking the screen passed, and it finishes this
     * activity before starting SwitcherActivity from the same context.
     */
    private fun setupCloseButton() {
        findViewById<TextView>(AppResources.ViewIds.close).setOnClickListener {
            SettingsPrefs.saveBoolean(this, "agree_analytics", findViewById<CheckBox>(AppResources.ViewIds.agreeAnalytics).isChecked)
            markAnalyticsPassed(this)
            // Crash reporting is set up here only when devModeEnabled is false, and it gets the
            // checkbox state even when that state is false.
            if (!CurrencyFlags.devModeEnabled) {
                SettingsPrefs.initCrashlytics(this, findViewById<CheckBox>(AppResources.ViewIds.agreeAnalytics).isChecked)
            }
            finish()
            SwitcherActivity.start(this)
        }
    }

    companion object {
        fun launch(context: Context) {
            context.apply {
                val i = Intent(this, AnalyticsAgreementActivity::class.java)
                startActivity(i)
            }
        }

        /**
         * Returns false until markAnalyticsPassed has run once, because false is the default when
         * the key is absent.
         */
        fun isAnalyticsPassed(context: Context): Boolean {
            return SettingsPrefs.getBoolean(context, "pass_analytics", false)
        }

        fun markAnalyticsPassed(context: Context) {
            SettingsPrefs.saveBoolean(context, "pass_analytics", true)
        }
    }
}
