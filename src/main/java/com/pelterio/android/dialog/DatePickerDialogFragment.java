/*
 * Shows a date picker whose initial date comes from the arguments, and hands the chosen date plus
 * a caller key to a listener. newInstance splits the given Date into day, month and year ints.
 * onCreateDialog rebuilds them, falls back to today when they are absent, and stores the key as
 * the picker widget's tag. onDateSet reads the key back from that tag and builds a Date through
 * GMDateManager, so the key travels with the widget rather than in a field.
 */
package com.pelterio.android.dialog;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.pelterio.android.manager.logger.GMAndroidLogger;

import pelterio.common.manager.date.GMDateManager;

import java.util.Date;

public class DatePickerDialogFragment extends DialogFragment implements OnDateSetListener {

	public static final String FRAGMENT_TAG = "dateDialog";
	
    private static final DatePickerDialogFragmentListener dummyListener = new DatePickerDialogFragmentListener() {
        @Override
        public void onDatePicked(Integer key, Date date) {}
    };
	
	private DatePickerDialogFragmentListener listener = dummyListener;
	
	//Empty constructor required for DialogFragment
	public DatePickerDialogFragment() {}
	
	public static DatePickerDialogFragment newInstance(DatePickerDialogFragmentListener listener, Integer key, Date date) {
		DatePickerDialogFragment frag = new DatePickerDialogFragment();
		frag.setListener(listener);
		
        Bundle args = new Bundle();
        // key must be non-null because putInt unboxes it. A null date leaves day, month and year
        // out, and onCreateDialog reads them as 0 and turns them into today.
        args.putInt("key", key);
        if (date != null) {
        	GMDateManager dateManager = GMDateManager.getInstance();
	        args.putInt("day", 	dateManager.getDay(date));
	        args.putInt("month", dateManager.getMonth(date));
	        args.putInt("year", dateManager.getYear(date));
        }
        frag.setArguments(args);
        return frag;
	}
	
	public DatePickerDialogFragmentListener getListener() {
		 return listener;
	}
	
    public void setListener(DatePickerDialogFragmentListener listener) {
        this.listener = listener;
	}
	
	public interface DatePickerDialogFragmentListener
	{
		void onDatePicked(Integer key, Date pickedDate);
	}	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
				DatePickerDialog dialog = null;
				try {
					if (getArguments() != null) {
						int key = getArguments().getInt("key");
						int day = getArguments().getInt("day");
						int month = getArguments().getInt("month");
						int year = getArguments().getInt("year");
						
						// If the day or the year is 0 (no date given), all three are replaced by
						// today's values, never a mix of stored and current fields. Month 0 is January.
						if (day == 0 || year == 0) {
	        				GMDateManager dateManager = GMDateManager.getInstance();
							Date today = new Date();
	        				day = dateManager.getDay(today);
	        				month = dateManager.getMonth(today);
	        				year = dateManager.getYear(today);
						}
						
						dialog = new DatePickerDialog(getActivity(), this, year, month, day);
						dialog.getDatePicker().setTag(key);
					}
					else {
						// In this branch and in the catch fallback no tag is set, so onDateSet
						// passes a null key to the listener.
						GMDateManager dateManager = GMDateManager.getInstance();
		        		int currentYear = dateManager.getCurrentYear();
		        		int currentMonth = dateManager.getCurrentMonth();
		        		int currentDay = dateManager.getCurrentDay();
		        		dialog = new DatePickerDialog(getActivity(), this, currentYear, currentMonth, currentDay);
					}
				}
				catch (NullPointerException e) {
					GMAndroidLogger.getInstance().error("The date picker fragment could not be displayed as at least one of the arguments was null", e);
					// Falls back to a fixed date so the method still returns a dialog.
					dialog = new DatePickerDialog(getActivity(), this, 1979, 0, 13);
				}
				return dialog;
	}
	
    @Override
    public void onDetach() {
        // Resets to the no-op so a date set after detach does not reach the old host; setListener
        // must be called again after re-attachment.
        listener = dummyListener;
        super.onDetach();
    }
	
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		GMDateManager dateManager = GMDateManager.getInstance();
		// GMDateManager.create takes day, month and year in that order, the reverse of the
		// callback's parameters.
		listener.onDatePicked((Integer)view.getTag(), dateManager.create(day, month, year));
	}

}
