package org.brivelor.app.currency;

/**
 * Process-wide mutable switches. By default only defaultEnabled is on.
 */
public class CurrencyFlags {
    public static boolean defaultEnabled = true;
    public static boolean usdEnabled = false;
    public static boolean eurEnabled = false;
    public static boolean gbpEnabled = false;
    public static boolean jpyEnabled = false;

}
