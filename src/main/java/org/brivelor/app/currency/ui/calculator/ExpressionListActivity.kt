/*
 * Hosts ExpressionFragment as a picker and starts with a canceled result. When a row is chosen,
 * the fragment's listener call returns that row id under "id" with RESULT_OK and closes the
 * screen.
 */
package org.brivelor.app.currency.ui.calculator

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import org.brivelor.app.currency.AppResources.ViewIds
import org.brivelor.app.currency.R
import org.brivelor.app.currency.ui.BaseActivity

class ExpressionListActivity : BaseActivity(), ExpressionSelectionListener {

    private val tag = "[ExpressionListActivity]"
    private var memoryFragment: ExpressionFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expression)

        val toolbar: Toolbar? = findViewById(ViewIds.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initialize()

        // Leaving without a selection therefore reports RESULT_CANCELED with no data.
        setResult(Activity.RESULT_CANCELED)

        setTitle(R.string.title_activity_expression)
    }

    override fun initialize() {
        super.initialize()
        // Reuses a fragment restored under "memory_fragment", so a re-created activity does not
        // add a second copy.
        memoryFragment = supportFragmentManager.findFragmentByTag("memory_fragment")
                as ExpressionFragment?
        if (memoryFragment == null) {
            memoryFragment = ExpressionFragment.newInstance()
            supportFragmentManager.beginTransaction()
                    .add(R.id.content_view, memoryFragment!!, "memory_fragment")
                    .commit()
        }
    }

    override fun onExpressionSelected(id: Long) {
        val intent = Intent()
        intent.putExtra("id", id)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        /**
         * Read-only outside this class; the calling fragment receives its result under this code,
         * 1000.
         */
        var requestCode = 1000
            private set

        fun startForResult(fragment: Fragment) {
            // Started from the fragment, so the result returns to that fragment's
            // onActivityResult.
            fragment.startActivityForResult(Intent(fragment.activity, ExpressionListActivity::class.java),
                    requestCode)
        }
    }
}
