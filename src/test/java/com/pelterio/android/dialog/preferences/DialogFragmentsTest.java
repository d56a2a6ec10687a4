/*
 * Shows each preference dialog fragment on a Robolectric AppCompatActivity through the framework
 * fragment manager, presses its buttons, and records in a shared list what the listener receives.
 * show() commits the fragment under the tag "dialog" and drains the main looper so the dialog is
 * up before any check. press() clicks a button and drains the looper again so the click's effects
 * land. turned() recreates the activity and looks the fragment up by that same tag, so it only
 * works after show(); the tests use it to check that the rebuilt dialog no longer reaches the
 * listener it was created with.
 */
package com.pelterio.android.dialog.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelterio.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pelterio.common.manager.date.GMDateManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The framework dialogs of the preference screens, shown through the activity's fragment manager;
 * their buttons are pressed and the answers reach the listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {

    /**
     * Listeners append one string per call, so the list's toString shows which listeners fired and
     * in what order.
     */
    private final List<String> answers = new ArrayList<>();
    private AppCompatActivity activity;
    private ActivityController<AppCompatActivity> controller;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        // Set before setup() runs onCreate, so the activity is built with the app's theme.
        controller.get().setTheme(com.pelterio.android.subtitles.R.style.GMT_Blue);
        activity = controller.setup().get();
    }

    /** The screen turns: the activity and the dialog shown are made again, without a listener. */
    private Dialog turned() {
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment that the framework restores is found again by the tag show() used, but the
        // test's listener does not come back with it.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private Dialog show(DialogFragment fragment) {
        fragment.show(activity.getFragmentManager(), "dialog");
        // show() only commits the transaction, so executing it and idling the looper here makes
        // getDialog() non-null and showing.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.getDialog().isShowing());
        return fragment.getDialog();
    }

    private void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertAnswersOkOnly() {
        Dialog dialog = show(AlertDialogFragment.newInstance((key, id) -> answers.add(key + "/" + id), 3, "Delete", "Sure?", 42L));
        assertEquals("Sure?", shadowOf((AlertDialog) dialog).getMessage().toString());
        assertEquals("Delete", shadowOf(dialog).getTitle().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Only the negative button of this second alert is pressed, and its "cancel" never appears
        // in the list.
        press(show(AlertDialogFragment.newInstance((key, id) -> answers.add("cancel"), 4, R.string.alert_dialog_ok, "Other")),
                DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[3/42]", answers.toString());
    }

    @Test
    public void renameGivesTheOldAndTheNewName() {
        Dialog dialog = show(RenameDialogFragment.newInstance((key, id, old, now) -> answers.add(key + "/" + id + "/" + old + "/" + now),
                5, 0, R.string.alert_dialog_ok, "old.mkv", 7L));
        EditText text = dialog.findViewById(R.id.dialogRenameTextView);
        assertEquals("old.mkv", text.getText().toString());
        text.setText("new.mkv");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[5/7/old.mkv/new.mkv]", answers.toString());

        // After the turn, OK adds nothing, so the list still holds only the first answer.
        show(RenameDialogFragment.newInstance((key, id, old, now) -> answers.add("lost"), 6, 0, R.string.alert_dialog_ok, "a.mkv", 8L));
        press(turned(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("[5/7/old.mkv/new.mkv]", answers.toString());
    }

    @Test
    public void progressDialogsShowTheirMessageAndSteps() {
        ProgressBarDialogFragment progress = ProgressBarDialogFragment.newInstance(0, R.string.alert_dialog_ok, "Working");
        TextView message = show(progress).findViewById(R.id.ProgressBarItemMessageTextView);
        assertEquals("Working", message.getText().toString());
        // The label of the dialog that is already showing changes in place.
        progress.updateMessageLabel("Half way");
        assertEquals("Half way", message.getText().toString());

        IncrementalProgressBarDialogFragment steps = IncrementalProgressBarDialogFragment.newInstance(0, R.string.alert_dialog_ok, "Step 1");
        ProgressDialog dialog = (ProgressDialog) show(steps);
        // A new stepped dialog starts with a maximum of 3.
        assertEquals(3, dialog.getMax());
        steps.updateMaximumSteps(5);
        steps.updateCurrentStep(2);
        assertEquals(5, dialog.getMax());
        assertEquals(2, dialog.getProgress());
    }

    @Test
    public void pickersOpenOnTheGivenDateOrTimeAndGiveThePickedOne() {
        GMDateManager dates = GMDateManager.getInstance();
        // Day 15, month 0 (January, zero-based), year 2021.
        Date january = dates.create(15, 0, 2021);
        DatePickerDialog date = (DatePickerDialog) show(DatePickerDialogFragment.newInstance((key, picked) -> answers.add(key + "/" + picked.getTime()), 9, january));
        assertEquals(0, date.getDatePicker().getMonth());
        assertEquals(2021, date.getDatePicker().getYear());
        // Pressing OK without touching the picker returns the same instant: key 9 and january's
        // milliseconds.
        press(date, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[9/" + january.getTime() + "]", answers.toString());
        // Without a date it opens on today
        date = (DatePickerDialog) show(DatePickerDialogFragment.newInstance((key, picked) -> { }, 1, null));
        // A null date opens the picker on the current month and day.
        assertEquals((int) dates.getCurrentMonth(), date.getDatePicker().getMonth());
        assertEquals((int) dates.getCurrentDay(), date.getDatePicker().getDayOfMonth());

        answers.clear();
        // This listener gets no key, only the hour and minute, which come back unchanged as
        // "21:45".
        TimePickerDialog time = (TimePickerDialog) show(TimePickerDialogFragment.newInstance((hour, minute) -> answers.add(hour + ":" + minute), 21, 45));
        press(time, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[21:45]", answers.toString());
        // Pressing OK also dismisses the time dialog.
        assertFalse(time.isShowing());
        show(TimePickerDialogFragment.newInstance((hour, minute) -> answers.add("lost"), 7, 30));
        press(turned(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("[21:45]", answers.toString());
    }
}
