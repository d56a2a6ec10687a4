package com.pelterio.android.subtitles.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;

import com.pelterio.android.dialog.AlertDialogFragment;
import com.pelterio.android.dialog.RenameDialogFragment;
import com.pelterio.android.model.list.GroupedItems;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.adapter.NetworkVideosListAdapter;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.network.NetworkShare;
import com.pelterio.android.subtitles.model.video.VideoFile;
import com.pelterio.android.subtitles.process.DeleteVideoFileAsyncTask;
import com.pelterio.android.subtitles.process.DetectNetworkVideosAsyncTask;
import com.pelterio.android.subtitles.process.RenameVideoFileAsyncTask;

import jcifs.smb.SmbFile;

/**
 * A ListFragment to display list of network videos that can have subtitle
 *
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callback} interface.
 */
public class NetworkVideoListFragment extends ListFragment implements
        SubtitleListFragment.Callback,
        AlertDialogFragment.AlertDialogFragmentListener,
        RenameDialogFragment.RenameDialogFragmentListener,
        DetectNetworkVideosAsyncTask.DetectNetworkVideosAsyncTaskListener,
        RenameVideoFileAsyncTask.RenameVideoFileListener,
        DeleteVideoFileAsyncTask.DeleteVideoFileListener {

	/**
	 * The alert dialog type id to delete all
	 */
	private static final int ALERT_DIALOG_DELETE_ALL = 0;
	/**
	 * The alert dialog type id to delete only the subtitle
	 */
	private static final int ALERT_DIALOG_DELETE_SUBTITLE = 1;
	/**
	 * Rename dialog id
	 */
	private static final int ALERT_DIALOG_RENAME = 2;
	/**
	 * Value to display the network items
	 */
	private static final int VIEW_LIST = 0;
	/**
	 * Value to display the network progress bar
	 */
	private static final int VIEW_PROGRESS = 1;

	/**
	 * The serialization (saved instance state) Bundle key representing the activated item position.
	 */
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	/**
	 * The list adapter used to manage the list display
	 */
	private NetworkVideosListAdapter listAdapter;

	/**
	 * The fragment's current callback object, which is notified of list item clicks.
	 */
	private Callback listCallback = dummyCallback;

	/**
	 * The current activated item position.
	 */
	private int activatedPosition = ListView.INVALID_POSITION;
	/**
	 * The main application manager
	 */
	private AndroidManager manager;

	/**
	 * The async task to detect the network (on Shares) videos that can receive a subtitle
	 */
	private DetectNetworkVideosAsyncTask detectNetworkVideosAsyncTask = null;
	/**
	 * The async task to rename a video on the network (on Shares)
	 */
	private RenameVideoFileAsyncTask renameVideoFileAsyncTask = null;
	/**
	 * The async task to delete a video on the network (on Shares)
	 */
	private DeleteVideoFileAsyncTask deleteVideoFileAsyncTask = null;

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callback {
		/**
		 * Callback for when an item has been selected.
		 *
		 * @param video
		 *            the selected video
		 * @param forceReplace
		 *            true if the subtitle should be replaced
		 */
		void onSelectedVideo(VideoFile video, boolean forceReplace);

		/**
		 * Callback for when the details are selected
		 *
		 * @param video
		 *            the video where to display details
		 */
		void onVideoDetails(VideoFile video);
	}

	/**
	 * A dummy implementation of the {@link Callback} interface that does nothing. Used only when this fragment is not attached to an activity.
	 */
	private static final Callback dummyCallback = new Callback() {
		@Override
		public void onSelectedVideo(VideoFile video, boolean forceReplace) {

		}

		@Override
		public void onVideoDetails(VideoFile video) {

		}
	};

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Be sure that the parent activity implements the callback
		if (!(getActivity() instanceof Callback)) {
			// Failing here at attach time keeps listCallback from ever being a wrong-typed
			// activity; onDetach falls back to dummyCallback.
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		listCallback = (Callback) getActivity();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Instantiate the Application object
		this.manager = AndroidManager.getInstance();
		manager.getLogger().debug("Starting network video list fragment.");

		// Create the adapter for of the list
		listAdapter = new NetworkVideosListAdapter(getContext());
		setListAdapter(listAdapter);

		// Retain the fragment instance on configuration change
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_network_video_list, container, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Without this registration a long press never reaches onCreateContextMenu.
		registerForContextMenu(getListView());

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			// Only stored here; it is applied later through setActivatedPosition, once the list
			// content is known.
			activatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		super.onResume();

        // Be sure that if we are on large device, manage row selection
        if (getActivity() != null && getActivity().findViewById(R.id.mainAdditionalLayout) != null) {
            setActivateOnItemClick(true);
        }

		// Be sure that the async task has a listener (if exist)
		if (detectNetworkVideosAsyncTask != null) {
			// The instance is retained across configuration changes, so tasks survive but need the
			// new activity and listener.
			detectNetworkVideosAsyncTask.setListener(getActivity(), this);

			// onPause removed the listener, so a result that arrived while paused is kept in the
			// task and replayed here.
			if (detectNetworkVideosAsyncTask.getFinalStatus() != null && detectNetworkVideosAsyncTask.getVideos() != null) {
				onSearchForNetworkVideosCompleted(detectNetworkVideosAsyncTask.getVideos());
			}
		}

		// Be sure that the async task has a listener (if exist)
		if (this.renameVideoFileAsyncTask != null) {
			this.renameVideoFileAsyncTask.setListener(getActivity(), this);

			if (this.renameVideoFileAsyncTask.getFinalStatus() != null && renameVideoFileAsyncTask.getVideo() != null) {
				onRenamingCompleted(renameVideoFileAsyncTask.getFinalStatus(), renameVideoFileAsyncTask.getOldValue(), renameVideoFileAsyncTask.getVideo());
			}
		}

		// Be sure that the async task has a listener (if exist)
		if (this.deleteVideoFileAsyncTask != null) {
			this.deleteVideoFileAsyncTask.setListener(getActivity(), this);

			if (this.deleteVideoFileAsyncTask.getFinalStatus() != null && deleteVideoFileAsyncTask.getVideo() != null) {
				onDeletingCompleted(deleteVideoFileAsyncTask.getFinalStatus(), deleteVideoFileAsyncTask.getDeleteSubtitleOnly(), deleteVideoFileAsyncTask.getVideo());
			}
		}

		// Dialogs recreated by the fragment manager lose their listener; the tags must match the
		// ones passed to show().
		if (getFragmentManager() != null) {
			RenameDialogFragment renameDialogFragment = (RenameDialogFragment) getFragmentManager().findFragmentByTag("renameDialog");
			if (renameDialogFragment != null) {
				renameDialogFragment.setListener(this);
			}

			// Be sure that the fragment has a listener (if exist)
			AlertDialogFragment alertDialogFragment = (AlertDialogFragment) getFragmentManager().findFragmentByTag("alertDialog");
			if (alertDialogFragment != null) {
				alertDialogFragment.setListener(this);
			}
		}

		// A loaded cache avoids a new network scan; otherwise a fresh detection task replaces any
		// cancelled one.
		if (this.manager.getVideoCacheManager().getIsNetworkLoaded()) {
			// Display the data
			displayData();
		} else {
			// Search the data
			searchData();
		}
	}

    /**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {

		// Stop the current network async process
		if (this.detectNetworkVideosAsyncTask != null && this.detectNetworkVideosAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
		    // The listener is removed before cancel(true), so a cancelled scan never calls back
		    // into a paused fragment.
		    this.detectNetworkVideosAsyncTask.removeListener();
		    this.detectNetworkVideosAsyncTask.cancel(true);
		}

		// Be sure that the async task has no listener
		if (this.renameVideoFileAsyncTask != null) {
			// Rename and delete are only detached, not cancelled: they finish in the background
			// and onResume replays their result.
			this.renameVideoFileAsyncTask.removeListener();
		}

		// Be sure that the async task has no listener
		if (this.deleteVideoFileAsyncTask != null) {
			this.deleteVideoFileAsyncTask.removeListener();
		}

		super.onPause();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDetach() {
        // Restored before super.onDetach() so that late callbacks hit the no-op implementation
        // instead of a gone activity.
        listCallback = dummyCallback;
		super.onDetach();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Without the key, a restored fragment keeps INVALID_POSITION.
		if (activatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Turn on activate-on-click mode. When this mode is on, list items will be given the 'activated' state when touched.
	 */
	private void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically give items the 'activated' state when touched.
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}

	public void setActivatedPosition(int position) {
		// INVALID_POSITION unchecks the previously activated row instead of checking a new one.
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(activatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		activatedPosition = position;

		// The adapter selection is only tracked in the two-pane layout; the adapter is notified in
		// both layouts.
		if (getActivity() != null && getActivity().findViewById(R.id.mainAdditionalLayout) != null) {
			// The list is being displayed with a detail pane
			listAdapter.setSelectedPosition(position);
		}

		listAdapter.notifyDataSetChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);

		// Only VideoFile rows react to clicks; other row types are ignored.
		Object selectedItem = listAdapter.getItem(position);
		if (selectedItem instanceof VideoFile) {
			VideoFile video = (VideoFile) selectedItem;
			manager.getLogger().debug("The network video " + video + " was selected");

			setActivatedPosition(position);

			listCallback.onSelectedVideo(video, false);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		this.manager.getLogger().debug("Context menu for network video file at " + info.position + " / " + info.id);

		// Menu items are only inflated and configured for VideoFile rows.
		Object selectedItem = listAdapter.getItem(info.position);
		if (selectedItem instanceof VideoFile) {
			VideoFile video = (VideoFile) selectedItem;

			if (getActivity() != null) {
				getActivity().getMenuInflater().inflate(R.menu.menu_item_network_video, menu);
			}

			menu.setHeaderTitle(video.getFullName());

			// Read-only folder: details only. Writable with video: delete all, details, rename,
			// then search without a subtitle or replace plus delete subtitle with one. Writable
			// without video: replace, delete subtitle, details, rename.
			MenuItem detailsItem = menu.findItem(R.id.itemNetworkVideoDetails);
			MenuItem renameItem = menu.findItem(R.id.itemNetworkVideoRename);
			MenuItem searchItem = menu.findItem(R.id.itemNetworkVideoSearch);
			MenuItem replaceItem = menu.findItem(R.id.itemNetworkVideoReplace);
			MenuItem deleteAllItem = menu.findItem(R.id.itemNetworkVideoDeleteAll);
			MenuItem deleteSubtitleItem = menu.findItem(R.id.itemNetworkVideoDeleteSubtitle);

			/*
			 * Show and enable or hide menu items according to video's state
			 */
			if (video.getHasVideo()) {
				// Display delete all, details, rename, and search / replace regarding the existing subtitle
				if (video.isInReadOnlyFolder()) {
					// The folder is Read-only, so we can only view details
					deleteAllItem.setVisible(false);
					detailsItem.setVisible(true);
					renameItem.setVisible(false);
					searchItem.setVisible(false);
					replaceItem.setVisible(false);
					deleteSubtitleItem.setVisible(false);
				} else {
					deleteAllItem.setVisible(true);
					detailsItem.setVisible(true);
					renameItem.setVisible(true);

					if (video.getHasSubtitle()) {
						// The video has a subtitle
						searchItem.setVisible(false);
						replaceItem.setVisible(true);
						deleteSubtitleItem.setVisible(true);
					} else {
						// The video has no subtitle
						searchItem.setVisible(true);
						replaceItem.setVisible(false);
						deleteSubtitleItem.setVisible(false);
					}
				}
			} else {
				// Display details, rename, replace and delete subtitle
				if (video.isInReadOnlyFolder()) {
					// The folder is Read-only, so we can only view details
					deleteAllItem.setVisible(false);
					searchItem.setVisible(false);
					replaceItem.setVisible(false);
					deleteSubtitleItem.setVisible(false);
					detailsItem.setVisible(true);
					renameItem.setVisible(false);
				} else {
					deleteAllItem.setVisible(false);
					searchItem.setVisible(false);
					replaceItem.setVisible(true);
					deleteSubtitleItem.setVisible(true);
					detailsItem.setVisible(true);
					renameItem.setVisible(true);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		if (info != null) {
			Object selectedItem = listAdapter.getItem(info.position);
			if (selectedItem instanceof VideoFile) {
				VideoFile video = (VideoFile) selectedItem;

				if (item.getItemId() == R.id.itemNetworkVideoRename) {
					manager.getLogger().debug("Click on contect menu Rename");

					// Display the rename confirmation
					DialogFragment renameDialog = RenameDialogFragment.newInstance(
							this,
							ALERT_DIALOG_RENAME,
							R.mipmap.a_launcher_round,
							R.string.video_item_dialog_rename_message, video.getFullName(), (long) info.position);
					// The row position is the dialog event id and is looked up again on
					// confirmation, so the list order must not change in between.
					if (getFragmentManager() != null) {
						renameDialog.show(getFragmentManager(), "renameDialog");
					}
				} else if (item.getItemId() == R.id.itemNetworkVideoDetails) {
					manager.getLogger().debug("Click on contect menu Details");

					// Select the network video and send it
					getListView().setItemChecked(info.position, true);
					setActivatedPosition(info.position);
					listCallback.onVideoDetails(video);
				} else if (item.getItemId() == R.id.itemNetworkVideoSearch) {
					manager.getLogger().debug("Click on contect menu Search");

					// Select the network video and send it
					getListView().setItemChecked(info.position, true);
					setActivatedPosition(info.position);
					// Search and Replace both send forceReplace true, same as Replace below.
					listCallback.onSelectedVideo(video, true);
				} else if (item.getItemId() == R.id.itemNetworkVideoReplace) {
					manager.getLogger().debug("Click on contect menu Replace");

					// Select the network video and send it
					getListView().setItemChecked(info.position, true);
					setActivatedPosition(info.position);
					listCallback.onSelectedVideo(video, true);
				} else if (item.getItemId() == R.id.itemNetworkVideoDeleteAll) {
					manager.getLogger().debug("Click on contect menu Delete all");

					// Display a confirmation dialog
					DialogFragment alertDialog = AlertDialogFragment.newInstance(
                            this,
                            ALERT_DIALOG_DELETE_ALL,
                            video.getFullName(),
							R.string.video_item_dialog_delete_all_message,
							(long) info.position);
					if (getFragmentManager() != null) {
						alertDialog.show(getFragmentManager(), "alertDialog");
					}
				} else if (item.getItemId() == R.id.itemNetworkVideoDeleteSubtitle) {
					manager.getLogger().debug("Click on contect menu Delete subtitle");

					// Display a confirmation dialog
					DialogFragment alertDialog = AlertDialogFragment.newInstance(
                            this,
                            ALERT_DIALOG_DELETE_SUBTITLE,
                            video.getFullName(),
							R.string.video_item_dialog_delete_subtitle_message,
							(long) info.position);
					if (getFragmentManager() != null) {
						alertDialog.show(getFragmentManager(), "alertDialog");
					}
				}
			}
		}
		// Always delegates to super, even when an item was handled above.
		return super.onContextItemSelected(item);
	}

	/**
	 * Search the manager data to display it
	 */
	public void searchData() {
		manager.getLogger().debug("Search the content of the video list");

        if (getActivity() != null) {
            // Reset the progress label
            TextView textView = getActivity().findViewById(R.id.networkVideoItemProgressDetailsTextView);
            textView.setVisibility(View.GONE);
        }

		// Display the progress view
		displayView(VIEW_PROGRESS);

		// Launch the async process
		detectNetworkVideosAsyncTask = new DetectNetworkVideosAsyncTask(getActivity(), this);
		// THREAD_POOL_EXECUTOR lets the scan run in parallel; rename and delete use execute(),
		// which runs on AsyncTask's serial executor.
		detectNetworkVideosAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Display manager data according to the cache
	 */
	private void displayData() {
		manager.getLogger().debug("Refresh the content of the video list");

		// Set the new data from the cache
		manager.getVideoCacheManager().refreshNetworkDisplay(getContext());
	}

	@Override
	public void onSearchForNetworkVideosStarted(NetworkShare gFolder) {
		manager.getLogger().debug("Process started : search network videos in grouped folder " + gFolder);

		if (getActivity() != null && gFolder != null) {
			// Get the progress label
			TextView textView = getActivity().findViewById(R.id.networkVideoItemProgressDetailsTextView);

			// Set the new text and display the TextView
			if (textView != null) {
				// The share's toString() is what the user sees in the progress label.
				textView.setText(getString(R.string.video_item_progress_processing, gFolder.toString()));
				textView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onSearchForNetworkVideosCompleted(GroupedItems<NetworkShare, VideoFile> gVideos) {
		manager.getLogger().debug("Process ended : search network videos in grouped folder with " + gVideos.countItems() + " videos");

		// The cache is updated before the list is shown; the saved activatedPosition is then
		// reapplied and the task field cleared so onResume does not replay this result.
		manager.getVideoCacheManager().updateNetworkData(getContext(), gVideos);

		// Display list or empty view
		displayView(VIEW_LIST);

		// An empty result swaps the ListView for its empty view; otherwise the empty view is
		// hidden and the adapter is refreshed from the cache.
		if (gVideos.getCount() == 0) {
			// The ListFragment's ListView
			getListView().setVisibility(View.GONE);

			// Show the default empty text
			getListView().getEmptyView().setVisibility(View.VISIBLE);
		} else {
			// Hide the default empty view
			getListView().getEmptyView().setVisibility(View.GONE);

			// Display the ListFragment's ListView
			getListView().setVisibility(View.VISIBLE);

			// Set the new data from the cache
			updateAdapter();
		}

		// Set the activated position
		setActivatedPosition(activatedPosition);

		// Set the async task to null in order to personalize the lifecycle
		detectNetworkVideosAsyncTask = null;
	}

	/**
	 * Update the list adapter with the current displayed network manager
	 */
    public void updateAdapter() {
		manager.getVideoCacheManager().refreshNetworkDisplay(getContext());
	}

	@Override
	public void onSubtitleDownloaded(AndroidFile folder, AndroidFile subtitleFile) {
		// This list only holds network videos, so a local subtitle result is only logged and the
		// cache is left untouched.
		manager.getLogger().warn("Process ended : The downloaded file should not be a local file");
	}

	@Override
	public void onSubtitleDownloaded(AndroidFile folder, SmbFile subtitleFile) {
		manager.getLogger().debug("Process ended : download subtitle");

		manager.getVideoCacheManager().updateNetworkData(getContext(), subtitleFile);
	}

	@Override
	public void doAlertDialogPositiveClick(Integer type, Long eventId) {
		VideoFile video;

		// eventId carries the row position given when the dialog was created.
		Object selectedItem = listAdapter.getItem(eventId.intValue());
		if (selectedItem instanceof VideoFile) {
			video = (VideoFile) selectedItem;

			// Check the dialog type
			switch (type) {
				case ALERT_DIALOG_DELETE_ALL:
					manager.getLogger().debug("Process accepted : delete all");

					// FALSE deletes the video and its subtitle; TRUE, below, deletes only the
					// subtitle.
					this.deleteVideoFileAsyncTask = new DeleteVideoFileAsyncTask(getActivity(), this, Boolean.FALSE);
					this.deleteVideoFileAsyncTask.execute(video);
					break;
				case ALERT_DIALOG_DELETE_SUBTITLE:
					manager.getLogger().debug("Process accepted : delete subtitle");

					this.deleteVideoFileAsyncTask = new DeleteVideoFileAsyncTask(getActivity(), this, Boolean.TRUE);
					this.deleteVideoFileAsyncTask.execute(video);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onDeletingCompleted(Boolean deleted, Boolean deleteSubtitleOnly, VideoFile video) {
		// The cache is changed only on success; a failure or cancellation only shows a snackbar,
		// and only while an activity exists.
		if (deleted) {
			manager.getVideoCacheManager().deleteNetworkData(getContext(), deleteSubtitleOnly, video);
		} else {
			// Be sure that there is an activity to display the snack bar
			if (getActivity() != null) {
				// Cancelled or error
				if (deleteSubtitleOnly) {
					// Display an error for the current subtitle deletion
					manager.showAlertSnackbar(getActivity().findViewById(R.id.mainFrameLayout), R.string.video_item_dialog_delete_subtitle_error);
				} else {
					// Display an error for the current subtitle and video deletion
					manager.showAlertSnackbar(getActivity().findViewById(R.id.mainFrameLayout), R.string.video_item_dialog_delete_all_error);
				}
			}
		}

		// Reset the selection and the async task
		setActivatedPosition(ListView.INVALID_POSITION);
		// Selection is reset on both outcomes; clearing the field stops onResume from replaying
		// this result.
		this.deleteVideoFileAsyncTask = null;
	}

	@Override
	public void onRenameConfirmationCompleted(Integer type, Long eventId, String oldValue, String newValue) {
		VideoFile video;

		Object selectedItem = listAdapter.getItem(eventId.intValue());
		if (selectedItem instanceof VideoFile) {
			video = (VideoFile) selectedItem;

			// Check the dialog type
			if (type == ALERT_DIALOG_RENAME) {
				manager.getLogger().debug("Process accepted : rename video");

				// newValue is the new name; oldValue is handed back on completion so the cache can
				// find the old entry.
				this.renameVideoFileAsyncTask = new RenameVideoFileAsyncTask(getActivity(), this, oldValue, newValue);
				this.renameVideoFileAsyncTask.execute(video);
			}
		}
	}

	@Override
	public void onRenamingCompleted(Boolean renamed, String oldValue, VideoFile video) {
		if (renamed) {
			manager.getVideoCacheManager().renameNetworkData(getContext(), oldValue, video);
		} else {
			// Could not rename or renaming process was cancelled
			// Be sure that there is an activity to display the snack bar
			if (getActivity() != null) {
				// Cancelled or error
				manager.showAlertSnackbar(getActivity().findViewById(R.id.mainFrameLayout), R.string.video_item_dialog_rename_error);
			}
		}

		// Cleared so onResume does not replay this result again.
		this.renameVideoFileAsyncTask = null;
	}

	/**
	 * viewId is a child index: VIEW_LIST is 0 and VIEW_PROGRESS is 1, matching the flipper's child
	 * order in the layout.
	 */
	private void displayView(int viewId) {
        if (getActivity() != null) {
		    ViewFlipper viewFlipper = getActivity().findViewById(R.id.networkVideoFlipperView);
		    if (viewFlipper != null) {
			    viewFlipper.setDisplayedChild(viewId);
		    }
        }
	}
}
