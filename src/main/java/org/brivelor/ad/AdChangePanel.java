/*
 * Shows one rotating ad: refresh() turns the stored config into an AdInfo and shows its first ad,
 * and each ad view reports back through AdPanelListener. A received ad arms a main-looper timer
 * that shows the next ad after the config's interval. A failure tries the next ad at once, up to
 * MAX_TRIES in a row, then leaves the panel empty until the timer fires. The host must forward
 * onPause, onResume and onDestroy.
 */
package org.brivelor.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdChangePanel extends FrameLayout implements AdPanelListener {
    /**
     * Counts consecutive failures: the first ad plus ten replacements are tried before the panel
     * gives up for one interval.
     */
    private static final int MAX_TRIES = 11;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            showNext(true);
        }
    };
    private int background;
    private AdInfo adInfo;
    private AdViewBase adView;
    private int failures;

    public AdChangePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int background) {
        this.background = background;
    }

    public void refresh() {
        adInfo = AdInfo.newInstance(AdConfig.getConfig(getContext()));
        if (adInfo == null || adInfo.ads.isEmpty()) {
            adInfo = null;
            clear();
            return;
        }
        adInfo.buildSequence();
        failures = 0;
        showNext(false);
    }

    private void showNext(boolean turn) {
        clear();
        AdInfo.AdItem item = adInfo.nextAd(turn);
        if (item == null) {
            item = adInfo.nextAd(true);
        }
        if ("net".equals(item.type)) {
            NetworkAdView view = new NetworkAdView(getContext(), background);
            adView = view;
            view.setListener(this);
            addView(view.getView());
            view.show(getContext(), item);
        } else {
            // Ads of other types get no child view here; only their listener callbacks drive the
            // panel.
            OutsideAdView view = new OutsideAdView();
            adView = view;
            view.setListener(this);
            view.show();
        }
    }

    private void clear() {
        handler.removeCallbacks(next);
        removeAllViews();
        if (adView != null) {
            adView.onDestroy();
            adView = null;
        }
    }

    private void schedule() {
        // Removing first keeps at most one rotation pending. The interval is in seconds, so 30
        // becomes 30000 ms, and zero or less turns rotation off.
        handler.removeCallbacks(next);
        if (adInfo != null && adInfo.interval > 0) {
            handler.postDelayed(next, adInfo.interval * 1000L);
        }
    }

    @Override
    public void onAdReceived() {
        failures = 0;
        schedule();
    }

    @Override
    public void onAdFailed(boolean turn) {
        if (++failures < MAX_TRIES) {
            showNext(turn);
        } else {
            // The counter resets so the rotation after the interval starts a fresh run of tries.
            failures = 0;
            clear();
            schedule();
        }
    }

    public void onPause() {
        handler.removeCallbacks(next);
        if (adView != null) {
            adView.onPause();
        }
    }

    public void onResume() {
        if (adView != null) {
            adView.onResume();
        }
        schedule();
    }

    public void onDestroy() {
        clear();
        adInfo = null;
    }
}
