/*
 * Routes video listing, metadata lookup and subtitle work for local, SAF and network folders to
 * the AndroidManager's per-service managers. Local and SAF listings walk the folder tree into two
 * flat lists of video and srt files. Each video then becomes a LocalVideoFile, every subtitle is
 * attached to the first entry with the same original file name, and unmatched subtitles become
 * entries of their own. Subtitle search, download and logout pick the provider manager from the
 * SubtitleFileOrigin; provider errors are logged rather than thrown, except in the two download
 * methods. The last two methods derive a base name and a language from the dot suffix of a file
 * name.
 */
package com.pelterio.android.subtitles.manager.video;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import com.pelterio.android.subtitles.exception.SmbConnectionException;
import com.pelterio.android.subtitles.exception.SubtitleAPIException;
import com.pelterio.android.subtitles.filter.FolderVideoAndSubtitlesFileFilter;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.media.VideoDetails;
import com.pelterio.android.subtitles.model.network.NetworkShare;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFile;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFileOrigin;
import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguage;
import com.pelterio.android.subtitles.model.subtitle.SubtitleSearchCriteria;
import com.pelterio.android.subtitles.model.subtitle.SubtitlesSearchResults;
import com.pelterio.android.subtitles.model.video.LocalVideoFile;
import com.pelterio.android.subtitles.model.video.VideoFile;
import com.pelterio.android.subtitles.model.video.VideoFileFormat;
import com.pelterio.android.subtitles.model.video.VideoFileType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbFile;

public class VideoManager {

	private final AndroidManager manager;

	// Constructors
	public VideoManager(final AndroidManager manager) {
		super();
		this.manager = manager;
	}

	/**
	 * Dispatches to the SAF walk or the plain File walk depending on isSaf. A null folder gives an
	 * empty list.
	 */
	public List<VideoFile> listVideoFiles(final AndroidFile folder) {
		final List<VideoFile> result = new ArrayList<VideoFile>();
		if (folder != null) {
			if (folder.isSaf()) {
				result.addAll(this.listVideoFiles(folder.getDocumentFile()));
			} else {
				result.addAll(this.listVideoFiles(folder.getFile()));
			}
		}
		return result;
	}

	/**
	 * Direct children and, through the recursive overload, all deeper files land in the same flat
	 * lists, so the sub folder structure is lost. At this level only regular files are classified,
	 * and any file not ending in srt is taken as a video. A null or non-directory folder gives an
	 * empty list.
	 */
	private List<VideoFile> listVideoFiles(final File folder) {
		this.manager.getLogger().debug("List the video files for the local folder " + folder);
		final List<VideoFile> result = new ArrayList<VideoFile>();

		final List<File> videoFiles = new ArrayList<File>();
		final List<File> subtitlesFiles = new ArrayList<File>();

		final FolderVideoAndSubtitlesFileFilter filter = new FolderVideoAndSubtitlesFileFilter();

		if ((folder != null) && (folder.isDirectory())) {
			// List of the sub folders, video and subtitle files
			final File[] videoFileArray = folder.listFiles(filter);
			if (videoFileArray != null) {
				for (final File file : videoFileArray) {
					if (file.isDirectory()) {
						this.listVideoFiles(filter, file, videoFiles, subtitlesFiles);
					} else if (file.isFile()) {
						if (this.manager.getFileManager().hasExtension(file, "srt")) {
							subtitlesFiles.add(file);
						} else {
							videoFiles.add(file);
						}
					}
				}
			}

			// All videos are added before any subtitle is matched, so a subtitle finds its video
			// whatever the listing order.
			for (final File videoFile : videoFiles) {
				result.add(new LocalVideoFile(new AndroidFile(videoFile)));
			}
			for (final File subtitle : subtitlesFiles) {
				LocalVideoFile tmpVideo = null;
				final LocalVideoFile tmpSubtitle = new LocalVideoFile(new AndroidFile(subtitle));
				// We try to find the corresponding video
				for (final VideoFile video : result) {
					if (video.getOriginalFileName().equals(tmpSubtitle.getOriginalFileName())) {
						tmpVideo = (LocalVideoFile) video;
						break;
					}
				}

				if (tmpVideo != null) {
					tmpVideo.addSubtitleFile(new AndroidFile(subtitle));
				} else {
					// We didn't found the associated video, so we add it
					result.add(tmpSubtitle);
				}
			}
		}
		return result;
	}

	/**
	 * Recurses into every sub folder the filter accepts and splits every non-directory entry by
	 * the srt test, appending to the caller's lists.
	 */
	private void listVideoFiles(	final FolderVideoAndSubtitlesFileFilter filter, final File folder,
											final List<File> videoFilesFound, final List<File> subtitlesFilesFound) {
		if ((folder != null) && (folder.isDirectory())) {
			final File[] foundFiles = folder.listFiles(filter);
			if (foundFiles != null) {
				for (final File file : foundFiles) {
					if (file.isDirectory()) {
						this.listVideoFiles(filter, file, videoFilesFound, subtitlesFilesFound);
					} else {
						if (this.manager.getFileManager().hasExtension(file, "srt")) {
							subtitlesFilesFound.add(file);
						} else {
							videoFilesFound.add(file);
						}
					}
				}
			}
		}
	}

	/**
	 * Same pairing as the File version, but for SAF documents. A top-level file counts as a video
	 * when VideoFileFormat recognises its name, otherwise as a subtitle only if its non-null name
	 * ends in srt; other files are skipped. The folder must not be null because it is logged
	 * before any check.
	 */
	private List<VideoFile> listVideoFiles(final DocumentFile folder) {
		this.manager.getLogger().debug("List the video files for the SAF folder " + folder.toString());
		final List<VideoFile> result = new ArrayList<VideoFile>();

		if (folder.isDirectory()) {
			final DocumentFile[] children = folder.listFiles();

			final List<DocumentFile> videoFiles = new ArrayList<DocumentFile>();
			final List<DocumentFile> subtitlesFiles = new ArrayList<DocumentFile>();

			for (final DocumentFile child : children) {
				if (child.isDirectory()) {
					this.listVideoFiles(child, videoFiles, subtitlesFiles);
				} else {
					if (VideoFileFormat.getVideoFileFormat(child.getName()) != null) {
						videoFiles.add(child);
					} else {
						if ((child.getName() != null) && this.manager.getFileManager().hasExtension(child.getName(), "srt")) {
							subtitlesFiles.add(child);
						}
					}
				}
			}

			for (final DocumentFile videoFile : videoFiles) {
				result.add(new LocalVideoFile(new AndroidFile(videoFile)));
			}
			for (final DocumentFile subtitle : subtitlesFiles) {
				LocalVideoFile tmpVideo = null;
				final LocalVideoFile tmpSubtitle = new LocalVideoFile(new AndroidFile(subtitle));
				// We try to find the corresponding video
				for (final VideoFile video : result) {
					if (video.getOriginalFileName().equals(tmpSubtitle.getOriginalFileName())) {
						tmpVideo = (LocalVideoFile) video;
						break;
					}
				}

				if (tmpVideo != null) {
					tmpVideo.addSubtitleFile(new AndroidFile(subtitle));
				} else {
					// We didn't found the associated video, so we add it
					result.add(tmpSubtitle);
				}
			}
		}
		return result;
	}

	/**
	 * Recursive walk that appends to the caller's lists; unlike the top level, the srt test runs
	 * before the video format test.
	 */
	private void listVideoFiles(	final DocumentFile folder, final List<DocumentFile> videoFilesFound,
											final List<DocumentFile> subtitlesFilesFound) {
		if ((folder != null) && (folder.isDirectory())) {
			final DocumentFile[] foundFiles = folder.listFiles();
			for (final DocumentFile file : foundFiles) {
				if (file.isDirectory()) {
					this.listVideoFiles(file, videoFilesFound, subtitlesFilesFound);
				} else {
					// As at the top level, only srt files and files of a known video format are
					// taken.
					if (this.manager.getFileManager().hasExtension(file.getName(), "srt")) {
						subtitlesFilesFound.add(file);
					} else if (VideoFileFormat.getVideoFileFormat(file.getName()) != null) {
						videoFilesFound.add(file);
					}
				}
			}
		}
	}

	/**
	 * Delegates to the network manager. An SmbConnectionException is logged and gives an empty
	 * list, while other exceptions reach the caller.
	 */
	public List<VideoFile> listVideoFiles(final NetworkShare folder) {
		this.manager.getLogger().debug("List the video files for the network share " + folder);
		List<VideoFile> result = new ArrayList<VideoFile>();
		try {
			result = this.manager.getVideoNetworkManager().listVideoFiles(folder);
		} catch (final SmbConnectionException e) {
			this.manager.getLogger().error("Can not list the video files from the network share " + folder, e);
		}
		return result;
	}

	/**
	 * A MOVIE type goes to the Imdb manager and every other type to the Tvdb manager. A found
	 * result is marked complete. A null video or a SubtitleAPIException gives null.
	 */
	public VideoDetails searchForDetails(final VideoFile video) {
		this.manager.getLogger().debug("Asking for details for the video " + video);
		VideoDetails details = null;
		try {
			if (video != null) {
				// If we have a movie
				if (VideoFileType.MOVIE.compareTo(video.getType()) == 0) {
					details = this.manager.getImdbManager().searchForDetails(video);
				} else {
					details = this.manager.getTvdbManager().searchForDetails(video);
				}
				if (details != null) {
					details.setIsComplete(Boolean.TRUE);
				}
			} else {
				this.manager.getLogger().warn("The details for a null video can not be found");
			}
		} catch (final SubtitleAPIException e) {
			this.manager.getLogger().error("The details for the video " + video + " were not found", e);
		}
		return details;
	}

	public SubtitlesSearchResults searchForSubtitles(	final Context context, final LocalVideoFile video,
																		final List<SubtitleLanguage> languages, final SubtitleFileOrigin origin) {
		// Builds the search criteria from the video and languages and runs the criteria overload.
		return this.searchForSubtitles(context, new SubtitleSearchCriteria(video, languages), origin);
	}

	/**
	 * Queries one provider per call, chosen by origin, and wraps the results with an error flag. A
	 * null or unmatched origin gives an empty list with the flag false.
	 */
	public SubtitlesSearchResults searchForSubtitles(	final Context context, final SubtitleSearchCriteria criteria,
																		final SubtitleFileOrigin origin) {
		final List<SubtitleFile> subtitles = new ArrayList<SubtitleFile>();
		this.manager.getLogger().debug("Asking for subtitles for the video " + criteria);

		boolean hasSubtitlesProviderError = false;
		if (origin != null) {
			// For betaseries
			if (SubtitleFileOrigin.BETASERIES.compareTo(origin) == 0) {
				try {
					subtitles.addAll(this.manager.getBetaSeriesSubtitleManager().searchSubtitles(context, criteria));
				} catch (final SubtitleAPIException e) {
					hasSubtitlesProviderError = true;
					this.manager.getLogger().error("Could not search subtitles for the video " + criteria + " at " + origin.getName(), e);
				}
			} else if (SubtitleFileOrigin.PODNAPISI.compareTo(origin) == 0) {
				try {
					subtitles.addAll(this.manager.getPodnapisiSubtitlesManager().searchSubtitles(context, criteria));
				} catch (final SubtitleAPIException e) {
					hasSubtitlesProviderError = true;
					this.manager.getLogger().error("Could not search subtitles for the video " + criteria + " at " + origin.getName(), e);
				}
			} else if (SubtitleFileOrigin.OPENSUBTITLES.compareTo(origin) == 0) {
				final List<SubtitleFile> tmpSubtitles = new ArrayList<SubtitleFile>();
				// The hash search is skipped for a null hash or the sixteen-zero value. Its
				// failures are logged without setting the error flag.
				if ((criteria.getVideoHash() != null) && !criteria.getVideoHash().equals("0000000000000000")) {
					try {
						tmpSubtitles.addAll(this.manager.getOpenSubtitleManager().searchSubtitlesWithMovieHash(context, criteria));
					} catch (final SubtitleAPIException e) {
						this.manager.getLogger().error("Could not search subtitles with movie hash for the video " + criteria + " at " + origin.getName(), e);
					}
				}
				// The name search runs only if the hash search gave nothing, so the flag reports a
				// failure of this fallback only.
				if (tmpSubtitles.isEmpty()) {
					try {
						tmpSubtitles.addAll(this.manager.getOpenSubtitleManager().searchSubtitles(context, criteria));
					} catch (final SubtitleAPIException e) {
						hasSubtitlesProviderError = true;
						this.manager.getLogger().error("Could not search subtitles for the video " + criteria + " at " + origin.getName(), e);
					}
				}
				subtitles.addAll(tmpSubtitles);
			}
		}
		return new SubtitlesSearchResults(origin,hasSubtitlesProviderError, subtitles);
	}

	/**
	 * Chooses the provider by the subtitle's origin using identity comparison; any other origin
	 * returns null. Provider exceptions pass to the caller.
	 */
	public AndroidFile downloadSubtitleLocally(final Context context, final SubtitleFile subtitle, final File videoFile)
			throws SubtitleAPIException {
		AndroidFile file = null;
		if (subtitle.getOrigin() == SubtitleFileOrigin.BETASERIES) {
			file = this.manager.getBetaSeriesSubtitleManager().downloadSubtitleLocally(context, subtitle, videoFile);
		} else if (subtitle.getOrigin() == SubtitleFileOrigin.PODNAPISI) {
			file = this.manager.getPodnapisiSubtitlesManager().downloadSubtitleLocally(context, subtitle, videoFile);
		} else if (subtitle.getOrigin() == SubtitleFileOrigin.OPENSUBTITLES) {
			file = this.manager.getOpenSubtitleManager().downloadSubtitleLocally(context, subtitle, videoFile);
		}

		return file;
	}

	/**
	 * Same dispatch as the local download, returning the provider's SmbFile for the parent folder;
	 * any other origin returns null.
	 */
	public SmbFile downloadSubtitleRemotely(final Context context, final SubtitleFile subtitle, final File parentFolder)
			throws SubtitleAPIException {
		SmbFile file = null;
		if (subtitle.getOrigin() == SubtitleFileOrigin.PODNAPISI) {
			file = this.manager.getPodnapisiSubtitlesManager().downloadSubtitleRemotely(context, subtitle, parentFolder);
		}  else if (subtitle.getOrigin() == SubtitleFileOrigin.BETASERIES) {
			file = this.manager.getBetaSeriesSubtitleManager().downloadSubtitleRemotely(context, subtitle, parentFolder);
		} else if (subtitle.getOrigin() == SubtitleFileOrigin.OPENSUBTITLES) {
			file = this.manager.getOpenSubtitleManager().downloadSubtitleRemotely(context, subtitle, parentFolder);
		}
		return file;
	}

	/**
	 * Logs out of each listed provider in turn. An OpenSubtitles failure is logged and the loop
	 * continues with the next origin. A null list does nothing.
	 */
	public void logout(final List<SubtitleFileOrigin> fileOrigins) {
		this.manager.getLogger().debug("We logout from the subtitles providers");
		if (fileOrigins != null) {
			for (final SubtitleFileOrigin origin : fileOrigins) {
				if (SubtitleFileOrigin.PODNAPISI.compareTo(origin) == 0) {
					this.manager.getPodnapisiSubtitlesManager().logout();
				} else if (SubtitleFileOrigin.BETASERIES.compareTo(origin) == 0) {
					this.manager.getBetaSeriesSubtitleManager().logout();
				} else if (SubtitleFileOrigin.OPENSUBTITLES.compareTo(origin) == 0) {
					try {
						this.manager.getOpenSubtitleManager().logout();
					} catch (final SubtitleAPIException e) {
						this.manager.getLogger().error("Could not logout from " + origin.getName(), e);
					}
				}
			}
		}
	}

	/**
	 * Takes the name without its extension and drops a trailing two-character dot suffix: if that
	 * name is Fargo S03E01.en, the result is Fargo S03E01, while a suffix of another length, as in
	 * Movie.2019, is kept.
	 */
	public String detectFileName(final String videoFileName) {
		String result = null;

		result = AndroidManager.getInstance().getFileManager().getFileNameWithoutExtension(videoFileName);

		// We check if the detected name is ending with 2 characters, in which case we assume it is the language of the subtitles,
		// and we remove the language from the name.
		final int fileExtensionIndex = result.lastIndexOf(".");
		if (fileExtensionIndex != -1) {
			final String fileExtension = result.substring(fileExtensionIndex + 1);
			if (fileExtension.length() == 2) {
				result = result.substring(0, fileExtensionIndex);
			}
		}

		return result;
	}

	/**
	 * Reads the suffix after the last dot of the extension-less name as a language code: if that
	 * name is Moonlight.fr, fr is looked up. With no dot the result is null. Unlike
	 * detectFileName, any suffix length is looked up.
	 */
	public SubtitleLanguage detectLanguageFromFilename(final String subtitlesFileName) {
		SubtitleLanguage result = null;

		final String fileNameWithoutExtension = AndroidManager.getInstance().getFileManager().getFileNameWithoutExtension(subtitlesFileName);

		// We use what follows the last dot of the name as the language code of the subtitles
		final int fileExtensionIndex = fileNameWithoutExtension.lastIndexOf(".");
		if (fileExtensionIndex != -1) {
			final String fileExtension = fileNameWithoutExtension.substring(fileExtensionIndex + 1);
			result = SubtitleLanguage.getFromInternalCode(fileExtension);
		}
		return result;
	}
}
