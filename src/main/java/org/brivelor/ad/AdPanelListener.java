/*
 * Callbacks an ad view sends to its panel; turn is handed on to the next ad choice.
 */
package org.brivelor.ad;

public interface AdPanelListener {
    void onAdReceived();

    void onAdFailed(boolean turn);
}
