/*
 * Lets a fragment pick a color in a hosted ColorPickerFragment and receive it back as an activity
 * result. launch passes the starting color and a title resource id as extras. OK returns the
 * picker's current color under "color" with RESULT_OK, while Cancel returns RESULT_CANCELED with
 * no data.
 */
package org.brivelor.app.currency.ui.setting.color

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.widget.Button
import org.brivelor.app.currency.AppResources
import org.brivelor.app.currency.R
import org.brivelor.app.currency.ui.BaseActivity
import org.brivelor.colorpicker.ColorPickerFragment

class ColorPickerActivity:  BaseActivity() {

    private var initialColor = 0
    private var picker: ColorPickerFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_colorpicker)

        val toolbar = findViewById<Toolbar>(AppResources.ViewIds.toolbar)

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            this.setDisplayHomeAsUpEnabled(true)
        }

        val intent = this.intent
        // With no "color" extra the picker starts from this default, and with no "title" extra the
        // activity's own title string is used.
        this.initialColor = intent.getIntExtra("color", 0xaaFFFFFF.toInt())
        val title = intent.getIntExtra("title", R.string.activity_colorpicker)

        setTitle(title)

        initialize()
    }

    override fun initialize() {
        super.initialize()

        // On recreation the restored fragment is found by its tag, so the picker keeps its current
        // color instead of being rebuilt from initialColor.
        this.picker = supportFragmentManager.findFragmentByTag("color_picker") as ColorPickerFragment?

        if (this.picker == null) {
            this.picker = ColorPickerFragment.newInstance(this.initialColor)
            val ft = supportFragmentManager.beginTransaction()

            ft.add(R.id.content_view, picker!!, "color_picker").commit()
        }

        // handle button taps
        val btnCancel = findViewById<Button>(AppResources.ViewIds.button_cancel)
        // The listeners are set on every initialize call because setContentView creates the button
        // views anew.
        btnCancel.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        val btnOK = findViewById<Button>(AppResources.ViewIds.button_done)
        btnOK.setOnClickListener {
            val intent = Intent()
            intent.putExtra("color", picker!!.getColor())
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    companion object {

        /**
         * title must be a string resource id, since onCreate hands it to setTitle, and the result
         * reaches the fragment's onActivityResult under requestCode.
         */
        fun launch(fragment: Fragment, requestCode: Int, title: Int, color: Int) {
            fragment.apply {
                val intent = Intent(this.activity, ColorPickerActivity::class.java).apply {
                    this.putExtra("color", color)
                    this.putExtra("title", title)
                }
                this.startActivityForResult(intent, requestCode)
            }
        }

    }
}
