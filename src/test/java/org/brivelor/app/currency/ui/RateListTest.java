/*
 * Checks the main rate list and holds helpers the other UI tests share. insert writes one rate
 * through the content provider. await and awaitRows idle the main looper until loader results
 * arrive, and layOut gives a RecyclerView a fixed size so its rows exist. next checks and returns
 * the next started activity's intent, and text reads a view's text. The test seeds four rates,
 * saves a selection and a last update, then checks row figures, colours, flags and the intents
 * from the row icons.
 */
package org.brivelor.app.currency.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.brivelor.app.currency.R;
import org.brivelor.app.currency.SettingsPrefs;
import org.brivelor.app.currency.alarm.ui.AlarmListActivity;
import org.brivelor.app.currency.data.CurrencyProvider;
import org.brivelor.app.currency.data.CurrencyRate;
import org.brivelor.app.currency.ui.calculator.CalculatorActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateListTest {

    /**
     * Sets only code, standard, diff, diff percent and USD ratio; other fields keep their
     * defaults.
     */
    static void insert(String code, double standard, double diff, double usd) {
        CurrencyRate r = new CurrencyRate();
        r.setCode(code);
        r.setStandard(standard);
        r.setDiffValue(diff);
        // Percent is derived from the inputs, for example 2.5 / 1350.5 * 100 ≈ 0.185. A standard
        // of 0 gives Infinity, or NaN when diff is also 0.
        r.setDiffPercent(diff / standard * 100);
        r.setUsdRatio(usd);
        RuntimeEnvironment.getApplication().getContentResolver().bulkInsert(
                CurrencyProvider.Companion.getCurrencyUri(), new ContentValues[] {r.toContentValues()});
    }

    /** Runs posted work until done (loaders query on a background thread). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about five seconds, without failing, so callers
        // assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static RecyclerView layOut(RecyclerView list) {
        // Exact specs of 1080 by 4000 followed by layout create the row views, since no window
        // lays this list out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static RecyclerView awaitRows(Activity main, int count) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.list);
        await(() -> list.getAdapter().getItemCount() == count);
        // Asserting after the wait makes a timeout report the actual count.
        assertEquals(count, list.getAdapter().getItemCount());
        return layOut(list);
    }

    static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Comparing class names makes a wrong target fail with both names shown.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsSelectedCountriesWithRatesAndLastUpdate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        insert("USD", 1350.5, 2.5, 1.0);
        insert("JPY", 905.1, -3.125, 0.0067);
        insert("EUR", 1480, 0, 1.09);
        insert("XYZ", 1, 0, 1);
        SettingsPrefs.INSTANCE.saveStringSet(context, "selected_country", new HashSet<>(Arrays.asList("USD", "JPY")));
        SettingsPrefs.INSTANCE.saveTime(context, "10:30");
        SettingsPrefs.INSTANCE.saveDate(context, "2024.03.05");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the two selected codes show; EUR and XYZ are stored but hidden.
        RecyclerView list = awaitRows(main, 2);
        // Time comes before the date, with the spacing shown.
        assertEquals("Last update   10:30  2024.03.05", text(main.getWindow().getDecorView(), R.id.last_update));

        View usd = list.getChildAt(0), jpy = list.getChildAt(1);
        assertEquals("United States", text(usd, R.id.country_name));
        assertEquals("1,350.50", text(usd, R.id.currency_value));
        // Diffs are shown without a sign and to two places: 2.5 becomes 2.50.
        assertEquals("2.50", text(usd, R.id.diff_value));
        // A rising diff uses this colour; a falling one uses 0xFF2A36B1, as on the JPY row.
        assertEquals(0xFFD32F2F, ((TextView) usd.findViewById(R.id.diff_value)).getCurrentTextColor());
        assertEquals("USD 1.0000", text(usd, R.id.usd_value));
        // JPY is labelled with its unit, 100.
        assertEquals("JPY 100", text(jpy, R.id.currency_name));
        // -3.125 is rounded to two places as 3.13 and shown without a sign.
        assertEquals("3.13", text(jpy, R.id.diff_value));
        assertEquals(0xFF2A36B1, ((TextView) jpy.findViewById(R.id.diff_value)).getCurrentTextColor());
        // The USD ratio is shown to four places.
        assertEquals("USD 0.0067", text(jpy, R.id.usd_value));
        assertEquals(R.drawable.flag_japan,
                shadowOf(((ImageView) jpy.findViewById(R.id.flag_from)).getDrawable()).getCreatedFromResId());

        // The row icons open the calculator and the alarm list for that row's code.
        jpy.findViewById(R.id.icon_calculator).performClick();
        assertEquals("JPY", next(main, CalculatorActivity.class).getStringExtra("symbol"));
        jpy.findViewById(R.id.icon_alarm).performClick();
        assertEquals("JPY", next(main, AlarmListActivity.class).getStringExtra("symbol"));

        // An empty selection means every code of currency_symbol, so only XYZ stays out.
        SettingsPrefs.INSTANCE.saveStringSet(context, "selected_country", new HashSet<>());
        awaitRows(Robolectric.buildActivity(MainActivity.class).setup().get(), 3);
    }
}
