/*
 * Wraps java.util.zip to write one file or a whole folder tree into a new zip archive, and to read
 * archives back, either copying the first entry's bytes to one file or unpacking every entry under
 * a destination folder. Each public method checks its arguments first and throws GMCommonException
 * on bad input. It then streams data through a 1024-byte buffer and closes its streams in finally,
 * logging close failures through the shared logger. Folder zipping recurses through
 * addFileOrFolderToExistingZip, which writes a directory entry through addFolderToExistingZip and
 * file entries through addFileToExistingZip, passing a "/"-ending prefix down so entry names keep
 * relative paths. Extraction resolves each entry against the destination, and
 * checkInsideDestination rejects any entry whose canonical path leaves it.
 */
package pelterio.common.manager.file;

import pelterio.common.exception.GMCommonException;
import pelterio.common.manager.log.GMLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A {@link GMZipManager} is used to manage all operations on zip files
 * 
 */
public class GMZipManager {

	/**
	 * Created lazily by the first getInstance call and returned on every later call.
	 */
	private static GMZipManager INSTANCE;	
	
	private final GMLogger logger = GMLogger.getInstance();

	/// <summary>
	/// Gets the current singleton instance
	/// </summary>
	public static GMZipManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new GMZipManager();
		}
		return INSTANCE;
	}

	/// <summary>
	/// Zips a single file
	/// </summary>
	/// <param name="fromFile"> The existing file path </param>
	/// <param name="zipFilePath"> The newly created zip file path to save to</param>
	public void zipAFile(final File fromFile, final File zipFilePath) throws GMCommonException {
		// The source must be an existing regular file, so a directory or a missing path is
		// rejected before any stream is opened.
		if (fromFile == null || (!fromFile.isFile()  || !fromFile.exists())) {
			throw new GMCommonException("Can not zip a file from an empty source", fromFile);
		}
		// Only an existing directory is rejected here; an existing file at this path is
		// overwritten by FileOutputStream.
		if (zipFilePath == null || (zipFilePath.isDirectory()  && zipFilePath.exists())) {
			throw new GMCommonException("Can not zip a file to an empty destination", zipFilePath);
		}
		
		ZipOutputStream out = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(fromFile);
			out = new ZipOutputStream(new FileOutputStream(zipFilePath));

			// The archive gets exactly one entry, named after the bare file name with no folder
			// prefix.
			out.putNextEntry(new ZipEntry(fromFile.getName()));
			int len;
			byte[] buffer = new byte[1024];

			// FileInputStream.read returns -1 at end of file, which ends the loop.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}

		} catch (Exception e) {
			// If closing in the finally block then also throws, Java lets that later exception
			// replace this one.
			throw new GMCommonException("Can not zip", e, zipFilePath);
		} finally {
			// The entry is finished before the stream is closed. Closing is what writes the
			// archive's central directory, so a failure there is a failure of the zip.
			if (out != null) {
				try {
					out.closeEntry();
					out.flush();
					out.close();
				} catch (IOException e) {
					logger.error("Cannot close output file stream", e);
					throw new GMCommonException("Can not zip", e, zipFilePath);
				}
			}

			// A failure closing the input is only logged, because the archive is already complete
			// at this point.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.error("Cannot close intput file stream", e);
				}
			}
		}
	}

	/// <summary>
	/// Zips a single folder to a single zip.
	/// </summary>
	/// <param name="fromDirectory"> The directory to zip from </param>
	/// <param name="zipFilePath"> The newly created zip file path to save to</param>
	public void zipAFolder(final File fromDirectory, final File zipFilePath) throws GMCommonException {
		// This is the reverse of zipAFile's check: the source must be an existing directory.
		if (fromDirectory == null || (fromDirectory.isFile() || !fromDirectory.exists())) {
			throw new GMCommonException("Can not zip a file from an empty source", fromDirectory);
		}
		if (zipFilePath == null || (zipFilePath.isDirectory() && zipFilePath.exists())) {
			throw new GMCommonException("Can not zip a file to an empty destination", zipFilePath);
		}
		
		ZipOutputStream out = null;

		try {
			out = new ZipOutputStream(new FileOutputStream(zipFilePath));

			// Top-level children get an empty prefix, so the chosen folder's own name is not in
			// any entry name: "a/b.txt" inside fromDirectory becomes entry "a/b.txt". listFiles
			// returns null if the path cannot be listed, and the archive is then closed with no
			// entries.
			File[] files = fromDirectory.listFiles();
			if (files != null) {
				for (File file : files) {
					addFileOrFolderToExistingZip(out, file, "");
				}
			}

		} catch (Exception e) {
			throw new GMCommonException("Can not zip", e, zipFilePath);
		} finally {
			// Closing writes the central directory, so a failure there is a failure of the zip.
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					logger.error("Cannot close folder stream", e);
					throw new GMCommonException("Can not zip", e, zipFilePath);
				}
			}
		}
	}

	/**
	 * A path that is neither a file nor a directory is skipped and adds no entry.
	 */
	private void addFileOrFolderToExistingZip(ZipOutputStream out, File file, String parent) throws GMCommonException {
		if (file.isFile()) {
			addFileToExistingZip(out, file, parent);
		}
		else if (file.isDirectory()) {
			addFolderToExistingZip(out, file, parent);
			// With parent "" and folder "docs", subDir is "docs/": zip entry names always use
			// "/", whatever the platform separator.
			String subDir = parent + file.getName() + "/";
			File[] subFiles = file.listFiles();
			if (subFiles != null) {
				for (File subFile : subFiles) {
					// Files go straight in under subDir, and subdirectories recurse so that they
					// also get their own entry: docs/img/a.png becomes entry "docs/img/a.png"
					// after the entries "docs/" and "docs/img/".
					if (subFile.isFile()) {
						addFileToExistingZip(out, subFile, subDir);
					}
					else if (subFile.isDirectory()) {
						addFileOrFolderToExistingZip(out, subFile, subDir); 
					}
				}
			}
		}
	}

	private void addFolderToExistingZip(ZipOutputStream out, File directory, String parent) throws GMCommonException {
        ZipEntry zipEntry;
        try {
            // A trailing "/" is what makes ZipEntry.isDirectory report true, and extractArchive
            // relies on that to create folders instead of files.
            String entry = directory.getName() + "/";
            if (parent != null && parent.length() > 0) {
            	entry = parent + entry;
            }
            zipEntry = new ZipEntry(entry);
			out.putNextEntry(zipEntry);
        } catch (Exception e) {
        	throw new GMCommonException("Can not add to zip", e, directory);
        } finally {
    		// The entry is closed whether or not putNextEntry succeeded; a failure to close is
    		// only logged.
    		if (out != null) {
    			try {
    				out.flush();
    				out.closeEntry();
    			} catch (IOException e) {
    				logger.error("Cannot close adding output stream", e);
    			}
    		}
        }

	}

	/**
	 * The entry name is the parent, which ends in the separator, followed by the file name. With a
	 * null or empty parent it is the bare file name.
	 */
	private void addFileToExistingZip(ZipOutputStream out, File file, String parent) throws GMCommonException {
		byte[] data = new byte[1024];
		int read;

        FileInputStream fIn = null;
        try {
            String entry = file.getName();
            if (parent != null && parent.length() > 0) {
            	entry = parent + entry;
            }
            out.putNextEntry(new ZipEntry(entry));

            fIn = new FileInputStream(file);

            while ((read = fIn.read(data)) > 0) {
                out.write(data, 0, read);
            }
            out.flush();
            out.closeEntry();
            fIn.close();
        } catch (Exception e) {
        	// Opening or copying failures surface as GMCommonException tagged with the file, which
        	// stops the whole zipAFolder run.
        	throw new GMCommonException("Can not add to zip", e, file);
        } finally {
    		if (out != null) {
    			try {
    				out.flush();
    				out.closeEntry();
    			} catch (IOException e) {
    				logger.error("Cannot close adding output stream", e);
    			}
    		}
            
    		if (fIn != null) {
    			try {
    				fIn.close();
    			} catch (IOException e) {
    				logger.error("Cannot close adding input stream", e);
    			}
    		}
        }

	}

	/**
	 * Copies only the archive's first entry into destFile and ignores later entries; an archive
	 * with no entries still leaves an empty destFile, because the output is opened first.
	 */
	public void exportAFileFromZip(File file, File destFile) throws GMCommonException {
		if (file == null || (!file.isFile() || !file.exists())) {
			throw new GMCommonException("Can not extract a zip from an empty source", file);
		}
		// Same destination rule as zipAFile: only an existing directory is refused.
		if (destFile == null || (destFile.isDirectory() && destFile.exists())) {
			throw new GMCommonException("Can not extract a zip to an empty destination", destFile);
		}
		
		ZipInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new ZipInputStream(new FileInputStream(file));
			out = new FileOutputStream(destFile);

			byte[] buf = new byte[1024];
			int len;

			// getNextEntry positions the stream at the start of the first entry's data, and read
			// then returns -1 at that entry's end.
			ZipEntry entry = in.getNextEntry();
			if (entry != null) {
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
			out.flush();
			out.close();
		} catch (Exception e) {
			throw new GMCommonException("Can not extract a zip to", e, destFile);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					logger.error("Cannot close export file output stream", e);
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.error("Cannot close export file input stream", e);
				}
			}
		}
	}
	
	public void extractArchive(final File archive, final File destDir) throws GMCommonException {
		if (archive == null || (!archive.isFile() || !archive.exists())) {
			throw new GMCommonException("Can not extract a zip from an empty source", archive);
		}
		// The destination may be missing or an existing directory; an existing plain file is
		// refused. A missing destination is created by the mkdirs calls made per entry.
		if (destDir == null || (!destDir.isDirectory() && destDir.exists())) {
			throw new GMCommonException("Can not extract a zip to an empty destination", destDir);
		}

		ZipFile zipFile = null;
		
		try {
			zipFile = new ZipFile(archive);
			Enumeration<? extends ZipEntry> e = zipFile.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				if (entry.isDirectory()) {
					File newDir = new File(destDir.getAbsoluteFile() + File.separator + entry.getName());
					// The containment check runs before mkdirs, so no folder is created outside
					// destDir.
					checkInsideDestination(destDir, newDir);
					// mkdirs also returns false when the folder already exists; either way only a
					// warning is logged and extraction goes on.
					if (!newDir.mkdirs()) {
						logger.warn("Could not create folders");
					}
					continue;
				}
				extractEntry(entry, destDir, zipFile);
			}
		} catch (Exception e) {
			// A rejected or failed entry aborts the remaining ones, while files already written
			// stay on disk.
			throw new GMCommonException(e);
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					logger.error("Cannot close archive stream", e);
				}
			}
		}
	}

	private void extractEntry(ZipEntry entry, File destDir, ZipFile zipFile) throws GMCommonException {
		InputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = zipFile.getInputStream(entry);

			File file = new File(destDir.getAbsoluteFile() + File.separator + entry.getName());
			// The check happens before parent folders are created or the file is opened.
			checkInsideDestination(destDir, file);
			// Parent folders are made here because an archive need not contain directory entries,
			// or may list them after their files.
			if (!file.getParentFile().mkdirs()) {
				logger.warn("Could not create entry folders for parent of " + file);
			}
			out = new BufferedOutputStream(new FileOutputStream(file));

			byte[] buffer = new byte[1024];
			while (true) {
				// A result of -1 marks the end of this entry's data.
				int len = in.read(buffer);
				if (len < 0)
					break;
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (Exception e) {
			throw new GMCommonException(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					logger.error("Cannot close entry output stream", e);
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.error("Cannot close entry input stream", e);
				}
			}
		}
	}

	// Rejects archive entries whose path would resolve outside the destination folder
	private void checkInsideDestination(File destDir, File target) throws IOException {
		// Appending the separator stops a sibling such as "/data/out2" from passing the prefix
		// test for "/data/out". Entry "../etc/x" under "/data/out" resolves to "/data/etc/x" and
		// is rejected.
		String destPath = destDir.getCanonicalPath() + File.separator;
		if (!target.getCanonicalPath().startsWith(destPath)) {
			throw new IOException("Archive entry is outside of the destination folder: " + target);
		}
	}
}
