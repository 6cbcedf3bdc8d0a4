/*
 * Formats with two decimals under US rules whatever the default locale, so 1234.5 gives 1234.50.
 */
package org.brivelor.app.currency.util;

import java.util.Locale;

public class TextFormat {

    public static String getMoneyFormat(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
