package com.pelterio.android.manager;

import pelterio.common.exception.GMCommonException;
import pelterio.common.manager.file.GMZipManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GMAndroidZipManager extends GMZipManager {

	/** Manager */
	private final AbstractAndroidManager manager;
	
	/**
	 * The Android zip manager
	 * @param manager The android manager
	 */
	public GMAndroidZipManager(AbstractAndroidManager manager) {
		super();
		this.manager = manager;
	}
	
	/** 
	 * Export a file from a zip archive 
	 * @param zipFile The zip file
	 * @param fileExported The file exported
	 * @param inputFileName The name of the file searched to export
	 * @throws GMCommonException If the file cannot be extracted
	 **/
	public void exportAFileFromZip(File zipFile, File fileExported, String inputFileName) throws GMCommonException {
		byte[] buffer = new byte[1024];
		ZipInputStream zis = null;
		OutputStream os = null;

		try {
			zis = new ZipInputStream(new FileInputStream(zipFile));
			// The output file is opened before the archive is searched, so it exists even when
			// nothing matches. The zero-length check after the finally block removes it in that
			// case.
			os = new FileOutputStream(fileExported);
			ZipEntry zipEntry = zis.getNextEntry();
			while (zipEntry != null) {
				// This is a case-insensitive suffix test on the entry path, so "dir/Data.TXT"
				// matches "data.txt". Only the first matching entry is copied.
				if (zipEntry.getName().toLowerCase(Locale.getDefault()).endsWith(inputFileName.toLowerCase(Locale.getDefault()))) {
					int readByteLength;
					// read returns -1 at the end of the current entry, not the archive, so only
					// the matched entry's bytes are copied.
					while ((readByteLength = zis.read(buffer)) > 0) {
						os.write(buffer, 0, readByteLength);
					}
					break;
				}
				zipEntry = zis.getNextEntry();
			}

			os.flush();

		} catch (Exception e) {
			throw new GMCommonException("Cannot extract " + inputFileName + " file from " + zipFile + " to " + fileExported, e);

		} finally {
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output close. Close failures are logged, not thrown.
			try {
				if (zis != null) {
					zis.close();
				}

			} catch (IOException e) {
				manager.getLogger().error("Cannot close stream", e);
			}
			try {
				if (os != null) {
					os.close();
				}

			} catch (IOException e) {
				manager.getLogger().error("Cannot close stream", e);
			}
		}

		// Remove the output file when no matching entry was written
		if (fileExported.exists() && fileExported.length() == 0L) {
			if (!fileExported.delete()) {
				manager.getLogger().warn("Could not delete " + fileExported);
			}
		}
	}
	
}
