/*
 * Declares a default-locale NumberFormat and a DecimalFormatSymbols, created anew for each
 * instance.
 */
package org.brivelor.app.currency.util;

import android.annotation.SuppressLint;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

@SuppressLint("DefaultLocale")
public class LocaleFormatter {
    private NumberFormat numberFormat = NumberFormat.getInstance();
    private DecimalFormatSymbols symbols = new DecimalFormatSymbols();
}
