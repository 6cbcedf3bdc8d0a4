// Stand-in for Google Mobile Ads (play-services-ads), which isn't served here: it keeps the app id.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static String appId;

    public static void initialize(Context context, String applicationId) {
        // Only keeps the id, while the real SDK also starts itself here.
        MobileAds.appId = applicationId;
    }
}
