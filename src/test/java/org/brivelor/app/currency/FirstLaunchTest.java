/*
 * Walks a fresh install through its first launch. The switcher opens the analytics agreement, and
 * agreeing then closing leads to the update screen. Closing that screen records the version and
 * opens the rate list, and a second launch goes straight to the list. Also holds helpers that
 * other tests share.
 */
package org.brivelor.app.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.widget.CheckBox;

import java.lang.reflect.Field;
import java.util.Map;

import org.brivelor.app.currency.ui.MainActivity;
import org.brivelor.app.currency.ui.SwitcherActivity;
import org.brivelor.app.currency.ui.intro.AnalyticsAgreementActivity;
import org.brivelor.app.device.AppVersion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    /**
     * Checks that the activity started next is the expected class, then builds it from that intent
     * through its full lifecycle.
     */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** JobIntentService keeps the JobScheduler of the first application it saw; a new process would not. */
    public static void forgetJobEnqueuers() throws Exception {
        // Depends on the private field name inside JobIntentService. The map is static, so unless
        // it is cleared it survives from one Robolectric test to the next.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @Test
    public void firstLaunchPassesAgreementAndUpdateScreenToTheRateList() {
        SwitcherActivity switcher = Robolectric.buildActivity(SwitcherActivity.class).setup().get();
        AnalyticsAgreementActivity agreement = next(switcher, AnalyticsAgreementActivity.class);

        ((CheckBox) agreement.findViewById(AppResources.ViewIds.agreeAnalytics)).setChecked(true);
        // Close is tapped only after the box is ticked, so the stored choice is true.
        agreement.findViewById(AppResources.ViewIds.close).performClick();
        assertTrue(agreement.isFinishing());
        assertTrue(SettingsPrefs.getBoolean(agreement, "agree_analytics", false));
        assertTrue(AnalyticsAgreementActivity.Companion.isAnalyticsPassed(agreement));

        // The first run counts as a version change, so the update screen comes first.
        SwitcherActivity update = next(agreement, SwitcherActivity.class);
        // Runs work the update screen posted before its close button is tapped.
        ShadowLooper.idleMainLooper();
        update.findViewById(AppResources.ViewIds.close).performClick();
        // Closing the update screen records the current version.
        assertTrue(!AppVersion.hasVersionChanged(update));

        next(update, MainActivity.class);

        // A second launch goes straight to the rate list.
        SwitcherActivity again = Robolectric.buildActivity(SwitcherActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
