/*
 * Downloads the ad config for a package on a background thread and, when a new copy was stored,
 * refreshes the activity's ad panel on the UI thread. update() skips the download while the stored
 * config is current, saves each network ad's image to its local path, and stores the config even
 * when some images failed.
 */
package org.brivelor.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

import org.brivelor.app.file.FileUtils;
import org.brivelor.app.network.HttpClient;

public class AdConfigService {

    public static void startConfigUpdate(final Context context, final String packageName) {
        // Downloads and storage use the application context; the original context is only used to
        // reach the activity.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (update(appContext, packageName) && context instanceof Activity) {
                    final Activity activity = (Activity) context;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View panel = activity.findViewById(R.id.panel_adview);
                            // The panel is refreshed only if the layout has one and the activity
                            // is still alive.
                            if (panel instanceof AdChangePanel && !activity.isDestroyed()) {
                                ((AdChangePanel) panel).refresh();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Synchronized so overlapping starts run one after another; the later one then finds the
     * config current and returns early.
     */
    private static synchronized boolean update(Context context, String packageName) {
        if (!AdConfig.shouldUpdate(context)) {
            return false;
        }
        HttpClient client = new HttpClient();
        String config = client.getBody(String.format(AdConfig.CONFIG_URL, packageName));
        AdInfo adInfo = AdInfo.newInstance(config);
        if (adInfo == null) {
            return false;
        }
        boolean complete = true;
        for (AdInfo.AdItem item : adInfo.ads) {
            if ("net".equals(item.type) && !TextUtils.isEmpty(item.localFile)) {
                File file = new File(item.localPath(context));
                FileUtils.createDirectory(file.getParent());
                // The non-short-circuit &= still downloads every later image after one fails.
                complete &= FileUtils.saveStream(client.getStream(item.image), file.getParent(), file.getName());
            }
        }
        AdConfig.saveConfig(context, config, complete);
        return true;
    }
}
