/*
 * Opens DetailActivity from a tapped rate row and checks its figures, the chart request and the
 * calculator menu item; a second test starts it with no symbol. The LocalServer rule answers the
 * chart request, and its path is read back from the recorded requests.
 */
package org.brivelor.app.currency.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import com.squareup.picasso.PicassoProvider;
import okhttp3.mockwebserver.RecordedRequest;
import org.brivelor.app.currency.LocalServer;
import org.brivelor.app.currency.R;
import org.brivelor.app.currency.ui.calculator.CalculatorActivity;
import org.brivelor.app.currency.ui.detail.DetailActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        // Android creates every manifest provider at start; Robolectric only on first use.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void rowTapOpensDetailWithRatesChartAndCalculator() throws Exception {
        // A diff of -2.5 on 1350.5 is about -0.185%, shown as 0.19% with the sign only on the
        // value.
        RateListTest.insert("USD", 1350.5, -2.5, 1.0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RateListTest.awaitRows(main, 1).getChildAt(0).performClick();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                RateListTest.next(main, DetailActivity.class)).setup().get();

        View page = detail.getWindow().getDecorView();
        RateListTest.await(() -> RateListTest.text(page, R.id.standard).length() > 0);
        assertEquals("1,350.50", RateListTest.text(page, R.id.standard));
        assertEquals("-2.50 (0.19%)", RateListTest.text(page, R.id.difference));
        // -14010703 is 0xFF2A36B1 as a signed int, the same colour RateListTest expects for JPY's
        // negative diff.
        assertEquals(-14010703, ((TextView) page.findViewById(R.id.difference)).getCurrentTextColor());
        assertEquals("USD (US Dollar)", RateListTest.text(page, R.id.currency_name));

        // Tab 3 shows the month chart ("m" of graph_periods), fetched through Picasso.
        ((TabLayout) detail.findViewById(R.id.tabs)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The period letter and the currency pair are part of the chart path.
        String wanted = "/finance/chart/kr/daumforex/m/FRX.KRWUSD.png";
        boolean seen = false;
        // Reads recorded requests until the chart path appears or ten seconds pass with none;
        // other requests are skipped.
        for (RecordedRequest r; !seen && (r = local.server.takeRequest(10, TimeUnit.SECONDS)) != null; ) {
            seen = wanted.equals(r.getPath());
        }
        assertTrue(seen);

        shadowOf(detail).clickMenuItem(R.id.action_calculator);
        assertEquals("USD", RateListTest.next(detail, CalculatorActivity.class).getStringExtra("symbol"));
    }

    @Test
    public void missingSymbolClosesTheScreen() {
        // Without a symbol extra, the activity finishes during create.
        assertTrue(Robolectric.buildActivity(DetailActivity.class).create().get().isFinishing());
    }
}
