// Stand-in for the Fabric SDK, which isn't served here: it keeps the kits of the last call.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Object[] kits;

    public static void with(Context context, Object... kits) {
        // Only keeps the kits, unlike Fabric, which starts them.
        Fabric.kits = kits;
    }
}
