/*
 * Drives CurrencyDownloadService through manifest-resolved intents against a LocalServer that
 * serves canned pages, then reads the content provider and settings to see what was stored. start
 * runs one command and collects two entries from the ResultReceiver. A download answers 1, then 2
 * on success or 3 on failure; a graph request answers 2 or 3, followed by the file name. The
 * download action reads the script array rows into rates, and the graph action saves the fetched
 * image under the files directory.
 */
package org.brivelor.app.currency.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.brivelor.app.currency.LocalServer;
import org.brivelor.app.currency.SettingsPrefs;
import org.brivelor.app.currency.data.CurrencyDao;
import org.brivelor.app.currency.data.CurrencyProvider;
import org.brivelor.app.currency.data.CurrencyRate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LegacyDownloadServiceTest {
    /**
     * Path the download action requests; each test maps it to PAGE, to an error answer or to
     * nothing.
     */
    static final String DAUM = "/exchange/exchangeMain.daum";
    /**
     * GRAPH is a literal action, while DOWNLOAD comes from the service's companion so both sides
     * use the same string.
     */
    static final String GRAPH = "org.brivelor.app.currency.download.graph", DOWNLOAD = CurrencyDownloadService.Companion.getDownloadAction();
    /**
     * The JPY row has spaces after its commas, so the parser has to accept whitespace between
     * array elements. Grouped figures such as 1,250.00 are expected to be stored as 1250.0.
     */
    static final String PAGE = "<p>15:30 2026.12.01</p><script>var rows = ["
            + "[\"미국\",\"USD\",\"달러\",\"1,250.00\",\"5.00\",\"x\",\"1270.00\",\"1230.00\",\"1260.00\",\"1240.00\",\"x\",\"1.0000\"],"
            + "[\"대한민국\",\"KRW\",\"원\",\"1\",\"1\",\"x\",\"1\",\"1\",\"1\",\"1\",\"x\",\"1\"],"
            + "[\"영국\",\"GBP\",\"파운드\",\"1\",\"1\",\"x\",\"1\",\"1\",\"1\",\"1\",\"1\"],"
            + "[\"일본\", \"JPY\", \"엔\", \"1000\", \"1\", \"x\", \"1\", \"1\", \"1\", \"1\", \"x\", \"1\"]];"
            + "</script><p>09:00 2026.11.30</p>";
    final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final LocalServer local = new LocalServer();
    /**
     * Holds codes and graph names in arrival order. start takes exactly two entries per command,
     * so an extra entry would shift into the next start's answer.
     */
    final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * With a null Handler, results are delivered on the thread that calls send, with no looper
     * needed.
     */
    final ResultReceiver receiver = new ResultReceiver(null) {
        @Override protected void onReceiveResult(int code, Bundle data) {
            results.add(code);
            // Only an answer whose bundle has a graph key adds a second entry, so a download adds
            // just its code each time.
            if (data.containsKey("graph")) results.add(data.getString("graph"));
        }
    };

    // The manifest must route the action here.
    String start(Intent intent) throws Exception {
        // Setting the package limits resolution to this app, so the check only passes if one of
        // its services declares the action.
        intent.setPackage(context.getPackageName());
        assertNotNull(context.getPackageManager().resolveService(intent, 0));
        // The receiver goes in as the receiver extra; the command uses flags 0 and startId 1.
        Robolectric.buildService(CurrencyDownloadService.class, intent.putExtra("receiver", receiver)).create().startCommand(0, 1);
        // Each poll waits up to 20 seconds. A missing answer shows as null in the string, for
        // example "1 null".
        return results.poll(20, TimeUnit.SECONDS) + " " + results.poll(20, TimeUnit.SECONDS);
    }

    /**
     * Reads currency_symbol and standard for every stored row into a TreeMap, so toString is
     * sorted and comparable, as in {JPY=1000.0, USD=1250.0}.
     */
    Map<String, Double> standards() {
        Map<String, Double> values = new java.util.TreeMap<>();
        Cursor c = context.getContentResolver().query(CurrencyProvider.Companion.getCurrencyUri(), null, null, null, null);
        while (c.moveToNext()) values.put(c.getString(c.getColumnIndex("currency_symbol")), c.getDouble(c.getColumnIndex("standard")));
        c.close();
        return values;
    }

    @Test
    public void downloadActionUpsertsDaumRows() throws Exception {
        // Seeds an older USD row at 1100, so the download has to update it rather than add a
        // second USD row.
        CurrencyRate old = new CurrencyRate();
        old.setCode("USD");
        old.setStandard(1100.0);
        context.getContentResolver().bulkInsert(CurrencyProvider.Companion.getCurrencyUri(), new android.content.ContentValues[]{old.toContentValues()});
        local.pages.put(DAUM, new MockResponse().setBody(PAGE));

        // A served page gives 1 and then 2.
        assertEquals("1 2", start(new Intent(DOWNLOAD)));
        assertEquals("{JPY=1000.0, USD=1250.0}", standards().toString());
        // Twelve-field rows only, without the home (KRW) row; the first time and date stand.
        CurrencyRate r = CurrencyDao.Companion.getInstance().findByName(context, "USD");
        // The last figure is the diff percent, 5.00 / 1250.00 * 100 = 0.4. The x cells are not
        // part of any field.
        assertEquals("미국 USD 달러 1250.0 5.0 1270.0 1230.0 1260.0 1240.0 1.0 0.4", r.getCountry() + " " + r.getCode() + " "
                + r.getCurrencyName() + " " + r.getStandard() + " " + r.getDiffValue() + " " + r.getBuy() + " " + r.getSell()
                + " " + r.getSend() + " " + r.getReceive() + " " + r.getUsdRatio() + " " + r.getDiffPercent());
        assertEquals("2026.12.01 15:30", SettingsPrefs.INSTANCE.getDate(context) + " " + SettingsPrefs.INSTANCE.getTime(context));
        assertTrue(SettingsPrefs.INSTANCE.getLong(context, "last_request", 0L) > 0);

        // With no page mapped, the second download answers 3 and the stored rows stay as they
        // were.
        local.pages.clear();
        assertEquals("1 3", start(new Intent(DOWNLOAD)));
        assertEquals("{JPY=1000.0, USD=1250.0}", standards().toString());
    }

    @Test
    public void failedAnswersHandTheirConnectionBack() throws Exception {
        // Both paths answer 500 with a body: the download reports 3, and the graph still sends its
        // file name with code 3.
        local.pages.put(DAUM, new MockResponse().setResponseCode(500).setBody("busy"));
        local.pages.put("/exchange/w/USD-359176.png", new MockResponse().setResponseCode(500).setBody("busy"));
        assertEquals("1 3", start(new Intent(DOWNLOAD)));
        assertEquals("3 USD1.graph", start(new Intent(GRAPH).putExtra("symbol", "USD").putExtra("graph_type", 1)));
        local.page(DAUM, PAGE);
        assertEquals("1 2", start(new Intent(DOWNLOAD)));
        // The third request reuses the connection that both failed answers gave back.
        local.server.takeRequest();
        local.server.takeRequest();
        // getSequenceNumber counts requests on one connection from 0, so 2 on the third request
        // shows that all three shared it.
        assertEquals(2, local.server.takeRequest().getSequenceNumber());
    }

    @Test
    public void graphActionSavesTheChartImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 6-by-4 PNG in memory; width 6 is checked again after decoding the saved file.
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        local.pages.put("/exchange/w/USD-359176.png", new MockResponse().setBody(new Buffer().write(png.toByteArray())));

        Intent intent = new Intent(GRAPH).putExtra("symbol", "USD").putExtra("graph_type", 1);
        // The file name joins symbol, graph_type and .graph: USD and 1 give USD1.graph.
        assertEquals("2 USD1.graph", start(intent));
        assertEquals(6, BitmapFactory.decodeFile(new File(context.getFilesDir(), "USD1.graph").getPath()).getWidth());

        // The same intent now asks for JPY with graph_type still 1. No path is mapped for it, so
        // the answer is 3, still named JPY1.graph.
        assertEquals("3 JPY1.graph", start(intent.putExtra("symbol", "JPY")));
    }
}
