/*
 * Orders subtitle files by download count, highest first, breaking ties by title ascending and
 * then by year text descending.
 */
package com.pelterio.android.subtitles.model.subtitle;

import java.io.Serializable;
import java.util.Comparator;

public class SubtitleDownloadComparator implements Comparator<SubtitleFile>, Serializable {
    private static final long serialVersionUID = 3484347100049551075L;

    @Override
    public int compare(SubtitleFile o1, SubtitleFile o2) {
        int rst = 0;

        // A missing count sorts before any present count. Two missing counts are equal without
        // looking at title or year, so a stable sort such as List.sort keeps those files in their
        // incoming order.
        if ((o1.getDownloads() == null) && (o2.getDownloads() != null)) {
            rst = -1;
        } else if ((o1.getDownloads() != null) && (o2.getDownloads() == null)) {
            rst = 1;
        } else if ((o1.getDownloads() == null) && (o2.getDownloads() == null)) {
            rst = 0;
        } else {
            rst = o2.getDownloads().compareTo(o1.getDownloads());

            if (rst == 0) {
                rst = o1.getTitle().compareTo(o2.getTitle());

                if (rst == 0) {
                    rst = o2.getYear().compareTo(o1.getYear());
                }
            }
        }

        return rst;
    }
}
