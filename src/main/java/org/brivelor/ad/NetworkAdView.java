/*
 * Shows a cached network ad image in an ImageView and opens the ad link with ACTION_VIEW when it
 * is tapped, reporting success or failure to the listener.
 */
package org.brivelor.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

public class NetworkAdView extends AdViewBase {
    private ImageView imageView = null;

    /**
     * The view is created on the Activity behind context, with its minimum height taken from
     * R.dimen.ad_height.
     */
    public NetworkAdView(final Context context, int adsPanelBackground) {
        super();
        imageView = new ImageView(getActivity(context));
        imageView.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.ad_height));
        imageView.setBackgroundColor(adsPanelBackground);
    }

    /**
     * Returns true only when the item is available and a listener is set. An available item with
     * no listener still gets its image, but the method returns false; in every other case
     * onAdFailed(true) is sent if a listener exists.
     */
    public boolean show(final Context context, final AdInfo.AdItem item) {
        if (item.isAvailable(context)) {
            String fileName = item.localPath(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageURI(Uri.fromFile(new File(fileName)));

            if (null != listener) {
                listener.onAdReceived();
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AdConfig.debugMode) {
                            Log.e(">>>> Google <<<<<", "Network ad clicked...");
                        }
                        // Failures, such as no app being able to handle the link, are only logged.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(item.link));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                return true;
            }
        }

        if (null != listener) {
            listener.onAdFailed(true);
        }
        return false;
    }

    @Override
    public void onResume() {
        // Do nothing for network ad
    }

    @Override
    public void onPause() {
        // Do nothing for network ad
    }

    @Override
    public void onDestroy() {
        if (null != imageView) {
            // From here on, getView returns null.
            imageView = null;
        }
    }

    @Override
    public View getView() {
        return imageView;
    }
}
