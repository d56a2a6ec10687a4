/*
 * Shows an alert that hosts an inflated progress-bar layout with a message line and ignores
 * touches outside it. onCreateDialog builds the alert from the title, icon and message arguments
 * and keeps the layout's TextView in a field. updateMessageLabel uses that field to change the
 * text while the dialog is up, so onCreateDialog must first have run with arguments.
 */
package com.pelterio.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelterio.android.R;
import com.pelterio.android.manager.logger.GMAndroidLogger;

public class ProgressBarDialogFragment extends DialogFragment {

	public static final String FRAGMENT_TAG = "progressBarDialog";
	
	private TextView messageTextView;
	
	//Empty constructor required for DialogFragment
	public ProgressBarDialogFragment() {}
	
	/**
	 * icon and title must be non-null because putInt unboxes them.
	 */
	public static ProgressBarDialogFragment newInstance(Integer icon, Integer title, Integer message) {
		ProgressBarDialogFragment frag = new ProgressBarDialogFragment();
		
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("icon", icon);
        args.putInt("messageInt", message);
        
        frag.setArguments(args);
        return frag;
	}
	
	public static ProgressBarDialogFragment newInstance(Integer icon, Integer title, String message) {
		ProgressBarDialogFragment frag = new ProgressBarDialogFragment();
		
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("icon", icon);
        args.putString("messageString", message);
        
        frag.setArguments(args);
        return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				
				if (getArguments() != null) {
					try {
						// Its result is discarded; the AlertDialog built below is returned
						// instead.
						super.onCreateDialog(savedInstanceState);
						Integer title = getArguments().getInt("title");
						Integer messageId = getArguments().getInt("messageInt");
						String message = getArguments().getString("messageString");
						Integer icon = getArguments().getInt("icon");
						
						View progressBarDialog = View.inflate(getActivity(), R.layout.dialog_progressbar, null);
						messageTextView = (TextView) progressBarDialog.findViewById(R.id.ProgressBarItemMessageTextView);
						// A resource id above 0 wins over the string message.
						if (messageId > 0) messageTextView.setText(messageId);
						else if (message != null) messageTextView.setText(message);			 	
					 	if (icon != 0)	alert.setIcon(icon);
					 	// title is unboxed to an int and used as a string resource id.
					 	alert.setTitle(title);
					 	alert.setView(progressBarDialog);
					}
					catch (NullPointerException e) {
						GMAndroidLogger.getInstance().error("The progress bar dialog fragment could not be displayed as at least one of the arguments was null", e);
					}
				}

				Dialog dialogFrame = alert.create();
				// Applied outside the argument branch, so even a bare dialog ignores touches
				// outside it.
				dialogFrame.setCanceledOnTouchOutside(false);

				return dialogFrame;
	}
	
	public void updateMessageLabel(String message) {
		messageTextView.setText(message);
	}
	
	public void updateMessageLabel(int messageId) {
		messageTextView.setText(messageId);
	}
}
