/*
 * Checks the alarm rules with Robolectric: the weekday window that decides off-hours and the next
 * beginning time, a database upgrade that keeps stored alarms, which enabled alarms the
 * notification query groups by currency, and whether a placed widget keeps a repeating alarm
 * alive. zoneAt builds fixed-offset zones from the current UTC clock, so the window test can probe
 * chosen local hours without mocking time. save is a shared helper that stores an alarm through
 * CurrencyDao for this and other test classes.
 */
package org.brivelor.app.currency.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.database.DatabaseUtils;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.brivelor.app.currency.R;
import org.brivelor.app.currency.appwidget.WidgetTwo;
import org.brivelor.app.currency.data.Alarm;
import org.brivelor.app.currency.data.CurrencyDao;
import org.brivelor.app.currency.data.CurrencyItem;
import org.brivelor.app.currency.data.CurrencyProvider;
import org.brivelor.app.currency.data.CurrencyRate;
import org.brivelor.app.currency.data.DatabaseHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** A "GMT+hh:mm" zone whose clock now reads hour:30 on the UTC date shifted by dayShift, or null. */
    static String zoneAt(int dayShift, int hour) {
        // Minute of the current UTC day, 0 to 1439, since epoch milliseconds count whole UTC days.
        long minuteOfDay = System.currentTimeMillis() / 60000 % 1440;
        // Offset that makes the local clock read hour:30 on the shifted UTC date; at 10:00 UTC
        // (minute 600), dayShift 0 and hour 8 give 510 - 600 = -90, so "GMT-01:30" reads 08:30 on
        // the same date.
        long offset = dayShift * 1440L + hour * 60 + 30 - minuteOfDay;
        // Offsets beyond 23:59 either way can't be written in the hh:mm form; with dayShift 1 and
        // hour 23 at 10:00 UTC the offset is 1440 + 1410 - 600 = 2250, so null is returned and the
        // caller skips that case.
        if (Math.abs(offset) > 23 * 60 + 59) return null;
        // Sign and magnitude are split so that negative offsets still print two-digit hours and
        // minutes.
        return String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
    }

    @Test
    public void offHoursAndBeginningTimeFollowTheWeekdayWindow() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE); // weeks that start on Monday
        for (int shift = -1; shift <= 1; shift++) {
            // The UTC weekday of the shifted date is also the local weekday in the zone, because
            // zoneAt folds the day shift into the offset.
            DayOfWeek day = LocalDate.now(ZoneOffset.UTC).plusDays(shift).getDayOfWeek();
            boolean weekend = day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY;
            // Hours on both sides of the window: on weekdays 8:30, 12:30 and 22:30 fall inside it,
            // and 7:30 and 23:30 fall outside.
            for (int hour : new int[] {7, 8, 12, 22, 23}) {
                String zone = zoneAt(shift, hour);
                // A combination that no offset can reach simply goes untested on this run.
                if (zone == null) continue;
                // Failure message with the weekday, the local time and the zone, so it shows which
                // case broke.
                String at = day + " " + hour + ":30 " + zone;
                assertEquals(at, weekend || hour == 7 || hour == 23, AlarmUtil.INSTANCE.isOffHours(zone));

                long now = System.currentTimeMillis();
                long begin = AlarmUtil.INSTANCE.getAlarmBeginningTime(zone);
                // The test expects a jump to the next Monday only from inside the weekend gap: any
                // Saturday or Sunday, Friday after the window closes, or Monday before it opens;
                // every other case begins now.
                if (weekend || day == DayOfWeek.FRIDAY && hour == 23 || day == DayOfWeek.MONDAY && hour == 7) {
                    Calendar next = Calendar.getInstance(TimeZone.getTimeZone(zone));
                    next.setTimeInMillis(begin);
                    assertEquals(at, Calendar.MONDAY, next.get(Calendar.DAY_OF_WEEK));
                    // Compared in minutes since midnight, so Monday 08:00 is checked as 480.
                    assertEquals(at, 8 * 60, next.get(Calendar.HOUR_OF_DAY) * 60 + next.get(Calendar.MINUTE));
                    // Must lie in the future and less than three days away; the longest gap is
                    // from Friday 23:30 to Monday 08:00.
                    assertTrue(at, begin > now && begin - now < 3 * 86400000L);
                } else {
                    // One second of slack covers the time between reading now and the call.
                    assertTrue(at, Math.abs(begin - now) < 1000);
                }
            }
        }
        Locale.setDefault(locale);
    }

    @Test
    public void aSundayBeginsOnTheNextMonday() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE); // weeks that start on Monday
        TimeZone seoul = TimeZone.getTimeZone("Asia/Seoul");
        Calendar monday = Calendar.getInstance(seoul);
        // The expected Monday 08:00 has its milliseconds cleared, so the method must also zero the
        // seconds and milliseconds taken from the mocked clock.
        monday.set(2026, Calendar.DECEMBER, 14, 8, 0, 0);
        monday.set(Calendar.MILLISECOND, 0);
        Calendar sunday = Calendar.getInstance(seoul);
        // A Sunday afternoon in the same zone, the day before the expected Monday.
        sunday.set(2026, Calendar.DECEMBER, 13, 15, 0, 0);
        // CALLS_REAL_METHODS leaves every other Calendar call real; only getInstance with a zone
        // equal to seoul returns the fixed Sunday.
        try (MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS)) {
            clock.when(() -> Calendar.getInstance(seoul)).thenReturn(sunday);
            assertEquals(monday.getTimeInMillis(), AlarmUtil.INSTANCE.getAlarmBeginningTime("Asia/Seoul"));
        }
        Locale.setDefault(locale);
    }

    @Test
    public void raisingTheDatabaseVersionKeepsTheAlarms() {
        // Creates the database at the current version and stores one alarm in its alarm table.
        DatabaseHelper installed = new DatabaseHelper(app, "upgrade.db", null, DatabaseHelper.Companion.getDatabaseVersion());
        Alarm alarm = new Alarm();
        alarm.setSymbol("USD");
        installed.getWritableDatabase().insert("alarm", null, alarm.toContentValues());
        installed.close();

        // Reopening the same file with the version raised by one runs the upgrade path before the
        // first query.
        DatabaseHelper raised = new DatabaseHelper(app, "upgrade.db", null, DatabaseHelper.Companion.getDatabaseVersion() + 1);
        assertEquals(1, DatabaseUtils.queryNumEntries(raised.getReadableDatabase(), "alarm"));
        raised.close();
    }

    @Test
    public void notificationQueryListsEnabledAlarmsWhoseThresholdIsReached() {
        // Rates exist for USD at 1400 and JPY at 950; no EUR rate is stored.
        ContentValues[] rates = new ContentValues[2];
        for (int i = 0; i < 2; i++) {
            CurrencyRate rate = new CurrencyRate();
            rate.setCode(i == 0 ? "USD" : "JPY");
            rate.setStandard(i == 0 ? 1400 : 950);
            rates[i] = rate.toContentValues();
        }
        app.getContentResolver().bulkInsert(CurrencyProvider.Companion.getCurrencyUri(), rates);
        // Thresholds at the rate and one cent either side of it: with USD at 1400, the below alarm
        // at 1400 and the above alarm at 1400 are reached, but above at 1400.01 and below at
        // 1399.99 are not, so the comparison includes equality.
        save(app, "USD", 1400, false, true);
        save(app, "USD", 1400, true, true);
        save(app, "USD", 1400.01, true, true);
        save(app, "USD", 1399.99, false, true);
        // JPY at 950 is below 1000, but this alarm is disabled; the EUR alarm has no rate. Neither
        // currency appears in the result.
        save(app, "JPY", 1000, false, false);
        save(app, "EUR", 1, true, true);

        Map<String, ArrayList<CurrencyItem>> items = CurrencyDao.Companion.getInstance().getItemsGroupedByName(app);
        assertEquals("[USD]", items.keySet().toString());
        ArrayList<CurrencyItem> usd = items.get("USD");
        // Only the two alarms set exactly at the rate remain.
        assertEquals(2, usd.size());
        assertTrue(usd.get(0).isActive());
        assertFalse(usd.get(1).isActive());
        assertEquals(1400, usd.get(1).getPurchasePrice(), 0);
        assertEquals(1400, usd.get(1).getSalePrice(), 0);
    }

    @Test
    public void aWidgetKeepsTheAlarmWhileNoticesAreOff() {
        save(app, "USD", 1, true, true);
        AlarmUtil.INSTANCE.updateAlarmState(app, 0, 3);
        // With no widget placed, this call reports that the alarm should be disabled.
        assertTrue(AlarmUtil.INSTANCE.shouldDisableAlarm(app));

        // After a WidgetTwo is placed, the next update leaves a repeating alarm scheduled at the
        // asserted interval.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetTwo.class, R.layout.widget_two);
        AlarmUtil.INSTANCE.updateAlarmState(app, 3, 3);
        assertEquals(5400000L, shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().interval);
    }

    /**
     * Stores an alarm through CurrencyDao, passing -1 as the id argument; AlarmSettingActivityTest
     * uses it too.
     */
    public static void save(Application app, String symbol, double price, boolean above, boolean enable) {
        Alarm alarm = new Alarm();
        alarm.setSymbol(symbol);
        alarm.setPrice(price);
        alarm.setAbove(above);
        alarm.setEnable(enable);
        CurrencyDao.Companion.getInstance().save(app, -1, alarm);
    }
}
