package com.pelterio.android.subtitles.filter;

import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.video.VideoFileFormat;

import pelterio.common.manager.file.GMFileManager;

import java.io.File;
import java.io.FileFilter;

/**
 * Filter for the video list, in order to display only video files and subtitle files.
 */
public class VideoAndSubtitlesFileFilter implements FileFilter {

	private final GMFileManager manager;

	public VideoAndSubtitlesFileFilter(AndroidManager manager) {
		this.manager = manager.getFileManager();
	}

	@Override
	public boolean accept(File file) {
		// Unlike the folder variant, directories are rejected here: only regular files with srt or
		// a recognised video format pass.
		return file.isFile()
				&& (manager.hasExtension(file, "srt") || VideoFileFormat.getVideoFileFormat(file.getName()) != null);
	}
}
