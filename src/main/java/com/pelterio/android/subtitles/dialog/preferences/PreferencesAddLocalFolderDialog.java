/*
 * Lets the user browse local media folders and tick the ones to use as local folders, then hands
 * the ticked list to a listener on OK. Browsing state is currentFolder, which is null for the
 * top-level list of root media folders, plus currentRootFolder, the top-level folder browsing
 * entered from. The ticked list, selectedFolders, is loaded from settings in onResume unless saved
 * state already restored it. displayData redraws the list, title and navigation buttons from that
 * state. Row taps descend, the Back and Root buttons go up, and the adapter calls addFolder and
 * removeFolder as rows are ticked. onSaveInstanceState stores all three as path strings in a
 * nested bundle that onCreateDialog reads back.
 */
package com.pelterio.android.subtitles.dialog.preferences;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.adapter.PreferencesFolderAddFoldersAdapter;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.items.MediaFolderItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PreferencesAddLocalFolderDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PreferencesFolderAddFoldersAdapter.MediaScanSettingsListener {

    public static final String FRAGMENT_TAG = "dialogPickLocalFolder";
    /**
     * Keys inside the nested bundle, which is itself stored under ARG_BUNDLE in the saved instance
     * state.
     */
    private static final String ARG_CUR_FOLDER = "currentFolder";
    private static final String ARG_CUR_ROOT_FOLDER = "currentRootFolder";
    private static final String ARG_CUR_SELECTED_FOLDER = "selectedFolders";
    private static final String ARG_BUNDLE = "dialogBundle";
    /**
     * No-op listener set by onDetach so later button clicks have a target.
     */
    private static final PreferencesAddLocalFolderDialogListener dummyPreferencesAddFolderDialogListener = new PreferencesAddLocalFolderDialogListener() {
        @Override
        public void doAddLocalFolderDialogPositiveClick(final List<AndroidFile> selectedFolders) {
        }

        @Override
        public void doAddLocalFolderDialogNegativeClick() {
        }
    };
    private final AndroidManager manager = AndroidManager.getInstance();
    private PreferencesAddLocalFolderDialogListener listener;
    /**
     * Null means the root listing is shown; otherwise it is the folder whose subfolders are
     * listed.
     */
    private MediaFolderItem currentFolder;
    /**
     * First folder entered from the root listing. Back compares against it to decide whether to
     * return to the root listing, and both go back to null together.
     */
    private MediaFolderItem currentRootFolder;
    /**
     * Stays null until restored from saved state or loaded in onResume. The same list object is
     * passed to the adapter and, on OK, to the listener, and addFolder and removeFolder edit it in
     * place.
     */
    private List<AndroidFile> selectedFolders;
    private PreferencesFolderAddFoldersAdapter adapter;
    private ImageButton buttonBack;
    private ImageButton buttonRoot;
    private TextView textViewName;

    /**
     * Public default constructor
     */
    public PreferencesAddLocalFolderDialog() {
    }

    /**
     * Create a new fragment
     *
     * @param listener the listener
     * @return the fragment
     */
    public static PreferencesAddLocalFolderDialog newInstance(final PreferencesAddLocalFolderDialogListener listener) {
        final PreferencesAddLocalFolderDialog fragment = new PreferencesAddLocalFolderDialog();
        fragment.setListener(listener);
        // An empty arguments bundle is set, since all later state goes through the saved instance
        // state instead.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * @return the listener
     */
    public PreferencesAddLocalFolderDialogListener getListener() {
        return listener;
    }

    /**
     * @param listener the listener to set
     */
    public void setListener(final PreferencesAddLocalFolderDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public AppCompatDialog onCreateDialog(final Bundle savedInstanceState) {
        manager.getLogger().debug("Displaying the settings folders selection dialog");
        // Saved state exists only when the fragment is recreated. Each value is restored only if
        // it was non-null when saved, and a restored selection keeps onResume from reloading it
        // from settings, so unsaved ticks survive.
        if (savedInstanceState != null) {
            final Bundle bundle = savedInstanceState.getBundle(ARG_BUNDLE);
            if (bundle != null) {
                final String currentFolderPath = bundle.getString(ARG_CUR_FOLDER);
                if (currentFolderPath != null) {
                    currentFolder = new MediaFolderItem(new File(currentFolderPath));
                }
                final String currentRootFolderPath = bundle.getString(ARG_CUR_ROOT_FOLDER);
                if (currentRootFolderPath != null) {
                    currentRootFolder = new MediaFolderItem(new File(currentRootFolderPath));
                }
                final String[] currentSelectedFoldersPath = bundle.getStringArray(ARG_CUR_SELECTED_FOLDER);
                if (currentSelectedFoldersPath != null) {
                    selectedFolders = new ArrayList<>();
                    for (final String path : currentSelectedFoldersPath) {
                        // Each AndroidFile is rebuilt from a string that onSaveInstanceState wrote
                        // with file.toString().
                        selectedFolders.add(new AndroidFile(getActivity(), path));
                    }
                }
            }
        }

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.preferences_fragment_add_local_folder, null);

        adapter = new PreferencesFolderAddFoldersAdapter(getActivity(), this);
        final ListView folderList = (ListView) view.findViewById(R.id.preferencesAddFolderList);
        // The header takes list position 0, which is why onItemClick subtracts one to index the
        // adapter's data.
        folderList.addHeaderView(inflater.inflate(R.layout.preferences_header_add_local_folder, null));
        folderList.setOnItemClickListener(this);
        folderList.setAdapter(adapter);

        buttonBack = (ImageButton) view.findViewById(R.id.preferencesAddFolderBackButton);
        buttonBack.setOnClickListener(this);

        buttonRoot = (ImageButton) view.findViewById(R.id.preferencesAddFolderRootButton);
        buttonRoot.setOnClickListener(this);

        textViewName = (TextView) view.findViewById(R.id.preferencesAddFolderFolderNameTextView);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.settings_local_folder_add_dialog_title);
        builder.setView(view);
        builder.setPositiveButton(R.string.settings_local_folder_add_ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                // Passes the live list, including every change made through addFolder and
                // removeFolder since it was loaded.
                getListener().doAddLocalFolderDialogPositiveClick(selectedFolders);
            }
        });
        builder.setNegativeButton(R.string.settings_local_folder_add_cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                getListener().doAddLocalFolderDialogNegativeClick();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        // Fields that are null are simply left out, and onCreateDialog treats a missing key as
        // null.
        final Bundle bundle = new Bundle();
        if (currentFolder != null) {
            bundle.putString(ARG_CUR_FOLDER, currentFolder.getPath());
        }
        if (currentRootFolder != null) {
            bundle.putString(ARG_CUR_ROOT_FOLDER, currentRootFolder.getPath());
        }
        if (selectedFolders != null) {
            // Paths are stored as file.toString(), the same form compared against item paths in
            // onItemClick and removeFolder.
            final String[] paths = new String[selectedFolders.size()];
            int index = 0;
            for (final AndroidFile file : selectedFolders) {
                paths[index] = file.toString();
                index++;
            }
            bundle.putStringArray(ARG_CUR_SELECTED_FOLDER, paths);
        }
        savedInstanceState.putBundle(ARG_BUNDLE, bundle);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading only when the list is null keeps a selection restored in onCreateDialog from
        // being replaced by the stored settings.
        if (selectedFolders == null) {
            selectedFolders = manager.getSettingsManager().loadLocalFolders(getActivity());
        }
        displayData();
    }

    @SuppressWarnings("all")
    private void displayData() {
        // At the root the listing comes from getRootMediaFolders. If that list is empty, the
        // adapter and title are left unchanged.
        if (currentFolder == null) {
            final List<MediaFolderItem> content = manager.getVideoFolderManager().getRootMediaFolders(getActivity());
            if (!content.isEmpty()) {
                adapter.setSelectedFolders(selectedFolders);
                adapter.updateData(content);
                textViewName.setText(R.string.settings_local_folder_add_root);
            }
        } else {
            adapter.setSelectedFolders(selectedFolders);
            adapter.updateData(manager.getVideoFolderManager().listMediaFolders(currentFolder));
            textViewName.setText(currentFolder.getPath());
        }
        // Root listing shows neither button. Inside the root folder only Root shows. Deeper, both
        // show, so Back is visible only where it moves to a parent folder.
        if (currentFolder == null) {
            adapter.setIsRoot(true);
            buttonRoot.setVisibility(View.INVISIBLE);
            buttonBack.setVisibility(View.INVISIBLE);
        } else if (currentFolder.compareTo(currentRootFolder) == 0) {
            adapter.setIsRoot(false);
            buttonRoot.setVisibility(View.VISIBLE);
            buttonBack.setVisibility(View.INVISIBLE);
        } else {
            adapter.setIsRoot(false);
            buttonRoot.setVisibility(View.VISIBLE);
            buttonBack.setVisibility(View.VISIBLE);
        }
        // Invalidating rather than just notifying a change makes the list redraw every row against
        // the new data and selection.
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public void onClick(final View v) {
        // Back from the root folder returns to the root listing and clears both fields. From
        // deeper, it moves to the parent directory, provided the current path still exists as a
        // directory. Example: from /storage/Movies/Action under root /storage/Movies, Back shows
        // /storage/Movies.
        if (v.getId() == R.id.preferencesAddFolderBackButton) {
            if (currentFolder != null) {
                if (currentFolder.compareTo(currentRootFolder) == 0) {
                    currentFolder = null;
                    currentRootFolder = null;
                    displayData();
                } else {
                    final File file = new File(currentFolder.getPath());
                    if (file.exists() && file.isDirectory()) {
                        currentFolder = new MediaFolderItem(file.getParentFile());
                        displayData();
                    }
                }
            }
        } else if (v.getId() == R.id.preferencesAddFolderRootButton) {
            currentFolder = null;
            currentRootFolder = null;
            displayData();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        try {
            // Offset by one for the header row. Tapping the header gives index -1, and the
            // resulting exception is caught and logged below.
            final MediaFolderItem item = adapter.getDisplayedData().get(position - 1);
            // Only folders that have subfolders can be entered, and other taps do nothing here.
            if (item != null && item.getNbSubFolders() > 0) {
                boolean isAlreadySelected = false;
                // Matches by path string. A folder that is already ticked cannot be browsed into,
                // and the user is shown a snackbar instead.
                for (final AndroidFile file : selectedFolders) {
                    if (file.toString().compareTo(item.getPath()) == 0) {
                        isAlreadySelected = true;
                    }
                }
                if (isAlreadySelected) {
                    // Warning, can not browse a selected folder
                    manager.showInfoSnackbar(parent, R.string.settings_local_folder_add_warning);
                } else {
                    // Only the first descent from the root listing sets the root, so deeper taps
                    // keep the original root for Back to stop at.
                    if (currentRootFolder == null) {
                        currentRootFolder = item;
                    }
                    currentFolder = item;
                    displayData();
                }
            }
        } catch (final Exception e) {
            manager.getLogger().warn("Position " + position + " not found in preferences add folder !" , e);
        }
    }

    @Override
    public void addFolder(final MediaFolderItem item) {
        // Called by the adapter when a row is ticked. The path is appended without checking
        // whether it is already in the list.
        selectedFolders.add(new AndroidFile(getActivity(), item.getPath()));
        adapter.setSelectedFolders(selectedFolders);
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public void removeFolder(final MediaFolderItem item) {
        // Finds the first entry whose path string equals the item's path and removes only that
        // one. When nothing matches, the list is unchanged but the adapter is still refreshed.
        int position = -1;
        int index = -1;
        for (final AndroidFile file : selectedFolders) {
            index++;
            if (file.toString().compareTo(item.getPath()) == 0) {
                position = index;
                break;
            }
        }
        if (position != -1) {
            selectedFolders.remove(position);
        }
        adapter.setSelectedFolders(selectedFolders);
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public void onDetach() {
        // Swapping before super.onDetach means button clicks after detaching reach the no-op
        // listener.
        listener = dummyPreferencesAddFolderDialogListener;
        super.onDetach();
    }

    // Listener
    public interface PreferencesAddLocalFolderDialogListener {
        void doAddLocalFolderDialogPositiveClick(final List<AndroidFile> selectedFolders);

        void doAddLocalFolderDialogNegativeClick();
    }

}
