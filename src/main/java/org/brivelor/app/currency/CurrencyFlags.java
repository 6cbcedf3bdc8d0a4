/*
 * Mutable static switches shared across the whole process; by default only defaultEnabled is on.
 */
package org.brivelor.app.currency;

public class CurrencyFlags {
    public static boolean defaultEnabled = true;
    public static boolean logEnabled = false;
    public static boolean devModeEnabled = false;
    public static boolean debugAlarmEnabled = false;
    public static boolean skipRateParsing = false;

}
