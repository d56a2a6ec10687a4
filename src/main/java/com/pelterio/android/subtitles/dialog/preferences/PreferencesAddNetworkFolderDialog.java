/*
 * Edits one network share's domain, username, password, server and path. The dialog starts either
 * from a share passed to newInstance or from an empty one. The passed share is kept as
 * previousFolder and the edits go into a separate currentFolder built from it. OK writes the five
 * fields into currentFolder, turning blank text into null, and hands the listener both objects.
 * Cancel calls the negative callback, and onDetach replaces the listener with a no-op one.
 */
package com.pelterio.android.subtitles.dialog.preferences;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.network.NetworkShare;

public final class PreferencesAddNetworkFolderDialog extends DialogFragment {

    public static final String FRAGMENT_TAG = "dialogPickNetworkFolder";
    /**
     * Arguments key for the parcelable share being edited.
     */
    private static final String ARG_BUNDLE = "networkShare";
    private static final PreferencesAddNetworkFolderDialogListener dummyPreferencesAddNetworkFolderDialogListener = new PreferencesAddNetworkFolderDialogListener() {
        @Override
        public void doAddNetworkFolderDialogPositiveClick(final NetworkShare oldFolder, final NetworkShare newFolder) {
        }

        @Override
        public void doAddNetworkFolderDialogNegativeClick() {
        }
    };
    private final AndroidManager manager = AndroidManager.getInstance();
    private PreferencesAddNetworkFolderDialogListener listener;
    /**
     * The share given to newInstance, left as it was read from the arguments. It is null when a
     * new share is being added.
     */
    private NetworkShare previousFolder;
    private NetworkShare currentFolder;

    /**
     * Public default constructor
     */
    public PreferencesAddNetworkFolderDialog() {
    }

    /**
     * Create a new fragment
     *
     * @param listener the listener
     * @param share    the share (optional)
     * @return the fragment
     */
    public static PreferencesAddNetworkFolderDialog newInstance(final PreferencesAddNetworkFolderDialogListener listener, final NetworkShare share) {
        final PreferencesAddNetworkFolderDialog fragment = new PreferencesAddNetworkFolderDialog();
        fragment.setListener(listener);
        // Arguments are set only for an existing share. For a new one they stay null, which
        // onCreateDialog checks before reading.
        if (share != null) {
            final Bundle bundle = new Bundle();
            bundle.putParcelable(ARG_BUNDLE, share);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * @return the listener
     */
    public PreferencesAddNetworkFolderDialogListener getListener() {
        return listener;
    }

    /**
     * @param listener the listener to set
     */
    public void setListener(final PreferencesAddNetworkFolderDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public AppCompatDialog onCreateDialog(final Bundle savedInstanceState) {
        manager.getLogger().debug("Displaying the settings network folders selection dialog");
        if (getArguments() != null && getArguments().containsKey(ARG_BUNDLE)) {
            previousFolder = getArguments().getParcelable(ARG_BUNDLE);
        }

        // The one-argument constructor builds a separate object from the original, so edits never
        // touch previousFolder. With no original, a fresh empty share is used.
        if (previousFolder != null) {
            currentFolder = new NetworkShare(previousFolder);
        } else {
            currentFolder = new NetworkShare();
        }

        final View view = getActivity().getLayoutInflater().inflate(R.layout.preferences_fragment_add_network_folder, null);

        final TextView domainValue = (TextView) view.findViewById(R.id.dialogPreferencesAddNetworkFolderDomainValue);
        final TextView usernameValue = (TextView) view.findViewById(R.id.dialogPreferencesAddNetworkFolderUsernameValue);
        final TextView passwordValue = (TextView) view.findViewById(R.id.dialogPreferencesAddNetworkFolderPasswordValue);
        final TextView serverValue = (TextView) view.findViewById(R.id.dialogPreferencesAddNetworkFolderServerValue);
        final TextView pathValue = (TextView) view.findViewById(R.id.dialogPreferencesAddNetworkFolderPathValue);

        // Null fields are shown as empty text. This pairs with the OK handler turning empty text
        // back into null, so untouched blank fields round-trip as null.
        if (currentFolder.getDomain() == null) {
            domainValue.setText("");
        } else {
            domainValue.setText(currentFolder.getDomain());
        }

        if (currentFolder.getUsername() == null) {
            usernameValue.setText("");
        } else {
            usernameValue.setText(currentFolder.getUsername());
        }

        if (currentFolder.getPassword() == null) {
            passwordValue.setText("");
        } else {
            passwordValue.setText(currentFolder.getPassword());
        }

        if (currentFolder.getServer() == null) {
            serverValue.setText("");
        } else {
            serverValue.setText(currentFolder.getServer());
        }

        if (currentFolder.getPath() == null) {
            pathValue.setText("");
        } else {
            pathValue.setText(currentFolder.getPath());
        }

        // Flags the server field when an existing share has no server, or when any share has an
        // empty server string. Example: a new share with a null server shows no error, while
        // editing one whose server is "" does.
        if ((previousFolder != null && currentFolder.getServer() == null) || (currentFolder.getServer() != null && currentFolder.getServer().length() == 0)) {
            serverValue.setError(getText(R.string.settings_network_folder_add_error_server));
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.settings_network_folder_add_dialog_title);
        builder.setView(view);
        builder.setPositiveButton(R.string.settings_network_folder_add_ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                final String domain = domainValue.getText().toString();
                // The same rule applies to all five fields: text of length zero is stored as null,
                // anything else is stored as typed.
                if (domain.length() > 0) {
                    currentFolder.setDomain(domain);
                } else {
                    currentFolder.setDomain(null);
                }
                final String username = usernameValue.getText().toString();
                if (username.length() > 0) {
                    currentFolder.setUsername(username);
                } else {
                    currentFolder.setUsername(null);
                }
                final String password = passwordValue.getText().toString();
                if (password.length() > 0) {
                    currentFolder.setPassword(password);
                } else {
                    currentFolder.setPassword(null);
                }
                final String server = serverValue.getText().toString();
                if (server.length() > 0) {
                    currentFolder.setServer(server);
                } else {
                    currentFolder.setServer(null);
                }
                final String path = pathValue.getText().toString();
                if (path.length() > 0) {
                    currentFolder.setPath(path);
                } else {
                    currentFolder.setPath(null);
                }
                // previousFolder is null for a new share, so the listener can tell an add from an
                // edit by that argument.
                getListener().doAddNetworkFolderDialogPositiveClick(previousFolder, currentFolder);
            }
        });
        builder.setNegativeButton(R.string.settings_network_folder_add_cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                // Unlike the sort dialog, Cancel here notifies the listener.
                getListener().doAddNetworkFolderDialogNegativeClick();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDetach() {
        // Replaced before super.onDetach so a late button click calls the no-op listener instead
        // of the detached host.
        listener = dummyPreferencesAddNetworkFolderDialogListener;
        super.onDetach();
    }

    // Listener
    public interface PreferencesAddNetworkFolderDialogListener {
        /**
         * oldFolder is the unchanged original, or null for a new share. newFolder carries the
         * edited values, with blank fields set to null.
         */
        void doAddNetworkFolderDialogPositiveClick(final NetworkShare oldFolder, final NetworkShare newFolder);

        void doAddNetworkFolderDialogNegativeClick();
    }

}
