/*
 * Drives the alarm switch in MainActivity's navigation drawer and the interval list in
 * AlarmSettingActivity, and checks the preferences they write and the repeating alarm they leave
 * with AlarmManager. pickInterval opens the interval dialog from the preference fragment and taps
 * a row. It idles the main looper after each step so that the dialog appears and its listener
 * runs.
 */
package org.brivelor.app.currency.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import org.brivelor.app.currency.R;
import org.brivelor.app.currency.alarm.ui.AlarmSettingActivity;
import org.brivelor.app.currency.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingActivityTest {

    static void pickInterval(AlarmSettingActivity activity, int position) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentByTag("pref_fragment");
        fragment.findPreference("update_interval").performClick();
        // The preference dialog is added as a fragment only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // Tag under which the preference library adds its dialog fragment.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragment.getFragmentManager()
                .findFragmentByTag("android.support.v14.preference.PreferenceFragment.DIALOG")).getDialog();
        // The row view can be null here, because the click is identified by its position and id.
        dialog.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerSwitchAndIntervalListScheduleAndCancelTheRepeatingAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // An enabled alarm exists, so turning alarms on has something to watch.
        AlarmRulesTest.save(app, "USD", 1, true, true);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View enable = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.alarm_enable_switch).getActionView();

        // Turning alarms on saves the preference but schedules nothing while no interval has been
        // picked.
        enable.performClick();
        assertTrue(prefs.getBoolean("enable_alarm", false));
        assertNull(alarms.peekNextScheduledAlarm());

        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_notification_setting));
        AlarmSettingActivity settings = Robolectric.buildActivity(AlarmSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Rate alarm", settings.getSupportActionBar().getTitle().toString());
        // Position 2 stores both its index and 3600000 ms, and the alarm repeats at one hour.
        pickInterval(settings, 2);
        assertEquals(2, prefs.getInt("alarm_interval_pos", -1));
        assertEquals(3600000L, prefs.getLong("alarm_interval", -1));
        assertEquals(3600000L, alarms.peekNextScheduledAlarm().interval);

        // Switching off cancels the alarm; switching back on reschedules it with the saved
        // interval.
        enable.performClick();
        assertFalse(prefs.getBoolean("enable_alarm", true));
        assertNull(alarms.peekNextScheduledAlarm());
        enable.performClick();
        assertEquals(3600000L, alarms.peekNextScheduledAlarm().interval);

        // Position 0 stores its index and leaves no alarm, so the first list entry turns the
        // repeating alarm off.
        pickInterval(settings, 0);
        assertEquals(0, prefs.getInt("alarm_interval_pos", -1));
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
