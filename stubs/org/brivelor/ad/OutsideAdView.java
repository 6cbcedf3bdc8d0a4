// Stand-in for the outside ad network views (Daum AdFit "adam", Google AdMob "admob"), whose SDKs aren't served here: it reports a failure so the panel moves on.
package org.brivelor.ad;

import android.view.View;

public class OutsideAdView extends AdViewBase {

    public void show() {
        if (listener != null) {
            listener.onAdFailed(true);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public View getView() {
        return null;
    }
}
