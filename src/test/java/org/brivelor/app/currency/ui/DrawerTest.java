/*
 * Exercises MainActivity's drawer items: app settings, apps and email. select calls
 * onNavigationItemSelected with the menu item directly, and jobs reads the application's
 * JobScheduler to see whether a download was enqueued at start. The settings test flips
 * preferences by clicking laid-out rows of the SettingsFragment list, then checks the effect on a
 * new MainActivity, on Fabric and on the store intent.
 */
package org.brivelor.app.currency.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;

import java.time.Duration;

import io.fabric.sdk.android.Fabric;
import org.brivelor.app.currency.FirstLaunchTest;
import org.brivelor.app.currency.R;
import org.brivelor.app.currency.SettingsPrefs;
import org.brivelor.app.currency.ui.setting.SettingsActivity;
import org.brivelor.app.currency.ui.setting.SettingsFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Calls the handler directly instead of clicking, so no drawer has to be open.
     */
    static void select(MainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(itemId));
    }

    static JobScheduler jobs() {
        return RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
    }

    @Before
    public void forgetEnqueuers() throws Exception {
        // Resets job enqueuer state so the pending-job counts below reflect only this test.
        FirstLaunchTest.forgetJobEnqueuers();
    }

    @Test
    public void appSettingSwitchesAutoUpdateAndOpensStoreListing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Auto update is on by default, so the start enqueues a download.
        assertEquals(1, jobs().getAllPendingJobs().size());
        // Cleared so that a later count of zero shows the second start enqueued nothing.
        jobs().cancelAll();

        select(main, R.id.nav_app_setting);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                RateListTest.next(main, SettingsActivity.class)).setup().get();
        assertEquals("Settings", settings.getSupportActionBar().getTitle().toString());
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentByTag("pref_fragment");
        // Lays out the preference rows by hand so child indexes match preference positions.
        RecyclerView rows = RateListTest.layOut(fragment.getListView());

        // Row 0 is the auto update switch; one click turns it off.
        rows.getChildAt(0).performClick();
        assertFalse(SettingsPrefs.getBoolean(settings, settings.getString(R.string.key_autoupdate), true));
        // A new MainActivity started with auto update off enqueues no download.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, jobs().getAllPendingJobs().size());

        // Turning analytics consent on sets up crash reporting.
        Fabric.kits = null;
        // Kits are cleared first, so the non-null check shows this click set them up; row 2 is
        // analytics consent.
        rows.getChildAt(2).performClick();
        assertTrue(SettingsPrefs.getBoolean(settings, "agree_analytics", false));
        assertNotNull(Fabric.kits);

        // Row 3 opens the store listing for this app's package.
        rows.getChildAt(3).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.brivelor.app.currency", store.getDataString());
    }

    @Test
    public void appsAndEmailOpenMarketAndChooserAndCloseTheDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation makes the open state immediate.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        select(main, R.id.nav_apps);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().startsWith("market://search?q="));
        // The drawer slides shut as frames pass.
        for (int i = 0; i < 50; i++) {
            // Fifty 20 ms steps add up to one second, and computeScroll advances the drawer's
            // slide on each step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        select(main, R.id.nav_email);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent for the email.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
