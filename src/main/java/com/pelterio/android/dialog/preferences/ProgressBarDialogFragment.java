/*
 * Shows an AlertDialog with a custom progress view inflated from dialog_progressbar, plus a title,
 * an optional icon and a message label the caller can change while the dialog is up.
 * onCreateDialog keeps the label's TextView in a field, and updateMessageLabel writes to it.
 * Updates must therefore come after the dialog has been created. The dialog has no buttons, and
 * touches outside do not cancel it.
 */
package com.pelterio.android.dialog.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelterio.android.R;
import com.pelterio.android.manager.logger.GMAndroidLogger;

public class ProgressBarDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "progressBarDialog";

    private TextView messageTextView;

    /**
     * titleId and iconId are unboxed into the bundle, so both must be non-null. Use 0 for iconId
     * to show no icon.
     */
    public static ProgressBarDialogFragment newInstance(Integer iconId, Integer titleId, String message) {
        ProgressBarDialogFragment progressBarDialogFragment = new ProgressBarDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title", titleId);
        bundle.putInt("icon", iconId);
        bundle.putString("messageString", message);
        progressBarDialogFragment.setArguments(bundle);
        return progressBarDialogFragment;
    }

    public static ProgressBarDialogFragment newInstance(Integer iconId, Integer titleId, Integer messageId) {
        ProgressBarDialogFragment progressBarDialogFragment = new ProgressBarDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title", titleId);
        bundle.putInt("icon", iconId);
        bundle.putInt("messageInt", messageId);
        progressBarDialogFragment.setArguments(bundle);
        return progressBarDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = null;
        builder = new AlertDialog.Builder(getActivity());
        try {
            // Its return value is ignored; the dialog comes from the builder below.
            super.onCreateDialog(savedInstanceState);

            Integer title = getArguments().getInt("title");
            Integer messageInt = getArguments().getInt("messageInt");
            String messageString = getArguments().getString("messageString");
            Integer icon = getArguments().getInt("icon");

            View progressBarView = View.inflate(getActivity(), R.layout.dialog_progressbar, null);
            messageTextView = (TextView) progressBarView.findViewById(R.id.ProgressBarItemMessageTextView);
            // A message id above 0 takes precedence over a message string.
            if (messageInt > 0) {
                messageTextView.setText(messageInt);
            } else if (messageString != null) {
                messageTextView.setText(messageString);
            }
            if (icon != 0) {
                builder.setIcon(icon);
            }
            // The title is always set as a resource id.
            builder.setTitle(title);
            builder.setView(progressBarView);
        } catch (NullPointerException e) {
            // The dialog is still created, but without the progress view, and messageTextView may
            // stay null, so later label updates would fail.
            GMAndroidLogger.getInstance()
                    .error("The progress bar dialog fragment could not be displayed as at least one of the arguments was null",
                            e);
        }
        Dialog dialog = builder.create();
        // Applied after create(), because the builder has no such setting.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Both overloads require onCreateDialog to have set messageTextView first.
     */
    public void updateMessageLabel(String message) {
        messageTextView.setText(message);
    }

    public void updateMessageLabel(int messageId) {
        messageTextView.setText(messageId);
    }
}
