/*
 * Lets the user create or edit a price alarm for one currency symbol in a dialog. onCreate reads
 * the id and symbol that newInstance put in the arguments and loads the stored alarm.
 * onCreateDialog builds the form and fills it through populateViews. On OK, updateAlarmFromViews
 * copies the form into the alarm, which is then handed to the activity's listener. The dialog
 * never saves anything itself: only the listener, picked up in onAttach, persists the result, and
 * Cancel just closes.
 */
package org.brivelor.app.currency.alarm.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.RadioButton
import android.widget.Spinner
import org.brivelor.app.currency.AppResources
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.data.Alarm
import org.brivelor.app.currency.data.CurrencyDao
import org.brivelor.app.currency.util.TextFormat

class AlarmChooserDialog : DialogFragment() {
    /**
     * -1 marks a new alarm, and it is passed unchanged to the listener so the receiver can tell a
     * new alarm from an edit.
     */
    private var alarmId: Long = -1
    /**
     * Whatever loadById returned; the form is filled from this object and written back into it.
     */
    private var alarm: Alarm? = null
    /**
     * Used only to preselect the spinner when no alarm was loaded.
     */
    private var symbol: String? = null

    private lateinit var symbolSpinner: Spinner
    private lateinit var aboveButton: RadioButton
    private lateinit var belowButton: RadioButton
    private lateinit var priceEdit: TextInputEditText

    private var listener: OnAlarmInteractionListener? = null
    val logTag = "AlarmChooser"

    interface OnAlarmInteractionListener {
        fun onAlarmSaved(id: Long, alarm: Alarm?): Boolean
    }

    companion object {
        fun newInstance(id: Long, symbol: String?): AlarmChooserDialog {
            val args = Bundle()
            args.putLong("id", id)
            args.putString("symbol", symbol)
            val fragment = AlarmChooserDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (CurrencyFlags.devModeEnabled) {
            Log.e(logTag, "+ onCreate : " + (context == null))
        }

        // Bundle.getLong gives 0 for a missing key, so -1 here comes from newInstance or from a
        // null arguments bundle.
        alarmId = arguments?.getLong("id") ?: -1L
        symbol = arguments?.getString("symbol")
        alarm = CurrencyDao.instance.loadById(context, alarmId)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the activity doesn't implement the interface, listener stays null and pressing OK
        // saves nothing.
        if (context is OnAlarmInteractionListener) {
            listener = context
        } else {
            if (CurrencyFlags.logEnabled) {
                Log.e(logTag, "Failed to cast context as OnAlarmInteractionListener")
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!)
        val inflater = activity!!.layoutInflater
        val view: View = inflater.inflate(R.layout.dialog_alarm_chooser, null)
        builder.setView(view)
        builder.setCancelable(false)
        builder.setTitle(R.string.title_activity_alarm_setting)

        symbolSpinner = view.findViewById(AppResources.ViewIds.symbol)
        aboveButton = view.findViewById(AppResources.ViewIds.above)
        belowButton = view.findViewById(AppResources.ViewIds.below)
        priceEdit = view.findViewById(AppResources.ViewIds.value)

        // Each time the spinner selection changes, the price hint becomes that currency's standard
        // value formatted as money. updateAlarmFromViews falls back to this hint when the typed
        // price can't be parsed.
        symbolSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(view: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // The position indexes R.array.currency_symbol, so the spinner's entries must
                // follow the order of that array.
                val symbols = context?.resources!!.getStringArray(R.array.currency_symbol)
                val selection: String = symbols[position]

                val currencyInfo = CurrencyDao.instance.findByName(context, selection)
                if (currencyInfo != null) {
                    priceEdit.hint = TextFormat.getMoneyFormat(currencyInfo.standard)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }

        // Runs after the selection listener is attached, so the symbol it preselects also sets the
        // price hint.
        populateViews()

        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            if (CurrencyFlags.logEnabled) {
                Log.i(logTag, "+ onPositiveButton Clicked")
            }
            // Only a new alarm gets a fresh Alarm here; when an id was given, the loaded object is
            // edited in place.
            if (alarmId == -1L && alarm == null) {
                alarm = Alarm()
            }
            updateAlarmFromViews()

            if (listener != null) {
                listener?.onAlarmSaved(alarmId, alarm)
            }
        }

        builder.setNegativeButton(android.R.string.cancel) { _, _ ->
            if (CurrencyFlags.logEnabled) {
                Log.i(logTag, "+ onNegativeButton Clicked")
            }
        }

        return builder.create()
    }

    private fun populateViews() {
        val symbols = context?.resources?.getStringArray(R.array.currency_symbol)
        if (alarm != null) {
            val index = symbols?.indexOf(alarm?.symbol) ?: 0
            symbolSpinner.setSelection(index)

            // Shows two decimals with a dot, e.g. 1234.5 becomes "1234.50", so that
            // updateAlarmFromViews parses it back whatever the locale.
            priceEdit.setText(TextFormat.getMoneyFormat(alarm?.price ?: 0.0))
            if (alarm!!.isAbove) {
                aboveButton.isChecked = true
            } else {
                belowButton.isChecked = true
            }
        } else if (symbol != null) {
            val index = symbols?.indexOf(symbol) ?: 0
            symbolSpinner.setSelection(index)
        }
    }

    private fun updateAlarmFromViews() {
        val priceString: String = priceEdit.text.toString()
        val hintString: String = priceEdit.hint.toString()
        try {
            alarm?.price = priceString.toDouble()
        } catch (e: Exception) {
            try {
                alarm?.price = hintString.toDouble()
            } catch (e: Exception) {
                alarm?.price = 0.0
            }
        }
        // Saving always re-enables the alarm. If neither radio button is checked, isAbove becomes
        // false.
        alarm?.enable = true
        alarm?.isAbove = aboveButton.isChecked

        // The stored symbol is the array entry at the spinner's position, using the same ordering
        // rule as the selection listener.
        alarm?.symbol = context?.resources!!.getStringArray(R.array.currency_symbol)[symbolSpinner.selectedItemPosition]

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, alarm?.toString())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
