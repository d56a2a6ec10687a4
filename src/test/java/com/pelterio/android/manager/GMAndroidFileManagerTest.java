/*
 * Checks the file manager's storage lookups against Robolectric's shadow environment, and its
 * bitmap writing. The external folders depend on the storage state set beforehand, so the order of
 * steps inside the test matters.
 */
package com.pelterio.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.pelterio.android.subtitles.manager.AndroidManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GMAndroidFileManagerTest {

    private final GMAndroidFileManager files = AndroidManager.getInstance().getFileManager();

    @Test
    public void findsStorageFoldersAndSavesBitmaps() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = files.getExternalStorageFolder();
        assertEquals(Environment.getExternalStorageDirectory(), storage);
        // The movies folder is returned only once it exists on disk, so it is null before mkdirs.
        assertNull(files.getDefaultExternalMoviesFolder());
        File movies = new File(storage, "Movies");
        assertTrue(movies.mkdirs());
        assertEquals(movies.getAbsolutePath(), files.getDefaultExternalMoviesFolder().getAbsolutePath());
        assertEquals("/", files.getRootFolder().getPath());

        File image = new File(movies, "thumb.png");
        assertTrue(files.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), image));
        assertTrue(image.length() > 0);
        // saveBitmap reports failure as false rather than throwing, both for a null bitmap and for
        // a target whose parent folders do not exist.
        assertFalse(files.saveBitmap(null, image));
        assertFalse(files.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), new File(movies, "no/such/thumb.png")));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // Read-only storage counts as unavailable, so both lookups return null.
        assertNull(files.getExternalStorageFolder());
        assertNull(files.getDefaultExternalMoviesFolder());
    }
}
