/*
 * Sorts six subtitles with SubtitleFlagsComparator and checks the result. The order is by
 * certification first (perfect match, then file name match, then unknown), then HD first, then
 * title, then more downloads first.
 */
package com.pelterio.android.subtitles.model.subtitle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SubtitleFlagsComparatorTest {

    @Test
    public void ranksByCertificationValueThenFlagsThenTitleThenDownloads() {
        // The unknown subtitle has HD and the most downloads yet must end last, which shows that
        // certification outranks every other key. "title B", with 50 downloads, comes after both
        // title-A entries with 8 and 5, which shows that title outranks downloads.
        List<SubtitleFile> subtitles = Arrays.asList(
                subtitle("unknown", SubtitleFileCertification.UNKNOWN, true, "A", 90),
                subtitle("file name", SubtitleFileCertification.FILENAMEMATCH, false, "A", 5),
                subtitle("perfect", SubtitleFileCertification.PERFECTMATCH, false, "Z", 1),
                subtitle("file name HD", SubtitleFileCertification.FILENAMEMATCH, true, "A", 1),
                subtitle("file name, title B", SubtitleFileCertification.FILENAMEMATCH, false, "B", 50),
                subtitle("file name, more downloads", SubtitleFileCertification.FILENAMEMATCH, false, "A", 8));
        Collections.sort(subtitles, new SubtitleFlagsComparator());

        List<String> order = new ArrayList<>();
        for (SubtitleFile subtitle : subtitles) {
            order.add(subtitle.getId());
        }
        assertEquals(Arrays.asList("perfect", "file name HD", "file name, more downloads", "file name", "file name, title B", "unknown"), order);
    }

    private static SubtitleFile subtitle(String id, SubtitleFileCertification certification, boolean hd, String title, int downloads) {
        // Every test subtitle is built with no video and the same origin, so they differ only in
        // the fields set below.
        SubtitleFile subtitle = new SubtitleFile(null, SubtitleFileOrigin.PODNAPISI);
        subtitle.setId(id);
        subtitle.setCertification(certification);
        subtitle.setIsForHD(hd);
        subtitle.setTitle(title);
        subtitle.setDownloads(downloads);
        return subtitle;
    }
}
