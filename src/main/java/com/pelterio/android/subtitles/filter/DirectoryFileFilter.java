/*
 * Accepts a directory only if its absolute and canonical paths match, so symlinked folders are
 * skipped.
 */
package com.pelterio.android.subtitles.filter;

import com.pelterio.android.subtitles.manager.AndroidManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class DirectoryFileFilter implements FileFilter {
	@Override
	public boolean accept(File file) {
		boolean accepted = false;

		if (file.isDirectory()) {
			try {
				// Check the path to know if it is a symlink
				boolean isNotSymlink = file.getAbsolutePath().compareTo(file.getCanonicalPath()) == 0;
				// Links in any parent folder also make the paths differ.
				accepted = isNotSymlink;
			} catch (IOException e) {
				// Canonical resolution failed; the entry stays rejected.
				AndroidManager.getInstance().getLogger().error("Can not work with the file/folder", e);
			}
		}

		return accepted;
	}

}
