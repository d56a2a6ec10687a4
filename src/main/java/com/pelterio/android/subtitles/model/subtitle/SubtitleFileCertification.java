/*
 * Rates how well a subtitle matches the video, and each constant carries a numeric rank used for
 * ordering. Only UNKNOWN counts as no match.
 */
package com.pelterio.android.subtitles.model.subtitle;

import java.util.Comparator;

public enum SubtitleFileCertification implements Comparator<SubtitleFileCertification> {
    /**
     * Declaration order is separate from value: rank with compare(), not Enum.compareTo.
     */
    UNKNOWN(0),
    PERFECTMATCH(2),
    FILENAMEMATCH(1);

    private Integer value;

    private SubtitleFileCertification(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * True for PERFECTMATCH and FILENAMEMATCH.
     */
    public boolean isAMatch() {
        boolean rst = Boolean.TRUE;

        if (this.equals(UNKNOWN)) {
            rst = Boolean.FALSE;
        }

        return rst;
    }

    /**
     * Ignores the constant it is called on and reverses the operands. For example,
     * compare(UNKNOWN, PERFECTMATCH) computes 2 compared with 0, which is positive, so
     * PERFECTMATCH sorts first.
     */
    @Override
    public int compare(SubtitleFileCertification o1, SubtitleFileCertification o2) {
        return o2.getValue().compareTo(o1.getValue());
    }
}
