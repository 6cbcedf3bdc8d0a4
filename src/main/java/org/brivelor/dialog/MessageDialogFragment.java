/*
 * Shows an alert with only an OK button, whose title and message are string resources kept in the
 * arguments so the dialog rebuilds after recreation. Create it through newInstance, which sets
 * those arguments.
 */
package org.brivelor.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class MessageDialogFragment extends DialogFragment {

    public static MessageDialogFragment newInstance(int titleRes, int messageRes) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        args.putInt("message", messageRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The OK button has no listener, so it only dismisses.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title"))
                .setMessage(args.getInt("message"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
