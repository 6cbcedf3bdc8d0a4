/*
 * Base for ad panel views: subclasses supply the view and its lifecycle hooks, and report ad
 * results through listener.
 */
package org.brivelor.ad;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public abstract class AdViewBase {
    protected AdPanelListener listener;

    public void setListener(AdPanelListener listener) {
        this.listener = listener;
    }

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    /**
     * Unwraps ContextWrapper layers recursively until it finds an Activity; returns null for a
     * null context or for a chain that ends elsewhere.
     */
    public Activity getActivity(Context context) {
        if (null == context || context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    public abstract View getView();
}
