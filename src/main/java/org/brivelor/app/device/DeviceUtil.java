/*
 * Answers whether the device is a tablet from the isTablet10 boolean resource, chosen by the
 * device's configuration; a null context throws InvalidParameterException.
 */
package org.brivelor.app.device;

import android.content.Context;

import org.brivelor.app.R;

import java.security.InvalidParameterException;

public class DeviceUtil {

    public static boolean isTablet(final Context context) {
        if (context == null) {
            throw new InvalidParameterException("Null context is not allowed");
        }
        if (context.getResources().getBoolean(R.bool.isTablet10)) {
            return true;
        }
        return false;
    }
}
