/*
 * Tells whether the phone network is roaming; a device without a telephony service counts as not
 * roaming.
 */
package org.brivelor.common.network;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetworkHelper {

    public static boolean isRoaming(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.isNetworkRoaming();
    }
}
