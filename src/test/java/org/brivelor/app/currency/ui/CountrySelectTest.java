/*
 * Follows the country picker from MainActivity's action button through CountrySelectActivity and
 * back. The picker is started for a result with multi_select set. Its menu items select all, clear
 * all and save, and save writes the selected_country preference. When MainActivity receives
 * RESULT_OK, the rate list reloads and shows only the saved codes.
 */
package org.brivelor.app.currency.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.util.Collections;

import org.brivelor.app.currency.R;
import org.brivelor.app.currency.SettingsPrefs;
import org.brivelor.app.currency.ui.setting.country.CountryAdapter;
import org.brivelor.app.currency.ui.setting.country.CountrySelectActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CountrySelectTest {

    /**
     * Lays out the picker's list by hand so its child rows exist and can be clicked.
     */
    static RecyclerView rows(Activity select) {
        return RateListTest.layOut(select.findViewById(R.id.recycler));
    }

    @Test
    public void fabSelectsAndSavesCountriesAndTheListReloads() throws Exception {
        RateListTest.insert("USD", 1350, 1, 1);
        RateListTest.insert("EUR", 1480, 1, 1.09);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no selection saved yet, both seeded rows show.
        RateListTest.awaitRows(main, 2);

        main.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(request.intent.getBooleanExtra("multi_select", false));
        CountrySelectActivity select = Robolectric.buildActivity(CountrySelectActivity.class, request.intent).setup().get();
        CountryAdapter adapter = (CountryAdapter) rows(select).getAdapter();
        assertEquals("Currencies", select.getSupportActionBar().getTitle().toString());

        shadowOf(select).clickMenuItem(R.id.action_select_all);
        // Select all ticks every symbol of the currency_symbol array.
        assertEquals(select.getResources().getStringArray(R.array.currency_symbol).length, adapter.getSelectedSymbols().size());
        shadowOf(select).clickMenuItem(R.id.action_clear_all);
        // Saving nothing shows the notice and keeps the screen open.
        shadowOf(select).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(select.getSupportFragmentManager().findFragmentByTag("message_dialog"));
        assertFalse(select.isFinishing());

        // Row 0 is USD: tick it, then save.
        rows(select).getChildAt(0).findViewById(R.id.checkbox).performClick();
        shadowOf(select).clickMenuItem(R.id.action_save);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The one ticked code becomes the whole saved selection.
        assertEquals(Collections.singleton("USD"), SettingsPrefs.INSTANCE.getStringSet(select, "selected_country", null));

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        // With only USD selected, EUR drops out and one row remains.
        RateListTest.awaitRows(main, 1);
    }
}
