/*
 * Shows a dialog with a text field prefilled with a current value. On OK it reports both the old
 * and the edited value to a listener, together with a caller key and a position or id. newInstance
 * packs all inputs into the arguments, and onCreateDialog inflates the rename layout, fills the
 * field and wires the buttons. The listener is a field read at click time and reset to a no-op in
 * onDetach, so it must be set again on any re-created instance.
 */
package com.pelterio.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.pelterio.android.R;
import com.pelterio.android.manager.logger.GMAndroidLogger;

public class RenameDialogFragment extends DialogFragment {

	public static final String FRAGMENT_TAG = "renameDialog";
	
	private static final RenameDialogFragmentListener dummyListener = new RenameDialogFragmentListener() {
		@Override
		public void onRenameConfirmationCompleted(Integer key, Long positionOrId, String oldValue, String newValue) {};
	};
	
    private RenameDialogFragmentListener listener = dummyListener;
	
	//Empty constructor required for DialogFragment
	public RenameDialogFragment() {}
	
	/**
	 * key, title, icon and positionOrId are unboxed by putInt and putLong, so they must be
	 * non-null; value may be null.
	 */
	public static RenameDialogFragment newInstance(RenameDialogFragmentListener listener, Integer key, Integer icon, Integer title, String value, Long positionOrId) {
		RenameDialogFragment frag = new RenameDialogFragment();
		frag.setListener(listener);
		
        Bundle args = new Bundle();
        args.putInt("key", 		key);
        args.putInt("titleInt", title);
        args.putString("value", value);
        args.putInt("icon", 	icon);
        args.putLong("positionOrId", positionOrId);
        
        frag.setArguments(args);
        return frag;
	}
	
	public RenameDialogFragmentListener getListener() {
		 return listener;
	}
	
	   public void setListener(RenameDialogFragmentListener listener) {
	        this.listener = listener;
	    }
	    
	public interface RenameDialogFragmentListener
	{
		public void onRenameConfirmationCompleted(Integer key, Long positionOrId, String oldValue, String newValue);	
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				
				if (getArguments() != null) {
					try {					
						final Integer key = getArguments().getInt("key");
						Integer title = getArguments().getInt("titleInt");
						final String oldvalue = getArguments().getString("value");
						final Long positionOrId = getArguments().getLong("positionOrId");
						Integer icon = getArguments().getInt("icon");
						
					 	if (icon != 0) alert.setIcon(icon);
					 	alert.setTitle(title);
					 	final View renameView = View.inflate(getActivity(), R.layout.dialog_rename, null);
					 	final EditText editText = (EditText) renameView.findViewById(R.id.dialogRenameTextView);
					 	editText.setText(oldvalue);
					 	alert.setView(renameView);
					 	alert.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog, int which) {
																
								// The text is read at click time and passed unchanged next to the
								// original. No comparison is made, so the listener receives the
								// pair even when nothing was edited.
								String newValue = editText.getText().toString();
								getListener().onRenameConfirmationCompleted(key, positionOrId, oldvalue, newValue);
							}
						});
					 	alert.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					 		public void onClick(DialogInterface dialog, int whichButton) {
					 		}
					 	});
					}
					catch (NullPointerException e) {
						// The partly built dialog is still returned after this, possibly without
						// its view or buttons.
						GMAndroidLogger.getInstance().error("The rename dialog fragment could not be displayed as at least one of the arguments was null", e);
					}
				}
				return alert.create();
	}
	
    @Override
    public void onDetach() {
        // Clicks after detach then go to the no-op instead of the old host.
        listener = dummyListener;
        super.onDetach();
    }

}
