package com.pelterio.android.subtitles.filter;

import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.video.VideoFileFormat;

import pelterio.common.manager.file.GMFileManager;

import java.io.File;
import java.io.FileFilter;

/**
 * Filter for the video list, in order to display only sub folders, video files and subtitle files.
 */
public class FolderVideoAndSubtitlesFileFilter implements FileFilter {

	private final GMFileManager manager;

	public FolderVideoAndSubtitlesFileFilter() {
		this.manager = AndroidManager.getInstance().getFileManager();
	}

	@Override
	public boolean accept(File file) {
		// Directories always pass with no extension check; files pass when hasExtension reports
		// srt or the name maps to a known VideoFileFormat.
		return file.isDirectory() || (file.isFile()
				&& (manager.hasExtension(file, "srt") || VideoFileFormat.getVideoFileFormat(file.getName()) != null));
	}
}
