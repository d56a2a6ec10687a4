/*
 * Shows a horizontal ProgressDialog that a caller advances step by step while work runs.
 * onCreateDialog builds the dialog and keeps it in a field, starting at step 0 of 3. The update
 * methods then change its message, maximum and current step in place, so they work only after
 * onCreateDialog has run.
 */
package com.pelterio.android.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.pelterio.android.manager.logger.GMAndroidLogger;

public class IncrementalProgressBarDialogFragment extends DialogFragment {

	public static final String FRAGMENT_TAG = "incrementalProgressBarDialog";
	
	private ProgressDialog dialog;
	
	//Empty constructor required for DialogFragment
	public IncrementalProgressBarDialogFragment() {}
	
	/**
	 * icon and title must be non-null because putInt unboxes them; an icon of 0 shows no icon.
	 */
	public static IncrementalProgressBarDialogFragment newInstance(Integer icon, Integer title, String message) {
		IncrementalProgressBarDialogFragment frag = new IncrementalProgressBarDialogFragment();
		
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("icon", icon);
        args.putString("messageString", message);
        
        frag.setArguments(args);
        return frag;
	}
	
	public static IncrementalProgressBarDialogFragment newInstance(Integer icon, Integer title, Integer messageId) {
		IncrementalProgressBarDialogFragment frag = new IncrementalProgressBarDialogFragment();
		
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("icon", icon);
        args.putInt("messageInt", messageId);
        
        frag.setArguments(args);
        return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
				// The base dialog returned here is discarded; the ProgressDialog built below is
				// what the fragment shows.
				super.onCreateDialog(savedInstanceState);
				
				dialog = new ProgressDialog(getActivity());
				
				if (getArguments() != null) {
					try {
						Integer title = getArguments().getInt("title");
						Integer messageId = getArguments().getInt("messageInt");
						String message = getArguments().getString("messageString");
						Integer icon = getArguments().getInt("icon");
	
					 	dialog.setTitle(title);
					 	if (icon != 0)	dialog.setIcon(icon);
					 	dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					 	// A message resource id above 0 takes precedence over the string; with
					 	// neither, no message is set.
					 	if (messageId > 0) dialog.setMessage(getString(messageId));
					 	else if (message != null) dialog.setMessage(message);
					 	dialog.setProgress(0);
					 	// Default of three steps, which updateMaximumSteps replaces; for example,
					 	// updateMaximumSteps(5) followed by updateCurrentStep(2) shows 2 of 5.
					 	dialog.setMax(3);
					 	dialog.setCanceledOnTouchOutside(false);
					}
					catch (NullPointerException e) {
						GMAndroidLogger.getInstance().error("The incremental progress bar dialog fragment could not be displayed as at least one of the arguments was null", e);
					}
				}

				return dialog;
	}
	
	public void updateMessageLabel(String messageLabel) {
		dialog.setMessage(messageLabel);
	}
	
	public void updateMessageLabel(int messageId) {
		dialog.setMessage(getString(messageId));
	}
	
	public void updateMaximumSteps(Integer nbMaximumSteps) {
		dialog.setMax(nbMaximumSteps);
	}
	
	public void updateCurrentStep(Integer currentStep) {
		dialog.setProgress(currentStep);
	}	

}
