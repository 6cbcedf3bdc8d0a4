/*
 * Checks what AlarmReceiver does for each action. The alarm and download actions enqueue a job,
 * and roaming blocks the alarm's job unless it is allowed. Boot and package replacement re-arm the
 * repeating alarm, and a locale change rebuilds the number format.
 */
package org.brivelor.app.currency.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

import org.brivelor.app.currency.FirstLaunchTest;
import org.brivelor.app.currency.service.CurrencyDownloadService;
import org.brivelor.app.currency.util.CurrencyFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    final Application app = RuntimeEnvironment.getApplication();
    final AlarmReceiver receiver = new AlarmReceiver();
    final JobScheduler jobs = app.getSystemService(JobScheduler.class);

    int receive(String action) {
        // Cancelling first means the count covers only the jobs this one broadcast enqueued.
        jobs.cancelAll();
        receiver.onReceive(app, new Intent(action));
        return jobs.getAllPendingJobs().size();
    }

    @Before
    public void forgetEnqueuers() throws Exception {
        // Runs before each test so that this test's JobScheduler receives the jobs.
        FirstLaunchTest.forgetJobEnqueuers();
    }

    @Test
    public void eachActionEnqueuesReconfiguresOrResetsTheNumberFormat() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String alarm = AlarmUtil.INSTANCE.getALARM_ACTION();
        assertEquals(1, receive(alarm));
        // The alarm time is recorded whenever the alarm action arrives.
        assertTrue(prefs.getLong("last_alarm", 0) > 0);

        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
        prefs.edit().putLong("last_alarm", 0).commit();
        // Roaming without permission enqueues nothing, yet the time is still recorded.
        assertEquals(0, receive(alarm));
        assertTrue(prefs.getLong("last_alarm", 0) > 0);
        prefs.edit().putBoolean("allow_roaming", true).commit();
        // allow_roaming lets the job through while roaming.
        assertEquals(1, receive(alarm));

        assertEquals(1, receive(CurrencyDownloadService.Companion.getDownloadAction()));
        // An unknown action enqueues nothing.
        assertEquals(0, receive("org.brivelor.app.currency.OTHER"));

        prefs.edit().putBoolean("enable_alarm", true)
                .putInt("alarm_interval_pos", 4).putLong("alarm_interval", 7200000L).commit();
        AlarmRulesTest.save(app, "USD", 1, true, true);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The alarm is disabled before each action, so the assert shows that the action re-armed
        // it with the stored 7200000 ms interval.
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            AlarmUtil.INSTANCE.disableAlarm(app);
            receiver.onReceive(app, new Intent(action));
            assertEquals(action, 7200000L, alarms.peekNextScheduledAlarm().interval);
        }

        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            receiver.onReceive(app, new Intent(Intent.ACTION_LOCALE_CHANGED));
            assertEquals("1,234.50", CurrencyFormat.formatCurrency(1234.5));
            Locale.setDefault(Locale.GERMANY);
            // The format keeps the locale it was built with: after the switch to German it stays
            // US-style until the locale-changed broadcast rebuilds it.
            assertEquals("1,234.50", CurrencyFormat.formatCurrency(1234.5));
            receiver.onReceive(app, new Intent(Intent.ACTION_LOCALE_CHANGED));
            assertEquals("1.234,50", CurrencyFormat.formatCurrency(1234.5));
        } finally {
            // Restores the default locale and rebuilds the format so later tests start from it.
            Locale.setDefault(locale);
            CurrencyFormat.initCurrencyFormat();
        }
    }
}
