/*
 * Zips a temporary folder that holds a nested file, then extracts single entries chosen by how
 * their name ends; the TemporaryFolder rule deletes every file made here after the test.
 */
package com.pelterio.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.pelterio.android.subtitles.manager.AndroidManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelterio.common.exception.GMCommonException;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GMAndroidZipManagerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void exportsTheEntryWhoseNameEndsAsAsked() throws Exception {
        GMAndroidZipManager zips = AndroidManager.getInstance().getZipManager();
        GMAndroidFileManager files = AndroidManager.getInstance().getFileManager();
        File folder = temp.newFolder("release");
        files.writeTextInFile(new File(folder, "readme.txt"), "read me");
        // This file sits in a subfolder and has an upper-case extension, so the ".srt" export
        // below shows that matching ignores case and reaches nested entries.
        files.writeTextInFile(new File(folder, "sub/Movie.EN.SRT"), "1\n00:00:01,000 --> 00:00:02,000\nHello\n");
        File zip = new File(temp.getRoot(), "release.zip");
        zips.zipAFolder(folder, zip);

        File srt = new File(temp.getRoot(), "movie.srt");
        zips.exportAFileFromZip(zip, srt, ".srt");
        assertEquals("1\n00:00:01,000 --> 00:00:02,000\nHello\n", files.readTextFromFile(srt));
        File txt = new File(temp.getRoot(), "readme");
        // A full file name works as the ending too, and the target file need not carry the entry's
        // extension.
        zips.exportAFileFromZip(zip, txt, "readme.txt");
        assertEquals("read me", files.readTextFromFile(txt));
        // No matching entry: no file is left behind
        File none = new File(temp.getRoot(), "none.sub");
        zips.exportAFileFromZip(zip, none, ".sub");
        assertFalse(none.exists());
        try {
            zips.exportAFileFromZip(new File(temp.getRoot(), "missing.zip"), none, ".srt");
            fail("a missing archive was read");
        } catch (GMCommonException expected) {
            // The exact class is checked, so a subclass of GMCommonException would fail the test.
            assertEquals(GMCommonException.class, expected.getClass());
        }
    }
}
