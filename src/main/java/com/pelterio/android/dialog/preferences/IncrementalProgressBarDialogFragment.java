/*
 * Shows a horizontal ProgressDialog with a title, optional icon and message taken from the
 * arguments bundle, and lets the caller then move it through numbered steps. onCreateDialog builds
 * the dialog and keeps it in a field. The update methods all act on that field, so they must only
 * be called after the framework has created the dialog. Progress starts at 0 of 3 until
 * updateMaximumSteps changes the maximum.
 */
package com.pelterio.android.dialog.preferences;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.pelterio.android.manager.logger.GMAndroidLogger;

public class IncrementalProgressBarDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "incrementalProgressBarDialog";

    private ProgressDialog dialog;

    /**
     * iconId and titleId are unboxed into the bundle, so both must be non-null. Pass 0 for iconId
     * to show no icon.
     */
    public static IncrementalProgressBarDialogFragment newInstance(Integer iconId, Integer titleId,
                                                                   String message) {
        IncrementalProgressBarDialogFragment progressBarDialogFragment =
                new IncrementalProgressBarDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title", titleId);
        bundle.putInt("icon", iconId);
        bundle.putString("messageString", message);
        progressBarDialogFragment.setArguments(bundle);
        return progressBarDialogFragment;
    }

    public static IncrementalProgressBarDialogFragment newInstance(Integer iconId, Integer titleId,
                                                                   Integer messageId) {
        IncrementalProgressBarDialogFragment progressBarDialogFragment =
                new IncrementalProgressBarDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title", titleId);
        bundle.putInt("icon", iconId);
        bundle.putInt("messageInt", messageId);
        progressBarDialogFragment.setArguments(bundle);
        return progressBarDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog is discarded; only the ProgressDialog below is returned.
        super.onCreateDialog(savedInstanceState);
        dialog = new ProgressDialog(getActivity());
        try {

            Integer title = getArguments().getInt("title");
            Integer messageInt = getArguments().getInt("messageInt");
            String messageString = getArguments().getString("messageString");
            Integer icon = getArguments().getInt("icon");

            // The title is always applied as a string resource id.
            dialog.setTitle(title);
            if (icon != 0) {
                dialog.setIcon(icon);
            }
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // A message id above 0 wins over a message string. Each factory stores only one of the
            // two.
            if (messageInt > 0) {
                dialog.setMessage(getString(messageInt));
            } else if (messageString != null) {
                dialog.setMessage(messageString);
            }

            dialog.setProgress(0);
            // Example: with this maximum of 3, updateCurrentStep(1) shows one third full;
            // updateMaximumSteps(5) then shows the same step as one fifth.
            dialog.setMax(3);
            // Touches outside do not close the dialog. The caller ends it when the work is done.
            dialog.setCanceledOnTouchOutside(false);
        } catch (NullPointerException e) {
            GMAndroidLogger.getInstance()
                    .error("The incremental progress bar dialog fragment could not be displayed as at least one of the arguments was null",
                            e);
        }

        return dialog;
    }

    /**
     * All updaters require onCreateDialog to have run, since dialog is null until then.
     */
    public void updateMessageLabel(String message) {
        dialog.setMessage(message);
    }

    public void updateMessageLabel(int messageId) {
        dialog.setMessage(getString(messageId));
    }

    public void updateMaximumSteps(Integer totalSteps) {
        dialog.setMax(totalSteps);
    }

    public void updateCurrentStep(Integer currentSteps) {
        dialog.setProgress(currentSteps);
    }
}
