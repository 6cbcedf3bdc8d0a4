/*
 * Tests the ad panel end to end and the ad order on its own. The first test serves a config and a
 * small PNG from the local server, opens the calculator and waits for its panel to show the image.
 * The second builds sequences in turn, pinned to the first type, and with no first type.
 */
package org.brivelor.app.currency.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.brivelor.ad.AdChangePanel;
import org.brivelor.ad.AdInfo;
import org.brivelor.app.currency.LocalServer;
import org.brivelor.app.currency.R;
import org.brivelor.app.currency.ui.calculator.CalculatorActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AdPanelTest {

    @Rule
    public final LocalServer local = new LocalServer();

    /**
     * Wraps the given ads in a config with a 30-second interval and the given display mode and
     * first ad type.
     */
    private static String config(String display, String first, String ads) {
        return "{\"ad\":{\"interval\":30,\"display\":\"" + display + "\",\"first\":\"" + first
                + "\",\"available_ads\":[" + ads + "]}}";
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void servedConfigAndImageReachTheCalculatorsAdPanel() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // The path matches the config URL filled with the app's package name. The net ad names the
        // image URL, the click address and a local file to save the image under.
        local.page("/config/org.brivelor.app.currency.json", config("in_turn", "net", "{\"ad\":\"net\",\"detail\":{\"img\":\""
                + local.server.url("/img.png") + "\",\"addr\":\"http://example.org/\",\"local\":\"ad1.png\",\"ver\":1}}"));
        local.pages.put("/img.png", new MockResponse().setBody(new Buffer().write(png.toByteArray())));

        CalculatorActivity activity = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        AdChangePanel panel = activity.findViewById(R.id.panel_adview);
        // Polls for up to 10 seconds. The download runs on its own thread, and idling the main
        // looper lets the refresh and image load it posts run.
        for (long end = System.currentTimeMillis() + 10000; panel.getChildCount() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Requests must arrive config first, then image.
        assertEquals("/config/org.brivelor.app.currency.json", local.server.takeRequest().getPath());
        assertEquals("/img.png", local.server.takeRequest().getPath());
        assertEquals(1, panel.getChildCount());
        ImageView image = (ImageView) panel.getChildAt(0);
        assertNotNull(image.getDrawable());
        assertTrue(image.isShown());
        image.performClick();
        assertEquals("http://example.org/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sequenceStartsWithFirstTypeThenRunsInTurnOrPinsToTheFirst() {
        // The list is net, adam, admob, and the first type is admob.
        AdInfo info = AdInfo.newInstance(config("in_turn", "admob", "{\"ad\":\"net\"},{\"ad\":\"adam\"},{\"ad\":\"admob\"}"));
        info.resetIndex();
        info.buildSequence();
        // admob leads, then the list repeats in order for ten more entries, eleven in all.
        assertEquals("admob net adam admob net adam admob net adam admob net", info.getAdTypes().trim().replace('\n', ' '));
        assertEquals("admob", info.nextAd(false).type);
        assertEquals("net", info.nextAd(false).type);
        for (int i = 0; i < 9; i++) {
            info.nextAd(false);
        }
        // The twelfth call wraps back to the start of the sequence.
        assertEquals("admob", info.nextAd(false).type);

        info.displayType = "sequential";
        // In sequential mode a call without turn gives the first type, a turn moves on once, and
        // the next call without turn is back on the first.
        assertEquals("admob", info.nextAd(false).type);
        assertEquals("net", info.nextAd(true).type);
        assertEquals("admob", info.nextAd(false).type);

        info.firstType = "none";
        info.buildSequence();
        // With the first type set to none the lead entry is dropped, which leaves ten entries.
        assertEquals("net adam admob net adam admob net adam admob net", info.getAdTypes().trim().replace('\n', ' '));
    }
}
