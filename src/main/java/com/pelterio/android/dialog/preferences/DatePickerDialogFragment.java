package com.pelterio.android.dialog.preferences;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.pelterio.android.manager.logger.GMAndroidLogger;

import pelterio.common.manager.date.GMDateManager;

import java.util.Date;

/**
 * A dialog fragment used to display a date picker. Please define the date whenever this is suited to define a starting
 * point when the date picker is displayed for the first time.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String FRAGMENT_TAG = "dateDialog";

    /**
     * No-op listener used after detach so a late date callback goes nowhere.
     */
    private static final DatePickerDialogFragmentListener dummyListener =
            new DatePickerDialogFragmentListener() {
                @Override
                public void onDatePicked(Integer uniqueKey, Date date) {
                }
            };
    private DatePickerDialogFragmentListener listener = dummyListener;

    /**
     * uniqueKey is unboxed by putInt, so a null key throws here. A null date leaves day, month and
     * year out, and the picker opens on today.
     */
    public static DatePickerDialogFragment newInstance(
            DatePickerDialogFragmentListener datePickerDialogFragmentListener,
            Integer uniqueKey, Date date) {
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        datePickerDialogFragment.setListener(datePickerDialogFragmentListener);
        Bundle bundle = new Bundle();
        bundle.putInt("key", uniqueKey);
        if (date != null) {
            GMDateManager dateManager = GMDateManager.getInstance();
            // Day, month and year are passed unchanged to DatePickerDialog, and onDateSet hands
            // the picked values straight back to create.
            bundle.putInt("day", dateManager.getDay(date));
            bundle.putInt("month", dateManager.getMonth(date));
            bundle.putInt("year", dateManager.getYear(date));
        }
        datePickerDialogFragment.setArguments(bundle);
        return datePickerDialogFragment;
    }

    /*
    Listener
     */
    public DatePickerDialogFragmentListener getListener() {
        return listener;
    }

    public void setListener(DatePickerDialogFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog datePickerDialog = null;
        try {
            final Integer key = getArguments().getInt("key");
            Integer day = getArguments().getInt("day");
            Integer month = getArguments().getInt("month");
            Integer year = getArguments().getInt("year");
            // Missing keys read as 0: a day or year of 0 counts as unset (month 0 is January).
            if (day == 0 || year == 0) {
                // fall back to today's date
                GMDateManager dateManager = GMDateManager.getInstance();
                Date date = new Date();
                day = dateManager.getDay(date);
                month = dateManager.getMonth(date);
                year = dateManager.getYear(date);
            }
            datePickerDialog =
                    new DatePickerDialog(getActivity(), this, year, month, day);
            // The key rides on the picker's tag so onDateSet can return it with the date.
            datePickerDialog.getDatePicker().setTag(key);
        } catch (NullPointerException e) {
            GMAndroidLogger.getInstance()
                    .error("The date picker fragment could not be displayed as at least one of the arguments was null",
                            e);
            // Fixed date used when arguments are absent; no tag is set, so the listener receives a
            // null key.
            datePickerDialog =
                    new DatePickerDialog(getActivity(), this, 1979, 0, 13);
        }

        return datePickerDialog;
    }

    @Override
    public void onDetach() {
        listener = dummyListener;
        super.onDetach();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        GMDateManager dateManager = GMDateManager.getInstance();
        // Cast fails unless the tag is an Integer or null; this listener may be the no-op one
        // after detach.
        listener.onDatePicked((Integer) view.getTag(), dateManager.create(dayOfMonth, monthOfYear, year));
    }

    public interface DatePickerDialogFragmentListener {

        /**
         * Call when a date is picked
         *
         * @param uniqueKey a key used to use the same dialog fragment for several purposes
         * @param date the date that was picked
         */
        void onDatePicked(Integer uniqueKey, Date date);
    }
}
