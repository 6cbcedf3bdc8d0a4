/*
 * Runs CurrencyDownloadJobService.onHandleWork directly against pages served by LocalServer and
 * checks what the rate download stores and shows. Builders produce the KEB rate table with its
 * dated header and a separate diff table, and column reads one stored field per symbol. The tests
 * follow the refresh path from MainActivity through the scheduler to the list, KebParser's column
 * positions, the diff source used when CurrencyFlags.defaultEnabled is off, and a failed page that
 * leaves stored rows alone. setUp and tearDown reset static state that outlives a single test.
 */
package org.brivelor.app.currency.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;


import org.brivelor.app.currency.AppResources;
import org.brivelor.app.currency.CurrencyFlags;
import org.brivelor.app.currency.FirstLaunchTest;
import org.brivelor.app.currency.LocalServer;
import org.brivelor.app.currency.R;
import org.brivelor.app.currency.SettingsPrefs;
import org.brivelor.app.currency.data.CurrencyProvider;
import org.brivelor.app.currency.data.CurrencyRate;
import org.brivelor.app.currency.data.parser.KebParser;
import org.brivelor.app.currency.ui.MainActivity;
import org.brivelor.app.network.HttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RateDownloadTest {
    /**
     * KEB is the rate page path; DEC1 is the report date written in the page header's own format.
     */
    static final String KEB = "/foreign/rate/wpfxd458_01p_01.do", DEC1 = "2026년 12월 01일";
    @Rule
    public final LocalServer local = new LocalServer();

    /**
     * One ten-cell row, read by position: code, a name, send, receive, buy, an unused cell, sell,
     * an unused cell, standard and USD ratio.
     */
    static String row(String code, String standard) {
        return "<tr><td>" + code + "</td><td>n</td><td>1,210.50</td><td>1,190.50</td><td>1,220.00</td><td>x</td>"
                + "<td>1,180.00</td><td>x</td><td>" + standard + "</td><td>0.5</td></tr>";
    }

    /**
     * A diff page row. The href carries the code, idx the rate and idx_fluc an arrow with the
     * change; a down arrow makes the stored diff negative.
     */
    static String diffRow(String code, String idx, String fluc) {
        return "<tr class=\"link\"><td class=\"name\"><a href=\"/" + code + "\">n</a></td><td class=\"idx\">" + idx
                + "</td><td class=\"idx_fluc\">" + fluc + "</td></tr>";
    }

    /**
     * The date follows the first bold label and the time is written in hours and minutes; the
     * parser turns these into a dotted date and an hh:mm time.
     */
    static String keb(String date, String rows) {
        return "<div class=\"printdiv mt10\"><p>조회 <b>기준일</b>" + date + "<b>회차</b> 3 <b>시간</b>14시 05분</p></div>"
                + "<table><tbody>" + rows + "</tbody></table>";
    }

    @Before
    public void setUp() throws Exception {
        // Resets the job enqueuer state that FirstLaunchTest manages, so scheduling here is not
        // affected by earlier tests.
        FirstLaunchTest.forgetJobEnqueuers();
    }

    @After
    public void tearDown() {
        // Restores the static flag that daumDiffParserTakesTheDiffsWhenDefaultIsOff turns off.
        CurrencyFlags.defaultEnabled = true;
    }

    void download(ResultReceiver receiver) {
        // Calls onHandleWork on the test thread, so the download and the stores are done when it
        // returns. The receiver may be null.
        Robolectric.buildService(CurrencyDownloadJobService.class).create().get().onHandleWork(new Intent().putExtra("receiver", receiver));
    }

    Map<String, Double> column(String name) {
        // Reverse key order puts USD before JPY, so the expected strings read {USD=..., JPY=...}.
        Map<String, Double> values = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CurrencyProvider.Companion.getCurrencyUri(), null, null, null, null);
        while (c.moveToNext()) values.put(c.getString(c.getColumnIndex("currency_symbol")), c.getDouble(c.getColumnIndex(name)));
        c.close();
        return values;
    }

    @Test
    public void mainActivityRefreshDownloadsRatesIntoTheList() throws Exception {
        // The page gives USD 1200 and JPY 1000; the previous-day JSON below gives 1180 and 1010,
        // so the diffs are +20 and -10.
        local.page(KEB, keb(DEC1, row("USD", "1,200.00") + row("JPY", "1,000.00")));
        // The report is dated the first of a month, so the previous day is the last of November.
        local.page("/currency/2026.11.30.json", "{\"date\":\"2026.11.30\",\"sequence\":\"1\",\"time\":\"15:00\","
                + "\"currencies\":[{\"standard\":1180.0,\"symbol\":\"USD\"},{\"standard\":1010.0,\"symbol\":\"JPY\"}]}");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobScheduler jobs = activity.getSystemService(JobScheduler.class);
        // Job id 1000 is the download that MainActivity enqueues when it starts.
        assertNotNull(jobs.getPendingJob(1000));

        // Cancelled first, so the next check shows that the refresh listener enqueued its own job.
        jobs.cancelAll();
        SwipeRefreshLayout refresh = activity.findViewById(AppResources.ViewIds.refresh_layout);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        assertNotNull(jobs.getPendingJob(1000));

        // Runs the job by hand with the activity's own receiver instead of through the scheduler.
        download((ResultReceiver) ReflectionHelpers.getField(activity, "downloadReceiver"));
        RecyclerView list = activity.findViewById(AppResources.ViewIds.list);
        String shown = "";
        // Waits up to 200 rounds of 10 ms for two rows, idling the main looper so loader results
        // are delivered.
        for (int i = 0; i < 200 && list.getChildCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int j = 0; j < list.getChildCount(); j++) {
            shown += ((TextView) list.getChildAt(j).findViewById(R.id.currency_name)).getText() + " "
                    + ((TextView) list.getChildAt(j).findViewById(R.id.diff_value)).getText() + ";";
        }
        // USD 1200 - 1180 gives 20.00. JPY 1000 - 1010 gives -10, shown without a sign as 10.00,
        // and JPY carries its unit 100.
        assertEquals("USD 20.00;JPY 100 10.00;", shown);
        assertFalse(refresh.isRefreshing());
        // Date and time come from the KEB header, not from the JSON.
        assertEquals("2026.12.01 14:05", SettingsPrefs.INSTANCE.getDate(activity) + " " + SettingsPrefs.INSTANCE.getTime(activity));
        assertTrue(SettingsPrefs.INSTANCE.getLong(activity, "last_request", 0L) > 0);
        String lastUpdate = ((TextView) activity.findViewById(R.id.last_update)).getText().toString();
        assertTrue(lastUpdate, lastUpdate.endsWith("14:05  2026.12.01"));
    }

    @Test
    public void kebParserReadsColumnsByPositionAndTheHeader() {
        // The EUR row has only two cells, so it is skipped and does not fail the parse.
        local.page(KEB, keb("2027년 01월 02일", row("USD", "1,200.00") + "<tr><td>EUR</td><td>short</td></tr>"));
        KebParser parser = new KebParser();
        // The parser fetches through a new HttpClient, which reaches LocalServer.
        List<CurrencyRate> rates = parser.parse(new HttpClient());
        assertEquals(1, rates.size());
        CurrencyRate r = rates.get(0);
        assertEquals("USD 1210.5 1190.5 1220.0 1180.0 1200.0 0.5", r.getCode() + " " + r.getSend() + " " + r.getReceive()
                + " " + r.getBuy() + " " + r.getSell() + " " + r.getStandard() + " " + r.getUsdRatio());
        // The header's year, month and day become a dotted date, and its hours and minutes become
        // 14:05.
        assertEquals("2027.01.02 14:05", parser.getDate() + " " + parser.getTime());
    }

    @Test
    public void daumDiffParserTakesTheDiffsWhenDefaultIsOff() {
        // With the default source off, diffs come from the mobile diff page; no previous-day JSON
        // is served here.
        CurrencyFlags.defaultEnabled = false;
        local.page(KEB, keb(DEC1, row("USD", "1,234.50") + row("JPY", "1,000.00")));
        local.page("/mobile/exchange/exchangeMain.daum", "<p class=\"informerTxt\">2026.12.01 기준 5회</p><table class=\"dtable\"><tbody>"
                + diffRow("USD", "1,234.50", "▼ 2.50") + diffRow("JPY", "1,000.00", "▲ 3.00")
                + "</tbody></table>");
        download(null);
        // Down arrow 2.50 is stored as -2.5, and up arrow 3.00 as 3.0.
        assertEquals("{USD=-2.5, JPY=3.0}", column("diff_value").toString());
    }

    @Test
    public void failedPageKeepsTheRowsAndStopsTheSpinner() {
        local.page(KEB, keb(DEC1, row("USD", "1,200.00")));
        // The first download stores USD at 1200.
        download(null);
        // With no pages mapped, the next download fails.
        local.pages.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout refresh = activity.findViewById(AppResources.ViewIds.refresh_layout);
        download((ResultReceiver) ReflectionHelpers.getField(activity, "downloadReceiver"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refresh.isRefreshing());
        // The failed attempt left the stored row at 1200.
        assertEquals("{USD=1200.0}", column("standard").toString());
    }
}
