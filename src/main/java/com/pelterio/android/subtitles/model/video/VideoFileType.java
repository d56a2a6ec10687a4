/*
 * Pairs each video kind with a string resource label and a numeric index, and turns a stored index
 * back into its kind by a linear search.
 */
package com.pelterio.android.subtitles.model.video;

import com.pelterio.android.subtitles.R;

public enum VideoFileType {

	MOVIE(R.string.video_type_movie, 1),
	TVSHOW(R.string.video_type_show, 2);

	private final int labelId;
	private final int index;
	
	VideoFileType(final int labelId, final int index) {
		this.labelId = labelId;
		this.index = index;
	}

	/**
	 * Returns null when no constant carries the index; load(2) gives TVSHOW, while load(3) gives
	 * null.
	 */
	public static VideoFileType load(final int index) {
		VideoFileType result = null;
		for (VideoFileType type : VideoFileType.values()) {
			if (type.getIndex() == index) {
				result = type;
				break;
			}
		}
		return result;
	}
	
	public int getLabelId() {
		return labelId;
	}

	public int getIndex() {
		return index;
	}

}
