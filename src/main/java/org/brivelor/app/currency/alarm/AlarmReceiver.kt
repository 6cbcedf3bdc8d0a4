/*
 * Receives broadcasts for the refresh alarm, device boot, app update, a download request and a
 * locale change, and routes each to a handler by its action string; other actions are ignored.
 * Boot and update re-run AlarmUtil.configureAlarm, since alarms set with AlarmManager are cleared
 * when the device reboots. The alarm and download actions queue work on
 * CurrencyDownloadJobService, and a locale change re-runs the currency formatting setup.
 */
package org.brivelor.app.currency.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.SettingsPrefs
import org.brivelor.app.currency.service.CurrencyDownloadJobService
import org.brivelor.app.currency.service.CurrencyDownloadService
import org.brivelor.app.currency.util.CurrencyFormat
import org.brivelor.common.network.NetworkHelper

class AlarmReceiver : BroadcastReceiver() {

    private val logTag = "AlarmReceiver"

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action

        if (CurrencyFlags.devModeEnabled) {
            Log.i(logTag, "+ AlarmReceiver::onReceive ==> $action")
        }

        // Each branch is an exact string match, and the five actions are distinct, so at most one
        // handler runs per broadcast.
        if (action == AlarmUtil.ALARM_ACTION) {
            onAlarmReceived(context)

        } else if (action == Intent.ACTION_BOOT_COMPLETED) {
            onBootCompleted(context)

        } else if (action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            onPackageReplaced(context, intent)

        } else if (action == CurrencyDownloadService.downloadAction) {
            onCurrencyDownload(context)

        } else if (action == Intent.ACTION_LOCALE_CHANGED) {
            onLocaleChanged()
        }

    }

    private fun onLocaleChanged() {
        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "onLocaleChanged")
        }
        // Runs on every locale change so CurrencyFormat's setup is repeated under the new locale.
        CurrencyFormat.initCurrencyFormat()
    }

    private fun onCurrencyDownload(context: Context) {

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ onCurrencyDownload Receiver")
        }

        // Queues the download with null as the extra argument, without the roaming check that
        // onAlarmReceived applies.
        CurrencyDownloadJobService.enqueueWork(context, null)
    }

    private fun onPackageReplaced(context: Context?, intent: Intent) {
        if (CurrencyFlags.logEnabled) {
            Log.e(logTag, "+ onPackageReplaced")
        }

        if (context == null) {
            if (CurrencyFlags.logEnabled) {
                Log.e(logTag, "Context is null...")
            }
            return
        }

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "Context is not null....")
        }

        // Re-applies the saved interval after an app update, which may also switch the alarm off
        // when nothing needs it.
        AlarmUtil.configureAlarm(context)
    }

    private fun onBootCompleted(context: Context?) {
        if (CurrencyFlags.logEnabled) {
            Log.e(logTag, "+ onBootCompleted")
        }

        if (context == null) {
            if (CurrencyFlags.logEnabled) {
                Log.e(logTag, "Context is null...")
            }
            return
        }

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "Context is not null....")
        }

        // A reboot clears the alarm, so it is armed again here from the saved settings.
        AlarmUtil.configureAlarm(context)
    }

    private fun onAlarmReceived(context: Context?) {
        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ onAlarmReceived")
        }

        if (context == null) {
            return
        }

        // Save information for next alarm notice.
        SettingsPrefs.saveLong(context, AlarmUtil.LAST_ALARM_KEY, System.currentTimeMillis())

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "Roaming      : " + NetworkHelper.isRoaming(context))
            Log.i(logTag, "App Roaming : " + SettingsPrefs.getBoolean(context, "allow_roaming", false))
        }

        // Skips the download only when the device is roaming and allow_roaming is false, its
        // default. The alarm time was already saved above, so it is recorded even when nothing is
        // fetched.
        if (NetworkHelper.isRoaming(context) && !SettingsPrefs.getBoolean(context, "allow_roaming", false)) {
            if (CurrencyFlags.logEnabled) {
                Log.i(logTag, "User doesn't allow to connect data while roaming")
            }
            return
        }

        // Same hand-off as onCurrencyDownload, reached only after the roaming check passes.
        CurrencyDownloadJobService.enqueueWork(context, null)
    }
}
