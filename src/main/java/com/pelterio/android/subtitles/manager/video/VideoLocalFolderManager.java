/*
 * Finds folders that hold video or subtitle files and lists storage folders for browsing.
 * autoDetectVideoFolders stores the default movies folder in a field, then walks the removable
 * volumes from getExternalStorageDirectories (on Lollipop and later) and the file system root with
 * the recursive parseVideoFolder. That walk reads the field to skip folders below it and uses
 * isASystemPath to prune system trees. getRootMediaFolders and listMediaFolders wrap folders in
 * MediaFolderItem child counts built by createMediaFolder. The excluded path prefixes are set at
 * construction, and the last slot is replaced by a legacy folder path when one can be derived.
 */
package com.pelterio.android.subtitles.manager.video;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.core.os.EnvironmentCompat;

import com.pelterio.android.subtitles.filter.DirectoryFileFilter;
import com.pelterio.android.subtitles.filter.VideoAndSubtitlesFileFilter;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.items.MediaFolderItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoLocalFolderManager {

	private final AndroidManager manager;
	private final VideoAndSubtitlesFileFilter videoAndSubtitleFilter;
	private final DirectoryFileFilter directoryFilter;
	/**
	 * Set by autoDetectVideoFolders before it walks any folder; parseVideoFolder reads it, so a
	 * walk run without that step compares against a stale or null value.
	 */
	private File defaultFolder;

	/**
	 * Prefixes matched with startsWith against absolute paths by isASystemPath, so /data also
	 * excludes /database. The constructor overwrites the last slot when the storage parent can be
	 * resolved.
	 */
	private final String[] excludedPaths = {	File.separator + "sys",
														File.separator + "system",
														File.separator + "proc",
														File.separator + "dev",
														File.separator + "config",
														File.separator + "data",
														File.separator + "cache",
														File.separator + "ZZZZZZZ"
	};

	// Constructors
	public VideoLocalFolderManager(final AndroidManager manager) {
		super();
		this.manager = manager;
		this.videoAndSubtitleFilter = new VideoAndSubtitlesFileFilter(this.manager);
		this.directoryFilter = new DirectoryFileFilter();
		// The last excluded entry becomes the sibling named legacy of the external storage
		// directory, e.g. /storage/emulated/0 gives /storage/emulated/legacy. If either lookup
		// returns null, the initial last entry stays.
		final File sdcard = Environment.getExternalStorageDirectory();
		if (sdcard != null) {
			final File rootExternalStorage = sdcard.getParentFile();
			if (rootExternalStorage != null) {
				final File legacyFolder = new File(rootExternalStorage + File.separator + "legacy");
				this.excludedPaths[this.excludedPaths.length - 1] = legacyFolder.getAbsolutePath();
			}
		}
	}

	/**
	 * We try to list the video folders for automatic detection
	 * @param context the application context
	 * @return the list of AndroidFile
	 */
	public List<AndroidFile> autoDetectVideoFolders(final Context context) {
		final List<AndroidFile> videoFolders = new ArrayList<AndroidFile>();

		// We check the mass storage
		this.defaultFolder = this.manager.getFileManager().getDefaultExternalMoviesFolder();
		// The default folder is added whole, and parseVideoFolder later skips it and anything
		// beneath it, so its contents are not listed a second time.
		if ((this.defaultFolder != null) &&
			(this.defaultFolder.isDirectory()) &&
			(this.defaultFolder.exists())) {
			videoFolders.add(new AndroidFile(this.defaultFolder));
		}

		// On Lollipop and above
		final List<File> removableFolders = new ArrayList<File>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// We check the external storage
			for (final File storage : this.manager.getVideoFolderManager().getExternalStorageDirectories(context)) {
				for (final File file : this.parseVideoFolder(storage)) {
					videoFolders.add(new AndroidFile(file));
					removableFolders.add(file);
				}
			}
		}

		// We check from the root of the file system, which holds the removable volumes too: their
		// folders found above are not added again
		final File integratedStorage = File.listRoots()[0];
		for (final File file : this.parseVideoFolder(integratedStorage)) {
			// contains relies on File.equals, which compares paths, so a removable folder is
			// skipped only if the root walk reaches it by the same path string.
			if (!removableFolders.contains(file)) {
				videoFolders.add(new AndroidFile(file));
			}
		}

		// Sorting uses AndroidFile's natural ordering, so folders from the three sources come out
		// in one order.
		Collections.sort(videoFolders);
		return (videoFolders);
	}

	/**
	 * Depth-first search that stops descending at the first folder holding a matching file: that
	 * folder is returned and its sub folders are not visited. A folder without matches contributes
	 * the results of its non-system sub folders. A null root or an unreadable listing gives an
	 * empty list.
	 */
	private List<File> parseVideoFolder(final File rootFolder) {
		final List<File> videoFolders = new ArrayList<File>();

		this.manager.getLogger().debug("We start detecting if the folder " + rootFolder + " is a video folder or contains video folders.");
		if (rootFolder != null) {
			final File[] videoFiles = rootFolder.listFiles(this.videoAndSubtitleFilter);
			if ((videoFiles != null) && (videoFiles.length > 0)) {
				// If we have some video or subtitle files, we need to check we are not in a sub folder of the default Movies folder
				if (this.defaultFolder != null) {
					// A separator is appended on both sides so the test works on whole path
					// segments: with default /x/Movies, /x/Movies/Kids is skipped but /x/Movies2
					// is kept.
					if (!(rootFolder.getAbsolutePath() + File.separator).startsWith(this.defaultFolder.getAbsolutePath() + File.separator)) {
						videoFolders.add(rootFolder);
						this.manager.getLogger().debug("The " + rootFolder + " is a video folder.");
					}
				} else {
					videoFolders.add(rootFolder);
					this.manager.getLogger().debug("The " + rootFolder + " is a video folder.");
				}
			} else {
				final File[] directories = rootFolder.listFiles(this.directoryFilter);
				if (directories != null) {
					for (final File dir : directories) {
						// If this is not a system folder, we check it
						if (!this.isASystemPath(new AndroidFile(dir))) {
							videoFolders.addAll(this.parseVideoFolder(dir));
						}
					}
				}
			}
		}
		return videoFolders;
	}


	/**
	 * SAF files always give FALSE. Other files give TRUE if their absolute path starts with any
	 * excluded prefix, stopping at the first hit.
	 */
	public Boolean isASystemPath(final AndroidFile file) {
		Boolean res = Boolean.FALSE;
		if (!file.isSaf()) {
			final String path = file.getFile().getAbsolutePath();
			for (final String excludedPath : this.excludedPaths) {
				if (path.startsWith(excludedPath)) {
					res = Boolean.TRUE;
					break;
				}
			}
		}
		return res;
	}

	// Method that return the list of the media folders at root level
	public List<MediaFolderItem> getRootMediaFolders(final Context context) {
		final List<MediaFolderItem> rootFolders = new ArrayList<MediaFolderItem>();

		// First we add the root folder
		final File rootFolder = this.manager.getFileManager().getRootFolder();
		rootFolders.add(this.createMediaFolder(rootFolder));

		final File externalStorageFolder = this.manager.getFileManager().getExternalStorageFolder();
		if (externalStorageFolder != null) {
			rootFolders.add(this.createMediaFolder(externalStorageFolder));
		}

		for (final File storage : this.manager.getVideoFolderManager().getExternalStorageDirectories(context)) {
			rootFolders.add(this.createMediaFolder(storage));
		}
		return rootFolders;
	}

	/**
	 * Counts only direct children: each directory increments the sub folder count and every other
	 * entry the file count. A null, missing or non-directory argument yields null.
	 */
	private MediaFolderItem createMediaFolder(final File rootFolder) {
		MediaFolderItem item = null;
		if ((rootFolder != null) && (rootFolder.exists()) && (rootFolder.isDirectory())) {
			item = new MediaFolderItem(rootFolder);
			final File[] children = rootFolder.listFiles();
			if (children != null) {
				for (final File child : children) {
					if (child.isDirectory()) {
						item.incrNbSubFolders();
					} else {
						item.incrNbSubFiles();
					}
				}
			}
		}
		return item;
	}

	/**
	 * Wraps each direct sub directory of the parent's path, without recursion, and sorts them. A
	 * null parent or a missing path gives an empty list.
	 */
	public List<MediaFolderItem> listMediaFolders(final MediaFolderItem parent) {
		final List<MediaFolderItem> res = new ArrayList<MediaFolderItem>();

		if (parent != null) {
			final File root = new File(parent.getPath());
			if (root.exists() && root.isDirectory()) {
				final File[] children = root.listFiles();
				if (children != null) {
					for (final File child : children) {
						if (child.isDirectory()) {
							res.add(this.createMediaFolder(child));
						}
					}
				}
			}
		}

		Collections.sort(res);
		return res;
	}

	/**
	 * Tries the platform API on KitKat and later, falls back to parsing mount output when that
	 * found nothing, then filters the paths by a name pattern that depends on the API level.
	 */
	private List<File> getExternalStorageDirectories(final Context context) {
		final List<File> results = new ArrayList<File>();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //Method 1 for KitKat & above
			try {
				final File[] externalDirs = context.getExternalFilesDirs(null);

				for (final File file : externalDirs) {
					// Keeps the part before /Android, so /storage/1A2B-3C4D/Android/data/pkg/files
					// becomes /storage/1A2B-3C4D.
					final String path = file.getPath().split("/Android")[0];

					boolean addPath = false;

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// On Lollipop and later a volume is kept only if it is removable. On
						// KitKat any mounted volume, including the built-in one, is kept and left
						// to the final filter.
						addPath = Environment.isExternalStorageRemovable(file);
					} else {
						addPath = Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(file));
					}

					if (addPath) {
						results.add(new File(path));
					}
				}
			} catch (final Exception e) {
				// Any exception ends the loop and keeps the paths already added; if none were
				// added, the mount fallback below runs.
				this.manager.getLogger().error("Can not check external storage", e);
			}
		}

		if (results.isEmpty()) { //Method 2 for all versions
			final StringBuilder output = new StringBuilder();
			InputStream is = null;
			try {
				// The pipeline runs in a shell, which splits it into its two commands
				final Process process = new ProcessBuilder().command("sh", "-c", "mount | grep /dev/block/vold").redirectErrorStream(true).start();
				// Output is read only after the process has ended, and redirectErrorStream merges
				// error output into the same stream.
				process.waitFor();
				is = process.getInputStream();
				final byte[] buffer = new byte[1024];
				int read;
				while ((read = is.read(buffer)) != -1) {
					output.append(new String(buffer, 0, read, Charset.defaultCharset()));
				}
			} catch (final IOException e) {
				this.manager.getLogger().error("Can not query the process", e);
			} catch (final InterruptedException e) {
				this.manager.getLogger().error("Can not wait for the end of the process", e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (final IOException e) {
						this.manager.getLogger().error("Can not close the input stream", e);
					}
				}
			}
			if (!output.toString().trim().isEmpty()) {
				final String[] lines = output.toString().split("\n");
				for (final String line : lines) {
					// A line with fewer than three fields holds no path
					final String[] fields = line.split(" ");
					if (fields.length > 2) {
						// The third space-separated field is taken as the path, e.g. "a b c d"
						// gives c. Repeated spaces produce empty fields and shift the count.
						results.add(new File(fields[2]));
					}
				}
			}
		}

		// We only keep the paths that look like removable storage volumes
		final  List<File> toRemove = new ArrayList<File>();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			for (final File file: results) {
				// matches needs the whole lowercased path to fit, so the path must end in four hex
				// digits, a dash and four hex digits: /storage/1a2b-3c4d is kept and
				// /storage/emulated/0 is removed.
				if(!file.getAbsolutePath().toLowerCase().matches(".*[0-9a-f]{4}[-][0-9a-f]{4}")){
					toRemove.add(file);
				}
			}
		}
		else{
			for (final File file: results) {
				// Before Marshmallow, a path is kept if it contains ext or sdcard, in any letter
				// case.
				if(!(file.getAbsolutePath().toLowerCase().contains("ext") || file.getAbsolutePath().toLowerCase().contains("sdcard"))) {
					toRemove.add(file);
				}
			}
		}
		// Removals are collected first because removing inside the for-each loops would throw
		// ConcurrentModificationException.
		results.removeAll(toRemove);

		return results;
	}

	/**
	 * Creates fixed sample files and a TVShows folder under /storage/emulated/0. Names with a dot
	 * become empty files and others become folders through mkdirs. The return value is the outcome
	 * of the last create call that ran, and it stays FALSE if every path already exists.
	 */
	public boolean createADefaultLocalDataset() {
		Boolean result = Boolean.FALSE;
		this.manager.getLogger().fatal("WARNING : creating a default dataset !!!");
		// The TVShows folder comes before its files because createNewFile does not create missing
		// parent folders.
		final String[] paths = {
				"/storage/emulated/0/Movies/La la land.mkv",
				"/storage/emulated/0/Movies/Moonlight.mp4",
				"/storage/emulated/0/Movies/Moonlight.srt",
				"/storage/emulated/0/Movies/Zootopia.avi",
				"/storage/emulated/0/TVShows/",
				"/storage/emulated/0/TVShows/The leftovers S03E02.mp4",
				"/storage/emulated/0/TVShows/Fargo S03E01.mp4",
				"/storage/emulated/0/TVShows/Fargo S03E01.srt",
				"/storage/emulated/0/TVShows/Broadchurch S03E05.mp4"
		};
		// An IOException stops the loop and leaves the later entries uncreated.
		try {
			for (final String path : paths) {
				final File file = new File(path);
				if (!file.exists()) {
					if (file.getName().contains(".")) {
						result = file.createNewFile();
					} else {
						result = file.mkdirs();
					}
				}
			}
		} catch (final IOException e) {
			this.manager.getLogger().error("WARNING : can not create a default dataset", e);
		}
		return result;
	}
}
