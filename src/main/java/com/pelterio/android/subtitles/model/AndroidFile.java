/*
 * Wraps either a plain java.io.File or a Storage Access Framework DocumentFile behind one API, and
 * every method picks its branch through isSaf(), which is true whenever a DocumentFile is held.
 * Simple queries forward to whichever backing object is set. Create, search, rename, delete, zip
 * extraction, thumbnail and download do the SAF work here through DocumentFile or the content
 * resolver. For plain files they either act on the File directly or hand the work to
 * AndroidManager sub-managers. Methods that write SAF content need a Context to open streams.
 */
package com.pelterio.android.subtitles.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguage;

import pelterio.common.exception.GMCommonException;
import pelterio.common.manager.file.Mime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AndroidFile implements Comparable<AndroidFile> {

	/**
	 * Constructors set at most one of file and documentFile; isSaf() only tests documentFile, so
	 * it decides which one every method uses.
	 */
	private File file;
	private DocumentFile documentFile;
	private final AndroidManager manager = AndroidManager.getInstance();

	public AndroidFile(File file) {
		super();
		this.file = file;
		this.documentFile = null;
	}

	public AndroidFile(DocumentFile documentFile) {
		super();
		this.file = null;
		this.documentFile = documentFile;
	}

	public AndroidFile(Context context, String uri) {
		super();
		if(uri != null && uri.startsWith("content")) {
			this.file = null;
			this.documentFile = DocumentFile.fromTreeUri(context, Uri.parse(uri + File.separator));
		} else if(uri != null) {
			this.file = new File(uri);
			this.documentFile = null;
		} else {
			this.file = null;
			this.documentFile = null;
		}
	}

	public boolean isSaf() {
		return this.documentFile != null;
	}

	public File getFile() {
		return file;
	}

	public DocumentFile getDocumentFile() {
		return documentFile;
	}

	public boolean isFile() {
		return isSaf() ? getDocumentFile().isFile() : file.isFile();
	}

	public void setFile(File file) {
		this.file = file;
	}

	public boolean isDirectory() {
		return isSaf() ? getDocumentFile().isDirectory() : file.isDirectory();
	}

	public boolean canRead() {
		return isSaf() ? getDocumentFile().canRead() : file.canRead();
	}

	public boolean canWrite() {
		return isSaf() ? getDocumentFile().canWrite() : file.canWrite();
	}

	public boolean exists() {
		return isSaf() ? getDocumentFile().exists() : file.exists();
	}

	public String getName() {
		String value;
		if (isSaf()) {
			value = getDocumentFile().getName();
		} else {
			value = file.getName();
		}
		// A null or empty name becomes "?", so callers always get non-empty text.
		if(value == null || value.length() == 0) {
			value = "?";
		}
		return value;
	}

	public AndroidFile getParent() {
		if (isSaf()) {
			return new AndroidFile(getDocumentFile().getParentFile());
		} else {
			return new AndroidFile(file.getParentFile());
		}
	}

	public long length() {
		return isSaf() ? getDocumentFile().length() : file.length();
	}

	/**
	 * Yields the URI string in SAF mode and the absolute path otherwise; compareTo orders by this
	 * text, so sorting is lexicographic on URIs or paths.
	 */
	@Override
	public String toString() {
		return isSaf() ? documentFile.getUri().toString() : file.getAbsolutePath();
	}

	@Override
	public int compareTo(AndroidFile another) {
		return toString().compareTo(another.toString());
	}

	/**
	 * In SAF mode this really creates an empty document, with a MIME type derived from the name's
	 * extension; in plain mode it only builds a File object and writes nothing to disk. Returns
	 * null after logging when this is not a directory.
	 */
	public AndroidFile create(String fileName) {
		AndroidFile file = null;
		if (isDirectory()) {
			if (isSaf()) {

				String newExtension = manager.getFileManager().getFileExtension(fileName);
				Mime mimeType = Mime.getMimeType(newExtension);
				DocumentFile documentFile = this.getDocumentFile().createFile(mimeType.getMime(), fileName);
				file = new AndroidFile(documentFile);

			} else {
				file = new AndroidFile(new File(this.getFile().getAbsolutePath() + File.separator + fileName));
			}
		} else {
			AndroidManager.getInstance().getLogger().warn("Can not create a file inside a file, it should be a folder");
		}
		return file;
	}

	/**
	 * Same as create(String) but inside the given folder; the branch follows this object's
	 * isSaf(), not the folder's, so folder is expected to be of the same kind.
	 */
	public AndroidFile create(AndroidFile folder, String fileName) {
		AndroidFile file = null;
		if (folder.isDirectory()) {
			if (isSaf()) {

				String newExtension = manager.getFileManager().getFileExtension(fileName);
				Mime mimeType = Mime.getMimeType(newExtension);
				DocumentFile documentFile = folder.getDocumentFile().createFile(mimeType.getMime(), fileName);
				file = new AndroidFile(documentFile);

			} else {
				file = new AndroidFile(new File(folder.getFile().getAbsolutePath() + File.separator + fileName));
			}
		} else {
			AndroidManager.getInstance().getLogger().warn("Can not create a file inside a file, it should be a folder");
		}
		return file;
	}

	/**
	 * In SAF mode this is a depth-first walk that returns the first file whose name equals
	 * fileName, descending into every non-file entry. In plain mode nothing is searched: it
	 * returns folder/fileName whether or not it exists.
	 */
	public AndroidFile search(AndroidFile folder, String fileName) {
		AndroidFile file = null;
		if (folder.isDirectory()) {
			if (isSaf()) {

				DocumentFile[] fileList = folder.getDocumentFile().listFiles();
				for (DocumentFile f : fileList) {
					if (f.isFile()) {
						if (f.getName().equals(fileName)) {
							file = new AndroidFile(f);
							break;
						}
					} else {
						// Recursion goes through this object, so the SAF branch is kept at every
						// level.
						file = search(new AndroidFile(f), fileName);
						if (file != null) {
							break;
						}
					}
				}

			} else {
				file = new AndroidFile(new File(folder.getFile().getAbsolutePath() + File.separator + fileName));
			}
		} else {
			AndroidManager.getInstance().getLogger().warn("Can not create a file inside a file, it should be a folder");
		}
		return file;
	}

	/**
	 * Builds "parent/newName.[lang.]ext". For example, newName "movie" and old file name
	 * "a.en.srt" give "movie.en.srt". SAF entries are never renamed and return false.
	 */
	public boolean rename(String oldFileName, String newName) {
		Boolean renamed;
		String oldName = getName();
		// The extension comes from the current name, while the language code comes from the
		// oldFileName argument, so the two names may differ.
		String extension = manager.getFileManager().getFileExtension(oldName);
		// For subtitles, we want to add the language code if present
		SubtitleLanguage detectedLanguage = AndroidManager.getInstance().getVideoManager().detectLanguageFromFilename(oldFileName);
		if (isSaf()) {
			renamed = false;
		} else {
			String newPath = file.getParent() + File.separator + newName + ".";
			if (detectedLanguage != null) {
				newPath = newPath + detectedLanguage.getInternalCode() + ".";
			}
			newPath = newPath + extension;
			File newFile = new File(newPath);
			// The field is replaced only when the rename succeeds, so later calls use the new
			// path.
			renamed = file.renameTo(newFile);
			if(renamed) {
				file = newFile;
			}
		}
		return renamed;
	}

	/** delete a file **/
	public boolean delete() {
		Boolean deleted;
		// Only files are deleted here; a directory returns false, and deleteRecursively handles
		// folders.
		if (isFile()) {
			if (isSaf()) {

				deleted = getDocumentFile().delete();

			} else {
				deleted = file.delete();
			}
		} else {
			deleted = false;
		}
		return deleted;
	}

	// delete a file, or a folder with all its content
	public boolean deleteRecursively() {
		boolean deleted;
		if (isDirectory()) {
			if (isSaf()) {
				DocumentFile[] fileList = getDocumentFile().listFiles();
				deleted = false;
				// If listing returns null, deleted stays false and the directory itself is kept.
				if(fileList != null) {
					deleted = true;
					for (DocumentFile f : fileList) {
						if (f.isDirectory()) {
							deleted = new AndroidFile(f).deleteRecursively();
						} else {
							deleted = new AndroidFile(f).delete();
						}
						// Stops at the first child that fails, leaving the remaining children and
						// the parent in place.
						if(!deleted) {
							break;
						}
					}
				}
				// The directory is removed only after all of its children were removed.
				if(deleted) {
					deleted = getDocumentFile().delete();
				}
			} else {
				deleted = manager.getFileManager().deleteFileOrFolder(file);
			}
		} else {
			// Anything that is not a directory, including a missing entry, falls through to
			// delete().
			deleted = delete();
		}
		return deleted;
	}

	/** Extract the srt from file archive **/
	public void exportAFileFromZip(Context context, File input, String extension) throws GMCommonException {
		// In SAF mode the first zip entry whose name ends with extension, compared in lower case,
		// is copied into this document; e.g. extension "srt" matches "Movie.EN.SRT".
		if (isSaf()) {
			ZipInputStream zis = null;
			java.io.OutputStream fos = null;
			try {
				zis = new ZipInputStream(new FileInputStream(input));

				fos = context.getContentResolver().openOutputStream(getDocumentFile().getUri());

				byte[] buf = new byte[1024];
				ZipEntry entry = zis.getNextEntry();

				while (entry != null) {
					if(entry.getName().toLowerCase(Locale.getDefault()).endsWith(extension.toLowerCase(Locale.getDefault()))) {
						int len;
						while((len = zis.read(buf)) > 0){
							fos.write(buf, 0, len);
						}
						// Only one entry is copied; any later matches are ignored.
						break;
					}

					entry = zis.getNextEntry();
				}

				fos.flush();
			} catch (NullPointerException err) {
				throw new GMCommonException("Failed to extract " + extension + " file from " + input + " to uri " + toString(), err);
			} catch (IOException e) {
				throw new GMCommonException("Cannot extract " + extension + " file from " + input + " to uri " + toString(), e);
			} finally {
				if(zis != null) {
					try {
						zis.close();
					} catch (IOException e) {
						manager.getLogger().error("Cannot close input stream", e);
					}
				}
				if(fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						manager.getLogger().error("Cannot close output stream", e);
					}
				}
			}

			// When no entry matched, the document stays empty, so it is deleted to avoid leaving a
			// zero-length file.
			if(exists() && length() == 0 && !delete()) {
				manager.getLogger().warn("Could not delete empty " + toString());
			}
		} else {
			// Plain files delegate the whole extraction to the zip manager.
			manager.getZipManager().exportAFileFromZip(input, file, extension);
		}
	}

	public Bitmap generateThumbnail(Context context) {
		Bitmap bmp;
		if (isSaf()) {
			String fileName = getName();
			// The MediaStore video id is looked up by display name only, first on the internal
			// volume and then on the external one.
			Integer id = manager.getMediaStoreDbManager().getInternalVideoId(context, fileName);
			if(id == null) {
				id = manager.getMediaStoreDbManager().getExternalVideoId(context, fileName);
			}
			if(id != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 1 decodes the micro thumbnail at full resolution.
				options.inSampleSize = 1;
				bmp = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, options);
				// When MediaStore has no ready bitmap, a stored thumbnail path is looked up on
				// both volumes and a thumbnail is decoded from it.
				if(bmp == null) {
					String filePath = manager.getMediaStoreDbManager().getInternalVideoThumbnailPath(context, id);
					if(filePath == null) {
						filePath = manager.getMediaStoreDbManager().getExternalVideoThumbnailPath(context, id);
					}
					if(filePath != null) {
						bmp = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
					}
				}
			} else {
				// Without an id, a media scan of the URI is requested and null is returned; a
				// later call may find the id once the scan has indexed the file.
				manager.getLogger().warn("Can not find the video id used by the thumbnail generation for video" + toString());
				manager.getLogger().warn("We launch the media scanner manually for " + toString());
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				mediaScanIntent.setData(getDocumentFile().getUri());
				mediaScanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.sendBroadcast(mediaScanIntent);
				bmp = null;
			}
		} else {
			// Plain files are passed by absolute path straight to ThumbnailUtils.
			bmp = ThumbnailUtils.createVideoThumbnail(toString(), MediaStore.Video.Thumbnails.MICRO_KIND);
		}
		return bmp;
	}

	public File getRealFileFromURI(Context context) {
		File realFile;
		// SAF entries are mapped to a real File through MediaStore by name, internal volume first;
		// the result is null when neither volume has a matching entry.
		if (isSaf()) {
			String videoName = getName();
			realFile = manager.getMediaStoreDbManager().getInternalVideoPath(context, videoName);
			if(realFile == null) {
				realFile = manager.getMediaStoreDbManager().getExternalVideoPath(context, videoName);
			}
		} else {
			realFile = file;
		}
		return realFile;
	}

	public void downloadHTTPFileFromWeb(Context context, String urlPath) throws GMCommonException {
		if (isSaf()) {
			OutputStream fos = null;
			InputStream stream = null;
			HttpURLConnection connection = null;
			try {
				// Create connection
				connection = (HttpURLConnection) new URL(urlPath).openConnection();
				connection.setRequestMethod("GET");
				connection.setDoOutput(false);
				// Connect
				connection.connect();
				// A non-200 status throws before the output stream is opened, so the document is
				// not written.
				if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new GMCommonException("The response code was wrong : " + connection.getResponseCode());
				}

				fos = context.getContentResolver().openOutputStream(getDocumentFile().getUri());

				stream = connection.getInputStream();

				byte[] buf = new byte[1024];
				int len;

				// Copies in 1024-byte chunks until read returns -1 or 0.
				while((len = stream.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}

				fos.flush();
			} catch (IOException e) {
				throw new GMCommonException("Cannot download file from " + urlPath + " to " + toString(), e);
			} finally {
				if(fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						manager.getLogger().error("Cannot close output stream", e);
					}
				}
				if(stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						manager.getLogger().error("Cannot close stream", e);
					}
				}
				// The connection is released after both streams are closed, on success and on
				// failure.
				if(connection != null) {
					connection.disconnect();
				}
			}
		} else {
			// Plain files delegate the download to the file manager.
			manager.getFileManager().downloadHTTPFileFromWeb(urlPath, file);
		}
	}
}
