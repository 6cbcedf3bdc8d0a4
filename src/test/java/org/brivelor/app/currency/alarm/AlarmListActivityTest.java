/*
 * Drives the alarm list screen as a user would. One test adds an alarm through the chooser dialog
 * and checks what is stored and scheduled. It then reopens the alarm under a German locale,
 * toggles it off and on, and deletes it. The other test saves three alarms and checks that a
 * symbol filter lists one and show-all lists all three.
 */
package org.brivelor.app.currency.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.brivelor.app.currency.R;
import org.brivelor.app.currency.alarm.ui.AlarmListActivity;
import org.brivelor.app.currency.data.Alarm;
import org.brivelor.app.currency.data.CurrencyDao;
import org.brivelor.app.currency.ui.MainActivity;
import org.brivelor.app.currency.ui.RateListTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AlarmListActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** The list's CursorLoader loads on its own thread and delivers on the main looper. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polling is left to RateListTest.await; the final check turns a timeout into a failure.
        RateListTest.await(condition);
        assertTrue(condition.getAsBoolean());
    }

    static AlarmListActivity next(Activity from) {
        return Robolectric.buildActivity(AlarmListActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Alarms currently registered with the shadow AlarmManager.
     */
    int scheduled() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size();
    }

    /**
     * The test's one saved alarm is expected to have id 1.
     */
    Alarm stored() {
        return CurrencyDao.Companion.getInstance().loadById(app, 1);
    }

    @Test
    public void addToggleAndDeleteAnAlarmFromTheScreen() throws Exception {
        // commit writes synchronously, so the activity sees alarms enabled with an interval of
        // 1800000 ms, which is 30 minutes.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_alarm", true)
                .putInt("alarm_interval_pos", 1).putLong("alarm_interval", 1800000L).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Choosing the notification list item starts AlarmListActivity, which next() then builds.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_notification_list));
        AlarmListActivity activity = next(main);
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        activity.findViewById(R.id.fab).performClick();
        // Idling lets the dialog fragment's transaction run so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("alarm_chooser")).getDialog();
        // The spinner is set by the index of USD in the currency symbol array.
        int usd = Arrays.asList(app.getResources().getStringArray(R.array.currency_symbol)).indexOf("USD");
        ((Spinner) dialog.findViewById(R.id.symbol)).setSelection(usd);
        ((EditText) dialog.findViewById(R.id.value)).setText("1300.5");
        // Choosing below is why isAbove is expected to be false.
        dialog.findViewById(R.id.below).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the save and shows the snackbar.
        shadowOf(Looper.getMainLooper()).idle();

        TextView snack = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(app.getString(R.string.succeed_to_save), snack.getText().toString());
        assertEquals("USD", stored().getSymbol());
        assertEquals(1300.5, stored().getPrice(), 0);
        assertFalse(stored().isAbove());
        // The repeating alarm uses the interval stored in preferences.
        assertEquals(1800000L, shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().interval);
        // The list row appears only after the loader delivers.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);

        // A row tap edits the alarm; OK on it unchanged keeps the price under a decimal-comma locale.
        Locale locale = Locale.getDefault();
        // German is the default only while the edit dialog opens, so the price it shows is written
        // with a decimal comma. The assert after OK shows that this text is read back as 1300.5.
        Locale.setDefault(Locale.GERMANY);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Locale.setDefault(locale);
        ((AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alarm_chooser"))
                .getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1300.5, stored().getPrice(), 0);

        // The bell switch writes the change at once and cancels the scheduled alarm.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.enable).performClick();
        assertFalse(stored().getEnable());
        assertEquals(0, scheduled());
        // Once the row rebinds from the reloaded cursor, the bell turns the alarm back on.
        waitFor(() -> {
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.enable).performClick();
            return stored().getEnable();
        });
        // Turning the alarm back on schedules it again.
        assertEquals(1, scheduled());

        // Deleting cancels its alarm and, after the reload, empties the list.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        assertEquals(0, scheduled());
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aSymbolFiltersTheListAndShowAllListsEveryAlarm() throws Exception {
        // Two USD alarms and one JPY alarm.
        for (String symbol : new String[] {"USD", "JPY", "USD"}) {
            AlarmRulesTest.save(app, symbol, 1, true, true);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting with JPY shows only the JPY alarm.
        AlarmListActivity.Companion.start(from, "JPY");
        AlarmListActivity activity = next(from);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // Show all drops the filter.
        shadowOf(activity).clickMenuItem(R.id.action_show_all);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }
}
