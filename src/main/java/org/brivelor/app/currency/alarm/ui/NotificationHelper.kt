/*
 * Posts one summary notification that lists rate changes grouped by key, taking the channel path
 * or the legacy path according to AppVersion.isAfterNougat. Both paths return early on an empty
 * map, then share buildNotification, which turns each map entry into one inbox line and joins the
 * keys into the collapsed text. Every post uses the same id, so a new post replaces the previous
 * one instead of stacking. Vibration follows the "enable_vibrate" setting, which defaults to off.
 */
package org.brivelor.app.currency.alarm.ui

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build.VERSION_CODES
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.util.Log
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.SettingsPrefs
import org.brivelor.app.currency.data.CurrencyItem
import org.brivelor.app.currency.ui.MainActivity
import org.brivelor.app.currency.util.CurrencyFormat
import org.brivelor.app.device.AppVersion

object NotificationHelper {

  /**
   * Used as the notification id and as the PendingIntent request code.
   */
  private val notificationId = 1000
  private val channelId = "Currency Channel"
  private val TAG = "[NotificationHelper]"

  fun notifyRateChanges(context: Context, notifications: Map<String, ArrayList<CurrencyItem>>) {
    val vibrate = SettingsPrefs.getBoolean(context, "enable_vibrate", false)
    when {
      AppVersion.isAfterNougat -> showChannelNotification(context, notifications, vibrate)
      else -> showLegacyNotification(context, notifications, vibrate)
    }
  }

  /**
   * Show notification for Android (less than 8.0)
   */
  private fun showLegacyNotification(context: Context,
                                     notifications: Map<String, ArrayList<CurrencyItem>>,
                                     vibrate: Boolean) {
    if (notifications.isEmpty()) {
      if (CurrencyFlags.logEnabled) Log.i(TAG, "+ showNotificationBelowO. but empty notifications")
      return
    }

    val notificationManager = NotificationManagerCompat.from(context)
    val notification = buildNotification(context, notifications, vibrate)
    notificationManager.notify(notificationId, notification)
  }

  /**
   * Show notification for Android (8.0 or higher).
   */
  @TargetApi(VERSION_CODES.O)
  private fun showChannelNotification(context: Context,
                                      notifications: Map<String, ArrayList<CurrencyItem>>,
                                      vibrate: Boolean) {
    if (notifications.isEmpty()) {
      if (CurrencyFlags.logEnabled) Log.i(TAG, "+ showNotificationBelowO. but empty notifications")
      return
    }

    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val notificationTitle = context.getString(R.string.app_name)
    val notificationDescription = context.getString(R.string.app_name)
    // IMPORTANCE_LOW makes the channel post without sound.
    val channel = NotificationChannel(channelId, notificationTitle, NotificationManager.IMPORTANCE_LOW)

    //Configure notification channel
    channel.description = notificationDescription
    channel.enableLights(true)
    channel.lightColor = Color.BLUE
    channel.enableVibration(vibrate)
    // Creating a channel whose id already exists keeps its earlier settings, apart from its name
    // and description.
    notificationManager.createNotificationChannel(channel)

    val notification = buildNotification(context, notifications, vibrate)
    notificationManager.notify(notificationId, notification)
  }

  /**
   * Build notification
   */
  private fun buildNotification(context: Context,
                                notifications: Map<String, ArrayList<CurrencyItem>>,
                                vibrate: Boolean): Notification {
    //Action for notification
    val openIntent = Intent.makeRestartActivityTask(Intent(context, MainActivity::class.java).component)
    val openPendingIntent =
        PendingIntent.getActivity(context, notificationId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT)

    val notificationBuilder = NotificationCompat.Builder(context, channelId)
        .setContentTitle(context.getString(R.string.app_name))
        .setSmallIcon(R.drawable.ic_notification)
        .setOngoing(false)
        .setAutoCancel(true)
        .setOnlyAlertOnce(true)
        .setContentIntent(openPendingIntent)
        .setLights(Color.BLUE, 1000, 5000) //ARGB, ON, OFF
        .setChannelId(channelId)

    // The pattern waits 1000 ms and then vibrates for 1000 ms.
    if (vibrate) notificationBuilder.setVibrate(longArrayOf(1000, 1000))

    val style = NotificationCompat.InboxStyle()
    val summaryText = StringBuilder()
    // The title is the entry count followed directly by the notification_summary string, with no
    // separator added.
    val title: String = notifications.size.toString() + context.getString(R.string.notification_summary)

    var index = 0
    val rateText = StringBuilder()
    for ((key, items) in notifications.entries) {
      if (index > 0) {
        // Keys in the collapsed text are separated by ▪, for example "USD▪EUR" for two entries.
        summaryText.append("▪")
      }
      summaryText.append(key)
      rateText.append(key).append(" ")

      var j = 0
      for (item: CurrencyItem in items) {
        // Only the first item's sale price is shown, in parentheses after the key.
        if (j == 0) {
          rateText.append(" (").append(
              CurrencyFormat.formatCurrency(item.getSalePrice()))
          rateText.append(")  ")
        }
        // Each item then adds ▲ if active or ▼ otherwise, plus its purchase price, so key USD with
        // two items gives "USD  (s1)  ▲ p1  ▼ p2  ".
        rateText.append((if (item.isActive()) "▲" else "▼") + " " + item.getPurchasePrice())
        rateText.append("  ")
        if (CurrencyFlags.logEnabled) Log.i(TAG, rateText.toString())
        ++j
      }
      style.addLine(rateText.toString())
      // Cleared so the next entry starts a fresh line.
      rateText.setLength(0)
      ++index
    }

    notificationBuilder.setContentTitle(title)
    notificationBuilder.setStyle(style)
    notificationBuilder.setContentText(summaryText.toString())
    return notificationBuilder.build()
  }

  /**
   * Reads the "enable_alarm" setting and returns false when it was never stored.
   */
  fun isAlarmEnabled(context: Context): Boolean {
    return SettingsPrefs.getBoolean(context, "enable_alarm", false)
  }

}
