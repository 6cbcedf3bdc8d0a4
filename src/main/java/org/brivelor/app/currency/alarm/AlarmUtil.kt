/*
 * Schedules, cancels and re-arms one repeating broadcast alarm that leads AlarmReceiver to start a
 * currency download. The user picks an entry of intervalsMs by position, and setAlarmInterval
 * stores both that position and its milliseconds. configureAlarm and updateAlarmState then use the
 * position, widget count and active notices to decide whether to cancel, arm or re-arm. Every
 * alarm shares one PendingIntent identity made of the AlarmReceiver component, ALARM_ACTION and
 * REQUEST_CODE, so arming, checking and cancelling all refer to the same alarm.
 */
package org.brivelor.app.currency.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.SettingsPrefs
import org.brivelor.app.currency.appwidget.WidgetFour
import org.brivelor.app.currency.appwidget.WidgetTwo
import org.brivelor.app.currency.data.CurrencyDao
import org.brivelor.app.currency.util.CurrencyFormat
import java.util.Calendar
import java.util.TimeZone

internal object AlarmUtil {

    private val logTag = "AlarmUtil"

    private val INTERVAL_KEY = "alarm_interval"
    private val INTERVAL_POS_KEY = "alarm_interval_pos"
    val LAST_ALARM_KEY = "last_alarm"
    /**
     * Part of the PendingIntent identity; buildPendingIntent and isAlarmAlreadyEnabled must use
     * the same code to match the same alarm.
     */
    private val REQUEST_CODE = 1234

    /**
     * Position 0 means no automatic update and always makes shouldDisableAlarm return true.
     */
    private val defaultIntervalPos: Int = 0 // Interval is "No update".
    val defaultIntervalMs = 0L

    /**
     * Indexed by the stored position: 0 is no update, then 30 min (1,800,000 ms), 60 min, 90 min,
     * 2 h and 3 h (10,800,000 ms).
     */
    private val intervalsMs = longArrayOf(
            0,
            (60 * 30 * 1000).toLong(),
            (60 * 60 * 1000).toLong(),
            (60 * 90 * 1000).toLong(),
            (60 * 60 * 2 * 1000).toLong(),
            (60 * 60 * 3 * 1000).toLong())

    val ALARM_ACTION = "org.brivelor.app.currency.ACTION_ALARM"

    /**
     * Two minutes; this replaces the user's interval when debugAlarmEnabled is set.
     */
    private val DEBUG_INTERVAL_MS = 120000L

    fun enableAlarm(context: Context, alarmInterval: Long) {
        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ enableAlarm")
        }

        val alarmIntent = buildPendingIntent(context)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Starts from the current time, or from the next Monday 08:00 when called during the
        // weekend pause, and the first fire comes one interval later.
        val initialTimeMs = getAlarmBeginningTime()

        if (CurrencyFlags.debugAlarmEnabled) {
            // RTC alarms use wall-clock time and do not wake a sleeping device; they are delivered
            // when it next wakes.
            alarmManager.setRepeating(AlarmManager.RTC,
                    initialTimeMs + DEBUG_INTERVAL_MS,
                    DEBUG_INTERVAL_MS,
                    alarmIntent)
        } else {
            // Example: on Saturday with the 30 min entry, the first fire is Monday 08:30 Seoul
            // time, and it then repeats every 30 minutes.
            alarmManager.setRepeating(AlarmManager.RTC,
                    initialTimeMs + alarmInterval,
                    alarmInterval,
                    alarmIntent)
        }

        if (CurrencyFlags.logEnabled) {
            Log.e(logTag, "Next alarm time : " + CurrencyFormat.formatTimestamp(initialTimeMs +
                    if (CurrencyFlags.debugAlarmEnabled) DEBUG_INTERVAL_MS else alarmInterval))
        }
    }

    fun isAlarmAlreadyEnabled(context: Context?): Boolean {
        if (context == null) {
            return false
        }

        val intent = Intent(context, AlarmReceiver::class.java)
        intent.action = ALARM_ACTION
        // FLAG_NO_CREATE returns null instead of creating an intent, so a non-null result means a
        // matching PendingIntent still exists.
        val pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE)

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ isAlarmAlreadyEnabled : " + (pendingIntent != null))
        }

        return pendingIntent != null
    }

    fun disableAlarm(context: Context) {
        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ disableAlarm")
        }

        // 현재 Alarm 을 취소한다.
        val alarmIntent = buildPendingIntent(context, false)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Removes the scheduled alarm that matches this intent. Cancelling the PendingIntent as
        // well on the next line is what makes isAlarmAlreadyEnabled report false afterwards.
        alarmManager.cancel(alarmIntent)
        alarmIntent.cancel()
    }

    /**
     * FLAG_UPDATE_CURRENT reuses any existing PendingIntent for arming. FLAG_CANCEL_CURRENT, used
     * by disableAlarm, cancels the existing one and returns a fresh one with the same identity.
     */
    private fun buildPendingIntent(context: Context, updateCurrent: Boolean = true): PendingIntent {
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.action = ALARM_ACTION

        return PendingIntent.getBroadcast(context,
                REQUEST_CODE,
                intent,
                if (updateCurrent) PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_CANCEL_CURRENT)
    }

    fun getAlarmInterval(context: Context): Long {
        // Returns 0 when no interval was ever saved.
        val alarmIntervalMs = SettingsPrefs.getLong(context, INTERVAL_KEY, defaultIntervalMs)

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ getAlarmInterval : $alarmIntervalMs")
        }

        return alarmIntervalMs
    }

    fun getIntervalPosition(context: Context): Int {
        return SettingsPrefs.getInt(context, INTERVAL_POS_KEY, defaultIntervalPos)
    }

    private fun setAlarmInterval(context: Context?, pos: Int) {
        if (context == null) {
            return
        }

        // Any out-of-range position becomes 0. For example, 6 or -1 stores position 0 and 0 ms,
        // which leads shouldDisableAlarm to switch the alarm off.
        val adjustedPos = if (pos < 0 || pos >= intervalsMs.size) 0 else pos
        val intervalMs = intervalsMs[adjustedPos]

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, String.format("+ setAlarmInterval : %d ==> %d", adjustedPos, intervalMs))
        }

        SettingsPrefs.saveInt(context, INTERVAL_POS_KEY, adjustedPos)
        // Position and milliseconds are written together, so getIntervalPosition and
        // getAlarmInterval always describe the same entry.
        SettingsPrefs.saveLong(context, INTERVAL_KEY, intervalMs)
    }

    fun shouldDisableAlarm(context: Context): Boolean {
        val position = getIntervalPosition(context)

        var shouldDisableAlarm = true

        if (position != defaultIntervalPos) {
            val enabledNoticeCount = CurrencyDao.instance.countActive(context, true)
            val widgetCount = WidgetTwo.getWidgetCount(context) + WidgetFour.getWidgetCount(context)

            val enableAlarm = SettingsPrefs.getBoolean(context, "enable_alarm", false)

            // Keeps the alarm when any widget exists, or when there is at least one active notice
            // and enable_alarm is true. Example: position 2, no widgets and three active notices,
            // but enable_alarm false, gives true, so the alarm is cancelled.
            shouldDisableAlarm = widgetCount == 0 && (enabledNoticeCount == 0 || !enableAlarm)
        }

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ haveToDisableAlarm : $shouldDisableAlarm")
        }

        return shouldDisableAlarm
    }

    fun configureAlarm(context: Context) {

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ configureAlarm")
        }

        if (shouldDisableAlarm(context)) {
            disableAlarm(context)

        } else if (!isAlarmAlreadyEnabled(context)) {
            enableAlarm(context, getAlarmInterval(context))

        } else {
            // An alarm that is already armed is cancelled and set again, so its first fire is
            // recomputed from the current time and the saved interval.
            disableAlarm(context)
            enableAlarm(context, getAlarmInterval(context))
        }
    }

    fun updateAlarmState(context: Context, oldPosition: Int, newPosition: Int) {

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ updateAlarmState")
        }

        // Saves the new position first, so the checks below read the new interval.
        setAlarmInterval(context, newPosition)

        if (shouldDisableAlarm(context)) {
            disableAlarm(context)

        } else if (!isAlarmAlreadyEnabled(context)) {
            enableAlarm(context, getAlarmInterval(context))

        } else if (oldPosition != newPosition) {
            // Unlike configureAlarm, an alarm that is already running is re-armed only when the
            // position changed.
            disableAlarm(context)
            enableAlarm(context, getAlarmInterval(context))
        }
    }

    /**
     * Weekends and weekday hours before 08:00 or from 23:00 are off hours, in Seoul time by
     * default. Example: Tuesday 07:59 is off, while 08:00 and 22:59 are not.
     */
    fun isOffHours(timeZoneId: String = "Asia/Seoul"): Boolean {

        val timeZone = TimeZone.getTimeZone(timeZoneId)
        val cal = Calendar.getInstance(timeZone)

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, String.format("%02d.%02d %02d:%02d:%02d",
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH),
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE),
                    cal.get(Calendar.SECOND)))
        }

        val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)

        // The Weekends
        if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
            return true
        }

        // On weekdays, the hours from 23 until 8 are off hours
        val currentHoursOfDay = cal.get(Calendar.HOUR_OF_DAY)
        return 8 > currentHoursOfDay || 23 <= currentHoursOfDay
    }

    @Suppress("unused")
    fun isSameAlarmTime(context: Context, date: String, time: String): Boolean {
        val lastDate = SettingsPrefs.getDate(context)
        val lastTime = SettingsPrefs.getTime(context)

        // True only when both the stored date and the stored time equal the given ones; each
        // stored value reads as empty when unset.
        return lastDate == date && lastTime == time
    }

    /**
     * Returns the current time unless it falls between Friday 23:00 and Monday 08:00 in the given
     * zone; in that case it returns Monday 08:00:00.000. Setting DAY_OF_WEEK moves within the
     * current Sunday-first week. Example: Friday 23:30 first becomes this week's Monday, and
     * adding 7 days gives the following Monday at 08:00.
     */
    fun getAlarmBeginningTime(timeZoneId: String = "Asia/Seoul"): Long {

        val timeZone = TimeZone.getTimeZone(timeZoneId)
        val cal = Calendar.getInstance(timeZone)
        // Weeks start on Sunday whatever the locale, so a Sunday resolves to the next Monday.
        cal.firstDayOfWeek = Calendar.SUNDAY

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ getAlarmBeginningTime")
            Log.i(logTag, "Current time : " + CurrencyFormat.formatCalendar(cal))
        }

        val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
        val currentHour = cal.get(Calendar.HOUR_OF_DAY)

        if (dayOfWeek == Calendar.SATURDAY ||
                dayOfWeek == Calendar.SUNDAY ||
                dayOfWeek == Calendar.FRIDAY && currentHour >= 23 ||   // Friday Max Time
                dayOfWeek == Calendar.MONDAY && currentHour < 8      // Monday Min Time

        ) {
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            cal.set(Calendar.HOUR_OF_DAY, 8)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)

            // MONDAY is 2, so only FRIDAY (6) and SATURDAY (7) get the extra week; SUNDAY (1) and
            // early Monday stay on the coming Monday.
            if (Calendar.MONDAY < dayOfWeek) {
                cal.add(Calendar.DAY_OF_YEAR, 7)
            }
        }

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "Reconfigured alarm time : " + CurrencyFormat.formatCalendar(cal))
        }

        return cal.timeInMillis
    }
}
