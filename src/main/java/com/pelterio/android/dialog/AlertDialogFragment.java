/*
 * Shows an alert with OK and Cancel built from a Bundle of optional arguments, and reports an OK
 * click to a listener together with a caller key and a position or id. Every newInstance overload
 * funnels into createInstance, which writes only the non-null values into the arguments.
 * onCreateDialog reads them back, treating a missing int as 0 and a missing string as null. The
 * listener lives in a field that is read only when OK is pressed. It is reset to a no-op in
 * onDetach, so setListener must be called again on any re-created or re-attached instance.
 */
package com.pelterio.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.pelterio.android.R;
import com.pelterio.android.manager.logger.GMAndroidLogger;

public class AlertDialogFragment extends DialogFragment {

	public static final String FRAGMENT_TAG = "alertDialog";
	
	/**
	 * Shared no-op listener used while no real listener is set, so the OK handler can call through
	 * without a null check as long as setListener is never given null.
	 */
	private static final AlertDialogFragmentListener dummyListener = new AlertDialogFragmentListener() {
		@Override public void doAlertDialogPositiveClick(Integer key, Long position) {};
	};
	
    /**
     * The listener is not stored in the arguments. A fragment that the framework re-creates
     * through the empty constructor starts with the no-op listener until setListener is called again.
     */
    private AlertDialogFragmentListener listener = dummyListener;
	
	//Empty constructor required for DialogFragment
	public AlertDialogFragment() {}
	
	/**
	 * Skipping null values matters at both ends: putInt would throw when unboxing a null Integer,
	 * and onCreateDialog reads an absent key as 0, or null for strings, meaning "not set". A null
	 * position therefore reaches the listener as 0L, the same as a real position 0.
	 */
	private static AlertDialogFragment createInstance(AlertDialogFragmentListener listener, Integer key, Integer icon, Integer title, String titleString, Integer message, String messageString, Long position) {
		AlertDialogFragment frag = new AlertDialogFragment();
		frag.setListener(listener);
		
        Bundle args = new Bundle();

        if (key != null) 		 	 args.putInt("key",     		 key);
        if (icon != null) 			 args.putInt("icon",    		 icon);
    	if (title != null) 			 args.putInt("titleInt", 		 title);
    	if (titleString != null) 	 args.putString("titleString",	 titleString);
     	if (message != null) 	     args.putInt("messageInt", 	     message);
     	if (messageString != null) 	 args.putString("messageString", messageString);
     	if (position != null) 	     args.putLong("position",    	 position);
     	
        frag.setArguments(args);
        return frag;
	}
	
	/**
	 * Each overload fixes which of title and message is a resource id and which is a string,
	 * passing null for the unused slot. For example, newInstance(l, 7, icon, "Delete?",
	 * R.string.msg) stores key 7, titleString and messageInt, and the dialog then shows the string
	 * title and the resource message.
	 */
	public static AlertDialogFragment newInstance(AlertDialogFragmentListener listener, Integer key, Integer icon, Integer title, Integer message, Long positionOrId) {
		return createInstance(listener, key, icon, title, null, message, null, positionOrId);
     }
	
	public static AlertDialogFragment newInstance(AlertDialogFragmentListener listener, Integer key, Integer icon, String title, Integer message, Long positionOrId) {
		return createInstance(listener, key, icon, null, title, message, null, positionOrId);
    }
	
	public static AlertDialogFragment newInstance(AlertDialogFragmentListener listener, Integer key, Integer icon, Integer title, String message, Long positionOrId) {
		return createInstance(listener, key, icon, title, null, null, message, positionOrId);
    }
	
	public static AlertDialogFragment newInstance(AlertDialogFragmentListener listener, Integer key, Integer icon, String title, String message, Long positionOrId) {
		return createInstance(listener, key, icon, null, title, null, message, positionOrId);
    }
	
	public static AlertDialogFragment newInstance(AlertDialogFragmentListener listener, Integer key, Integer icon, Integer title, Integer message) {
		return createInstance(listener, key, icon, title, null, message, null, null);
    }
	
	public static AlertDialogFragment newInstance(AlertDialogFragmentListener listener, Integer key, Integer icon, String title, Integer message) {
		return createInstance(listener, key, icon, null, title, message, null, null);
    }
	
	public static AlertDialogFragment newInstance(AlertDialogFragmentListener listener, Integer key, Integer icon, Integer title, String message) {
		return createInstance(listener, key, icon, title, null, null, message, null);
    }
	
	public static AlertDialogFragment newInstance(AlertDialogFragmentListener listener, Integer key, Integer icon, String title, String message) {
		return createInstance(listener, key, icon, null, title, null, message, null);
    }
	
	/**
	 * Overloads without an icon leave the icon key absent, which reads back as 0 and shows no
	 * icon.
	 */
	public static AlertDialogFragment newInstance(AlertDialogFragmentListener listener, Integer key, Integer title, Integer message) {
		return createInstance(listener, key, null, title, null, message, null, null);
    }
	
	public static AlertDialogFragment newInstance(AlertDialogFragmentListener listener, Integer key, String title, Integer message) {
		return createInstance(listener, key, null, null, title, message, null, null);
    }
	
	public static AlertDialogFragment newInstance(AlertDialogFragmentListener listener, Integer key, Integer title, String message) {
		return createInstance(listener, key, null, title, null, null, message, null);
    }
	
	public static AlertDialogFragment newInstance(AlertDialogFragmentListener listener, Integer key, String title, String message) {
		return createInstance(listener, key, null, null, title, null, message, null);
    }
	
	public static AlertDialogFragment newInstance(AlertDialogFragmentListener listener, Integer key, String title, Integer message, Long positionOrId) {
		return createInstance(listener, key, null, null, title, message, null, positionOrId);
    }
	
	public static AlertDialogFragment newInstance(AlertDialogFragmentListener listener, Integer key, String title, String message, Long positionOrId) {
		return createInstance(listener, key, null, null, title, null, message, positionOrId);
    }
		
	public AlertDialogFragmentListener getListener() {
		 return listener;
	}
	
	   public void setListener(AlertDialogFragmentListener listener) {
	        this.listener = listener;
	    }
		
	public interface AlertDialogFragmentListener
	{
		void doAlertDialogPositiveClick(Integer key, Long positionOrId);
	}	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				
				// Without arguments the builder stays bare, giving a dialog with no title, message
				// or buttons.
				if (getArguments() != null) {
					try {
						// getInt and getLong return 0 for keys that createInstance left out.
						final Integer key = getArguments().getInt("key");
						Integer icon = getArguments().getInt("icon");
						Integer titleInt = getArguments().getInt("titleInt");
						String titleString = getArguments().getString("titleString");
						Integer messageInt = getArguments().getInt("messageInt");
						String messageString = getArguments().getString("messageString");
						final Long positionOrId = getArguments().getLong("position");
						
					 	if (icon != 0)	alert.setIcon(icon);
					 	if (titleInt > 0) alert.setTitle(titleInt);
					 	// titleString is applied after titleInt, so the string would win if both
					 	// were present; the factories never store both, and the message follows
					 	// the same rule.
					 	if (titleString != null) alert.setTitle(titleString);
					 	if (messageInt > 0) alert.setMessage(messageInt);
					 	if (messageString != null) alert.setMessage(messageString);
					 	alert.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					 		public void onClick(DialogInterface dialog, int whichButton) {
					 			// getListener() is evaluated at click time, so a listener set
					 			// after the dialog was built is still the one notified.
					 			getListener().doAlertDialogPositiveClick(key, positionOrId);
					 		}
					 	});
					 	// Both buttons dismiss the dialog by the AlertDialog default; Cancel adds
					 	// no other action.
					 	alert.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					 		public void onClick(DialogInterface dialog, int whichButton) {
					 		}
					 	});
					}
					catch (NullPointerException e) {
						// The partly configured builder is still turned into a dialog after this
						// is logged.
						GMAndroidLogger.getInstance().error("The alert dialog fragment could not be displayed as at least one of the arguments was null", e);
					}
				}

				return alert.create();
	}
	
    @Override
    public void onDetach() {
        // A click arriving after detach then reaches the no-op instead of the old host.
        listener = dummyListener;
        super.onDetach();
    }

}
