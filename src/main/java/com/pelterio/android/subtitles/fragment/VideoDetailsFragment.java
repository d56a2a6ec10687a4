/*
 * Shows the details found for one video, passed in as parcelable parameters, by switching a
 * ViewFlipper between a progress view, an information message and a details view. onCreate reads
 * the parameters and retains the instance, so the fields holding the search task and the fetched
 * details survive configuration changes. onResume calls displayData, which reuses stored details,
 * reattaches to a pending search task or starts a new one. When the search reports back, the text
 * views are filled, a poster download starts and the floating button is set to play a local video
 * or open IMDb. onPause detaches the search listener and cancels the image download, and the next
 * resume redisplays from the stored state.
 */
package com.pelterio.android.subtitles.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelterio.android.process.DownloadImageAsyncTask;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.activity.MainActivity;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.media.VideoDetails;
import com.pelterio.android.subtitles.model.media.VideoParameters;
import com.pelterio.android.subtitles.model.video.LocalVideoFile;
import com.pelterio.android.subtitles.model.video.VideoFileType;
import com.pelterio.android.subtitles.process.FindVideoDetailsAsyncTask;

import java.text.NumberFormat;

/**
 * Acts as listener for the details search, the image download and the floating button, so all
 * three results come back to this fragment.
 */
public class VideoDetailsFragment extends Fragment implements FindVideoDetailsAsyncTask.FindVideoDetailsListener,
        DownloadImageAsyncTask.DownloadImageListener, View.OnClickListener {

    /**
     * The details argument representing the video
     */
    public static final String ARG_PARAMETERS = "video_parameters";

    // View index
    private static final int VIEW_DETAILS = 0;
    /**
     * Indexes are child positions inside ViewFlipperDetailsView, so both the movie and the tvshow
     * layouts must order their children as details, information, then progress bar.
     */
    private static final int VIEW_INFORMATIONS = 1;
    private static final int VIEW_PROGRESS_BAR = 2;

    // Shared manager
    private AndroidManager manager;

    // Variables
    private VideoParameters detailsParameters;
    /**
     * Stays null until a search completes, and is reset to null when the search returns nothing;
     * once set, displayData redisplays it without searching again.
     */
    private VideoDetails details;

    // Detail tasks
    private FindVideoDetailsAsyncTask searchTask;
    /**
     * Recreated on every display of complete details, so a cancelled download is started again on
     * the next resume.
     */
    private DownloadImageAsyncTask loadTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every logger, IMDb, playback and screenshot-mode call in this fragment goes through this
        // shared instance.
        this.manager = AndroidManager.getInstance();
        this.manager.getLogger().debug("Displaying video details fragment");

        // Get the details parameters
        if (this.getArguments() != null) {
            if (this.getArguments().containsKey(VideoDetailsFragment.ARG_PARAMETERS)) {
                // Without this argument detailsParameters stays null, which makes onCreateView
                // show the no-network message and displayData only log a warning.
                this.detailsParameters = this.getArguments().getParcelable(VideoDetailsFragment.ARG_PARAMETERS);
            }
        }

        // Initialize states
        this.setRetainInstance(true);
        // Without this flag the platform would not call onCreateOptionsMenu, and the IMDb menu
        // item would never appear.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onCreateView, so getView is available and displayData can fill or restart the
        // display on every resume.
        this.displayData();

        if (this.getActivity() != null) {
            ((MainActivity) this.getActivity()).checkActionRights();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop the search task if running
        if (this.searchTask != null && this.searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            // The search is detached, not cancelled: it keeps running, and displayData later
            // reattaches it or reads its finished details.
            this.searchTask.removeListener();
        }

        // Stop the load task if running
        if (this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // The image is cheap to restart, because redisplaying stored details starts a new
            // download.
            this.loadTask.cancel(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A TVSHOW type gets the tvshow layout; null parameters or any other type get the movie
        // layout.
        View rootView;

        // Define the view layout
        if (this.detailsParameters != null && VideoFileType.TVSHOW.compareTo(this.detailsParameters.getType()) == 0) {
            rootView = inflater.inflate(R.layout.fragment_video_details_tvshow, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_video_details_movie, container, false);
        }

        // Define the displayed view
        ViewFlipper viewFlipper = rootView.findViewById(R.id.ViewFlipperDetailsView);

        // With parameters the progress view stays until the search reports back; without them the
        // no-network message is shown and no search is ever started.
        if (this.detailsParameters != null) {

            // Get the progress bar view and display the progress details
            viewFlipper.setDisplayedChild(VideoDetailsFragment.VIEW_PROGRESS_BAR);

            // The progress text matches the layout choice above: the tvshow message for TVSHOW,
            // the movie message for any other type.
            TextView progressTextView = rootView.findViewById(R.id.videoDetailsProgressDetailsTextView);
            if (VideoFileType.TVSHOW.compareTo(this.detailsParameters.getType()) == 0) {
                progressTextView.setText(R.string.video_details_progress_processing_tvshow);
            } else {
                progressTextView.setText(R.string.video_details_progress_processing_movie);
            }

        } else {

            // Get the information view and display the message
            viewFlipper.setDisplayedChild(VideoDetailsFragment.VIEW_INFORMATIONS);

            TextView infoTextView = rootView.findViewById(R.id.videoDetailsInformationTextView);
            infoTextView.setText(R.string.video_details_no_network);
        }

        // Set the fab listener
        FloatingActionButton fab = rootView.findViewById(R.id.videoDetailsProgressFab);
        fab.setOnClickListener(this);
        // The button stays hidden until complete details arrive, which is why onClick can rely on
        // details being set.
        fab.hide();

        // Return the inflate view
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_video_details, menu);

        // Initialize options menu item visibility
        MenuItem action_imdb = menu.findItem(R.id.menu_imdb);

        // Display the imdb menu item only for a local video
        if (this.detailsParameters != null && this.detailsParameters.getHasVideo()
                && this.detailsParameters.getIsForLocalUse()) {
            // For a local video the floating button plays the file, so IMDb access moves to this
            // menu item.
            action_imdb.setVisible(true);
        } else {
            action_imdb.setVisible(false);
        }

        // Call to super method
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle menu item selection
        if (item.getItemId() == R.id.menu_imdb) {
            // Before the search finishes details is null and the item does nothing; complete
            // details open IMDb by ID, others search IMDb by video name.
            if (this.details != null) {

                if (this.details.getIsComplete()) {
                    this.manager.openIMDB(this.getActivity(), this.details.getImdbID());
                } else {
                    this.manager.searchIMDB(this.getActivity(), this.details.getVideo().getName());
                }
            }
        }

        // Return super method value
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

        // Handle fab item selection
        if (view.getId() == R.id.videoDetailsProgressFab) {
            if (this.detailsParameters != null && this.detailsParameters.getHasVideo()
                    && this.detailsParameters.getIsForLocalUse()) {
                // Reached only through the button, which is shown only after complete details are
                // stored, so details is not null here.
                this.manager.playVideo(this.getContext(), (LocalVideoFile) this.details.getVideo());
            } else {
                // The same IMDb choice as the menu item: open by ID when details are complete,
                // otherwise search by name.
                if (this.details.getIsComplete()) {
                    this.manager.openIMDB(this.getActivity(), this.details.getImdbID());
                } else {
                    this.manager.searchIMDB(this.getActivity(), this.details.getVideo().getName());
                }
            }
        }
    }

    /**
     * Search for the details of the video. If the result is already defined do not
     * search again. If the task is already executing wait the listener
     */
    private void displayData() {

        // Called from onResume only, so it rebuilds the display after every pause or configuration
        // change.
        this.manager.getLogger().debug("Displaying the video details data");

        // Before onCreateView or after the view is destroyed there is nothing to fill, so nothing
        // is searched or displayed.
        if (this.getView() != null) {

            // Hide the fab initially
            FloatingActionButton fab = this.getView().findViewById(R.id.videoDetailsProgressFab);
            fab.hide();

            // Search for video details
            if (this.detailsParameters != null) {

                // Display the data if already defined
                if (this.details != null) {
                    // Replays the stored result through the completion callback, which refills the
                    // views and restarts the image download.
                    this.onDownloadVideoDetailsCompleted(this.details);
                } else {

                    // An existing task was started before a pause or configuration change; the
                    // listener is set again with the current activity so its result reaches this
                    // instance.
                    if (this.searchTask != null) {
                        // Set the download listener
                        this.searchTask.setListener(this.getActivity(), this);

                        // Check if download is finished
                        if (this.searchTask.getDetails() != null) {
                            // Non-null details mean the task finished while detached, so its
                            // result is delivered here instead of through the listener.
                            this.onDownloadVideoDetailsCompleted(this.searchTask.getDetails());
                        }
                    } else {
                        // Start searching
                        this.searchTask = new FindVideoDetailsAsyncTask(this.getActivity(), this);
                        // The thread pool executor lets this search run alongside other tasks
                        // instead of queuing behind them on the serial default executor.
                        this.searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.detailsParameters);
                    }
                }

            } else {
                this.manager.getLogger().warn("We can not search for video details if a video is not set.");
            }
        }
    }

    @Override
    public void onDownloadVideoDetailsCompleted(VideoDetails result) {

        // Called either by the search task or directly from displayData with a finished or stored
        // result, which may be null.
        this.manager.getLogger().debug("Process completed : download video details");

        // Without a view or activity the result is dropped and searchTask and details keep their
        // values, so a later displayData can still pick the result up. Clearing searchTask makes
        // later displays use details instead of reattaching.
        if (this.getView() != null && this.getActivity() != null) {

            // Empty the last search task
            this.searchTask = null;

            // Save the details in the fragment
            this.details = result;

            // Display the fab according to its usage
            FloatingActionButton fab = this.getView().findViewById(R.id.videoDetailsProgressFab);

            // Views are looked up through the activity, so they must belong to this fragment's
            // layout hosted in that activity.
            ViewFlipper viewFlipper = this.getActivity().findViewById(R.id.ViewFlipperDetailsView);

            // A null or incomplete result falls to the information view with the no-information
            // message and a hidden button.
            if (result != null && result.getIsComplete()) {

                // Placeholder displayed for missing values
                final String UNKNOWN = this.getString(R.string.video_details_unknown);

                // Each field below shows its value or, when the value is null, the unknown
                // placeholder in the same format string.
                this.manager.getLogger().debug("The details were found");

                // Display the detail view
                viewFlipper.setDisplayedChild(VideoDetailsFragment.VIEW_DETAILS);

                // Get the views
                TextView titleTextView = this.getActivity().findViewById(R.id.videoDetailsTitleTextView);
                TextView plotTextView = this.getActivity().findViewById(R.id.videoDetailsPlotTextView);
                TextView extraTextView = this.getActivity().findViewById(R.id.videoDetailsWarningTextView);
                // The extra text is set four pixels smaller than the plot text; for a 42 px plot
                // size it becomes 38 px.
                extraTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, plotTextView.getTextSize() - 4);

                // details was just set to result, so the type check and the title use the same
                // object as the field values.
                if (VideoFileType.TVSHOW.compareTo(this.details.getVideo().getType()) == 0) {

                    TextView dateTextView = this.getActivity().findViewById(R.id.videoDetailsDateTextView);

                    // Display the informations
                    titleTextView.setText(this.getString(R.string.video_details_tvshow, this.details.getVideo().getName(),
                            this.details.getVideo().getSeason().toString(), this.details.getVideo().getEpisode().toString()));

                    // The tvshow layout shows only date and plot; the title combines name, season
                    // and episode.
                    if (result.getYear() != null) {
                        dateTextView.setText(this.getString(R.string.video_details_date, result.getYear()));
                    } else {
                        dateTextView.setText(this.getString(R.string.video_details_date, UNKNOWN));
                    }

                    if (result.getPlot() != null) {
                        plotTextView.setText(this.getString(R.string.video_details_plot, result.getPlot()));
                    } else {
                        plotTextView.setText(this.getString(R.string.video_details_plot, UNKNOWN));
                    }

                    // Start download the video image
                    this.loadTask = new DownloadImageAsyncTask(this.manager, this);
                    // The poster download reports to onDownloadImageCompleted; the movie branch
                    // starts the same download.
                    this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result.getUrl());

                } else {

                    TextView genreTextView = this.getActivity().findViewById(R.id.videoDetailsGenreTextView);
                    TextView yearTextView = this.getActivity().findViewById(R.id.videoDetailsYearTextView);
                    TextView votesTextView = this.getActivity().findViewById(R.id.videoDetailsRatingsTextView);
                    TextView durationTextView = this.getActivity().findViewById(R.id.videoDetailsRuntimeTextView);
                    TextView revenueTextView = this.getActivity().findViewById(R.id.videoDetailsRevenueTextView);
                    TextView budgetTextView = this.getActivity().findViewById(R.id.videoDetailsBudgetTextView);
                    TextView directorTextView = this.getActivity().findViewById(R.id.videoDetailsDirectorTextView);
                    TextView writerTextView = this.getActivity().findViewById(R.id.videoDetailsWriterTextView);
                    TextView actorTextView = this.getActivity().findViewById(R.id.videoDetailsActorTextView);

                    // Display the informations
                    titleTextView.setText(this.getString(R.string.video_details_movie, this.details.getVideo().getName()));

                    if (result.getYear() != null) {
                        yearTextView.setText(this.getString(R.string.video_details_year, result.getYear()));
                    } else {
                        yearTextView.setText(this.getString(R.string.video_details_year, UNKNOWN));
                    }

                    if (result.getGenre() != null) {
                        genreTextView.setText(this.getString(R.string.video_details_genre, result.getGenre()));
                    } else {
                        genreTextView.setText(this.getString(R.string.video_details_genre, UNKNOWN));
                    }

                    // Ratings and votes are shown together, so if either is null both slots show
                    // the placeholder.
                    if (result.getImdbRatings() != null && result.getImdbVotes() != null) {
                        votesTextView.setText(this.getString(R.string.video_details_ratings, result.getImdbRatings(),
                                result.getImdbVotes()));
                    } else {
                        votesTextView.setText(this.getString(R.string.video_details_ratings, UNKNOWN, UNKNOWN));
                    }

                    if (result.getRuntime() != null) {
                        durationTextView.setText(this.getString(R.string.video_details_runtime, result.getRuntime()));
                    } else {
                        durationTextView.setText(this.getString(R.string.video_details_runtime, UNKNOWN));
                    }

                    if (result.getDirector() != null) {
                        directorTextView.setText(this.getString(R.string.video_details_director, result.getDirector()));
                    } else {
                        directorTextView.setText(this.getString(R.string.video_details_director, UNKNOWN));
                    }

                    if (result.getWriter() != null) {
                        writerTextView.setText(this.getString(R.string.video_details_writer, result.getWriter()));
                    } else {
                        writerTextView.setText(this.getString(R.string.video_details_writer, UNKNOWN));
                    }

                    if (result.getActors() != null) {
                        actorTextView.setText(this.getString(R.string.video_details_actor, result.getActors()));
                    } else {
                        actorTextView.setText(this.getString(R.string.video_details_actor, UNKNOWN));
                    }

                    if (result.getPlot() != null) {
                        plotTextView.setText(this.getString(R.string.video_details_plot, result.getPlot()));
                    } else {
                        plotTextView.setText(this.getString(R.string.video_details_plot, UNKNOWN));
                    }

                    // Initialize currency display
                    NumberFormat nf = NumberFormat.getCurrencyInstance();
                    // Uses the default locale's currency with no fraction digits, so in a US
                    // locale the value 1500000 formats as $1,500,000.
                    nf.setMaximumFractionDigits(0);

                    if (result.getRevenue() != null) {
                        try {
                            // Non-numeric text or a number outside the long range throws
                            // NumberFormatException, which shows the placeholder instead of
                            // failing the display.
                            long currency = Long.parseLong(result.getRevenue());
                            revenueTextView.setText(this.getString(R.string.video_details_revenue, nf.format(currency)));
                        } catch (NumberFormatException exception) {
                            revenueTextView.setText(this.getString(R.string.video_details_revenue, UNKNOWN));
                        }
                    } else {
                        revenueTextView.setText(this.getString(R.string.video_details_revenue, UNKNOWN));
                    }

                    if (result.getBudget() != null) {
                        try {
                            // Parsed and formatted the same way as the revenue above, sharing the
                            // same formatter.
                            long currency = Long.parseLong(result.getBudget());
                            budgetTextView.setText(this.getString(R.string.video_details_budget, nf.format(currency)));
                        } catch (NumberFormatException exception) {
                            budgetTextView.setText(this.getString(R.string.video_details_budget, UNKNOWN));
                        }
                    } else {
                        budgetTextView.setText(this.getString(R.string.video_details_budget, UNKNOWN));
                    }

                    // Start download the video image
                    this.loadTask = new DownloadImageAsyncTask(this.manager, this);
                    this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result.getUrl());
                }

                // Define the fab for the user selection
                if (this.detailsParameters != null && this.detailsParameters.getHasVideo()
                        && this.detailsParameters.getIsForLocalUse()) {
                    // The play icon matches onClick's playback branch, which uses the same three
                    // parameter checks.
                    fab.setImageDrawable(ContextCompat.getDrawable(this.getActivity(), R.drawable.action_play));
                } else {
                    fab.setImageDrawable(ContextCompat.getDrawable(this.getActivity(), R.drawable.action_imdb));
                }

                // Display the fab as soon as possible
                fab.show();

            } else {

                // Display the information view
                viewFlipper.setDisplayedChild(VideoDetailsFragment.VIEW_INFORMATIONS);

                // Shown for both a null result and an incomplete one, replacing the progress view.
                TextView infoTextView = this.getActivity().findViewById(R.id.videoDetailsInformationTextView);
                infoTextView.setText(R.string.video_details_no_information);

                this.manager.getLogger().debug("The details were not found");

                // Hidden here because onClick depends on complete details, and details now holds
                // an incomplete or null result.
                fab.hide();
            }
        }
    }

    @Override
    public void onDownloadImageCompleted(Bitmap result) {

        // Can arrive after the fragment is detached; getActivity is then null and the bitmap is
        // dropped.
        this.manager.getLogger().debug("Process completed : download image video details");

        if (this.getActivity() != null) {

            // Display the downloaded image
            ImageView imageView = this.getActivity().findViewById(R.id.videoDetailsImageView);

            // A null bitmap or screenshot mode leaves the image view as the layout defines it.
            if (result != null && !this.manager.isScreenshotMode()) {
                imageView.setImageBitmap(result);
            }

        }
    }
}
