/*
 * Shows a 24-hour time picker initialised from hour and minute arguments and passes the chosen
 * time to a listener. Unlike the other listeners here, this one receives no key, so it learns only
 * the hour and minute. The listener field is reset to a no-op in onDetach and must be set again
 * after re-creation.
 */
package com.pelterio.android.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.pelterio.android.manager.logger.GMAndroidLogger;

public class TimePickerDialogFragment extends DialogFragment implements OnTimeSetListener {

	public static final String FRAGMENT_TAG = "timeDialog";
	
    private static final TimePickerDialogFragmentListener dummyListener = new TimePickerDialogFragmentListener() {
        @Override
        public void onTimePicked(Integer hour, Integer minute) {}
    };
	
    private TimePickerDialogFragmentListener listener = dummyListener;
	
	//Empty constructor required for DialogFragment
	public TimePickerDialogFragment() {}
	
	/**
	 * hour and minute must be non-null because putInt unboxes them.
	 */
	public static TimePickerDialogFragment newInstance(TimePickerDialogFragmentListener listener, Integer hour, Integer minute) {
		TimePickerDialogFragment frag = new TimePickerDialogFragment();
		frag.setListener(listener);
		
        Bundle args = new Bundle();
        
        args.putInt("hour", hour);
        args.putInt("minute", minute);
        
        frag.setArguments(args);
        return frag;
	}
	
	public TimePickerDialogFragmentListener getListener() {
		 return listener;
	}
	
	   public void setListener(TimePickerDialogFragmentListener listener) {
	        this.listener = listener;
	    }
		
	public interface TimePickerDialogFragmentListener 
	{
		void onTimePicked(Integer hour, Integer minute);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
				TimePickerDialog dialog = null;
				try {
					if (getArguments() != null) {					
						// Missing keys read as 0, which starts the picker at 00:00.
						Integer hour = getArguments().getInt("hour");
						Integer minute = getArguments().getInt("minute");
						// The final true selects the 24-hour view.
						dialog = new TimePickerDialog(getActivity(), this, hour, minute, true);
					}
					else {
						// With no arguments the picker starts at 12:00; the NullPointerException
						// fallback below uses 14:30 instead.
						dialog = new TimePickerDialog(getActivity(), this, 12, 0, true);
					}
				}
				catch (NullPointerException e) {
					GMAndroidLogger.getInstance().error("The time picker dialog fragment could not be displayed as at least one of the arguments was null", e);
					dialog = new TimePickerDialog(getActivity(), this, 14, 30, true);
				}

				return dialog;
	}
	
    @Override
    public void onDetach() {
        listener = dummyListener;
        super.onDetach();
    }
	
	@Override
	public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
		// hourOfDay arrives in the 0 to 23 range.
		listener.onTimePicked(hourOfDay, minute);
	}

}
