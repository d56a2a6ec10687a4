/*
 * Lets the user keep an ordered list of local folders in a drag-and-drop list, where each reorder,
 * removal or addition is written back through the settings manager. onResume loads the stored
 * folders, builds a fresh adapter, wires the list, drag and button listeners, and points any
 * dialogs still shown back at this fragment. Adding a folder goes through the system folder picker
 * on Lollipop and later, handled in onActivityResult, or through a folder dialog on older systems.
 * Deleting is confirmed in an alert dialog whose positive click releases any persisted access to
 * the folder, removes the row and saves.
 */
package com.pelterio.android.subtitles.fragment.preferences;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelterio.android.dialog.preferences.AlertDialogFragment;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.adapter.PreferencesLocalFolderAdapter;
import com.pelterio.android.subtitles.dialog.preferences.PreferencesAddLocalFolderDialog;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.view.dragndrop.DragListener;
import com.pelterio.android.view.dragndrop.DragNDropListView;
import com.pelterio.android.view.dragndrop.DropListener;
import com.pelterio.android.view.dragndrop.RemoveListener;

import java.util.List;

public class PreferencesLocalFolderListFragment
        extends ListFragment
        implements DragListener, DropListener, RemoveListener, AlertDialogFragment.AlertDialogFragmentListener, PreferencesAddLocalFolderDialog.PreferencesAddLocalFolderDialogListener, View.OnClickListener
{
    private final AndroidManager manager = AndroidManager.getInstance();

    // Data
    private PreferencesLocalFolderAdapter adapter;

    /**
     * Row background captured in onStartDrag and restored in onStopDrag, so it only holds a
     * meaningful value between those two calls.
     */
    private int defaultBackgroundColor;

    /**
     * Request code sent with the folder picker and checked again in onActivityResult to pick out
     * its result.
     */
    private static final int INTENT_OPEN_DOCUMENT_TREE = 42;
    /**
     * Dialog type passed to the alert dialog and matched in doAlertDialogPositiveClick to know the
     * confirmation is a delete.
     */
    private static final int ALERT_DIALOG_DELETE = 0;

    @Override
    public void onCreate(
            Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        manager.getLogger().debug("Displaying settings fragment for local folders");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.preferences_fragment_local_folder, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Try to find alert dialog fragment
        AlertDialogFragment alertDialog = (AlertDialogFragment) getFragmentManager().findFragmentByTag("alertDialog");
        // A dialog found by its tag is one still shown from before; setting the listener again
        // routes its button clicks to this instance.
        if (alertDialog != null)
        {
            alertDialog.setListener(this);
        }

        // Try to find add local folder dialog fragment
        PreferencesAddLocalFolderDialog addLocalFolderDialog = (PreferencesAddLocalFolderDialog) getFragmentManager().findFragmentByTag("dialogPickLocalFolder");
        if (addLocalFolderDialog != null)
        {
            addLocalFolderDialog.setListener(this);
        }

        // Read from settings before the adapter exists; displayData below both fills the new
        // adapter and sets visibility from this list.
        List<AndroidFile> androidFiles = manager.getSettingsManager().loadLocalFolders(getActivity());

        DragNDropListView dragNDropListView = (DragNDropListView) getListView();
        registerForContextMenu(dragNDropListView);
        dragNDropListView.setDropListener(this);
        dragNDropListView.setRemoveListener(this);
        dragNDropListView.setDragListener(this);
        // A new adapter is built on every resume, replacing the previous one, so the list starts
        // from the stored folders each time.
        adapter = new PreferencesLocalFolderAdapter(getActivity());
        setListAdapter(adapter);

        // The add button is looked up in the activity's view tree, not in this fragment's own
        // view.
        FloatingActionButton addLocalFolderFab = getActivity().findViewById(R.id.preferencesLocalFolderAddFab);
        addLocalFolderFab.setOnClickListener(this);

        displayData(androidFiles);
    }

    @Override
    public void onPause()
    {
        // Reorders and removals are saved as they are made; saved once more on leaving.
        manager.getSettingsManager().saveLocalFolders(getActivity(), adapter.getDisplayedData());
        super.onPause();
    }

    private void displayData(
            List<AndroidFile> androidFiles)
    {
        // The adapter is null until the first onResume; in that case only the visibility of the
        // list and its empty view changes.
        if (adapter != null)
        {
            adapter.updateData(androidFiles);
        }

        // Data emptiness
        if (androidFiles.isEmpty())
        {
            getListView().setVisibility(View.GONE);
            getListView().getEmptyView().setVisibility(View.VISIBLE);
        }
        else
        {
            getListView().setVisibility(View.VISIBLE);
            getListView().getEmptyView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartDrag(
            View dragItemView)
    {
        dragItemView.setVisibility(View.INVISIBLE);
        // Kept in a field because onStopDrag gets a separate call and needs this color to undo the
        // red highlight.
        defaultBackgroundColor = dragItemView.getDrawingCacheBackgroundColor();
        dragItemView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorRed));
        ImageView moveIcon = dragItemView.findViewById(R.id.folderItemMoveIcon);
        moveIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRemove(
            int which)
    {
        // The removal is saved at once rather than waiting for onPause, and invalidateViews
        // redraws the rows from the changed adapter data.
        adapter.onRemove(which);
        manager.getSettingsManager().saveLocalFolders(getActivity(), adapter.getDisplayedData());
        getListView().invalidateViews();
    }

    /**
     * Nothing to do while moving; the row's look is changed only when the drag starts and stops.
     */
    @Override
    public void onDrag(
            int x,
            int y,
            ListView listView)
    {
    }

    @Override
    public void onDrop(
            int from,
            int to)
    {
        // The adapter moves the item from one position to the other, the new order is saved
        // immediately, and the rows are redrawn.
        adapter.onDrop(from, to);
        manager.getSettingsManager().saveLocalFolders(getActivity(), adapter.getDisplayedData());
        getListView().invalidateViews();
    }

    @Override
    public void onStopDrag(
            View itemView)
    {
        // Undoes each change made in onStartDrag: visibility, the background from
        // defaultBackgroundColor, and the move icon.
        itemView.setVisibility(View.VISIBLE);
        itemView.setBackgroundColor(defaultBackgroundColor);
        ImageView moveIcon = itemView.findViewById(R.id.folderItemMoveIcon);
        moveIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu menu,
            View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Check that we have folders to manage
        if (adapter.getDisplayedData().size() >= 1)
        {
            // info.position is the index of the long-pressed row, used to title the menu with that
            // folder's name.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            AndroidFile androidFile = adapter.getDisplayedData().get(info.position);

            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.preferences_menu_local_folder_context, menu);
            menu.setHeaderTitle(androidFile.getName());
        }
    }

    @Override
    public boolean onContextItemSelected(
            MenuItem item)
    {
        // Get the adapter context menu information
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Without menu info no row is known, so only the default handling runs.
        if (menuInfo != null)
        {
            int position = menuInfo.position;
            AndroidFile androidFile = adapter.getDisplayedData().get(position);

            // Check that the selected folder exists
            if (androidFile != null)
            {
                // Only the delete item is handled; the row position travels with the dialog as a
                // Long and comes back in doAlertDialogPositiveClick, so the folder is removed only
                // after the user confirms.
                if (item.getItemId() == R.id.settings_local_folder_menu_delete)
                {
                    AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(this,
                                                                                      ALERT_DIALOG_DELETE,
                                                                                      R.mipmap.a_launcher_round,
                                                                                      R.string.settings_local_folder_delete_title,
                                                                                      R.string.settings_local_folder_delete_message,
                                                                                      (long) position);
                    alertDialog.show(getFragmentManager(), "alertDialog");
                }
            }
        }

        // The default result is returned even when the delete item was handled here.
        return super.onContextItemSelected(item);
    }

    @Override
    public void doAlertDialogPositiveClick(
            Integer alertDialogType,
            Long adapterPosition)
    {
        // A null type or any type other than ALERT_DIALOG_DELETE is ignored.
        if (alertDialogType != null)
        {
            if (alertDialogType == ALERT_DIALOG_DELETE)
            {
                // Get the clicked folder
                AndroidFile androidFile = (AndroidFile) adapter.getItem(adapterPosition.intValue());

                // Release persistent permission for SAF access
                if (androidFile.isSaf() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    // The persisted access granted by the picker is released before the row goes;
                    // if that fails, for example when no such grant is held, it is only logged and
                    // the removal still goes ahead.
                    try
                    {
                        getActivity().getContentResolver().releasePersistableUriPermission(androidFile.getDocumentFile().getUri(),
                                                                                           Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    catch (Exception ex)
                    {
                        manager.getLogger().warn("Can not release non existing persistable uri permission for " + androidFile.toString());
                    }
                }

                // Remove the folder and refresh the adapter
                adapter.onRemove(adapterPosition.intValue());
                // Saved right after removal, then notifyDataSetInvalidated makes the list rebuild
                // its rows from the adapter.
                manager.getSettingsManager().saveLocalFolders(getActivity(), adapter.getDisplayedData());
                adapter.notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public void onAttach(
            Context activity)
    {
        // Attaching happens before onResume, so the add-folder dialog is pointed at this fragment
        // here as well as there.
        super.onAttach(activity);

        // Try to find add local folder dialog fragment
        PreferencesAddLocalFolderDialog addLocalFolderDialog = (PreferencesAddLocalFolderDialog) getFragmentManager().findFragmentByTag("dialogPickLocalFolder");
        if (addLocalFolderDialog != null)
        {
            addLocalFolderDialog.setListener(this);
        }
    }

    @Override
    public void doAddLocalFolderDialogPositiveClick(
            List<AndroidFile> localFolders)
    {
        // A non-empty list from the dialog is saved as the whole stored list, replacing it, and
        // shown; null or empty leaves the stored list as it was and shows a warning snackbar if
        // the view exists.
        if (localFolders != null && !localFolders.isEmpty())
        {
            manager.getSettingsManager().saveLocalFolders(getActivity(), localFolders);
            displayData(localFolders);
        }
        else
        {
            if (getView() != null)
            {
                manager.showAlertSnackbar(getView().findViewById(R.id.preferencesLocalFolderRoot), R.string.settings_local_folder_warning);
            }
        }
    }

    /**
     * Cancelling needs no action, since onClick saved the displayed list before the dialog opened.
     */
    @Override
    public void doAddLocalFolderDialogNegativeClick()
    {
    }

    @Override
    public void onClick(
            View view)
    {
        if (view.getId() == R.id.preferencesLocalFolderAddFab)
        {
            // Lollipop and later use the system folder picker, whose result returns to
            // onActivityResult under INTENT_OPEN_DOCUMENT_TREE; older systems first save the
            // displayed list, then show the folder dialog under the tag that onResume and onAttach
            // look up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, INTENT_OPEN_DOCUMENT_TREE);
            }
            else
            {
                manager.getSettingsManager().saveLocalFolders(getActivity(), adapter.getDisplayedData());
                PreferencesAddLocalFolderDialog addLocalFolderDialog = PreferencesAddLocalFolderDialog.newInstance(this);
                addLocalFolderDialog.show(getFragmentManager(), "dialogPickLocalFolder");
            }
        }
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // All three must hold, so a cancelled picker, a different request code or an older system
        // leaves the list untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == INTENT_OPEN_DOCUMENT_TREE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Uri treeUri = data.getData();
            if (treeUri != null)
            {
                DocumentFile mediaFolder = DocumentFile.fromTreeUri(getActivity(), treeUri);
                if (mediaFolder != null)
                {
                    if (mediaFolder.exists() && mediaFolder.isDirectory())
                    {
                        // Read and write access is granted to the app's own package for the chosen
                        // tree, then made persistable so the stored folder stays usable after a
                        // restart.
                        getActivity().grantUriPermission(getActivity().getPackageName(),
                                                         treeUri,
                                                         Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getActivity().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // The list is reloaded from settings, which onPause saved when the picker
                        // came to the front, and the new folder is appended at the end, saved and
                        // shown.
                        List<AndroidFile> androidFiles = manager.getSettingsManager().loadLocalFolders(getActivity());
                        AndroidFile androidFileToAdd = new AndroidFile(mediaFolder);
                        androidFiles.add(androidFileToAdd);
                        manager.getSettingsManager().saveLocalFolders(getActivity(), androidFiles);

                        displayData(androidFiles);
                    }
                    else
                    {
                        // With no view there is nothing to show the error on, so both the log line
                        // and the snackbar are skipped.
                        if (getView() != null)
                        {
                            manager.getLogger().debug("The media folder '" + mediaFolder.toString() + "' is not a folder");
                            manager.showAlertSnackbar(getView().findViewById(R.id.preferencesLocalFolderRoot), R.string.settings_local_folder_add_error);
                        }
                    }
                }
                else
                {
                    manager.getLogger().warn("The media folder for the new added folder is null");
                }
            }
            else
            {
                manager.getLogger().warn("The uri tree for the new added folder is null");
            }
        }
    }
}
