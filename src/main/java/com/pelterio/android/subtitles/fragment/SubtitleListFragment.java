/*
 * Drives a subtitle search screen: it loads a video from the fragment arguments, builds search
 * criteria from it or from a manual form, runs a search across the activated origins and lists the
 * results grouped by origin. Picking a result downloads it, either straight next to the video or
 * to a folder chosen in a dialog, and the outcome reaches the host activity through Callback. The
 * three background tasks are kept in fields of a retained instance. Their listeners are removed in
 * onPause and reattached in onResume, where results that arrived while the fragment was paused are
 * delivered. A ViewFlipper switches between result list, progress and information children, and
 * the criteria header toggles between an editable form and a one-line summary.
 */
package com.pelterio.android.subtitles.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.pelterio.android.dialog.ProgressBarDialogFragment;
import com.pelterio.android.model.list.GroupedItems;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.activity.MainActivity;
import com.pelterio.android.subtitles.adapter.SearchesHistoryAdapter;
import com.pelterio.android.subtitles.adapter.SubtitlesListAdapter;
import com.pelterio.android.subtitles.dialog.ChooseSubtitleDestinationDialogFragment;
import com.pelterio.android.subtitles.dialog.SortSubtitlesSettingsDialogFragment;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.manager.SettingsManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.media.VideoParameters;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFile;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFileOrigin;
import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguage;
import com.pelterio.android.subtitles.model.subtitle.SubtitleSearchCriteria;
import com.pelterio.android.subtitles.model.video.VideoFile;
import com.pelterio.android.subtitles.model.video.VideoFileType;
import com.pelterio.android.subtitles.process.DownloadSubtitlesAsyncTask;
import com.pelterio.android.subtitles.process.LoadVideoFileAsyncTask;
import com.pelterio.android.subtitles.process.SearchSubtitlesAsyncTask;

import java.util.List;
import java.util.Locale;

import jcifs.smb.SmbFile;

/**
 * A fragment representing a list of subtitles.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callback} interface.
 */
public class SubtitleListFragment extends ListFragment implements SearchSubtitlesAsyncTask.SearchSubtitlesListener,
		DownloadSubtitlesAsyncTask.DownloadSubtitlesListener,
		SortSubtitlesSettingsDialogFragment.SortSubtitlesSettingsDialogFragmentListener, View.OnClickListener,
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
		ChooseSubtitleDestinationDialogFragment.ChooseSubtitleDestinationDialogFragmentListener,
		LoadVideoFileAsyncTask.LoadVideoFileListener {

	/**
	 * Child indexes of the ViewFlipper in the layout, passed to displayView; they must match the
	 * order of the flipper's children.
	 */
	private static final int VIEW_LIST = 0;

	private static final int VIEW_PROGRESS = 1;

	private static final int VIEW_INFORMATION = 2;

	public static final String ARG_PARAMETERS = "video_parameters";

	/**
	 * Positions in the type spinner of the criteria form; onClick and onItemSelected compare the
	 * selected position against these, so the spinner entries must stay in this order.
	 */
	private static final int TYPE_POSITION_MOVIE = 0;

	private static final int TYPE_POSITION_TVSHOW = 1;

	private AndroidManager manager;

	/**
	 * Starts as the no-op implementation and is swapped for the activity in onAttach, so download
	 * completions that run while detached call a harmless target instead of null.
	 */
	private Callback callback = dummyCallback;

	/**
	 * Kept across configuration changes by setRetainInstance, so a running load can be reattached
	 * in onResume instead of being restarted.
	 */
	private LoadVideoFileAsyncTask loadVideoFileAsyncTask;

	private VideoParameters detailsParameters;

	/**
	 * Non-null only while a search is in progress or its result is still undelivered;
	 * onSubtitlesSearchCompleted clears it, so displayData then starts a fresh search.
	 */
	private SearchSubtitlesAsyncTask searchTask;

	/**
	 * Holds at most one download; each new download replaces it and both completion handlers set
	 * it back to null.
	 */
	private DownloadSubtitlesAsyncTask downloadSubtitlesAsyncTask;

	/**
	 * Last delivered search result; when non-null, onResume redisplays it instead of loading the
	 * video again.
	 */
	private GroupedItems<SubtitleFileOrigin, SubtitleFile> groupedItems;

	private SubtitlesListAdapter subtitlesAdapter;

	private SearchesHistoryAdapter searchesAdapter;

	/**
	 * Subtitle waiting for the destination dialog; it is set in downloadSubtitle and read and
	 * cleared in onFolderChosen.
	 */
	private SubtitleFile selectedSubtitle;

	/**
	 * Null until the video load completes, the manual form is prepared or a history entry is
	 * picked; most display and download methods read it without a null check, so it must be set
	 * before they run.
	 */
	private SubtitleSearchCriteria criteria;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		manager = AndroidManager.getInstance();
		manager.getLogger().debug("Displaying the subtitle fragment");

		// Arguments are optional; without ARG_PARAMETERS, detailsParameters stays null and is
		// still handed to the load task in onResume.
		if (getArguments() != null) {
			if (getArguments().containsKey(ARG_PARAMETERS)) {
				detailsParameters = getArguments().getParcelable(ARG_PARAMETERS);
			}
		}

		subtitlesAdapter = new SubtitlesListAdapter(getActivity());
		// The subtitles adapter backs the fragment's own list, while the history adapter is bound
		// to a separate list view in onResume.
		setListAdapter(subtitlesAdapter);

		searchesAdapter = new SearchesHistoryAdapter(getActivity());

		setHasOptionsMenu(true);

		// Keeps this instance, with its tasks, criteria and results, when the activity is
		// recreated, which the listener handling in onResume and onPause depends on.
		setRetainInstance(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Shows the progress child first; the branches below or the later callbacks switch to the
		// list or information child.
		displayView(VIEW_PROGRESS);

		if (getActivity() != null) {
			// The history list lives in the activity layout, so it is rebound on every resume;
			// clicks go to onItemClick.
			ListView searchesListView = getActivity().findViewById(R.id.subtitleSearchHistoryList);
			searchesListView.setAdapter(searchesAdapter);
			searchesListView.setEmptyView(getActivity().findViewById(R.id.subtitleSearchHistoryEmpty));
			searchesListView.setOnItemClickListener(this);
		}

		// Three cases in order: cached results are shown again, a running load gets this fragment
		// back as its listener, and otherwise a new load starts. That last case also covers a
		// finished load with an unfinished search, where onLoadingCompleted reaches displayData,
		// which reuses the existing search task.
		if (groupedItems != null) {
			onSubtitlesSearchCompleted(groupedItems);
		} else if (loadVideoFileAsyncTask != null && loadVideoFileAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadVideoFileAsyncTask.setListener(getContext(), this);
		} else {
			loadVideoFileAsyncTask = new LoadVideoFileAsyncTask(getContext(), this);
			loadVideoFileAsyncTask.execute(detailsParameters);
		}

		if (downloadSubtitlesAsyncTask != null) {
			downloadSubtitlesAsyncTask.setListener(getActivity(), this);

			// A non-null final status means the download finished while no listener was attached,
			// so its result is delivered once this resume is over, as delivering it closes this
			// panel; the local and network cases are checked in turn, as delivering one clears the
			// task.
			if (downloadSubtitlesAsyncTask.getFinalStatus() != null) {
				// Copied to a final local because the runnable needs an effectively final
				// reference and the completion handler sets the field to null.
				final DownloadSubtitlesAsyncTask download = downloadSubtitlesAsyncTask;
				getListView().post(new Runnable() {
					@Override
					public void run() {
						if (download.getFile() != null) {
							onDownloadSubtitleCompleted(download.getFolder(), download.getFile());
						} else if (download.getSmbFile() != null) {
							onDownloadSubtitleCompleted(download.getFolder(), download.getSmbFile());
						}
					}
				});
			}
		}

		// Reattaches a pending search; if it finished while paused and found subtitles, they are
		// delivered now, which also clears searchTask.
		if (searchTask != null) {
			searchTask.setListener(getActivity(), this);

			if (searchTask.getFinalStatus() != null) {
				if (searchTask.getSubtitles() != null) {
					onSubtitlesSearchCompleted(searchTask.getSubtitles());
				}
			}
		}

		((MainActivity) getActivity()).checkActionRights();
	}

	@Override
	public void onPause() {
		// Listeners come off before the views go away; the tasks keep their results, which
		// onResume picks up through getFinalStatus and the getters.
		if (downloadSubtitlesAsyncTask != null) {
			downloadSubtitlesAsyncTask.removeListener();
		}

		if (loadVideoFileAsyncTask != null) {
			loadVideoFileAsyncTask.removeListener();
		}

		// A search that is no longer running keeps its listener, unlike the other two tasks.
		if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
			searchTask.removeListener();
		}

		super.onPause();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_subtitle_list, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		// Registers long-press menus on the result rows, which onCreateContextMenu builds.
		registerForContextMenu(getListView());

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		manager.getLogger().debug("Context menu for video file at " + info.position + " / " + info.id);

		// The adapter mixes origin rows and subtitle rows; only a subtitle row gets a menu.
		Object item = subtitlesAdapter.getItem(info.position);

		if (getActivity() != null) {
			if (item instanceof SubtitleFile) {
				SubtitleFile subtitle = (SubtitleFile) item;
				getActivity().getMenuInflater().inflate(R.menu.menu_item_subtitle, menu);

				menu.setHeaderTitle(subtitle.getTitle());

				// The open entry is shown only when the subtitle has a URL to open in
				// onContextItemSelected.
				if (subtitle.getUrl() != null) {
					menu.findItem(R.id.itemSubtitleOpen).setVisible(true);
				} else {
					menu.findItem(R.id.itemSubtitleOpen).setVisible(false);
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		if (itemInfo != null) {
			Object listItem = subtitlesAdapter.getItem(itemInfo.position);
			if (listItem instanceof SubtitleFile) {
				SubtitleFile file = (SubtitleFile) listItem;
				if (item.getItemId() == R.id.itemSubtitleOpen) {
					if (file.getUrl() != null) {
						manager.openURL(getActivity(), file.getUrl());
					}
				} else if (item.getItemId() == R.id.itemSubtitleDownload) {
					downloadSubtitle(file);
				}
			}
		}

		// Returns the superclass result whether or not the item was handled here.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);

		// Activities containing this fragment must implement its callbacks.
		if (!(getActivity() instanceof Callback)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		callback = (Callback) getActivity();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		callback = dummyCallback;
	}

	@Override
	public void onLoadingCompleted(final VideoFile video) {
		List<SubtitleLanguage> languages = manager.getSettingsManager().loadManualLanguages(getActivity());

		// A loaded video always replaces the criteria. With no video, existing criteria are kept
		// as they are, without refreshing their languages, and fresh criteria carrying only the
		// manual languages are made only when none exist.
		if (video != null) {
			criteria = new SubtitleSearchCriteria(video, languages);
		}
		if (criteria == null) {
			criteria = new SubtitleSearchCriteria();
			criteria.setLanguages(languages);
		}

		displayData();
	}

	/**
	 * Starts or resumes a search when the criteria hold something to search for, and falls back to
	 * the manual search form when they are empty.
	 */
	private void displayData() {
		manager.getLogger().debug("Displaying the subtitles fragment data");

		displayView(VIEW_PROGRESS);

		if (!criteria.isEmpty()) {
			List<SubtitleFileOrigin> origins = manager.getSettingsManager().loadActivatedOrigins(getActivity());

			// A search already in flight is reused, not duplicated. Its finished list is
			// delivered, or else its last progress is replayed: a true status counts as an origin
			// that has started, a false status as an origin that failed.
			if (searchTask != null) {
				searchTask.setListener(getActivity(), this);

				if (searchTask.getSubtitles() != null) {
					onSubtitlesSearchCompleted(searchTask.getSubtitles());
				} else if (searchTask.getCurrentProgress() != null) {
					if (searchTask.getCurrentProgress().getStatus()) {
						onSubtitlesSearchForOriginStarted(searchTask.getCurrentProgress().getOrigin());
					} else {
						onSubtitlesSearchWithErrors(searchTask.getCurrentProgress().getOrigin());
					}
				}
			} else {
				// The activated origins are read only when a new task is created, so a resumed
				// task keeps the origins it started with.
				searchTask = new SearchSubtitlesAsyncTask(getActivity(), this, origins);
				// Uses the thread pool so the search does not wait behind other AsyncTasks on the
				// default serial executor.
				searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, criteria);
			}
		} else {
			displayMainSearch();
		}
	}

	/**
	 * Shows the list child, which displayView sets to show the history, then opens the editable
	 * form.
	 */
	private void displayMainSearch() {
		displayView(VIEW_LIST);

		// Default criteria take their type from the stored manual search setting; TV show only
		// when it equals MANUAL_SEARCH_TV_SHOW, movie for any other value.
		if (criteria == null) {
			criteria = new SubtitleSearchCriteria();
			if (SettingsManager.MANUAL_SEARCH_TV_SHOW
					.equals(manager.getSettingsManager().loadSubtitlesDefaultManualSearch(getActivity()))) {
				criteria.setType(VideoFileType.TVSHOW);
			} else {
				criteria.setType(VideoFileType.MOVIE);
			}
			List<SubtitleLanguage> languages = manager.getSettingsManager().loadManualLanguages(getActivity());
			criteria.setLanguages(languages);
		}

		maximiseHeader();
	}

	/**
	 * Toggled by clicks on the header title, wired in displayView: when the view with this id is
	 * found the header collapses to its summary, and otherwise the form is inflated.
	 */
	private void handleCriteriaPanel() {
		if (getActivity() != null) {
			View searchCriteriaPanel = getActivity().findViewById(R.id.subtitleSearchCriteriaType);
			if (searchCriteriaPanel != null) {
				minimiseHeader();
			} else {
				maximiseHeader();
			}
		}
	}

	/**
	 * Collapses the header by removing the inflated form and showing a one-line summary. The
	 * summary prefers the video's full name, then non-blank criteria formatted through their
	 * toString, then a generic label.
	 */
	private void minimiseHeader() {
		if (getActivity() != null) {
			RelativeLayout headerLayout = getActivity().findViewById(R.id.subtitleSearchCriteriaContainer);
			ImageView headerIcon = getActivity().findViewById(R.id.subtitleSearchCriteriaTitleIcon);
			TextView headerLabel = getActivity().findViewById(R.id.subtitleSearchCriteriaTitleLabel);

			headerIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.action_open));

			// Removing the views also drops the form's listeners, so the spinner and search icon
			// only work while the header is expanded.
			headerLayout.removeAllViews();

			if (criteria.getVideo() != null) {
				headerLabel.setText(getString(R.string.subtitle_criteria_label_off_video,
						criteria.getVideo().getFullName()));
			} else if (criteria.getName() != null && criteria.getName().trim().length() > 0) {
				// The criteria object itself is the format argument, so the label shows its string
				// form.
				headerLabel.setText(getString(R.string.subtitle_criteria_label_off_video, criteria));
			} else {
				headerLabel.setText(R.string.subtitle_criteria_label_off);
			}
		}
	}

	/**
	 * Expands the header by inflating the criteria form fresh on each call and filling it from the
	 * current criteria.
	 */
	private void maximiseHeader() {
		if (getActivity() != null) {
			RelativeLayout headerLayout = getActivity().findViewById(R.id.subtitleSearchCriteriaContainer);
			ImageView headerIcon = getActivity().findViewById(R.id.subtitleSearchCriteriaTitleIcon);
			TextView headerLabel = getActivity().findViewById(R.id.subtitleSearchCriteriaTitleLabel);

			headerIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.action_unfold_less));

			headerLayout.removeAllViews();
			// Inflated without a parent because it is added to headerLayout at the end; the
			// annotation silences the lint warning for that null root.
			@SuppressLint("InflateParams")
			View headerView = getActivity().getLayoutInflater().inflate(R.layout.header_subtitle_search_criteria, null);

			if (criteria != null) {
				EditText name = headerView.findViewById(R.id.subtitleSearchCriteriaNameValue);
				Spinner type = headerView.findViewById(R.id.subtitleSearchCriteriaTypeValue);
				EditText season = headerView.findViewById(R.id.subtitleSearchCriteriaSeasonValue);
				EditText episode = headerView.findViewById(R.id.subtitleSearchCriteriaEpisodeValue);
				EditText year = headerView.findViewById(R.id.subtitleSearchCriteriaYearValue);
				ImageView search = headerView.findViewById(R.id.subtitleSearchCriteriaSearchIcon);

				name.setText(criteria.getName());

				// A null year leaves the field empty; other numbers are written with the default
				// locale.
				if (criteria.getYear() != null) {
					year.setText(String.format(Locale.getDefault(), "%d", criteria.getYear()));
				} else {
					year.setText("");
				}

				// Without a video the label depends on whether a non-blank name was typed.
				if (criteria.getVideo() == null) {
					if (criteria.getName() != null && criteria.getName().trim().length() > 0) {
						headerLabel.setText(getString(R.string.subtitle_criteria_label_on_video, criteria));
					} else {
						headerLabel.setText(R.string.subtitle_criteria_label_on);
					}
					// A missing type is filled from the stored default, which also sets it in the
					// criteria and not only in the spinner.
					if (criteria.getType() == null) {
						if (SettingsManager.MANUAL_SEARCH_TV_SHOW.equals(
								manager.getSettingsManager().loadSubtitlesDefaultManualSearch(getActivity()))) {
							criteria.setType(VideoFileType.TVSHOW);
						} else {
							criteria.setType(VideoFileType.MOVIE);
						}
					}
					// Season and episode fields are shown only for a TV show, and null values
					// leave them empty.
					if (VideoFileType.TVSHOW == criteria.getType()) {
						type.setSelection(TYPE_POSITION_TVSHOW);
						if (criteria.getSeason() != null) {
							season.setText(String.format(Locale.getDefault(), "%d", criteria.getSeason()));
						} else {
							season.setText("");
						}
						if (criteria.getEpisode() != null) {
							episode.setText(String.format(Locale.getDefault(), "%d", criteria.getEpisode()));
						} else {
							episode.setText("");
						}
						headerView.findViewById(R.id.subtitleSearchCriteriaShow).setVisibility(View.VISIBLE);
					} else {
						type.setSelection(TYPE_POSITION_MOVIE);
						headerView.findViewById(R.id.subtitleSearchCriteriaShow).setVisibility(View.GONE);
					}
				} else {
					headerLabel.setText(getString(R.string.subtitle_criteria_label_on_video,
							criteria.getVideo().getFullName()));
					if (VideoFileType.TVSHOW == criteria.getType()) {
						type.setSelection(TYPE_POSITION_TVSHOW);
						season.setText(String.format(Locale.getDefault(), "%d", criteria.getSeason()));
						episode.setText(String.format(Locale.getDefault(), "%d", criteria.getEpisode()));
						headerView.findViewById(R.id.subtitleSearchCriteriaShow).setVisibility(View.VISIBLE);
					} else {
						type.setSelection(TYPE_POSITION_MOVIE);
						headerView.findViewById(R.id.subtitleSearchCriteriaShow).setVisibility(View.GONE);
					}
				}

				// Spinner changes go to onItemSelected, which toggles the season and episode
				// fields, and the search icon goes to onClick.
				type.setOnItemSelectedListener(this);
				search.setOnClickListener(this);
			}

			// The form is added even when criteria are null, leaving its fields at their layout
			// defaults.
			headerLayout.addView(headerView);
		}
	}

	@Override
	public void onSubtitlesSearchForOriginStarted(final SubtitleFileOrigin origin) {
		manager.getLogger().debug("Process started : searching subtitles for origin " + origin.getName());

		if (getActivity() != null) {
			// Shows which origin is being searched in the progress child; displayView hides this
			// text whenever progress is shown again.
			TextView detailsTextView = getActivity().findViewById(R.id.subtitleSearchProgressDetailsTextView);
			detailsTextView.setText(getString(R.string.subtitle_item_progress_processing,
					getActivity().getText(origin.getLabelId())));
			detailsTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSubtitlesSearchCompleted(final GroupedItems<SubtitleFileOrigin, SubtitleFile> groupedItems) {
		manager.getLogger()
				.debug("Process completed : searching subtitles, " + groupedItems.countItems() + " subtitles found");
		// Cached so onResume and updateAdapter can redisplay it without searching again.
		this.groupedItems = groupedItems;

		// A getCount() of zero shows the information child instead of the list.
		if (groupedItems.getCount() == 0) {
			displayView(VIEW_INFORMATION);
		} else {
			displayView(VIEW_LIST);

			if (getActivity() != null) {
				// displayView(VIEW_LIST) shows the history and hides the results, so this reverses
				// it just after that call.
				getActivity().findViewById(R.id.subtitleSearchHistoryContainer).setVisibility(View.GONE);
				getActivity().findViewById(R.id.subtitleSearchList).setVisibility(View.VISIBLE);
			}
			updateAdapter();

			TextView headerLabel = getActivity().findViewById(R.id.subtitleSearchCriteriaTitleLabel);
			// The summary label is set only when the header title view exists in the activity
			// layout.
			if (getActivity().findViewById(R.id.subtitleSearchCriteriaTitle) != null) {
				if (criteria.getVideo() != null) {
					headerLabel.setText(getString(R.string.subtitle_criteria_label_off_video,
							criteria.getVideo().getFullName()));
				} else if (criteria.getName() != null && criteria.getName().trim().length() > 0) {
					headerLabel.setText(getString(R.string.subtitle_criteria_label_off_video, criteria));
				} else {
					headerLabel.setText(R.string.subtitle_criteria_label_off);
				}
			}
		}

		// Clearing the task here means the next displayData starts a new search.
		searchTask = null;
	}

	/**
	 * Reads the sorting and hidden settings each time, so results follow the latest choices from
	 * the settings dialog.
	 */
	public void updateAdapter() {
		Integer sorting = manager.getSettingsManager().loadSubtitlesSorting(getActivity());
		Boolean hidden = manager.getSettingsManager().loadSubtitlesHidden(getActivity());

		subtitlesAdapter.updateData(groupedItems, sorting, hidden);
	}

	@Override
	public void onListItemClick(@NonNull final ListView l, @NonNull final View v, final int position,
			final long id) {
		super.onListItemClick(l, v, position, id);

		// Subtitle rows start a download and origin rows open the origin's URL.
		Object item = subtitlesAdapter.getItem(position);
		if (item instanceof SubtitleFile) {
			downloadSubtitle((SubtitleFile) item);
		} else if (item instanceof SubtitleFileOrigin) {
			SubtitleFileOrigin origin = (SubtitleFileOrigin) item;
			manager.openURL(getActivity(), origin.getUrl());
		}
	}

	/**
	 * With a video in the criteria the destination is already known and the download starts at
	 * once. Otherwise the subtitle is remembered and a destination dialog opens with request code
	 * 1, which reports back through onFolderChosen.
	 */
	private void downloadSubtitle(SubtitleFile item) {
		if (getFragmentManager() != null) {
			if (criteria.getVideo() != null) {
				downLoadSubtitleToDestination(item);
			} else {
				selectedSubtitle = item;
				ChooseSubtitleDestinationDialogFragment chooseFolderDialog = ChooseSubtitleDestinationDialogFragment
						.newInstance(this, 1, criteria.toString());
				chooseFolderDialog.show(getFragmentManager(), "chooseSubtitleDestinationDialog");
			}
		}
	}

	private void downLoadSubtitleToDestination(final SubtitleFile item) {
		manager.getLogger().debug("We clicked on the subtitle " + item);

		if (getFragmentManager() != null && getActivity() != null) {
			// A non-cancelable progress dialog tagged "progressBarDialog", the tag both completion
			// handlers use to find and remove it.
			ProgressBarDialogFragment progressDialog = ProgressBarDialogFragment.newInstance(R.mipmap.a_launcher_round,
					R.string.subtitle_download_title,
					getString(R.string.subtitle_download_message, getText(item.getOrigin().getLabelId())));
			progressDialog.setCancelable(false);
			progressDialog.show(getFragmentManager(), "progressBarDialog");

			// The task gets the app cache directory, and replaces any earlier download in the
			// field.
			downloadSubtitlesAsyncTask = new DownloadSubtitlesAsyncTask(getActivity(), this, getActivity().getCacheDir());
			downloadSubtitlesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
		}
	}

	@Override
	public void onDownloadSubtitleCompleted(AndroidFile folder, AndroidFile file) {
		manager.getLogger().debug("Process completed : downloaded subtitle locally");

		if (getFragmentManager() != null && getActivity() != null) {
			// Allowing state loss lets the dialog be removed even when this runs after the
			// activity state was saved, where a plain commit would throw.
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			final ProgressBarDialogFragment progressDialog = (ProgressBarDialogFragment) getFragmentManager()
					.findFragmentByTag("progressBarDialog");
			if (progressDialog != null) {
				transaction.remove(progressDialog);
				transaction.commitAllowingStateLoss();
			}

			// The Boolean final status is unboxed; true shows success and notifies the activity,
			// and false only shows a failure snackbar.
			if (downloadSubtitlesAsyncTask.getFinalStatus()) {
				manager.showInfoSnackbar(getActivity().findViewById(R.id.mainFrameLayout),
						R.string.subtitle_download_success);

				callback.onSubtitleDownloaded(folder, file);
			} else {
				manager.showAlertSnackbar(getActivity().findViewById(R.id.mainFrameLayout),
						R.string.subtitle_download_failure);
			}
			// Cleared so onResume does not deliver the same result again.
			downloadSubtitlesAsyncTask = null;
		}
	}

	@Override
	public void onDownloadSubtitleCompleted(AndroidFile folder, SmbFile file) {
		manager.getLogger().debug("Process completed : downloaded subtitle over the network");

		if (getFragmentManager() != null && getActivity() != null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			final ProgressBarDialogFragment progressDialog = (ProgressBarDialogFragment) getFragmentManager()
					.findFragmentByTag("progressBarDialog");
			if (progressDialog != null) {
				transaction.remove(progressDialog);
				transaction.commitAllowingStateLoss();
			}

			if (downloadSubtitlesAsyncTask.getFinalStatus()) {
				manager.showInfoSnackbar(getActivity().findViewById(R.id.mainFrameLayout),
						R.string.subtitle_download_success);

				callback.onSubtitleDownloaded(folder, file);
			} else {
				manager.showAlertSnackbar(getActivity().findViewById(R.id.mainFrameLayout),
						R.string.subtitle_download_failure);
			}
			downloadSubtitlesAsyncTask = null;
		}
	}

	@Override
	public void onSettingsSelected(final Integer requestCode, final Integer sortingOrder, final Boolean isSubtitleHidden) {
		// Saves both settings before the adapter reloads them in updateAdapter.
		manager.getSettingsManager().saveSubtitlesSorting(getActivity(), sortingOrder);
		manager.getSettingsManager().saveSubtitlesHidden(getActivity(), isSubtitleHidden);

		updateAdapter();
	}

	@Override
	public void onSubtitlesSearchWithErrors(final SubtitleFileOrigin origin) {
		if (getActivity() != null) {
			manager.showAlertSnackbar(getActivity().findViewById(R.id.mainFrameLayout),
					R.string.subtitle_download_error, origin.getName());
		}
	}

	@Override
	public void onClick(final View view) {
		// Collects validation failures so every faulty field shows its error before the search is
		// refused.
		boolean error = false;

		if (getActivity() != null) {
			if (view.getId() == R.id.subtitleSearchCriteriaSearchIcon) {
				EditText name = getActivity().findViewById(R.id.subtitleSearchCriteriaNameValue);
				Spinner type = getActivity().findViewById(R.id.subtitleSearchCriteriaTypeValue);
				EditText season = getActivity().findViewById(R.id.subtitleSearchCriteriaSeasonValue);
				EditText episode = getActivity().findViewById(R.id.subtitleSearchCriteriaEpisodeValue);
				EditText year = getActivity().findViewById(R.id.subtitleSearchCriteriaYearValue);

				// When any of these three views is missing, nothing is validated, error stays
				// false and the search runs with the existing criteria.
				if (name != null && type != null && season != null) {
					String titleStr;
					if (name.getText() != null) {
						titleStr = name.getText().toString();
					} else {
						titleStr = "";
					}

					Integer yearInt = null;
					// The year is optional; text that does not parse, including an empty field,
					// leaves it null with a logged warning.
					try {
						yearInt = Integer.parseInt(year.getText().toString());
					} catch (Exception e) {
						manager.getLogger().warn("Cannot parse year", e);
					}

					boolean isMovie = false;
					Integer seasonInt = null;
					Integer episodeInt = null;
					// Season and episode are parsed only for a TV show and ignored for a movie.
					if (type.getSelectedItemPosition() == TYPE_POSITION_MOVIE) {
						isMovie = true;
					} else {
						try {
							seasonInt = Integer.parseInt(season.getText().toString());
						} catch (Exception e) {
							manager.getLogger().warn("Cannot parse season", e);
						}
						try {
							episodeInt = Integer.parseInt(episode.getText().toString());
						} catch (Exception e) {
							manager.getLogger().warn("Cannot parse episode", e);
						}
					}

					// The title must have non-whitespace text; "  " sets an error on the name
					// field.
					if (titleStr.trim().length() == 0) {
						name.setError(getString(R.string.subtitle_criteria_name_error));
						error = true;
					}
					if (!isMovie) {
						// Season and episode must parse to positive numbers; "0" or "abc" fails,
						// while season "2" with episode "5" passes.
						if (seasonInt == null || seasonInt <= 0) {
							season.setError(getString(R.string.subtitle_criteria_season_error));
							error = true;
						}
						if (episodeInt == null || episodeInt <= 0) {
							episode.setError(getString(R.string.subtitle_criteria_episode_error));
							error = true;
						}
					}

					// Criteria change only on valid input, and a movie search clears any season
					// and episode left from a TV show search.
					if (!error) {
						criteria.setName(titleStr);
						criteria.setYear(yearInt);
						if (isMovie) {
							criteria.setType(VideoFileType.MOVIE);
							criteria.setSeason(null);
							criteria.setEpisode(null);
						} else {
							criteria.setType(VideoFileType.TVSHOW);
							criteria.setSeason(seasonInt);
							criteria.setEpisode(episodeInt);
						}
					}
				}

				// Hides the keyboard before starting the search.
				if (!error) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (imm != null && getActivity().getCurrentFocus() != null) {
						imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
								0);
					}
					displayData();
				}
			} else if (view.getId() == R.id.subtitleSearchCriteriaTitle) {
				handleCriteriaPanel();
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		if (getActivity() != null) {
			// Season and episode fields appear only for the TV show position.
			if (position == TYPE_POSITION_MOVIE) {
				getActivity().findViewById(R.id.subtitleSearchCriteriaShow).setVisibility(View.GONE);
			} else {
				getActivity().findViewById(R.id.subtitleSearchCriteriaShow).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		// Nothing to do
	}

	@Override
	public void onFolderChosen(Integer requestCode, AndroidFile folder, AndroidFile subtitleFile) {
		// Download goes ahead only when the subtitle file has a name; otherwise selectedSubtitle
		// stays set and a failure snackbar is shown.
		if (subtitleFile != null && subtitleFile.getName() != null) {
			// The chosen folder and file are written into the subtitle's own criteria before the
			// download starts.
			selectedSubtitle.getCriteria().setLocalFolder(folder);
			selectedSubtitle.getCriteria().setSubtitleFile(subtitleFile);
			downLoadSubtitleToDestination(selectedSubtitle);
			selectedSubtitle = null;
		} else {
			manager.getLogger().error("Can not download a subtitle to a null destination");
			if (getActivity() != null) {
				manager.showAlertSnackbar(getActivity().findViewById(R.id.mainFrameLayout),
						R.string.subtitle_download_failure);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The history row id is the saved search id, cast to int for the lookup.
		manager.getLogger().debug("We clicked on the searches history " + id);

		SubtitleSearchCriteria criteria = manager.getSearchesDbManager()
				.loadSearch(getActivity(), (int) id);
		if (criteria != null && getActivity() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm != null && getActivity().getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			}
			// The stored search gets the current manual languages, then replaces the field, which
			// this local variable shadows.
			criteria.setLanguages(manager.getSettingsManager().loadManualLanguages(getActivity()));
			this.criteria = criteria;
			// Searching before collapsing the header means the summary describes the loaded
			// criteria.
			displayData();
			minimiseHeader();
		} else {
			manager.getLogger().error("Can not load the previous subtitle search with id " + id);
		}
	}

	/**
	 * A callback interface that all activities containing this fragment must implement. This mechanism allows
	 * activities to be notified of downloaded subtitles.
	 */
	public interface Callback {

		/**
		 * Receives a subtitle saved as a local file.
		 */
		void onSubtitleDownloaded(final AndroidFile folder, final AndroidFile file);

		/**
		 * Receives a subtitle saved as a network file.
		 */
		void onSubtitleDownloaded(final AndroidFile folder, final SmbFile file);

	}

	/**
	 * A dummy implementation of the {@link Callback} interface that does nothing. Used only when this fragment is not
	 * attached to an activity.
	 */
	private static final Callback dummyCallback = new Callback() {
		// Ignores the download, since no activity is attached.
		@Override
		public void onSubtitleDownloaded(final AndroidFile folder, final AndroidFile file) {
			// Nothing to do
		}

		@Override
		public void onSubtitleDownloaded(final AndroidFile folder, final SmbFile file) {
			// Nothing to do
		}
	};

	/**
	 * Switches the flipper only when it exists in the activity. The list child also resets to the
	 * history view and wires the title click, and the progress child hides the origin details
	 * until the first origin starts.
	 */
	private void displayView(final int displayedChild) {
		if (getActivity() != null) {
			ViewFlipper flipper = getActivity().findViewById(R.id.viewFlipperSubtitlesView);
			if (flipper != null) {
				if (displayedChild == VIEW_LIST) {
					getActivity().findViewById(R.id.subtitleSearchHistoryContainer).setVisibility(View.VISIBLE);
					getActivity().findViewById(R.id.subtitleSearchList).setVisibility(View.GONE);
					getActivity().findViewById(R.id.subtitleSearchCriteriaTitle).setOnClickListener(this);
				} else if (displayedChild == VIEW_PROGRESS) {
					getActivity().findViewById(R.id.subtitleSearchProgressDetailsTextView)
							.setVisibility(View.GONE);
				}
				flipper.setDisplayedChild(displayedChild);
			}
		}
	}

}
