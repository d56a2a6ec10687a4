/*
 * Orders subtitle files by year, newest first, then by title ascending, then by download count,
 * highest first. A file with no download count sorts ahead of one that has a count.
 */
package com.pelterio.android.subtitles.model.subtitle;

import java.io.Serializable;
import java.util.Comparator;

public class SubtitleDateComparator implements Comparator<SubtitleFile>, Serializable {
    private static final long serialVersionUID = 4317770072817708213L;

    @Override
    public int compare(SubtitleFile o1, SubtitleFile o2) {
        // Years are compared as text in reverse order, so "2015" sorts before "2009". A null year
        // or title on either side throws NullPointerException.
        int rst = o2.getYear().compareTo(o1.getYear());

        if (rst == 0) {
            rst = o1.getTitle().compareTo(o2.getTitle());
            if (rst == 0) {
                // For example, a null count against 5 gives -1, so the file without a count comes
                // first.
                if ((o1.getDownloads() == null) && (o2.getDownloads() != null)) {
                    rst = -1;
                } else if ((o1.getDownloads() != null) && (o2.getDownloads() == null)) {
                    rst = 1;
                } else if ((o1.getDownloads() == null) && (o2.getDownloads() == null)) {
                    rst = 0;
                } else {
                    rst = o2.getDownloads().compareTo(o1.getDownloads());
                }
            }
        }

        return rst;
    }
}
