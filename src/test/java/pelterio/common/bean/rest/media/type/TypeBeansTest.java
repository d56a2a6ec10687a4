/*
 * Checks the lookup helpers of the media type beans: finding a type by its extension text or by
 * its numeric id, the book, comic, movie and subtitle category tests, and that unknown or null
 * input gives null or false rather than an exception.
 */
package pelterio.common.bean.rest.media.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TypeBeansTest {

    @Test
    public void typesAreFoundByExtensionOrId() {
        // Upper-case and mixed-case extensions, such as "CBZ", "Pdf" and "MKV", are accepted.
        assertEquals(BookTypeBean.CBZ, BookTypeBean.getBookType("CBZ"));
        assertEquals(BookTypeBean.EPUB, BookTypeBean.getBookType(7));
        assertTrue(BookTypeBean.isABookOrAComic("Pdf") && BookTypeBean.isAComic(BookTypeBean.CBR));
        // An unknown extension is neither a book nor a comic, and a null type is not a comic.
        assertFalse(BookTypeBean.isABookOrAComic("txt") || BookTypeBean.isAComic(BookTypeBean.PDF) || BookTypeBean.isAComic(null));
        assertNull(BookTypeBean.getBookType("txt"));
        assertEquals(SourceTypeBean.TVSHOW, SourceTypeBean.getSourceType(3));
        // Id 4 is the book source, checked through its translation key.
        assertEquals("source_type_book", SourceTypeBean.getSourceType(4).getTranslationKey());
        // An id with no matching source type gives null.
        assertNull(SourceTypeBean.getSourceType(99));
        assertEquals(VideoSubtitleTypeBean.VOSTFR, VideoSubtitleTypeBean.getVideoSubtitleType(4));
        assertTrue(VideoSubtitleTypeBean.hasSubtitles(VideoSubtitleTypeBean.VOST));
        // VF has no subtitles, and a null type gives false.
        assertFalse(VideoSubtitleTypeBean.hasSubtitles(VideoSubtitleTypeBean.VF) || VideoSubtitleTypeBean.hasSubtitles(null));
        assertNull(VideoSubtitleTypeBean.getVideoSubtitleType(null));
        assertTrue(VideoTypeBean.isAMovie("MKV"));
        assertFalse(VideoTypeBean.isAMovie("srt"));
        assertEquals(VideoTypeBean.WEBM, VideoTypeBean.getVideoType("webm"));
        assertEquals(VideoTypeBean.WMV, VideoTypeBean.getVideoType(5));
        // Id 0 matches no video type.
        assertNull(VideoTypeBean.getVideoType(0));
    }
}
