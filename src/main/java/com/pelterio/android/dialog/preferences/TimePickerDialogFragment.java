package com.pelterio.android.dialog.preferences;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import com.pelterio.android.manager.logger.GMAndroidLogger;

/**
 * A dialog fragment used to display a time picker in 24 hour format.
 */
public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public static final String FRAGMENT_TAG = "timeDialog";

    /**
     * No-op listener used until one is set (a dialog recreated on rotation) and after detach, so a
     * time callback then goes nowhere.
     */
    private static final TimePickerDialogFragmentListener dummyListener = new TimePickerDialogFragmentListener() {
        @Override
        public void onTimePicked(Integer hour, Integer minute) {
        }
    };
    private TimePickerDialogFragmentListener listener = dummyListener;

    /**
     * hour and minute are unboxed by putInt, so null throws here. There is no key, so one listener
     * cannot tell several pickers apart.
     */
    public static TimePickerDialogFragment newInstance(
            TimePickerDialogFragmentListener timePickerDialogFragmentListener,
            Integer hour, Integer minute) {
        TimePickerDialogFragment timePickerDialogFragment = new TimePickerDialogFragment();
        timePickerDialogFragment.setListener(timePickerDialogFragmentListener);
        Bundle bundle = new Bundle();
        bundle.putInt("hour", hour);
        bundle.putInt("minute", minute);
        timePickerDialogFragment.setArguments(bundle);
        return timePickerDialogFragment;
    }

    /*
    Listener
     */
    public TimePickerDialogFragmentListener getListener() {
        return listener;
    }

    public void setListener(TimePickerDialogFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TimePickerDialog timePickerDialog = null;
        try {
            // Missing keys read as 0, so absent values open the picker at 00:00.
            Integer hour = getArguments().getInt("hour");
            Integer minute = getArguments().getInt("minute");
            timePickerDialog =
                    new TimePickerDialog(getActivity(), this, hour, minute, true);
        } catch (NullPointerException e) {
            GMAndroidLogger.getInstance()
                    .error("The time picker dialog fragment could not be displayed as at least one of the arguments was null",
                            e);
            // 12:30 is shown when arguments are absent.
            timePickerDialog =
                    new TimePickerDialog(getActivity(), this, 12, 30, true);
        }

        return timePickerDialog;
    }

    @Override
    public void onDetach() {
        listener = dummyListener;
        super.onDetach();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // May call the no-op listener if the fragment was detached or recreated without one.
        listener.onTimePicked(hourOfDay, minute);
    }

    public interface TimePickerDialogFragmentListener {

        /**
         * Call when the time is picked
         *
         * @param hour   the picked hour of the day
         * @param minute the picked minute
         */
        void onTimePicked(Integer hour, Integer minute);
    }
}
