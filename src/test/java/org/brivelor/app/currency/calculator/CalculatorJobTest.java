/*
 * Runs CalculatorActivity with USD and JPY rates and checks the converted result for typed keys,
 * the exchange-type choice, input clearing across a panel switch, and the round trip of saved
 * expressions through ExpressionListActivity. open seeds the rates and starts the calculator as
 * another screen would. It keeps the controller so tests can drive lifecycle steps. A system
 * property set before each test makes spinner selection behave as on a device.
 */
package org.brivelor.app.currency.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.brivelor.app.currency.R;
import org.brivelor.app.currency.data.CurrencyProvider;
import org.brivelor.app.currency.data.CurrencyRate;
import org.brivelor.app.currency.ui.RateListTest;
import org.brivelor.app.currency.ui.calculator.CalculatorActivity;
import org.brivelor.app.currency.ui.calculator.ExpressionListActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CalculatorJobTest {

    /**
     * Controller of the activity built by open, kept so tests can pause, stop, restart, recreate
     * and resume it.
     */
    private ActivityController<CalculatorActivity> controller;

    /**
     * Rate row with a standard rate and a buy rate; the buy rate applies once the second exchange
     * type is chosen.
     */
    private static ContentValues rate(String code, double standard, double buy) {
        CurrencyRate rate = new CurrencyRate();
        rate.setCode(code);
        rate.setStandard(standard);
        rate.setBuy(buy);
        return rate.toContentValues();
    }

    // USD to JPY: 1200 won a dollar, 1000 won per 100 yen.
    private CalculatorActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        app.getContentResolver().bulkInsert(CurrencyProvider.Companion.getCurrencyUri(),
                new ContentValues[] {rate("USD", 1200, 1250), rate("JPY", 1000, 1000)});
        // A plain activity only serves to catch the intent that start builds.
        Activity launcher = Robolectric.buildActivity(Activity.class).get();
        CalculatorActivity.Companion.start(launcher, "USD");
        controller = Robolectric.buildActivity(CalculatorActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        // Position 2 of the target spinner is JPY.
        select(controller.get(), 2);
        return controller.get();
    }

    private static void select(Activity activity, int toPosition) {
        ((Spinner) activity.findViewById(R.id.nation_to)).setSelection(toPosition);
        // The real-spinner property delays the selection callback until the next layout, which
        // idling runs.
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void awaitRows(RecyclerView rows, int count) throws InterruptedException {
        // Rows load in the background, so the count is awaited; the assertion then reports the
        // actual count if the wait ends without it.
        RateListTest.await(() -> rows.getAdapter().getItemCount() == count);
        assertEquals(count, rows.getAdapter().getItemCount());
    }

    // A real Spinner reports setSelection at its next layout, as the fragment expects; Robolectric's
    // default reports it at once, before the calculator has replayed a restored expression.
    @Before
    public void realSpinner() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinner() {
        // Cleared so the property does not leak into other tests in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void typedKeysGiveTheConvertedAmountForTheChosenExchangeType() {
        CalculatorActivity calc = open();
        assertEquals("Calculator", calc.getSupportActionBar().getTitle().toString());
        type(calc, R.id.num_1, R.id.num_0, R.id.op_add, R.id.num_5);
        // The input echoes the keys, with spaces around operators.
        assertEquals("10 + 5", text(calc, R.id.input));
        assertEquals("15", text(calc, R.id.first_result));
        // Worked example: 15 dollars at 1200 won is 18,000 won, and at 1000 won per 100 yen that
        // is 1,800 yen.
        assertEquals("1,800", text(calc, R.id.second_result));

        calc.findViewById(R.id.group_exchange_type).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment choice = (DialogFragment) calc.getSupportFragmentManager().findFragmentByTag("exchange_dialog");
        ((AlertDialog) choice.getDialog()).getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        // The second exchange type uses the buy rates: 15 × 1250 = 18,750 won, which is 1,875 yen
        // because the yen buy rate is also 1000.
        assertEquals("1,875", text(calc, R.id.second_result));

        // Switching panels clears the input, which is not replayed when the screen comes back.
        calc.findViewById(R.id.panel_second).performClick();
        // Leaving the screen and coming back does not replay the cleared input.
        controller.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("", text(calc, R.id.input));
    }

    @Test
    public void savedExpressionIsListedDeletedAndReplayed() throws InterruptedException {
        CalculatorActivity calc = open();
        // The second save continues the same expression, so "10 + 5 * 2" is stored alongside "10 +
        // 5".
        type(calc, R.id.num_1, R.id.num_0, R.id.op_add, R.id.num_5, R.id.save);
        type(calc, R.id.op_mul, R.id.num_2, R.id.save);
        ShadowLooper.idleMainLooper();
        assertEquals("Saved", text(calc, android.support.design.R.id.snackbar_text));
        controller.recreate(); // as on rotation; the restored screen loads a picked pair itself
        calc = controller.get();
        select(calc, 0); // KRW, so the replay must also bring back the stored USD to JPY pair

        calc.findViewById(R.id.restore).performClick();
        // The calculator is paused and stopped, as it would be behind the list screen.
        controller.pause().stop();
        Intent request = shadowOf(calc).getNextStartedActivityForResult().intent;
        ExpressionListActivity list = Robolectric.buildActivity(ExpressionListActivity.class, request).setup().get();
        assertEquals("Saved expressions", list.getSupportActionBar().getTitle().toString());
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        awaitRows(rows, 2);
        View second = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("10 + 5 * 2", ((TextView) second.findViewById(R.id.expression)).getText().toString());
        // The value shows that multiplication binds first: 10 + 5 × 2 = 20 dollars.
        assertEquals("USD 20", ((TextView) second.findViewById(R.id.value)).getText().toString());
        second.findViewById(R.id.delete).performClick();
        // Deleting the second row leaves the first saved expression.
        awaitRows(rows, 1);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();

        ShadowActivity picked = shadowOf(list);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, picked.getResultCode());
        // The result carries the id of the picked stored row, which is positive.
        assertTrue(picked.getResultIntent().getLongExtra("id", -1) > 0);
        // The result is delivered before the screen restarts and resumes, as it is on a device.
        shadowOf(calc).receiveResult(request, picked.getResultCode(), picked.getResultIntent());
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("10 + 5", text(calc, R.id.input));
        assertEquals("15", text(calc, R.id.first_result));
        // Only restoring the stored USD to JPY pair in place of KRW gives 1,800 again.
        assertEquals("1,800", text(calc, R.id.second_result));
    }
}
