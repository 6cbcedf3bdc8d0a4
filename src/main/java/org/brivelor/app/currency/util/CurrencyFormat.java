/*
 * Static helpers that format rates with two decimals, label some currency codes, and print times
 * as "MM.dd HH:mm:ss". The number format is created lazily from the default locale at first use.
 */
package org.brivelor.app.currency.util;

import android.util.Log;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.brivelor.app.currency.CurrencyFlags;

public class CurrencyFormat
{
	private static NumberFormat currencyFormat = null;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd HH:mm:ss", Locale.US);


	public static void initCurrencyFormat() {
		// Calling this again re-reads the default locale. In a US locale, 1234.5 formats as
		// "1,234.50".
		currencyFormat = NumberFormat.getInstance(Locale.getDefault());
		currencyFormat.setMaximumFractionDigits(2);
		currencyFormat.setMinimumFractionDigits(2);
	}

	public static String formatCurrency(double rate)
	{
		if (CurrencyFlags.logEnabled)
			Log.i("TEXT-cur", Locale.getDefault().toString());
		if (currencyFormat == null) {
			initCurrencyFormat();
		}

		return currencyFormat.format(rate);
	}

	public static String formatCode(String code) {
		// Only JPY, IDR and VND gain a suffix, so "JPY" becomes "JPY 100".
		if (!"JPY".equals(code) && !"IDR".equals(code) && !"VND".equals(code)) {
			return code;
		}

		return String.format("%s 100", code);
	}

	public static String formatTimestamp(long timestamp) {
        return dateFormat.format(new Date(timestamp));
    }

    public static String formatCalendar(Calendar calendar) {
        // Calendar months start at zero, hence the +1, so the output matches dateFormat's pattern.
        return String.format(Locale.US, "%02d.%02d %02d:%02d:%02d",
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
    }
}
