/*
 * Checks that one download whose rates cross several saved alarm prices posts a single summary
 * notification. serve maps the rate page with USD 1400, JPY 950 and EUR 1500 before each test. The
 * test turns alarms on, saves one alarm per code through AlarmRulesTest.save, runs the job service
 * once and reads what the NotificationManager shadow recorded.
 */
package org.brivelor.app.currency.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

import org.brivelor.app.currency.LocalServer;
import org.brivelor.app.currency.alarm.AlarmRulesTest;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateNotificationTest {
    @Rule
    public final LocalServer local = new LocalServer();

    /**
     * Ten cells read by position; the standard is the ninth cell, grouped like 1,400.00.
     */
    static String row(String code, String standard) {
        return "<tr><td>" + code + "</td><td>" + code + "</td><td>1</td><td>1</td><td>1</td><td>0</td>"
                + "<td>1</td><td>0</td><td>" + standard + "</td><td>1.0</td></tr>";
    }

    @Before
    public void serve() {
        String page = "<html><body><div class=\"printdiv mt10\"><p><b>date</b><b>:</b>2026년 12월 15일"
                + "<b>a</b><b>b</b><b>time</b>14시 05분</p></div><table><tbody>"
                + row("USD", "1,400.00") + row("JPY", "950.00") + row("EUR", "1,500.00") + "</tbody></table></body></html>";
        local.page("/foreign/rate/wpfxd458_01p_01.do", page);
    }

    @Test
    public void aDownloadCrossingAlarmPricesPostsOneNotification() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_alarm", true).commit();
        // USD 1400 is above 1300 and JPY 950 is below 1000, so both fire. EUR 1500 stays under
        // 1600 and does not.
        AlarmRulesTest.save(app, "USD", 1300, true, true);
        AlarmRulesTest.save(app, "JPY", 1000, false, true);
        AlarmRulesTest.save(app, "EUR", 1600, true, true);

        CurrencyDownloadJobService service = Robolectric.buildService(CurrencyDownloadJobService.class).create().get();
        service.onHandleWork(new Intent());

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // All triggered alarms are gathered into one notification rather than one per code.
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        assertEquals("2 currencies reached the alarm price", n.extras.getString(Notification.EXTRA_TITLE));
        String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The order of the codes is not fixed, so either order passes.
        assertTrue(text, text.equals("USD▪JPY") || text.equals("JPY▪USD"));
        String lines = Arrays.toString(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        // Each line holds the code, the current rate and the crossed price with an up or down
        // arrow.
        assertTrue(lines, lines.contains("USD  (1,400.00)  ▲ 1300.0") && lines.contains("JPY  (950.00)  ▼ 1000.0"));
    }
}
