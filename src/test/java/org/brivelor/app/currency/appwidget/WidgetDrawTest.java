/*
 * Draws WidgetFour and WidgetTwo from a stored rate and per-widget settings, then checks their
 * text, colours, icon sets, fit at the declared size and click targets. It also checks how refresh
 * changes from queueing a download to opening the app once a rating is due. The helpers read views
 * from a drawn widget; click taps a view, idles the main looper and returns the activity the
 * application was asked to start, or null when none was started. ratingIsDueOnceEveryTenLaunches
 * fixes the launch-count rule that the refresh change depends on.
 */
package org.brivelor.app.currency.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.brivelor.app.currency.FirstLaunchTest;
import org.brivelor.app.currency.R;
import org.brivelor.app.currency.SettingsPrefs;
import org.brivelor.app.currency.data.CurrencyLookup;
import org.brivelor.app.currency.data.CurrencyProvider;
import org.brivelor.app.currency.data.CurrencyRate;
import org.brivelor.app.currency.service.CurrencyDownloadJobService;
import org.brivelor.app.currency.ui.MainActivity;
import org.brivelor.app.currency.ui.detail.DetailActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetDrawTest {

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    static int colour(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getCurrentTextColor();
    }

    static int image(View widget, int id) {
        // Resource id the ImageView's drawable was created from, read through its shadow, so icon
        // sets are compared by resource instead of by pixels.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static Intent click(View widget, int id) {
        widget.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void widgetsShowStoredCurrencyWithTheirColoursIconsAndClicks() throws Exception {
        FirstLaunchTest.forgetJobEnqueuers();
        Context context = RuntimeEnvironment.getApplication();
        CurrencyRate usd = new CurrencyRate();
        usd.setCode("USD");
        // Stored values behind the labels: 1234.5 prints as "1,234.50", -3.2 as "-3.20", and -0.26
        // as "0.26%" without its sign.
        usd.setStandard(1234.5);
        usd.setDiffValue(-3.2);
        usd.setDiffPercent(-0.26);
        usd.setUsdRatio(1.0);
        context.getContentResolver().bulkInsert(CurrencyProvider.Companion.getCurrencyUri(), new ContentValues[] {usd.toContentValues()});
        // The saved time and date feed the date label, shown as time then month.day.
        SettingsPrefs.INSTANCE.saveTime(context, "15:30");
        SettingsPrefs.INSTANCE.saveDate(context, "2024.05.14");

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int four = shadowOf(manager).createWidget(WidgetFour.class, R.layout.widget_four);
        int two = shadowOf(manager).createWidget(WidgetTwo.class, R.layout.widget_two);
        WidgetSettingsStore store = WidgetSettingsStore.INSTANCE;
        // The two widgets get opposite colour pairs and opposite trailing flags, which the
        // assertions below tie to the icon set and to how changes are coloured.
        store.saveWidget(context, four, "USD", 0xFF102030, 0xFFEEEEEE, true, false);
        store.saveWidget(context, two, "USD", 0xFFFFFFFF, 0xFF123456, false, true);
        WidgetFour.Companion.updateAll(context, false);
        WidgetTwo.Companion.updateAll(context, false);

        // Both widgets were drawn above; getViewFor returns the drawn views.
        View w4 = shadowOf(manager).getViewFor(four);
        assertEquals(CurrencyLookup.INSTANCE.getFlagResource("USD"), image(w4, R.id.flag_from));
        assertEquals(CurrencyLookup.INSTANCE.getCountryName(context, "USD"), text(w4, R.id.country_name));
        assertEquals("USD", text(w4, R.id.currency_name));
        assertEquals("1,234.50", text(w4, R.id.currency_value));
        assertEquals("-3.20", text(w4, R.id.currency_change));
        assertEquals("0.26%", text(w4, R.id.currency_percent));
        assertEquals("USD 1.0000", text(w4, R.id.currency_vs_usd));
        assertEquals("15:30 / 05.14", text(w4, R.id.date));
        // The chosen background colour is set on the root view as a ColorDrawable.
        assertEquals(0xFF102030, ((ColorDrawable) w4.findViewById(R.id.root).getBackground()).getColor());
        assertEquals(0xFFEEEEEE, colour(w4, R.id.currency_value));
        assertEquals(0xFF0097A7, colour(w4, R.id.currency_change)); // down, coloured by direction
        assertEquals(0xFF0097A7, colour(w4, R.id.currency_percent));
        assertEquals(2131230914, image(w4, R.id.refresh)); // dark icons
        assertEquals(2131230899, image(w4, R.id.list));
        assertEquals(2131230920, image(w4, R.id.settings));
        assertEquals(View.INVISIBLE, w4.findViewById(R.id.progress).getVisibility());

        View w2 = shadowOf(manager).getViewFor(two);
        assertEquals(0xFF123456, colour(w2, R.id.currency_change)); // text colour chosen for changes
        assertEquals(2131230915, image(w2, R.id.refresh)); // light icons
        assertEquals(2131230900, image(w2, R.id.list));
        assertEquals(2131230921, image(w2, R.id.settings));
        // At its declared size, every view that WidgetTwo fills or binds lies within it.
        XmlResourceParser info = context.getResources().getXml(R.xml.widget_two_info);
        // Skips the document start so the root element's attributes can be read.
        while (info.next() != XmlResourceParser.START_TAG) { }
        // minWidth and minHeight are resolved to pixels for the test display's density.
        TypedArray size = context.obtainStyledAttributes(Xml.asAttributeSet(info), new int[] {android.R.attr.minWidth, android.R.attr.minHeight});
        Rect declared = new Rect(0, 0, size.getDimensionPixelSize(0, 0), size.getDimensionPixelSize(1, 0));
        // Lays out WidgetTwo at exactly its declared minimum size.
        w2.measure(View.MeasureSpec.makeMeasureSpec(declared.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(declared.height(), View.MeasureSpec.EXACTLY));
        w2.layout(0, 0, declared.width(), declared.height());
        for (int id : new int[] {R.id.flag_from, R.id.country_name, R.id.currency_name, R.id.currency_value,
                R.id.currency_change, R.id.date, R.id.refresh, R.id.list, R.id.settings}) {
            View view = w2.findViewById(id);
            Rect bounds = new Rect(0, 0, view.getWidth(), view.getHeight());
            ((ViewGroup) w2).offsetDescendantRectToMyCoords(view, bounds);
            // The failure message names the view and its bounds in widget coordinates.
            String name = w2.getResources().getResourceEntryName(id) + " " + bounds;
            // An empty rectangle means the view was squeezed out, so it fails just as a view that
            // spills over the edge does.
            assertTrue(name, !bounds.isEmpty() && declared.contains(bounds));
        }

        // Tapping the value opens DetailActivity for the widget's symbol.
        Intent detail = click(w4, R.id.currency_value);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("USD", detail.getStringExtra("symbol"));
        // The settings intent carries the widget id, so the settings screen edits that widget.
        Intent settings = click(w2, R.id.settings);
        assertEquals(WidgetSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(two, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(MainActivity.class.getName(), click(w4, R.id.list).getComponent().getClassName());

        // Refresh (shared by both widgets; w4 was drawn first) reaches AlarmReceiver, which queues the download.
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        // No job is pending before the tap, so the job found afterwards came from it.
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        // Refresh starts no activity, so click returns null.
        assertEquals(null, click(w4, R.id.refresh));
        assertEquals(CurrencyDownloadJobService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());

        // While a rating is due, refresh opens the app instead.
        for (int launch = 0; launch < 9; launch++) store.incrementLaunchCount(context);
        // After nine launches a rating is due; redrawing rebuilds the refresh target with that
        // state.
        WidgetFour.Companion.updateAll(context, false);
        Intent app = click(shadowOf(manager).getViewFor(four), R.id.refresh);
        assertEquals(MainActivity.class.getName(), app.getComponent().getClassName());
        // The extra marks that MainActivity was opened from a widget.
        assertTrue(app.getBooleanExtra("from_widget", false));
        // The list button keeps its target whatever the rating state.
        assertEquals(MainActivity.class.getName(), click(shadowOf(manager).getViewFor(four), R.id.list).getComponent().getClassName());
    }

    @Test
    public void ratingIsDueOnceEveryTenLaunches() {
        Context context = RuntimeEnvironment.getApplication();
        WidgetSettingsStore store = WidgetSettingsStore.INSTANCE;
        // A null context gives false instead of failing.
        assertFalse(store.isRatingDue(null));
        // A fresh store is not due either.
        assertFalse(store.isRatingDue(context));
        // The count starts at 1, so the 9th launch is the first due, then every tenth.
        for (int launch = 1; launch <= 30; launch++) {
            store.incrementLaunchCount(context);
            // Due exactly at launches 9, 19 and 29 out of thirty.
            assertEquals("launch " + launch, launch % 10 == 9, store.isRatingDue(context));
        }
    }
}
