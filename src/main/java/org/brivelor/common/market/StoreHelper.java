/*
 * Opens a package's page in the store app, falling back to the store's web page when nothing
 * handles the market link.
 */
package org.brivelor.common.market;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class StoreHelper {

    public static void openStore(Context context, String packageName) {
        try {
            context.startActivity(viewIntent(context, "market://details?id=" + packageName));
        } catch (ActivityNotFoundException e) {
            context.startActivity(viewIntent(context, "https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

    private static Intent viewIntent(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
