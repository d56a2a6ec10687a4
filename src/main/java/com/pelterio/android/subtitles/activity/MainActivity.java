/*
 * Hosts the app's main screen: a navigation drawer, a tabbed list of local and network videos and,
 * on layouts that contain an extra pane, a second pane for video details or subtitle search.
 * onCreate applies the saved theme, loads provider credentials, detects one- or two-pane mode and
 * checks storage permissions before pruning saved folders and checking provider accounts. The
 * video list fragments and the sort dialogs call back into this activity. In two-pane mode it
 * swaps the right pane; in one-pane mode it pushes a fragment onto the back stack. Resumes, back
 * presses, downloads and returns from other activities end in checkActionRights, which shows or
 * hides drawer items to match the fragments now in place.
 */
package com.pelterio.android.subtitles.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.activity.preferences.PreferencesActivity;
import com.pelterio.android.subtitles.adapter.TabsAdapter;
import com.pelterio.android.subtitles.dialog.SortSettingsDialogFragment;
import com.pelterio.android.subtitles.dialog.SortVideoSettingsDialogFragment;
import com.pelterio.android.subtitles.fragment.EmptyFragment;
import com.pelterio.android.subtitles.fragment.LocalVideoListFragment;
import com.pelterio.android.subtitles.fragment.NetworkVideoListFragment;
import com.pelterio.android.subtitles.fragment.SubtitleListFragment;
import com.pelterio.android.subtitles.fragment.TabsFragment;
import com.pelterio.android.subtitles.fragment.VideoDetailsFragment;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.media.VideoParameters;
import com.pelterio.android.subtitles.model.video.VideoFile;
import com.pelterio.android.subtitles.process.LogoutAsyncTask;

import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbFile;

/**
 * Main activity
 *
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
		LocalVideoListFragment.Callback, NetworkVideoListFragment.Callback, SubtitleListFragment.Callback, SortVideoSettingsDialogFragment.SortVideoSettingsDialogFragmentListener,
	SortSettingsDialogFragment.SortSettingsDialogFragmentListener {
	/**
	 * Request code for the storage permission request; onRequestPermissionsResult only reacts to
	 * this value.
	 */
	private static final int PERMISSIONS = 1;
	/**
	 * Used both as the fragment tag and as the back stack entry name when the subtitle list is
	 * pushed in one-pane mode.
	 */
	private static final String FRAGMENT_SUBTITLES = "subtitlesFragment";
	private static final String FRAGMENT_VIDEO_DETAILS = "videoDetailsFragment";
	/**
	 * Passed to both sort dialogs as their result code; it comes back as dialogResultCode in the
	 * onSettingsSelected callbacks.
	 */
	private static final int ALERT_DIALOG_SORTING_SETTINGS = 4;
	/**
	 * Shared manager from AndroidManager.getInstance(), giving access to settings, logger,
	 * providers and databases; set first thing in onCreate.
	 */
	private AndroidManager manager;
	/**
	 * Set once in onCreate from whether the inflated layout contains mainAdditionalLayout. Every
	 * navigation method branches on it.
	 */
	private boolean hasTwoPanels;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The manager must be fetched before setTheme, since the theme id comes from its settings
		// manager.
		this.manager = AndroidManager.getInstance();
		// setTheme runs before super.onCreate and setContentView so that the inflated views pick
		// up the saved theme.
		setTheme(this.manager.getSettingsManager().loadStyleThemeNoActionBar(this));
		super.onCreate(savedInstanceState);
		this.manager.getLogger().debug("===================================");
		this.manager.getLogger().debug("Starting the subtitles mobile application ");
		
		// When working in screenshot mode, we need to create a fake dataset
		if (this.manager.isScreenshotMode()) {
			if (!this.manager.getVideoFolderManager().createADefaultLocalDataset()) {
				this.manager.getLogger().warn("Could not create a default dataset in screenshot mode");
			}
		}

		// Reset the VM policy to allow exposing file:// URIs
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // A fresh builder with no detect calls yields a policy that detects nothing, replacing
        // whatever VM policy was set before.
        StrictMode.setVmPolicy(builder.build());
		
		// Load the providers login and password
		this.manager.getOpenSubtitleManager().setLogin(this.manager.getSettingsManager().loadOpenSubtitlesLogin(this));
		// Credentials are pushed into both provider managers on every creation, so settings
		// changes are picked up after a relaunch.
		this.manager.getOpenSubtitleManager().setPassword(this.manager.getSettingsManager().loadOpenSubtitlesPassword(this));
		this.manager.getBetaSeriesSubtitleManager().setLogin(this.manager.getSettingsManager().loadBetaSeriesLogin(this));
		this.manager.getBetaSeriesSubtitleManager().setPassword(this.manager.getSettingsManager().loadBetaSeriesPassword(this));
		
		// From here on findViewById can resolve the toolbar, drawer and panes; all the lookups
		// below depend on this call coming first.
		setContentView(R.layout.activity_main);
		
		// Configure the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.mainToolbar);        
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        
        // Since the toolbar is used to display the application title, we need 
        // to update the behaviour of the drawer layout
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle binds the drawer to the toolbar's navigation icon. The two strings are
        // accessibility descriptions for open and closed states.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState aligns the hamburger icon with the drawer's current open or closed state, for
        // example after a recreation.
        toggle.syncState();
        
        // Configure the navigation view
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // Drawer item taps are routed to onNavigationItemSelected below.
        navigationView.setNavigationItemSelectedListener(this);
        
        // Look if we are in tablet mode (the additional layout is present)
        if(findViewById(R.id.mainAdditionalLayout) != null){
			this.hasTwoPanels = Boolean.TRUE;
			this.manager.getLogger().debug("Tablet mode detected");
        } else {
			this.hasTwoPanels = Boolean.FALSE;
			this.manager.getLogger().debug("Mobile mode detected");
        }
		
		// Check the permissions management
		Boolean hasPermissions = Boolean.TRUE;
		// Both read and write are checked. If either is missing, both are requested together under
		// the PERMISSIONS code.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {	
			int permissionReadStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
			int permissionWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if ((permissionReadStorage != PackageManager.PERMISSION_GRANTED) || (permissionWriteStorage != PackageManager.PERMISSION_GRANTED)) {
				// With hasPermissions false, the folder pruning and provider check below are
				// skipped. They run on the relaunch that onRequestPermissionsResult triggers after
				// a grant.
				hasPermissions = Boolean.FALSE;
				this.manager.showAlertSnackbar(findViewById(R.id.mainFrameLayout), R.string.error_permission_sdcard);
				// The answer arrives asynchronously in onRequestPermissionsResult; onCreate
				// carries on and finishes without waiting.
				ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS);
			}
		}

		// On Android 5.0+, only keep the local folders which are still readable and writable
		if (hasPermissions && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
			// Example: three saved folders where one is no longer writable leaves two, and the
			// saved list is overwritten with those two.
			List<AndroidFile> localFolders = this.manager.getSettingsManager().loadLocalFolders(this);
			List<AndroidFile> updatedLocalFolders = new ArrayList<>();
			for (AndroidFile localFolder : localFolders) {
				if (localFolder.canRead() && localFolder.canWrite()) {
					updatedLocalFolders.add(localFolder);
				}
			}
			this.manager.getSettingsManager().saveLocalFolders(this, updatedLocalFolders);
		}

		// Check the providers which need accounts are correctly set
		if (hasPermissions) {
			checkSubtitlesProviders();
		}
	}

	/**
	 * Method used to check subtitles providers account
	 */
	private void checkSubtitlesProviders() {
		// Each call returns whether that provider was switched off because no account is set. The
		// pair picks one of three snackbar messages, or none when both are false.
		Boolean isOpenSudbtitlesAccountDisabled = this.manager.getSettingsManager().disableOpenSubtitlesOnStartupIfAccountNotSet(this);
		Boolean isBetaSeriesAccountDisabled = this.manager.getSettingsManager().disableBetaSeriesOnStartupIfAccountNotSet(this);
		if (isOpenSudbtitlesAccountDisabled) {
			if (isBetaSeriesAccountDisabled) {
				// When both providers are disabled, one combined message is shown instead of two
				// separate ones.
				this.manager.showInfoSnackbar(findViewById(R.id.mainFrameLayout), R.string.settings_providers_account_disabled);
			} else {
				this.manager.showInfoSnackbar(findViewById(R.id.mainFrameLayout), R.string.settings_providers_opensubtitles_account_disabled);
			}
		} else if (isBetaSeriesAccountDisabled) {
			this.manager.showInfoSnackbar(findViewById(R.id.mainFrameLayout), R.string.settings_providers_betaseries_account_disabled);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// The braces only scope the case; any other request code is ignored.
			case PERMISSIONS: {
				// If the request is cancelled, the result array is empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Simply relaunch the activity
					Intent intent = getIntent();
					finish();
					startActivity(intent);
				}
			}
		}
	}
	
    @Override
    protected void onResume() {
        super.onResume();
		// Order matters: the tabs go into the main frame first, then the empty placeholder into
		// the right pane if that pane is empty. Both do nothing when a fragment is already there.
		showTabsFragment();
		showEmptyFragment(); // -> tablet mode
		
		// Reattach the listeners of the sorting dialogs
		SortVideoSettingsDialogFragment sortVideosdialogFragment = (SortVideoSettingsDialogFragment) getSupportFragmentManager().findFragmentByTag("sortVideoSettingsDialog");
		if(sortVideosdialogFragment != null) {
			sortVideosdialogFragment.setListener(this);
		}
		// Matches the tag used in sortSubtitles.
		SortSettingsDialogFragment sortSubtitlesDialogFragment = (SortSettingsDialogFragment) getSupportFragmentManager().findFragmentByTag("sortSettingsDialog");
		if(sortSubtitlesDialogFragment != null) {
			sortSubtitlesDialogFragment.setListener(this);
		}

    }
    
    @Override
    protected void onPostResume() {
    	super.onPostResume();
		// Menu visibility is computed in onPostResume, after onResume has queued the fragments
		// above, so it reflects the restored fragments.
		checkActionRights();
	}    
	
    @Override
    protected void onDestroy() {
		// Call the logout method but do not wait
		LogoutAsyncTask logoutAsyncTask = new LogoutAsyncTask();
		// THREAD_POOL_EXECUTOR runs the logout in parallel instead of queuing it behind other
		// AsyncTasks on the default serial executor.
		logoutAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// Always clean the saved searches
    	if (!this.manager.getSearchesDbManager().cleanOldSearches(this)) {
			this.manager.getLogger().warn("The subtitles searches history could not be cleaned");
		}   	
    	super.onDestroy();
    }

    @Override
	// Main menu selection
	public boolean onNavigationItemSelected(MenuItem item) {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer is closed for every item, before the item is handled.
		drawer.closeDrawer(GravityCompat.START);

		// Menu settings selection
		if (item.getItemId() == R.id.menu_settings) {
			this.manager.getLogger().debug("We display the settings from the main menu");
			Intent intent = new Intent(this, PreferencesActivity.class);
			startActivityForResult(intent, PreferencesActivity.ACTIVITY_CODE);
        } else if (item.getItemId() == R.id.menu_search) {
        	// Menu search selection
			this.manager.getLogger().debug("We search manually subtitles");
        	if(getSupportFragmentManager() != null) {
				if(this.hasTwoPanels){
					// In two-pane mode the search pane replaces the right pane and is not added to
					// the back stack. It gets no video_parameters argument, unlike the one built
					// in onSelectedVideo.
					SubtitleListFragment fragment = new SubtitleListFragment();
					getSupportFragmentManager().beginTransaction()
							   .replace(R.id.mainAdditionalLayout, fragment)
							   .commit();
					
					// Deselect the selected videos as we do not display them anymore
					LocalVideoListFragment localVideosFragment = getLocalVideoFragment();
					if (localVideosFragment != null) {
						// INVALID_POSITION clears the highlighted row, since the right pane no longer
						// shows a selected video.
						localVideosFragment.setActivatedPosition(ListView.INVALID_POSITION);
					}
					NetworkVideoListFragment networkVideosFragment = getNetworkVideoFragment();
					if (networkVideosFragment != null) {
						networkVideosFragment.setActivatedPosition(ListView.INVALID_POSITION);
					}
				} else {
					SubtitleListFragment fragment = new SubtitleListFragment();
					// In one-pane mode the list is added over the tabs with a back stack entry, so
					// Back pops it and shows the tabs again.
					getSupportFragmentManager().beginTransaction()
											.add(R.id.mainFrameLayout, fragment, FRAGMENT_SUBTITLES)
											.addToBackStack(FRAGMENT_SUBTITLES)
											.commit();
				}
        	}
        } else if (item.getItemId() == R.id.menu_sort_videos) {
			// Menu sort videos selection
			if (getSupportFragmentManager() != null) {
				this.manager.getLogger().debug("Click on video sorting settings menu");
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
				// Video sorting is only offered while the main frame holds the tabs fragment;
				// otherwise the tap is only logged.
				if (fragment instanceof TabsFragment) {
					sortVideos();
				} else {
					this.manager.getLogger().warn("We can not sort the videos as the video tabs is not displayed");
				}
			}
		} else if (item.getItemId() == R.id.menu_sort_subtitles) {
			// Menu sort subtitles selection
			if (getSupportFragmentManager() != null) {
				this.manager.getLogger().debug("Click on subtitles sorting settings menu");
				Fragment fragment;
				// The subtitle list lives in the right pane in two-pane mode and in the main frame
				// in one-pane mode, so the lookup container follows hasTwoPanels.
				if (this.hasTwoPanels) {
					fragment = getSupportFragmentManager().findFragmentById(R.id.mainAdditionalLayout);
				} else {
					fragment = getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
				}
				if (fragment instanceof SubtitleListFragment) {
					sortSubtitles();
				} else {
					this.manager.getLogger().warn("We can not sort the subtitles as the subtitles list is not displayed");
				}
			}
		} else if (item.getItemId() == R.id.menu_download) {
			// Menu auto download selection
        	this.manager.getLogger().debug("Click on auto download menu");
        	
        	// The download menu should only be enabled for the local videos
        	if (this.manager.getSettingsManager().loadCurrentPagePosition(this) == TabsAdapter.TAB_INDEX_LOCAL) {
				LocalVideoListFragment fragment = getLocalVideoFragment();
				if (fragment != null) {
					fragment.downloadMissingSubtitles();
				}
			} else {
				this.manager.getLogger().warn("The download menu should not be accessible as the local videos tab is not displayed");
			}
        } else if (item.getItemId() == R.id.menu_refresh) {
			// Menu refresh selection
        	this.manager.getLogger().debug("Click on refresh menu");
			LocalVideoListFragment localVideoFragment = getLocalVideoFragment();
			if (localVideoFragment != null) {
				// Selection is cleared before searchData so no row stays highlighted while the
				// list reloads.
				localVideoFragment.setActivatedPosition(ListView.INVALID_POSITION);
				localVideoFragment.searchData();
			}
			NetworkVideoListFragment networkVideoFragment = getNetworkVideoFragment();
			if (networkVideoFragment != null) {
				networkVideoFragment.setActivatedPosition(ListView.INVALID_POSITION);
				networkVideoFragment.searchData();
			}
        }
        // Returning true marks every item as handled, including ids that matched no branch.
        return true;
	}
	
    @Override
    public void onBackPressed() {
    	// First we close the drawer if open
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
        	// super.onBackPressed pops the top back stack entry if there is one, such as a pushed
        	// subtitle or details fragment, and otherwise finishes the activity.
        	super.onBackPressed();
        }
        // Runs after the pop so the menu matches the fragment now shown.
        checkActionRights();
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Look from where we come (settings activity)
		if (requestCode == PreferencesActivity.ACTIVITY_CODE) {
			this.manager.getLogger().debug("Coming from the preferences activity, we refresh the videos lists");

			// We refresh the lists as some settings may be altered
			LocalVideoListFragment localVideoFragment = getLocalVideoFragment();
			if (localVideoFragment != null) {
				localVideoFragment.setActivatedPosition(ListView.INVALID_POSITION);
				localVideoFragment.searchData();
			}
			NetworkVideoListFragment networkVideoFragment = getNetworkVideoFragment();
			if (networkVideoFragment != null) {
				networkVideoFragment.setActivatedPosition(ListView.INVALID_POSITION);
				networkVideoFragment.searchData();
			}
		} else {
			this.manager.getLogger().debug("Coming from other activities, we simply check that everthing is displayed");
			// For any other request code the screen is only rebuilt where a container is empty.
			showTabsFragment();
			showEmptyFragment();
		}
		// Menu rights are rechecked on both paths, before handing the result on to the superclass.
		checkActionRights();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/* **********************************************************************************************
	 * Callback methods from local and network videos list fragments
	 * **********************************************************************************************
	 */
	
    @Override
	public void onSelectedVideo(VideoFile selectedVideo, boolean isSearchMenuSelected) {
		// Logged before the null check; string concatenation prints a null video as the text
		// "null".
		this.manager.getLogger().debug("We will display the subtitles for the video " + selectedVideo);
		if (selectedVideo != null) {
			if (getSupportFragmentManager() != null) {
				if (this.hasTwoPanels) {
					// If the video is in read only mode, or has a subtitle and no search was requested, we display the details, otherwise the subtitle search panel
					if (selectedVideo.isInReadOnlyFolder() || (selectedVideo.getHasSubtitle() && !isSearchMenuSelected)) {
						onVideoDetails(selectedVideo);
					} else {
						// The search pane is only opened in two-pane mode when the video has an
						// original file path; otherwise only a warning is logged and the right
						// pane is left as it was.
						if (selectedVideo.getOriginalFilePath() != null) {
							SubtitleListFragment fragment = new SubtitleListFragment();
							Bundle bundle = new Bundle();
							// The video reaches the fragment as a parcelable VideoParameters under
							// the "video_parameters" key, the same key used for the details
							// fragment.
							bundle.putParcelable("video_parameters", new VideoParameters(selectedVideo));
							fragment.setArguments(bundle);
							getSupportFragmentManager().beginTransaction()
									.replace(R.id.mainAdditionalLayout, fragment)
									.commit();
						} else {
							this.manager.getLogger().warn("The video " + selectedVideo + " should have an original file");
						}
					}
				} else {
					// If the video is in read only mode, or has a subtitle and no search was requested, we display the details, otherwise the subtitle search panel
					if (selectedVideo.isInReadOnlyFolder() || (selectedVideo.getHasSubtitle() && !isSearchMenuSelected)) {
						// The one-pane branch uses the same rule as the two-pane one but skips the
						// original file path check.
						onVideoDetails(selectedVideo);
					} else {
						SubtitleListFragment fragment = new SubtitleListFragment();
						Bundle bundle = new Bundle();
						bundle.putParcelable("video_parameters", new VideoParameters(selectedVideo));
						fragment.setArguments(bundle);
						getSupportFragmentManager().beginTransaction()
								.add(R.id.mainFrameLayout, fragment, FRAGMENT_SUBTITLES)
								.addToBackStack(FRAGMENT_SUBTITLES)
								.commit();
					}
				}
			}
		}
	}

    @Override
	public void onSubtitleDownloaded(AndroidFile folder, AndroidFile downloadedSubtitle) {
    	// Shared pattern of both download callbacks: close the subtitle pane, refresh menu rights,
    	// then tell the matching video list about the new file.
    	if(getSupportFragmentManager() != null) {
			if(this.hasTwoPanels){
				// The right pane goes back to the empty placeholder instead of being popped, since
				// two-pane panes are never put on the back stack.
				EmptyFragment fragment = new EmptyFragment();
				getSupportFragmentManager().beginTransaction()
						   .replace(R.id.mainAdditionalLayout, fragment)
						   .commit();
        	} else {
				// popBackStackImmediate removes the pushed subtitle list synchronously, so
				// checkActionRights below already sees the fragment underneath.
				getSupportFragmentManager().popBackStackImmediate();
        	}
        	checkActionRights();
			LocalVideoListFragment fragment = getLocalVideoFragment();
			if (fragment != null) {
				// Local downloads are forwarded only to the local list (pager position 0).
				fragment.onSubtitleDownloaded(folder, downloadedSubtitle);
			}
    	}
    }

	@Override
	public void onSubtitleDownloaded(AndroidFile folder, SmbFile downloadedSubtitle) {
		if(getSupportFragmentManager() != null) {
			if(this.hasTwoPanels){
				EmptyFragment fragment = new EmptyFragment();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.mainAdditionalLayout, fragment)
						.commit();
			} else {
				getSupportFragmentManager().popBackStackImmediate();
			}
			checkActionRights();
			NetworkVideoListFragment fragment = getNetworkVideoFragment();
			if (fragment != null) {
				fragment.onSubtitleDownloaded(folder, downloadedSubtitle);
			}
		}
	}

    @Override
	public void onVideoDetails(VideoFile selectedVideo) {
		if (getSupportFragmentManager() != null) {
			this.manager.getLogger().debug("We will display the details for the video " + selectedVideo);
			// A null video is ignored apart from the debug log above.
			if(selectedVideo != null) {
				if (this.hasTwoPanels) {
					// In two-pane mode the details replace whatever is in the right pane, with no
					// back stack entry.
					VideoDetailsFragment fragment = new VideoDetailsFragment();
					Bundle bundle = new Bundle();
					bundle.putParcelable("video_parameters", new VideoParameters(selectedVideo));
					fragment.setArguments(bundle);
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.mainAdditionalLayout, fragment)
							.commit();
				} else {
					VideoDetailsFragment fragment = new VideoDetailsFragment();
					Bundle bundle = new Bundle();
					bundle.putParcelable("video_parameters", new VideoParameters(selectedVideo));
					fragment.setArguments(bundle);
					// In one-pane mode the details are added over the current fragment with a back
					// stack entry under FRAGMENT_VIDEO_DETAILS, so Back returns to it.
					getSupportFragmentManager().beginTransaction()
							.add(R.id.mainFrameLayout, fragment, FRAGMENT_VIDEO_DETAILS)
							.addToBackStack(FRAGMENT_VIDEO_DETAILS)
							.commit();
				}
			}
		}
	}

	/**
	 * Method used to open the dialog for sorting the videos
	 */
	private void sortVideos() {
		Boolean isGroupingByFolder = this.manager.getSettingsManager().loadVideosGroupingByFolders(this);
		Boolean isSortingByMissingSubtitles = this.manager.getSettingsManager().loadVideosSortingByMissingSubtitles(this);
		Integer groupingByType = this.manager.getSettingsManager().loadVideosGroupingByTypes(this);
		// The dialog is seeded with the three saved video settings so it opens on the current
		// choices. Its answer comes back through the four-setting onSettingsSelected.
		SortVideoSettingsDialogFragment dialog = SortVideoSettingsDialogFragment.newInstance(this, ALERT_DIALOG_SORTING_SETTINGS, isGroupingByFolder, isSortingByMissingSubtitles, groupingByType);
		// This tag is what onResume searches for to reattach the listener.
		dialog.show(getSupportFragmentManager(), "sortVideoSettingsDialog");
	}

	/**
	 * Method used to open the dialog for sorting the subtitles
	 */
	private void sortSubtitles() {
		Boolean isGroupingByFolder = this.manager.getSettingsManager().loadVideosGroupingByFolders(this);
		Boolean isSortingByMissingSubtitles = this.manager.getSettingsManager().loadVideosSortingByMissingSubtitles(this);
		Integer groupingByType = this.manager.getSettingsManager().loadVideosGroupingByTypes(this);
		Integer subtitlesSorting = this.manager.getSettingsManager().loadSubtitlesSorting(this);
		Boolean isSubtitlesHidden = this.manager.getSettingsManager().loadSubtitlesHidden(this);
		// Seeded with the three video settings plus subtitle ordering and hidden flag; the answer
		// comes back through the six-setting onSettingsSelected.
		SortSettingsDialogFragment dialog = SortSettingsDialogFragment.newInstance(this, ALERT_DIALOG_SORTING_SETTINGS, isGroupingByFolder, isSortingByMissingSubtitles, groupingByType, subtitlesSorting, isSubtitlesHidden);
		dialog.show(getSupportFragmentManager(), "sortSettingsDialog");
	}

	@Override
	public void onSettingsSelected(Integer dialogResultCode, Boolean isGroupedByFolders, Boolean isSortedByMissingSubtitles, Integer groupingByTypes) {
		// All settings are saved before the adapters are rebuilt, since updateAdapter reads the
		// stored grouping and sorting.
		this.manager.getSettingsManager().saveVideosGroupingByFolders(this, isGroupedByFolders);
		this.manager.getSettingsManager().saveVideosSortingByMissingSubtitles(this, isSortedByMissingSubtitles);
		this.manager.getSettingsManager().saveVideosGroupingByTypes(this, groupingByTypes);


		// Simply reload the adapters as the list is not changed
		LocalVideoListFragment localVideoFragment = getLocalVideoFragment();
		if (localVideoFragment != null) {
			// INVALID_POSITION drops the selection, as a regrouped list may place a different video
			// at the previously activated position.
			localVideoFragment.setActivatedPosition(ListView.INVALID_POSITION);
			// updateAdapter regroups the list already loaded instead of calling searchData, so no
			// rescan takes place.
			localVideoFragment.updateAdapter();
		}
		NetworkVideoListFragment networkVideoFragment = getNetworkVideoFragment();
		if (networkVideoFragment != null) {
			networkVideoFragment.setActivatedPosition(ListView.INVALID_POSITION);
			networkVideoFragment.updateAdapter();
		}
	}



	@Override
	public void onSettingsSelected(Integer dialogResultCode, Boolean isGroupedByFolders, Boolean isSortedByMissingSubtitles, Integer groupingByTypes, Integer subtitlesSorting, Boolean isSubtitleHidden) {
		// Saves the three video settings and the two subtitle settings before refreshing any list.
		this.manager.getSettingsManager().saveVideosGroupingByFolders(this, isGroupedByFolders);
		this.manager.getSettingsManager().saveVideosSortingByMissingSubtitles(this, isSortedByMissingSubtitles);
		this.manager.getSettingsManager().saveVideosGroupingByTypes(this, groupingByTypes);
		this.manager.getSettingsManager().saveSubtitlesSorting(this, subtitlesSorting);
		this.manager.getSettingsManager().saveSubtitlesHidden(this, isSubtitleHidden);

		// We refresh both the subtitles list and the videos list
		Fragment fragment;
		// Same container rule as the subtitle sort menu: right pane in two-pane mode, main frame
		// otherwise.
		if (this.hasTwoPanels) {
			fragment = getSupportFragmentManager().findFragmentById(R.id.mainAdditionalLayout);
		} else {
			fragment = getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
		}
		if (fragment instanceof SubtitleListFragment) {
			SubtitleListFragment subtitleFragment = (SubtitleListFragment) fragment;
			// Only a displayed subtitle list is updated; if something else is shown, the saved
			// settings apply the next time one is built.
			subtitleFragment.updateAdapter();
		}
		// Simply reload the adapters as the list is not changed
		LocalVideoListFragment localVideoFragment = getLocalVideoFragment();
		if (localVideoFragment != null) {
			localVideoFragment.setActivatedPosition(ListView.INVALID_POSITION);
			localVideoFragment.updateAdapter();
		}
		NetworkVideoListFragment networkVideoFragment = getNetworkVideoFragment();
		if (networkVideoFragment != null) {
			networkVideoFragment.setActivatedPosition(ListView.INVALID_POSITION);
			networkVideoFragment.updateAdapter();
		}
	}
	
	/* **********************************************************************************************
	 * Private methods
	 * **********************************************************************************************
	 */
	
	private void showEmptyFragment() {
		// Two-pane only: puts the placeholder into the right pane when nothing is there yet. An
		// existing details or subtitle pane, for example one restored after a rotation, is left
		// untouched.
		if(getSupportFragmentManager() != null) {
			if(this.hasTwoPanels) {
				// By default, we display an empty fragment in the additional layout
				this.manager.getLogger().debug("We display the empty fragment");
				Fragment emptyFragment = getSupportFragmentManager().findFragmentById(R.id.mainAdditionalLayout);
				if (emptyFragment == null) {
					EmptyFragment fragment = new EmptyFragment();
					getSupportFragmentManager().beginTransaction()
												   .replace(R.id.mainAdditionalLayout, fragment)
												   .commit();
				} else {
					this.manager.getLogger().debug("No need to display the empty fragment");
				}
			} else {
				this.manager.getLogger().debug("No need to display the empty fragment");
			}
		}
	}
	
	/**
	 * Puts a new tabs fragment into the main frame only when that frame is empty. It is not added
	 * to the back stack, so pressing Back from the tabs finishes the activity.
	 */
	private void showTabsFragment() {
		// Display the tabs fragment if no fragment is displayed in the main layout
		if(getSupportFragmentManager() != null) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
        	if(fragment == null) {
				this.manager.getLogger().debug("We display the tabs fragment");
            	TabsFragment tabsFragment = new TabsFragment();
				// replace and add behave the same on an empty container; the two branches differ
				// only in the transaction call used.
				if(this.hasTwoPanels) {
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.mainFrameLayout,tabsFragment)
							.commit();
				} else {
					getSupportFragmentManager().beginTransaction()
							.add(R.id.mainFrameLayout,tabsFragment)
							.commit();
				}
        	} else if(fragment instanceof TabsFragment){
        		// The fragment is already here
				this.manager.getLogger().debug("The tabs fragment is already displayed");
        	} 
		}
	}

	private LocalVideoListFragment getLocalVideoFragment() {
		// The tag is built from the pager's view id and page index 0, which must match the tag the
		// pager adapter gives the local list page. The result is null before the pager has
		// attached that page.
		LocalVideoListFragment output = (LocalVideoListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":0");
		if (output == null) {
			this.manager.getLogger().debug("The local video list fragment in the video list pager should never be null");
		}
		return output;
	}

	private NetworkVideoListFragment getNetworkVideoFragment() {
		// Same lookup at page index 1 for the network list; a null result is only logged, so
		// callers must null-check.
		NetworkVideoListFragment output = (NetworkVideoListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":1");
		if (output == null) {
			this.manager.getLogger().debug("The network video list fragment in the video list pager should never be null");
		}
		return output;
	}

	/**
	 * Works from the fragment in the main frame and, in two-pane mode, the fragment in the right
	 * pane, and sets each drawer item's visibility to match. An unknown right-pane or main
	 * fragment leaves every item as it was.
	 */
	public void checkActionRights() {
		this.manager.getLogger().debug("We check the actions rights");

		// Check the main menu rights messages
		NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
		MenuItem videoSortingVideo = navigationView.getMenu().findItem(R.id.menu_sort_videos);
		MenuItem subtitlesSortingVideo = navigationView.getMenu().findItem(R.id.menu_sort_subtitles);
		MenuItem searchSubtitlesVideo = navigationView.getMenu().findItem(R.id.menu_search);
		MenuItem downloadSubtitlesVideo = navigationView.getMenu().findItem(R.id.menu_download);
		MenuItem refreshSubtitlesVideo = navigationView.getMenu().findItem(R.id.menu_refresh);
		MenuItem settingsVideo = navigationView.getMenu().findItem(R.id.menu_settings);

		// We manage the rights for the video sorting and search menus
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
		// A null main fragment falls through to the final branch, where only the settings item
		// stays visible.
		if (fragment != null) {
			if(this.hasTwoPanels){
				Fragment additionalFragment = getSupportFragmentManager().findFragmentById(R.id.mainAdditionalLayout);
				// An empty right pane and a details pane get the same rights: video sorting,
				// refresh, search and settings shown, subtitle sorting hidden.
				if(additionalFragment instanceof EmptyFragment){
					this.manager.getLogger().debug("The additional fragment is empty");
					// Right to sort or search videos
					subtitlesSortingVideo.setVisible(Boolean.FALSE);
					videoSortingVideo.setVisible(Boolean.TRUE);
					refreshSubtitlesVideo.setVisible(Boolean.TRUE);
					LocalVideoListFragment localFragment = getLocalVideoFragment();
					// Download is shown only when the local list exists and reports a video with
					// missing subtitles. In two-pane mode the current tab is not consulted.
					if (localFragment != null && localFragment.hasVideoWithMissingSubtitles()) {
						downloadSubtitlesVideo.setVisible(Boolean.TRUE);
					} else {
						downloadSubtitlesVideo.setVisible(Boolean.FALSE);
					}
					searchSubtitlesVideo.setVisible(Boolean.TRUE);
					settingsVideo.setVisible(Boolean.TRUE);
				} else if(additionalFragment instanceof VideoDetailsFragment){
					this.manager.getLogger().debug("The additional fragment is video details");
					subtitlesSortingVideo.setVisible(Boolean.FALSE);
					videoSortingVideo.setVisible(Boolean.TRUE);
					refreshSubtitlesVideo.setVisible(Boolean.TRUE);
					LocalVideoListFragment localFragment = getLocalVideoFragment();
					if (localFragment != null && localFragment.hasVideoWithMissingSubtitles()) {
						downloadSubtitlesVideo.setVisible(Boolean.TRUE);
					} else {
						downloadSubtitlesVideo.setVisible(Boolean.FALSE);
					}
					settingsVideo.setVisible(Boolean.TRUE);
					searchSubtitlesVideo.setVisible(Boolean.TRUE);
				} else if (additionalFragment instanceof SubtitleListFragment) {
					this.manager.getLogger().debug("The additional fragment is subtitles list");
					// With the subtitle list in the right pane, subtitle sorting replaces video
					// sorting. Refresh, search and settings stay visible.
					subtitlesSortingVideo.setVisible(Boolean.TRUE);
					videoSortingVideo.setVisible(Boolean.FALSE);
					refreshSubtitlesVideo.setVisible(Boolean.TRUE);
					LocalVideoListFragment localFragment = getLocalVideoFragment();
					if (localFragment != null && localFragment.hasVideoWithMissingSubtitles()) {
						downloadSubtitlesVideo.setVisible(Boolean.TRUE);
					} else {
						downloadSubtitlesVideo.setVisible(Boolean.FALSE);
					}
					settingsVideo.setVisible(Boolean.TRUE);
					searchSubtitlesVideo.setVisible(Boolean.TRUE);
				} else {
					this.manager.getLogger().warn("Unknown fragment, the rights can not be set !!");
				}
			} else {
				if (fragment instanceof TabsFragment) {
					this.manager.getLogger().debug("The main fragment is tabs");
					videoSortingVideo.setVisible(Boolean.TRUE);
					// In one-pane mode download also needs the saved page position to be the local
					// tab. Example: on the network tab it is hidden even when local videos lack
					// subtitles.
					if(this.manager.getSettingsManager().loadCurrentPagePosition(this) == TabsAdapter.TAB_INDEX_LOCAL) {
						LocalVideoListFragment localFragment = getLocalVideoFragment();
						if (localFragment != null && localFragment.hasVideoWithMissingSubtitles()) {
							downloadSubtitlesVideo.setVisible(Boolean.TRUE);
						} else {
							downloadSubtitlesVideo.setVisible(Boolean.FALSE);
						}
					} else {
						downloadSubtitlesVideo.setVisible(Boolean.FALSE);
					}
					refreshSubtitlesVideo.setVisible(Boolean.TRUE);
					subtitlesSortingVideo.setVisible(Boolean.FALSE);
					searchSubtitlesVideo.setVisible(Boolean.TRUE);
					settingsVideo.setVisible(Boolean.TRUE);
				} else if(fragment instanceof VideoDetailsFragment){
					this.manager.getLogger().debug("The main fragment is video details");
					// A pushed details fragment leaves only settings and search visible.
					subtitlesSortingVideo.setVisible(Boolean.FALSE);
					videoSortingVideo.setVisible(Boolean.FALSE);
					refreshSubtitlesVideo.setVisible(Boolean.FALSE);
					downloadSubtitlesVideo.setVisible(Boolean.FALSE);
					settingsVideo.setVisible(Boolean.TRUE);
					searchSubtitlesVideo.setVisible(Boolean.TRUE);
				} else if (fragment instanceof SubtitleListFragment) {
					this.manager.getLogger().debug("The main fragment is subtitle list");
					// A pushed subtitle list leaves only subtitle sorting and settings visible;
					// search is hidden because the list already is the search screen.
					subtitlesSortingVideo.setVisible(Boolean.TRUE);
					videoSortingVideo.setVisible(Boolean.FALSE);
					refreshSubtitlesVideo.setVisible(Boolean.FALSE);
					downloadSubtitlesVideo.setVisible(Boolean.FALSE);
					settingsVideo.setVisible(Boolean.TRUE);
					searchSubtitlesVideo.setVisible(Boolean.FALSE);
				} else {
					this.manager.getLogger().warn("Unknown fragment, the rights can not be set !!");
				}
			}
		} else {
			this.manager.getLogger().debug("There is no main fragment");
			// Right to sort or search videos
			subtitlesSortingVideo.setVisible(Boolean.FALSE);
			videoSortingVideo.setVisible(Boolean.FALSE);
			refreshSubtitlesVideo.setVisible(Boolean.FALSE);
			downloadSubtitlesVideo.setVisible(Boolean.FALSE);
			settingsVideo.setVisible(Boolean.TRUE);
			searchSubtitlesVideo.setVisible(Boolean.FALSE);
		}
	}
}
