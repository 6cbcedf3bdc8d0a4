/*
 * Opens other apps on the user's behalf: an email draft to a fixed contact address, and a store
 * search for the publisher's apps.
 */
package org.brivelor.app.currency.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R

internal class ShareUtil {
    companion object {

        fun sendEmail(context: Context) {
            // Open an email client through a chooser
            val email = Intent(Intent.ACTION_SEND)
            email.type = "plain/text"
            email.putExtra(Intent.EXTRA_SUBJECT, "[App] " + context.getString(R.string.app_name))
            email.putExtra(Intent.EXTRA_EMAIL, arrayOf("developer@mail.example"))
            // The chooser lists the apps that accept ACTION_SEND with this type; the subject is
            // the app name after a fixed prefix.
            context.startActivity(Intent.createChooser(email, "Title:"))
        }

        fun openMarket(context: Context) {
            try {
                val marketIntent = Intent(Intent.ACTION_VIEW)
                marketIntent.data = Uri.parse("market://search?q=pub:SampleDeveloper")

                context.startActivity(marketIntent)

            } catch (anfe: ActivityNotFoundException) {
                // Without an app that handles market links, the failure is swallowed and logged
                // only when logging is on, so the tap does nothing.
                if (CurrencyFlags.logEnabled) anfe.printStackTrace()
            }

        }
    }
}
