/*
 * Routes the app's entry point. A user who has not passed the analytics agreement goes to
 * AnalyticsAgreementActivity, and an unchanged version goes straight to MainActivity; both paths
 * finish this activity. When the version has changed, the screen shows a locale-specific update
 * page in a WebView while UpdateTask runs startupStep off the main thread. onPostExecute then
 * reveals the close button, which saves the version code and opens MainActivity.
 */
package org.brivelor.app.currency.ui

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_app_update.*
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.SettingsPrefs
import org.brivelor.app.currency.ui.intro.AnalyticsAgreementActivity
import org.brivelor.app.device.AppVersion

class SwitcherActivity : AppCompatActivity() {

    companion object {
        private var logTag = "SwitcherActivity"

        fun start(context: Context) {
            val intent = Intent(context, SwitcherActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * A static nested class that holds the activity only weakly, so a running task does not
         * keep a destroyed activity alive. If the activity is gone, both calls are skipped.
         */
        private class UpdateTask(activity: SwitcherActivity) : AsyncTask<Void, Void, Void>() {
            private val activityRef = WeakReference(activity)

            override fun doInBackground(vararg args: Void?): Void? {
                if (CurrencyFlags.logEnabled) {
                    Log.i(logTag, "+ doInBackground")
                }
                // doInBackground runs on a worker thread, so startupStep executes off the UI
                // thread.
                activityRef.get()?.startupStep()
                return null
            }

            override fun onPreExecute() {
                super.onPreExecute()
                if (CurrencyFlags.logEnabled) {
                    Log.i(logTag, "+ onPreExecute")
                }
            }

            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                if (CurrencyFlags.logEnabled) {
                    Log.i(logTag, "+ onPostExecute")
                }
                // onPostExecute runs on the UI thread, which is why it can touch views here.
                activityRef.get()?.showUpdateDone()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val context: Context = this
        val analyticsRead = AnalyticsAgreementActivity.isAnalyticsPassed(context)
        val versionChanged: Boolean = AppVersion.hasVersionChanged(context)
        if (analyticsRead && versionChanged) {
            // The theme has to be set before super.onCreate, because the activity's views are
            // created with the theme that is in place at that point.
            setTheme(R.style.AppFullScreenTheme)
        }

        super.onCreate(savedInstanceState)

        if (analyticsRead) {  // User has read terms of service & privacy policy

            if (versionChanged) { // Need to display update information
                setupUpdateScreen()
                UpdateTask(this).execute(null)

            } else { // Jump to main
                MainActivity.start(this)
                // Finishing keeps this routing screen out of the back stack.
                finish()
            }

        } else { // First time of this app, terms of service & privacy policy want to display
            AnalyticsAgreementActivity.launch(this)
            finish()
        }
    }

    fun setupUpdateScreen() {
        setContentView(R.layout.activity_app_update)
        val closeView: TextView = findViewById(R.id.close)
        // The close control stays invisible until showUpdateDone runs after the background task.
        closeView.visibility = View.INVISIBLE
        close.setOnClickListener {
            // The version code is saved only when the user closes the update screen.
            AppVersion.saveVersionCode(this)

            MainActivity.start(this)
            finish()
        }

        // A Korean locale gets update.html, and every other locale gets update_en.html.
        val updatePage = if (SettingsPrefs.isKoreanLocale) {
            "file:///android_asset/update.html"
        } else {
            "file:///android_asset/update_en.html"
        }

        val webView: WebView = findViewById(R.id.update_content)
        // When the page finishes loading, the client makes the WebView visible.
        webView.webViewClient = UpdateWebViewClient()
        update_content.loadUrl(updatePage)
    }

    fun showUpdateDone() {
        val closeView: TextView = findViewById(R.id.close)
        closeView.visibility = View.VISIBLE
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        // Stops the indeterminate animation and removes the bar from the layout once the update
        // work is done.
        progressBar.isIndeterminate = false
        progressBar.visibility = View.GONE

    }

    class UpdateWebViewClient internal constructor() : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            view?.visibility = View.VISIBLE
        }
    }

    private fun startupStep() {

    }
}
