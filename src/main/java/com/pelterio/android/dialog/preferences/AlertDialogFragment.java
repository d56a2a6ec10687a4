/*
 * Builds a simple Android confirmation dialog from an icon, a title and a message, each given
 * either as a string resource id or as a plain string, and reports an OK click to a listener.
 * Every newInstance overload forwards to createInstance, which stores only the non-null values in
 * the fragment's arguments bundle. When the framework shows the fragment, onCreateDialog reads
 * that bundle back, sets up an AlertDialog and wires OK to the listener current at click time. The
 * listener lives in a field, not in the bundle; onDetach puts the no-op listener back, so a
 * fragment recreated by the framework reports nothing until setListener is called again.
 */
package com.pelterio.android.dialog.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelterio.android.R;
import com.pelterio.android.manager.logger.GMAndroidLogger;

/**
 * A dialog fragment used to display a simple AlertDialog.
 * <p/>
 * This fragment is configurable in terms of icon, title and message.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Tag for callers to use when showing or finding this fragment in a FragmentManager.
     */
    public static final String FRAGMENT_TAG = "alertDialog";

    /**
     * No-op listener held until one is set and swapped in by onDetach, so a button click arriving
     * then calls nothing instead of the old listener.
     */
    private static final AlertDialogFragmentListener dummyListener = new AlertDialogFragmentListener() {
        @Override
        public void doAlertDialogPositiveClick(Integer key, Long positionOrId) {
        }
    };
    /**
     * Held only in this field, not in the arguments bundle, so an instance the framework recreates
     * has only the no-op listener until setListener is called again.
     */
    private AlertDialogFragmentListener listener = dummyListener;

    /**
     * Each argument that is null is left out of the bundle, so onCreateDialog reads it back as 0
     * for ints and longs and null for strings. For example, a title of "Delete?" with message id m
     * stores only "titleString" and "messageInt" plus any key, icon and position. These bundle key
     * strings must match the ones read in onCreateDialog.
     */
    private static AlertDialogFragment createInstance(AlertDialogFragmentListener alertDialogFragmentListener,
                                                      Integer uniqueKey,
                                                      Integer iconId,
                                                      Integer titleId, String title, Integer messageId,
                                                      String message, Long positionOrId) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setListener(alertDialogFragmentListener);
        Bundle bundle = new Bundle();
        if (uniqueKey != null) {
            bundle.putInt("key", uniqueKey);
        }
        if (iconId != null) {
            bundle.putInt("icon", iconId);
        }
        if (titleId != null) {
            bundle.putInt("titleInt", titleId);
        }
        if (title != null) {
            bundle.putString("titleString", title);
        }
        if (messageId != null) {
            bundle.putInt("messageInt", messageId);
        }
        if (message != null) {
            bundle.putString("messageString", message);
        }
        if (positionOrId != null) {
            bundle.putLong("position", positionOrId);
        }
        alertDialogFragment.setArguments(bundle);
        return alertDialogFragment;
    }

    /**
     * The newInstance overloads differ only in which title form and which message form they fill
     * and in whether they take an icon or a position; every other slot gets null. Overloads
     * without positionOrId make the OK callback receive 0L, and a null uniqueKey arrives as 0.
     * Passing a bare null where both an Integer and a String overload fit is ambiguous at compile
     * time, so the caller must cast it.
     */
    public static AlertDialogFragment newInstance(AlertDialogFragmentListener alertDialogFragmentListener,
                                                  Integer uniqueKey,
                                                  Integer iconId,
                                                  Integer titleId, Integer messageId, Long positionOrId) {
        return createInstance(alertDialogFragmentListener, uniqueKey, iconId, titleId, null, messageId, null,
                positionOrId);
    }

    public static AlertDialogFragment newInstance(AlertDialogFragmentListener alertDialogFragmentListener,
                                                  Integer uniqueKey,
                                                  Integer iconId,
                                                  String title, Integer messageId, Long positionOrId) {
        return createInstance(alertDialogFragmentListener, uniqueKey, iconId, null, title, messageId, null,
                positionOrId);
    }

    public static AlertDialogFragment newInstance(AlertDialogFragmentListener alertDialogFragmentListener,
                                                  Integer uniqueKey,
                                                  Integer iconId,
                                                  Integer titleId, String message, Long positionOrId) {
        return createInstance(alertDialogFragmentListener, uniqueKey, iconId, titleId, null, null, message,
                positionOrId);
    }

    public static AlertDialogFragment newInstance(AlertDialogFragmentListener alertDialogFragmentListener,
                                                  Integer uniqueKey,
                                                  Integer iconId,
                                                  String title, String message, Long positionOrId) {
        return createInstance(alertDialogFragmentListener, uniqueKey, iconId, null, title, null, message,
                positionOrId);
    }

    public static AlertDialogFragment newInstance(AlertDialogFragmentListener alertDialogFragmentListener,
                                                  Integer uniqueKey,
                                                  Integer iconId,
                                                  Integer titleId, Integer messageId) {
        return createInstance(alertDialogFragmentListener, uniqueKey, iconId, titleId, null, messageId, null,
                null);
    }

    public static AlertDialogFragment newInstance(AlertDialogFragmentListener alertDialogFragmentListener,
                                                  Integer uniqueKey,
                                                  Integer iconId,
                                                  String title, Integer messageId) {
        return createInstance(alertDialogFragmentListener, uniqueKey, iconId, null, title, messageId, null,
                null);
    }

    public static AlertDialogFragment newInstance(AlertDialogFragmentListener alertDialogFragmentListener,
                                                  Integer uniqueKey,
                                                  Integer iconId,
                                                  Integer titleId, String message) {
        return createInstance(alertDialogFragmentListener, uniqueKey, iconId, titleId, null, null, message,
                null);
    }

    public static AlertDialogFragment newInstance(AlertDialogFragmentListener alertDialogFragmentListener,
                                                  Integer uniqueKey,
                                                  Integer iconId,
                                                  String title, String message) {
        return createInstance(alertDialogFragmentListener, uniqueKey, iconId, null, title, null, message,
                null);
    }

    /**
     * Overloads from here on take no icon, so the dialog shows none.
     */
    public static AlertDialogFragment newInstance(AlertDialogFragmentListener alertDialogFragmentListener,
                                                  Integer uniqueKey,
                                                  Integer titleId, Integer messageId) {
        return createInstance(alertDialogFragmentListener, uniqueKey, null, titleId, null, messageId, null,
                null);
    }

    public static AlertDialogFragment newInstance(AlertDialogFragmentListener alertDialogFragmentListener,
                                                  Integer uniqueKey,
                                                  String title, Integer messageId) {
        return createInstance(alertDialogFragmentListener, uniqueKey, null, null, title, messageId, null,
                null);
    }

    public static AlertDialogFragment newInstance(AlertDialogFragmentListener alertDialogFragmentListener,
                                                  Integer uniqueKey,
                                                  Integer titleId, String message) {
        return createInstance(alertDialogFragmentListener, uniqueKey, null, titleId, null, null, message,
                null);
    }

    public static AlertDialogFragment newInstance(AlertDialogFragmentListener alertDialogFragmentListener,
                                                  Integer uniqueKey,
                                                  String title, String message) {
        return createInstance(alertDialogFragmentListener, uniqueKey, null, null, title, null, message,
                null);
    }

    /**
     * Same as the earlier title-and-message overloads, but with a position and without an icon.
     */
    public static AlertDialogFragment newInstance(AlertDialogFragmentListener alertDialogFragmentListener,
                                                  Integer uniqueKey,
                                                  String title, Integer messageId, Long positionOrId) {
        return createInstance(alertDialogFragmentListener, uniqueKey, null, null, title, messageId, null,
                positionOrId);
    }

    public static AlertDialogFragment newInstance(AlertDialogFragmentListener alertDialogFragmentListener,
                                                  Integer uniqueKey,
                                                  String title, String message, Long positionOrId) {
        return createInstance(alertDialogFragmentListener, uniqueKey, null, null, title, null, message,
                positionOrId);
    }

    /*
    Listener
     */
    public AlertDialogFragmentListener getListener() {
        return listener;
    }

    /**
     * Pass a non-null listener: the OK handler calls it without a check. The value holds until
     * onDetach replaces it with the no-op listener.
     */
    public void setListener(AlertDialogFragmentListener listener) {
        this.listener = listener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Created outside the try so that a dialog is still returned if reading the arguments
        // fails.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        try {
            // If no arguments were set, getArguments() returns null and this first read throws the
            // NullPointerException caught below. Missing keys read as 0.
            final Integer key = getArguments().getInt("key");
            Integer icon = getArguments().getInt("icon");
            Integer titleInt = getArguments().getInt("titleInt");
            String titleString = getArguments().getString("titleString");
            Integer messageInt = getArguments().getInt("messageInt");
            String messageString = getArguments().getString("messageString");
            final Long positionOrId = getArguments().getLong("position");

            // An icon id of 0 means none was given.
            if (icon != 0) {
                builder.setIcon(icon);
            }
            // The string title is applied after the id, so it would win if both were present; the
            // factories only ever store one of them.
            if (titleInt > 0) {
                builder.setTitle(titleInt);
            }
            if (titleString != null) {
                builder.setTitle(titleString);
            }

            // Same precedence as the title: a message string overrides a message id.
            if (messageInt > 0) {
                builder.setMessage(messageInt);
            }
            if (messageString != null) {
                builder.setMessage(messageString);
            }

            // key and positionOrId are captured when the dialog is created. The listener, however,
            // is looked up only when the button is clicked, so a listener set or reset after
            // creation is the one that gets called.
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This is the no-op listener if the fragment was detached, or on a recreated
                    // instance whose listener was never set again.
                    getListener().doAlertDialogPositiveClick(key, positionOrId);
                }
            });
            // Cancel reports nothing to the listener; the dialog just closes, as AlertDialog
            // buttons dismiss it by default.
            builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } catch (NullPointerException e) {
            // The builder keeps whatever was set before the exception. If the arguments were
            // missing entirely, the dialog is created with no title, message or buttons.
            GMAndroidLogger.getInstance()
                    .error("The alert dialog fragment could not be displayed as at least one of the arguments was null",
                            e);
        }

        return builder.create();
    }

    @Override
    public void onDetach() {
        // Reset before the superclass runs, so a click handled after detach reaches only the no-op
        // listener.
        listener = dummyListener;
        super.onDetach();
    }

    /**
     * Only the OK click is reported. Cancel, back and outside touches produce no callback.
     */
    public interface AlertDialogFragmentListener {

        /**
         * Called when the ok button is clicked on
         *
         * @param positionOrId the unique id linked to what was clicked.
         */
        void doAlertDialogPositiveClick(Integer uniqueKey, Long positionOrId);
    }
}
