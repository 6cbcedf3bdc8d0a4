/*
 * Builds a non-cancelable single-choice dialog from title and entries resources and a preselected
 * index, all carried in the arguments bundle. It reports the tapped index to an optional listener
 * and then dismisses itself.
 */
package org.brivelor.app.currency.ui.calculator

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

class ChoiceDialogFragment : DialogFragment() {

    interface OnChoiceListener {
        fun onChoiceSelected(index: Int)
    }

    /**
     * A plain field, not stored in arguments, so callers set it after newInstance.
     */
    var listener: OnChoiceListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val selectionIndex = arguments!!.getInt("default")
        val titleRes = arguments!!.getInt("title")
        val entriesRes = arguments!!.getInt("entries")

        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(titleRes)
        // which is the zero-based entry position; for example, tapping the third entry reports 2.
        builder.setSingleChoiceItems(entriesRes, selectionIndex) { dialog, which ->
            if (listener != null) {
                listener!!.onChoiceSelected(which)
            }
            dialog.dismiss()
        }
        // Back presses and outside taps can't dismiss it, so the dialog closes only through a
        // selection.
        builder.setCancelable(false)
        return builder.create()
    }

    companion object {
        fun newInstance(title: Int, entries: Int, selectionIndex: Int): ChoiceDialogFragment {
            val args = Bundle()
            args.putInt("title", title)
            args.putInt("entries", entries)
            args.putInt("default", selectionIndex)

            val fragment = ChoiceDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
