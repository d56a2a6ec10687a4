/*
 * Orders subtitle files by match certification first. It then puts HD, then extended-version, then
 * hearing-impaired subtitles ahead of the rest, then sorts by title ascending, and finally by
 * download count, highest first, with missing counts first. Each later key is read only when all
 * earlier keys tie.
 */
package com.pelterio.android.subtitles.model.subtitle;

import java.io.Serializable;
import java.util.Comparator;

public class SubtitleFlagsComparator implements Comparator<SubtitleFile>, Serializable {
    private static final long serialVersionUID = -6364791155473545952L;

    @Override
    public int compare(SubtitleFile o1, SubtitleFile o2) {
        // Ranked by value, highest first: PERFECTMATCH, then FILENAMEMATCH, then UNKNOWN.
        int rst = o1.getCertification().compare(o1.getCertification(), o2.getCertification());

        if (rst == 0) {
            // Boolean.compareTo puts false before true, so reversing the operands puts true first.
            // A null flag would throw NullPointerException, but the SubtitleFile constructor sets
            // all three flags to false.
            rst = o2.getIsForHD().compareTo(o1.getIsForHD());

            if (rst == 0) {
                rst = o2.getIsForExtendedVersion().compareTo(o1.getIsForExtendedVersion());

                if (rst == 0) {
                    rst = o2.getIsForHearingImpaired().compareTo(o1.getIsForHearingImpaired());

                    if (rst == 0) {
                        rst = o1.getTitle().compareTo(o2.getTitle());

                        if (rst == 0) {
                            // Same null-first download rule as the date comparator. For example,
                            // (30, 12) gives -1 because 12 compared with 30 is negative, so 30
                            // sorts first.
                            if ((o1.getDownloads() == null) && (o2.getDownloads() != null)) {
                                rst = -1;
                            } else if ((o1.getDownloads() != null) && (o2.getDownloads() == null)) {
                                rst = 1;
                            } else if ((o1.getDownloads() == null) && (o2.getDownloads() == null)) {
                                rst = 0;
                            } else {
                                rst = o2.getDownloads().compareTo(o1
                                        .getDownloads());
                            }
                        }
                    }
                }
            }
        }

        return rst;
    }
}
