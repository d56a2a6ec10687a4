/*
 * Shows an AlertDialog with a text field prefilled with the current name, and reports the entered
 * text to a listener when OK is clicked. newInstance puts the key, title, icon, old value and item
 * position into the arguments. onCreateDialog reads them back, inflates dialog_rename and wires
 * the two buttons. On OK the handler reads the field's text at click time and passes it, with the
 * old value, key and position, to whichever listener is set at that moment. onDetach resets that
 * listener to the no-op one, and Cancel reports nothing.
 */
package com.pelterio.android.dialog.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelterio.android.R;
import com.pelterio.android.manager.logger.GMAndroidLogger;

public class RenameDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "renameDialog";

    /**
     * No-op listener used until one is set (a dialog recreated on rotation) and after detach, so a
     * confirmation then goes nowhere.
     */
    private static final RenameDialogFragmentListener dummyListener = new RenameDialogFragmentListener() {
        @Override
        public void onRenameConfirmationCompleted(Integer uniqueKey, Long positionOrId, String oldValue,
                                                  String newValue) {
        }
    };
    private RenameDialogFragmentListener listener = dummyListener;

    /**
     * uniqueKey, titleId, iconId and positionOrId are unboxed into the bundle, so none may be
     * null. Pass 0 for iconId to show no icon.
     */
    public static RenameDialogFragment newInstance(RenameDialogFragmentListener listener, Integer uniqueKey,
                                                   Integer iconId, Integer titleId, String value,
                                                   Long positionOrId) {
        RenameDialogFragment renameDialogFragment = new RenameDialogFragment();
        renameDialogFragment.setListener(listener);
        Bundle bundle = new Bundle();
        bundle.putInt("key", uniqueKey);
        bundle.putInt("titleInt", titleId);
        bundle.putString("value", value);
        bundle.putInt("icon", iconId);
        bundle.putLong("positionOrId", positionOrId);
        renameDialogFragment.setArguments(bundle);
        return renameDialogFragment;
    }

    /*
    Listener
     */
    public RenameDialogFragmentListener getListener() {
        return listener;
    }

    public void setListener(RenameDialogFragmentListener listener) {
        this.listener = listener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = null;
        builder = new AlertDialog.Builder(getActivity());
        try {
            // A missing arguments bundle makes this first read throw the NullPointerException
            // caught below.
            final Integer key = getArguments().getInt("key");
            Integer titleInt = getArguments().getInt("titleInt");
            final String oldValue = getArguments().getString("value");
            final Long positionOrId = getArguments().getLong("positionOrId");
            Integer icon = getArguments().getInt("icon");

            if (icon != 0) {
                builder.setIcon(icon);
            }
            // Unlike the icon, the title is applied without a zero check.
            builder.setTitle(titleInt);

            View renameView = View.inflate(getActivity(), R.layout.dialog_rename, null);
            final EditText editText = (EditText) renameView.findViewById(R.id.dialogRenameTextView);
            // The old value is shown as the starting text, and the same value is reported back as
            // oldValue on OK.
            editText.setText(oldValue);
            builder.setView(renameView);

            // key, oldValue and positionOrId are captured at creation. The edited text and the
            // listener are read only when the button is clicked.
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // No comparison or trimming is done: the listener also gets an unchanged or
                    // empty name and must handle those itself.
                    String newValue = editText.getText().toString();
                    // Goes through getListener at click time, so after onDetach this reaches the
                    // no-op listener.
                    RenameDialogFragment.this.getListener()
                            .onRenameConfirmationCompleted(key, positionOrId, oldValue, newValue);
                }
            });
            builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });
        } catch (NullPointerException e) {
            // The builder keeps what was set before the failure. Without arguments the dialog has
            // no title, view or buttons.
            GMAndroidLogger.getInstance()
                    .error("The rename dialog fragment could not be displayed as at least one of the arguments was null",
                            e);
        }

        return builder.create();
    }

    @Override
    public void onDetach() {
        // Reset before the superclass detaches, so a late OK click goes nowhere instead of to the
        // old listener.
        listener = dummyListener;
        super.onDetach();
    }

    /**
     * Only confirmation is reported. Cancel and dismissal produce no callback.
     */
    public interface RenameDialogFragmentListener {

        /**
         * Called when the rename action is confirmed.
         *
         * @param uniqueKey  a key used to use the same dialog fragment for several purposes
         * @param positionOrId the position or id of the item that needs to be renamed
         * @param oldValue   the old name
         * @param newValue   the new name
         */
        void onRenameConfirmationCompleted(Integer uniqueKey, Long positionOrId, String oldValue,
                                           String newValue);
    }
}
