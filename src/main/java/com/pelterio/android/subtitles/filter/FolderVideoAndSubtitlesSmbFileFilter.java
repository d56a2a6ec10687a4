/*
 * SMB filter keeping folders, .srt files and files whose name maps to a known video format.
 */
package com.pelterio.android.subtitles.filter;

import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.video.VideoFileFormat;

import pelterio.common.manager.file.GMFileManager;

import java.util.Locale;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;

public class FolderVideoAndSubtitlesSmbFileFilter implements SmbFileFilter {

	private final GMFileManager manager;

	public FolderVideoAndSubtitlesSmbFileFilter() {
		this.manager = AndroidManager.getInstance().getFileManager();
	}

	@Override
	public boolean accept(SmbFile file) throws SmbException {
		// Only the srt check gets the name lower-cased with the default locale; the video lookup
		// gets it raw. SmbException from these checks propagates.
		return file.isDirectory() || (file.isFile()
				&& (manager.hasExtension(file.getName().toLowerCase(Locale.getDefault()), "srt")
				|| VideoFileFormat.getVideoFileFormat(file.getName()) != null));
	}
}
