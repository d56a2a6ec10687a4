package com.pelterio.android.manager;

import android.graphics.Bitmap;
import android.os.Environment;

import pelterio.common.manager.file.GMFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An Android-dedicated file manager
 *
 */
public class GMAndroidFileManager extends GMFileManager
{
    /**
     * Used to log failures.
     */
    private final AbstractAndroidManager manager;

    /**
     * The default constructor of an Android-dedicated file manager
     *
     * @param manager The Android manager (with logging capability)
     */
    public GMAndroidFileManager(AbstractAndroidManager manager)
    {
        super();

        this.manager = manager;
    }

    /**
     * Gets the default external movie folder
     *
     * @return The folder or <code>null</code> if it could not be found
     */
    public File getDefaultExternalMoviesFolder()
    {
        // Returns null rather than creating the folder when storage is not writable or "Movies"
        // does not exist under it.
        File result = null;

        final File externalStorageFolder = this.getExternalStorageFolder();
        if (externalStorageFolder != null)
        {
            File externalDirectory = new File(externalStorageFolder.getAbsolutePath() + File.separator + "Movies");
            if (externalDirectory.exists())
            {
                result = externalDirectory;
            }
        }

        return result;
    }

    /**
     * Gets the default external storage folder
     *
     * @return The folder or <code>null</code> if it could not be found
     */
    public File getExternalStorageFolder()
    {
        File result = null;

        boolean externalStorageAvailable;
        final String state = Environment.getExternalStorageState();
        // Read-only media counts as unavailable, so a folder is returned only when storage is
        // mounted for reading and writing.
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            // We can read and write the media
            externalStorageAvailable = true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            // We can only read the media
            externalStorageAvailable = false;
        }
        else
        {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            externalStorageAvailable = false;
        }

        if (externalStorageAvailable)
        {
            result = Environment.getExternalStorageDirectory();
        }

        return result;
    }

    /**
     * Gets the root folder
     *
     * @return The root folder
     */
    public File getRootFolder()
    {
        // File.separator is "/" on Android, so this is the file-system root.
        return new File(File.separator);
    }

    /**
     * Save the bitmap image in a file
     *
     * @param imageToSave The bitmap image to save
     * @param imageFile   The path of the file where to save the image
     */
    public boolean saveBitmap(Bitmap imageToSave, File imageFile)
    {
        // Null arguments return false without touching the disk.
        boolean result = false;

        if ((imageToSave != null) &&
                (imageFile != null))
        {
            FileOutputStream outputStream = null;

            try
            {
                // This creates or truncates the file. PNG is lossless, so the quality of 100 has
                // no effect.
                outputStream = new FileOutputStream(imageFile);
                boolean compressed = imageToSave.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                // compress's answer is kept only after flush finishes without throwing.
                result = compressed;
            }
            catch (Exception e)
            {
                this.manager.getLogger().error("Cannot close save bitmap", e);
            }
            finally
            {
                // The stream is closed in every case. A close failure is logged but leaves the
                // result already set unchanged.
                try
                {
                    if (outputStream != null)
                    {
                        outputStream.close();
                    }
                }
                catch (IOException ioe)
                {
                    this.manager.getLogger().error("Cannot close stream", ioe);
                }
            }
        }

        return result;
    }
}
