/*
 * Lets the user keep an ordered list of network shares. Each resume loads the list from the
 * settings manager and shows it in a drag-and-drop list with an empty view; the list is saved back
 * on pause and before the add or edit dialog opens. The floating add button and the context menu's
 * edit item open PreferencesAddNetworkFolderDialog, and its positive click starts a
 * TestNetworkShareAsyncTask behind a progress dialog; a successful test that stores the share
 * either replaces the edited share or appends the new one, then saves. Delete goes through a
 * confirmation AlertDialogFragment that carries the row position. Because the instance is
 * retained, onResume finds the dialogs by tag and reattaches their listeners, reattaches a running
 * task, and replays the result of a task that finished while paused.
 */
package com.pelterio.android.subtitles.fragment.preferences;

import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelterio.android.dialog.preferences.AlertDialogFragment;
import com.pelterio.android.dialog.preferences.ProgressBarDialogFragment;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.adapter.PreferencesNetworkFolderAdapter;
import com.pelterio.android.subtitles.dialog.preferences.PreferencesAddNetworkFolderDialog;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.network.NetworkShare;
import com.pelterio.android.subtitles.process.TestNetworkShareAsyncTask;
import com.pelterio.android.view.dragndrop.DragListener;
import com.pelterio.android.view.dragndrop.DragNDropListView;
import com.pelterio.android.view.dragndrop.DropListener;
import com.pelterio.android.view.dragndrop.RemoveListener;

import java.util.List;

/**
 * Network Folder List Preferences Fragment.
 * 
 */
public class PreferencesNetworkFolderListFragment extends ListFragment implements DragListener, DropListener,
                                                                                  RemoveListener,
                                                                                  AlertDialogFragment.AlertDialogFragmentListener,
                                                                                  PreferencesAddNetworkFolderDialog.PreferencesAddNetworkFolderDialogListener,
                                                                                  TestNetworkShareAsyncTask.TestNetworkShareListener,
                                                                                  View.OnClickListener {
    /** The alert dialog request code for deleting a folder. */
    private static final int          ALERT_DIALOG_DELETE = 0;
    
    /** The Android Manager. */
    private final AndroidManager      manager             = AndroidManager.getInstance();
    
    /** The network folders adapter. */
    private PreferencesNetworkFolderAdapter adapter;
    
    /** The original default background color for list items. */
    private int                       defaultBackgroundColor;
    
    /** The async task for clicking on test. */
    private TestNetworkShareAsyncTask testAsyncTask;
    
    /**
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.manager.getLogger().debug("Displaying settings fragment for networks folders");
        // Retained across configuration changes, so a running share test keeps this instance and
        // onResume reattaches it.
        setRetainInstance(true);
    }
    
    /**
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
     *      android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the ListFragment adds the returned view to the container
        // itself; getListView needs the layout to hold the framework list, and displayData needs
        // an empty view.
        return inflater.inflate(R.layout.preferences_fragment_network_folder, container, false);
    }
    
    /**
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        
        // Set dialog listener back
        final AlertDialogFragment alertDialog = (AlertDialogFragment) getFragmentManager()
                                                                                         .findFragmentByTag("alertDialog");
        // deleteForder shows the confirmation dialog under the tag alertDialog; pointing its
        // listener at this instance lets its positive click reach doAlertDialogPositiveClick after
        // a configuration change.
        if (alertDialog != null) {
            // reset the listener
            alertDialog.setListener(this);
        }
        final PreferencesAddNetworkFolderDialog dialogPickFolder = (PreferencesAddNetworkFolderDialog) getFragmentManager()
                                                                                                                           .findFragmentByTag(
                "dialogPickNetworkFolder");
        // addFolder and editFolder show the add dialog under the tag dialogPickNetworkFolder, so
        // the tag here must match theirs for the result to reach
        // doAddNetworkFolderDialogPositiveClick.
        if (dialogPickFolder != null) {
            // reset the listener
            dialogPickFolder.setListener(this);
        }
        
        // onPause only detaches the task's listener, so a test started by testFolder is still
        // referenced here; reattaching lets a test that is still running report to this fragment.
        if (this.testAsyncTask != null) {
            // reset the listener
            this.testAsyncTask.setListener(this);
            
            // A non-null final status means the task finished while detached, so its result is
            // delivered now through the callback it would have used; the storage flag picks which
            // one. Both callbacks null testAsyncTask, so the replay happens once.
            if (this.testAsyncTask.getFinalStatus() != null) {
                // the async task is already completed, display the result
                if (this.testAsyncTask.getStoreTheNetworkShare()) {
                    onTestNetworkShareWithStorageCompleted(this.testAsyncTask.getPreviousNetworkShare(),
                                                           this.testAsyncTask.getNetworkShare(),
                                                           this.testAsyncTask.getFinalStatus(),
                                                           this.testAsyncTask.getErrorMessage());
                } else {
                    onTestNetworkShareCompleted(this.testAsyncTask.getNetworkShare(),
                                                this.testAsyncTask.getFinalStatus(),
                                                this.testAsyncTask.getErrorMessage());
                }
            }
        }
        
        // Loading after the replay above matters: a share stored by a replayed test has already
        // been saved, so it appears in this reload. Anything not saved by onPause, addFolder,
        // editFolder or the storage callback is not in this list.
        final List<NetworkShare> networkFolders = this.manager
                                                              .getSettingsManager()
                                                              .loadNetworkFolders(getActivity());
        
        // The cast needs the layout's list to be a DragNDropListView; the three listeners send
        // reorders, removals and drag visuals back to this fragment.
        final DragNDropListView listView = (DragNDropListView) getListView();
        // A long press on a row opens the delete, edit and test menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
        listView.setDropListener(this);
        listView.setRemoveListener(this);
        listView.setDragListener(this);
        
        // A fresh adapter is built on each resume and filled by displayData below; its displayed
        // data is what onPause, addFolder and editFolder save.
        this.adapter = new PreferencesNetworkFolderAdapter(getActivity());
        setListAdapter(this.adapter);
        
        // The button is found through the activity, which searches the whole window; onClick
        // reacts only to this button's id.
        final FloatingActionButton fab = (FloatingActionButton) getActivity()
                                                                         .findViewById(R.id.preferencesNetworkFolderAddFab);
        fab.setOnClickListener(this);
        
        displayData(networkFolders);
    }
    
    /**
     * @see android.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        // Detaching stops a running test from calling into a paused fragment; its result stays in
        // the task and onResume replays it.
        if (this.testAsyncTask != null) {
            // remove listener
            this.testAsyncTask.removeListener();
        }
        
        // save the data
        this.manager
                    .getSettingsManager()
                    .saveNetworkFolders(getActivity(), this.adapter.getDisplayedData());
        
        super.onPause();
    }
    
    /**
     * Displays data.
     * 
     * @param data
     *            A list of data to display.
     */
    private void displayData(final List<NetworkShare> data) {
        // The adapter is updated even for an empty list, so no old rows remain; getEmptyView() is
        // dereferenced in both branches and must not be null.
        this.adapter.updateData(data);
        // Only one of the list and its empty view is visible: with zero shares the empty view is
        // shown, otherwise the list.
        if (data.isEmpty()) {
            getListView().setVisibility(View.GONE);
            getListView().getEmptyView().setVisibility(View.VISIBLE);
        } else {
            getListView().setVisibility(View.VISIBLE);
            getListView().getEmptyView().setVisibility(View.GONE);
        }
    }
    
    /**
     * @see com.pelterio.android.view.dragndrop.DragListener#onDrag(int, int,
     *      android.widget.ListView)
     */
    @Override
    public void onDrag(final int x, final int y, final ListView listView) {
        // no op
    }
    
    /**
     * @see com.pelterio.android.view.dragndrop.DragListener#onStartDrag(android.view.View)
     */
    @Override
    public void onStartDrag(final View itemView) {
        // The row's background colour is saved before it is set to red, and onStopDrag restores
        // it, so the colour is right only if onStartDrag runs first.
        itemView.setVisibility(View.INVISIBLE);
        this.defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
        itemView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorRed));
        // The move icon is hidden during the drag and shown again in onStopDrag; each row must
        // contain folderItemMoveIcon, or imageView is null.
        final ImageView imageView = (ImageView) itemView.findViewById(R.id.folderItemMoveIcon);
        imageView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * @see com.pelterio.android.view.dragndrop.DropListener#onDrop(int, int)
     */
    @Override
    public void onDrop(final int from, final int to) {
        // The adapter moves the item from position from to position to, and invalidateViews
        // redraws every row. The new order is stored only by a later save in onPause, addFolder or
        // editFolder.
        this.adapter.onDrop(from, to);
        getListView().invalidateViews();
    }
    
    /**
     * @see com.pelterio.android.view.dragndrop.RemoveListener#onRemove(int)
     */
    @Override
    public void onRemove(final int which) {
        // Drag-to-remove drops the row straight away, with no confirmation dialog; like a reorder,
        // it is saved only by a later save.
        this.adapter.onRemove(which);
        getListView().invalidateViews();
    }
    
    /**
     * @see com.pelterio.android.view.dragndrop.DragListener#onStopDrag(android.view.View)
     */
    @Override
    public void onStopDrag(final View itemView) {
        // Undoes each change made by onStartDrag: visibility, the saved background colour and the
        // move icon.
        itemView.setVisibility(View.VISIBLE);
        itemView.setBackgroundColor(this.defaultBackgroundColor);
        final ImageView imageView = (ImageView) itemView.findViewById(R.id.folderItemMoveIcon);
        imageView.setVisibility(View.VISIBLE);
    }
    
    /**
     * @see android.app.Fragment#onCreateContextMenu(android.view.ContextMenu,
     *      android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu,
                                    final View v,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // With no shares there is no row to describe, so no menu is inflated. Otherwise the
        // pressed row's position indexes the displayed data, and the share's toString becomes the
        // header.
        if (this.adapter.getDisplayedData().size() >= 1) {
            final AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            final NetworkShare selected = this.adapter.getDisplayedData()
                                                                         .get(adapterInfo.position);
            getActivity().getMenuInflater()
                         .inflate(R.menu.preferences_menu_network_folder_context, menu);
            menu.setHeaderTitle(selected.toString());
        }
    }
    
    /**
     * @see android.app.Fragment#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        
        if (info != null) {
            // The row position serves as the folder ID: deleteForder passes it to the dialog, and
            // doAlertDialogPositiveClick removes that index.
            final int id = info.position;
            final NetworkShare selected = this.adapter.getDisplayedData().get(id);
            
            // Test passes no previous share and no storage, so it only reports success or failure
            // by snackbar and leaves the list unchanged.
            if (selected != null) {
                // manage the result from the context menu
                if (menuItem.getItemId() == R.id.settings_network_folder_menu_delete) {
                    // delete
                    deleteForder((long) id);
                } else if (menuItem.getItemId() == R.id.settings_network_folder_menu_edit) {
                    // edit
                    editFolder(selected);
                } else if (menuItem.getItemId() == R.id.settings_network_folder_menu_test) {
                    // test
                    testFolder(null, selected, false);
                }
            }
        }
        
        return super.onContextItemSelected(menuItem);
    }
    
    /**
     * Adds a folder.
     */
    private void addFolder() {
        // save the data
        this.manager
                    .getSettingsManager()
                    .saveNetworkFolders(getActivity(), this.adapter.getDisplayedData());
        
        // Saving first makes the stored list match the one on screen, unsaved reorders included.
        // With no share to edit, the dialog's result returns through
        // doAddNetworkFolderDialogPositiveClick with a null previous share.
        PreferencesAddNetworkFolderDialog.newInstance(this, null).show(getFragmentManager(), "dialogPickNetworkFolder");
    }
    
    /**
     * Edits a folder.
     * 
     * @param networkShare
     *            The NetworkShare to edit.
     */
    private void editFolder(final NetworkShare networkShare) {
        // save the data
        this.manager
                    .getSettingsManager()
                    .saveNetworkFolders(getActivity(), this.adapter.getDisplayedData());
        
        // Also used to reopen the dialog after an invalid entry or a failed test, with either the
        // entered share or the unchanged previous one.
        PreferencesAddNetworkFolderDialog.newInstance(this, networkShare)
                                         .show(getFragmentManager(), "dialogPickNetworkFolder");
    }
    
    /**
     * Deletes an item in the list.
     * 
     * @param id
     *            The folder ID.
     */
    private void deleteForder(final Long id) {
        // The row position goes out as the dialog's ID under request code ALERT_DIALOG_DELETE, and
        // the dialog passes it back to doAlertDialogPositiveClick.
        final AlertDialogFragment alertDialog = AlertDialogFragment
                                                                   .newInstance(this,
                                                                                PreferencesNetworkFolderListFragment.ALERT_DIALOG_DELETE,
                                                                                R.mipmap.a_launcher_round,
                                                                                R.string.settings_network_folder_delete_title,
                                                                                R.string.settings_network_folder_delete_message,
                                                                                id);
        alertDialog.show(getFragmentManager(), "alertDialog");
    }
    
    /**
     * Tests the folder validity.
     * 
     * @param previousShare
     *            The previous NetworkShare (can be null if no previous one
     *            exists, when adding a new one).
     * @param nextShare
     *            The next NetworkShare.
     * @param storeTheNetworkShare
     *            Whether or not the network share needs to be stored to the list
     *            of network shares.
     */
    private void testFolder(final NetworkShare previousShare,
                            final NetworkShare nextShare,
                            final Boolean storeTheNetworkShare) {
        final ProgressBarDialogFragment progressDialog = ProgressBarDialogFragment
                                                                                          .newInstance(R.mipmap.a_launcher_round,
                                                                                                       R.string.settings_network_folder_progress_title,
                                                                                                       R.string.settings_network_folder_progress_message);
        // Because the dialog is not cancelable it stays up while the test runs;
        // onTestNetworkShareCompleted finds it by the tag progressBarDialog and removes it.
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), "progressBarDialog");
        // The task keeps the previous share and the storage flag so that onResume can replay a
        // finished result with the same arguments. onPause and onResume reach the task through
        // this field.
        this.testAsyncTask = new TestNetworkShareAsyncTask(this,
                                                           previousShare,
                                                           storeTheNetworkShare);
        this.testAsyncTask.execute(nextShare);
    }
    
    /**
     * The alert dialog has triggered a positive button click event.
     * 
     * @param requestCode
     *            The dialog request code.
     * @param id
     *            the network folder ID.
     */
    @Override
    public void doAlertDialogPositiveClick(final Integer requestCode, final Long id) {
        // Only the delete request code acts. The Long ID is the row position from deleteForder, so
        // for [A, B, C] and ID 1, B is removed and the list becomes [A, C].
        if ((requestCode != null)
                && (requestCode.intValue() == PreferencesNetworkFolderListFragment.ALERT_DIALOG_DELETE)) {
            // delete the folder
            this.adapter.onRemove(id.intValue());
            // Invalidating makes the list rebuild its rows. The removal is stored only by the next
            // save.
            this.adapter.notifyDataSetInvalidated();
        }
    }
    
    /**
     * @see android.app.Fragment#onAttach(android.content.Context)
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        
        // Reattaches the add dialog's listener as soon as the fragment is attached, before
        // onResume does it again.
        final PreferencesAddNetworkFolderDialog dialogPickFolder = (PreferencesAddNetworkFolderDialog) getFragmentManager()
                                                                                                                           .findFragmentByTag(
                "dialogPickNetworkFolder");
        if (dialogPickFolder != null) {
            // reset the listener
            dialogPickFolder.setListener(this);
        }
    }
    
    /**
     * The Add NetworkShare Dialog has triggered a positive button click event.
     * 
     * @param previousShare
     *            The previousShare to replace if not null.
     * @param nextShare
     *            The new network share to test.
     */
    @Override
    public void doAddNetworkFolderDialogPositiveClick(final NetworkShare previousShare,
                                              final NetworkShare nextShare) {
        // A null share takes the else branch: it shows a warning snackbar and tests nothing.
        if (nextShare != null) {
            // validate the network share before testing it
            if (nextShare.isValid()) {
                // test the NetworkShare to append it the list
                testFolder(previousShare, nextShare, true);
            } else {
                // An invalid share is never tested. The dialog reopens with the entered share when
                // adding, or with the untouched previous share when editing.
                if (previousShare == null) {
                    // display the original add dialog
                    editFolder(nextShare);
                } else {
                    // keep the previous share as it was
                    editFolder(previousShare);
                }
            }
        } else {
            // With no view, for example after it was destroyed, the warning is skipped.
            if (getView() != null) {
                this.manager.showAlertSnackbar(getView().findViewById(R.id.preferencesNetworkFolderRoot),
                                               R.string.settings_network_folder_warning);
            }
        }
    }
    
    /**
     * @see com.pelterio.android.subtitles.dialog.preferences.PreferencesAddNetworkFolderDialog.PreferencesAddNetworkFolderDialogListener#doAddNetworkFolderDialogNegativeClick()
     */
    @Override
    public void doAddNetworkFolderDialogNegativeClick() {
        // no op
    }
    
    /**
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.preferencesNetworkFolderAddFab) {
            // add an element
            addFolder();
        }
    }
    
    /**
     * @see TestNetworkShareAsyncTask.TestNetworkShareListener#onTestNetworkShareCompleted(NetworkShare,
     *      Boolean, Integer)
     */
    @Override
    public void onTestNetworkShareCompleted(final NetworkShare nextShare,
                                            final Boolean status,
                                            final Integer errorMessage) {
        // Cleared first, so onPause and onResume stop tracking a finished task and the onResume
        // replay cannot repeat.
        this.testAsyncTask = null;
        // Without a fragment manager the fragment is detached, so neither the dialog removal nor
        // the snackbar happens.
        if (getFragmentManager() != null) {
            final FragmentTransaction ft = getFragmentManager().beginTransaction();
            final ProgressBarDialogFragment progressDialog = (ProgressBarDialogFragment) getFragmentManager()
                                                                                                             .findFragmentByTag(
                    "progressBarDialog");
            if (progressDialog != null) {
                ft.remove(progressDialog);
                // commitAllowingStateLoss avoids the IllegalStateException that a plain commit
                // throws once instance state has been saved.
                ft.commitAllowingStateLoss();
            }
            
            if (getView() != null) {
                // Success shows an info snackbar. Failure shows the task's error string resource
                // if it set one, and the generic failure message if it did not.
                if (status) {
                    this.manager.showInfoSnackbar(getView().findViewById(R.id.preferencesNetworkFolderRoot),
                                                  R.string.settings_network_folder_test_success);
                } else {
                    if (errorMessage != null) {
                        this.manager.showAlertSnackbar(getView().findViewById(R.id.preferencesNetworkFolderRoot),
                                                       errorMessage);
                    } else {
                        this.manager.showAlertSnackbar(getView().findViewById(R.id.preferencesNetworkFolderRoot),
                                                       R.string.settings_network_folder_test_failure);
                    }
                }
            }
        }
    }
    
    /**
     * @see TestNetworkShareAsyncTask.TestNetworkShareListener#onTestNetworkShareWithStorageCompleted(NetworkShare,
     *      NetworkShare, Boolean, Integer)
     */
    @Override
    public void onTestNetworkShareWithStorageCompleted(final NetworkShare previousShare,
                                                       final NetworkShare nextShare,
                                                       final Boolean status,
                                                       final Integer errorMessage) {
        // standard behaviour
        onTestNetworkShareCompleted(nextShare, status, errorMessage);
        
        // onTestNetworkShareCompleted has already cleared the task, removed the progress dialog
        // and shown the snackbar; this part only updates the list.
        if (status) {
            // store the NetworkShare as it is valid
            final List<NetworkShare> updatedData = this.adapter.getDisplayedData();
            if (previousShare != null) {
                // indexOf matches by equals. For [A, B, C] with previous B and next B2, idx is 1,
                // so B2 takes B's place and the list becomes [A, B2, C].
                final int idx = updatedData.indexOf(previousShare);
                if (idx > -1) {
                    // edition of an already existing element
                    updatedData.remove(idx);
                    updatedData.add(idx, nextShare);
                } else {
                    // If the previous share is no longer in the list, the edited share is appended
                    // at the end.
                    updatedData.add(nextShare);
                }
            } else {
                // append to the existing data
                updatedData.add(nextShare);
            }
            
            // Saved at once, so the reload in the next onResume includes the new or edited share.
            this.manager
                        .getSettingsManager()
                        .saveNetworkFolders(getActivity(), updatedData);
            displayData(updatedData);
        } else {
            // A failed test reopens the dialog in the same way as an invalid entry in
            // doAddNetworkFolderDialogPositiveClick.
            if (previousShare == null) {
                // display the original add dialog
                editFolder(nextShare);
            } else {
                // keep the previous share as it was
                editFolder(previousShare);
            }
        }
    }
}
