/*
 * Walks the widget configuration flow: the launcher opens WidgetSettingsActivity with a widget id,
 * a currency is picked in CountrySelectActivity, text and background colours are picked in
 * ColorPickerActivity, and saving returns the id, stores the settings and redraws the widget.
 * tapPreference, deliver and pickColour act out the start-for-result round trip, since Robolectric
 * does not run started screens by itself. Each started intent is built into its own activity and
 * driven, and its result is handed back by hand.
 */
package org.brivelor.app.currency.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.brivelor.app.currency.R;
import org.brivelor.app.currency.data.CurrencyProvider;
import org.brivelor.app.currency.data.CurrencyRate;
import org.brivelor.app.currency.ui.setting.color.ColorPickerActivity;
import org.brivelor.app.currency.ui.setting.country.CountrySelectActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsTest {

    /** Taps the preference row with the given key and returns what it started for a result. */
    static IntentForResult tapPreference(WidgetSettingsActivity activity, String key) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentByTag("pref_fragment");
        RecyclerView list = fragment.getListView();
        // The adapter maps the preference key to its row, so the tap does not depend on the order
        // of the screen.
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key);
        // The row must already be bound, or findViewHolderForAdapterPosition returns nothing to
        // click.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Runs the started screen to its result and hands that back to the settings screen. */
    static void deliver(WidgetSettingsActivity activity, IntentForResult started, Activity picker) {
        assertTrue(picker.isFinishing());
        // Passing the original request intent lets the settings screen match the result to its
        // request.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static int pickColour(WidgetSettingsActivity activity, String key, int expectedStart, int red) {
        IntentForResult started = tapPreference(activity, key);
        assertEquals(ColorPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        // The picker starts from the preference's current colour, given in the color extra.
        assertEquals(expectedStart, started.intent.getIntExtra("color", 0));
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, started.intent).setup().get();
        // The picker's title comes from a string resource id passed in the title extra.
        assertEquals(picker.getString(started.intent.getIntExtra("title", 0)), picker.getSupportActionBar().getTitle().toString());
        ViewGroup bars = (ViewGroup) picker.getSupportFragmentManager().findFragmentByTag("color_picker").getView();
        ((SeekBar) bars.getChildAt(2)).setProgress(red); // after the swatch: alpha, red, green, blue
        picker.findViewById(R.id.button_done).performClick();
        deliver(activity, started, picker);
        // The picked colour is read back from the picker's own result intent.
        return shadowOf(picker).getResultIntent().getIntExtra("color", 0);
    }

    @Test
    public void launcherConfiguresWidgetWithPickedCurrencyAndColours() {
        Context context = RuntimeEnvironment.getApplication();
        // Without a widget id the screen finishes at once and reports cancellation.
        WidgetSettingsActivity bare = Robolectric.buildActivity(WidgetSettingsActivity.class).setup().get();
        assertTrue(bare.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bare).getResultCode());

        CurrencyRate usd = new CurrencyRate();
        usd.setCode("USD");
        usd.setStandard(1234.5);
        context.getContentResolver().bulkInsert(CurrencyProvider.Companion.getCurrencyUri(), new ContentValues[] {usd.toContentValues()});

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int id = shadowOf(manager).createWidget(WidgetTwo.class, R.layout.widget_two);
        // Provider info names WidgetTwo as the provider for this widget id.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, WidgetTwo.class);
        shadowOf(manager).putWidgetInfo(id, info);

        // A launcher's configure request carries the widget id as an extra.
        Intent launch = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetSettingsActivity activity = Robolectric.buildActivity(WidgetSettingsActivity.class, launch).setup().get();
        assertEquals("Widget settings", activity.getSupportActionBar().getTitle().toString());

        // Saving before a currency is chosen shows the notice and keeps the screen open.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Idling lets the snackbar appear before its text is read.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        TextView notice = activity.findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.message_empty_country), notice.getText().toString());

        IntentForResult started = tapPreference(activity, "select_country");
        assertEquals(CountrySelectActivity.class.getName(), started.intent.getComponent().getClassName());
        // Single selection, since a widget shows one currency.
        assertFalse(started.intent.getBooleanExtra("multi_select", true));
        CountrySelectActivity countries = Robolectric.buildActivity(CountrySelectActivity.class, started.intent).setup().get();
        RecyclerView rows = countries.findViewById(R.id.recycler);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick(); // USD, first of currency_symbol
        deliver(activity, started, countries);

        // Worked example: only red changes, so the default opaque black text becomes 0xFF800000
        // with red 0x80, and the default opaque white background becomes 0xFF40FFFF with red 0x40.
        int fg = pickColour(activity, "text_color", WidgetSettingsStore.INSTANCE.getDefaultFgColor(), 0x80);
        int bg = pickColour(activity, "background_color", WidgetSettingsStore.INSTANCE.getDefaultBgColor(), 0x40);
        assertEquals(0xFF800000, fg);
        assertEquals(0xFF40FFFF, bg);

        shadowOf(activity).clickMenuItem(R.id.action_save);
        // With a currency chosen, saving finishes the screen at once.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // The settings are stored under the widget id.
        WidgetSettingsStore.WidgetInfo stored = WidgetSettingsStore.INSTANCE.loadWidgetInfo(context, id);
        assertEquals("USD", stored.getCurrency());
        assertEquals(fg, stored.getFgColor());
        assertEquals(bg, stored.getBgColor());
        // Saving redraws the widget, which shows the currency in the picked text colour.
        TextView code = shadowOf(manager).getViewFor(id).findViewById(R.id.currency_name);
        assertEquals("USD", code.getText().toString());
        assertEquals(fg, code.getCurrentTextColor());
    }
}
